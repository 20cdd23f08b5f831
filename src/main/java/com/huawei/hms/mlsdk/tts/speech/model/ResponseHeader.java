package com.huawei.hms.mlsdk.tts.speech.model;

/**
 * The 8-byte header in front of each audio segment of the server's reply. offset and
 * currentLength give the range of the text that the segment speaks.
 */
public final class ResponseHeader {
    public final int type;
    public final int replyType;
    public final int length;
    public final int hasMore;
    public int offset;
    public int currentLength;

    public ResponseHeader(int type, int replyType, int length, int hasMore) {
        this.type = type;
        this.replyType = replyType;
        this.length = length;
        this.hasMore = hasMore;
    }
}
