package com.eldevik.library.ble;

public final class Manifest {
    public static final class permission {
        /**
         * Same permission string as in the sdk Manifest, for the com.eldevik.kcoach package.
         */
        public static final String kcoach = "getui.permission.GetuiService.com.eldevik.kcoach";
    }
}
