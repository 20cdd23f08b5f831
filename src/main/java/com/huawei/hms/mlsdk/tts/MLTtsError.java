/*
 * Carries one error report as an immutable value. The constructor is private, so instances come
 * only from the nested Builder, whose setters chain and whose build copies the three collected
 * values into a new object. Fields left unset on the Builder stay 0 or null.
 */
package com.huawei.hms.mlsdk.tts;

/**
 * A TTS error: its id, message and an extension (the internal code, or null).
 */
public class MLTtsError {
    private final int errorId;
    private final String errorMsg;
    private final Object extension;

    private MLTtsError(int errorId, String errorMsg, Object extension) {
        this.errorId = errorId;
        this.errorMsg = errorMsg;
        this.extension = extension;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Object getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return "MLTtsError{" + errorId + ", " + errorMsg + ", " + extension + "}";
    }

    /**
     * A Builder can be reused because build leaves its fields as they are. A second build returns
     * a new error with the same values unless setters change them first.
     */
    public static final class Builder {
        private int errorId;
        private String errorMsg;
        private Object extension;

        public Builder setErrorId(int errorId) {
            this.errorId = errorId;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder setExtension(Object extension) {
            this.extension = extension;
            return this;
        }

        public MLTtsError build() {
            return new MLTtsError(errorId, errorMsg, extension);
        }
    }
}
