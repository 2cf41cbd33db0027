/*
 * Holds one permission name as a string constant under the nested permission class.
 */
package com.eldevik.shareutil;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String kcoach=
                "getui.permission.GetuiService.com.eldevik.kcoach"
        ;
    }
}
