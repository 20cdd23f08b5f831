package com.huawei.hms.mlsdk.tts;

/**
 * Resource class
 */
public final class R {
    private R() {
    }

    /**
     * Static class
     */
    public static final class xml {
        private xml() {
        }

        /**
         * Network security configuration
         */
        public static final int network_security_config = 2131951617;
    }
}
