package com.eldevik.library.sdk;

public final class Manifest {
    public static final class permission {
        /**
         * Same permission string as in the ble Manifest, for the com.eldevik.kcoach package.
         */
        public static final String kcoach = "getui.permission.GetuiService.com.eldevik.kcoach";
    }
}
