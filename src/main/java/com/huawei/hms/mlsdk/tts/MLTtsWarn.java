/*
 * Carries one warning report as an immutable value. The constructor is private, so instances come
 * only from the nested Builder, whose setters chain and whose build copies the three collected
 * values into a new object. Fields left unset stay 0 or null.
 */
package com.huawei.hms.mlsdk.tts;

/**
 * A TTS warn: its id, message and an extension (the internal code, or null).
 */
public class MLTtsWarn {
    private final int warnId;
    private final String warnMsg;
    private final Object extension;

    private MLTtsWarn(int warnId, String warnMsg, Object extension) {
        this.warnId = warnId;
        this.warnMsg = warnMsg;
        this.extension = extension;
    }

    public int getWarnId() {
        return warnId;
    }

    public String getWarnMsg() {
        return warnMsg;
    }

    public Object getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return "MLTtsWarn{" + warnId + ", " + warnMsg + ", " + extension + "}";
    }

    /**
     * A Builder can be reused because build leaves its fields as they are. A second build returns
     * a new warning with the same values unless setters change them first.
     */
    public static final class Builder {
        private int warnId;
        private String warnMsg;
        private Object extension;

        public Builder setWarnId(int warnId) {
            this.warnId = warnId;
            return this;
        }

        public Builder setWarnMsg(String warnMsg) {
            this.warnMsg = warnMsg;
            return this;
        }

        public Builder setExtension(Object extension) {
            this.extension = extension;
            return this;
        }

        public MLTtsWarn build() {
            return new MLTtsWarn(warnId, warnMsg, extension);
        }
    }
}
