/*
 * Holds one queued synthesis request. CommandHandler records its task id and text length in
 * taskHistory, and processEvent sends its text to the engine. The language is kept private to this
 * class.
 */
package com.huawei.hms.mlsdk.tts.controller;

/**
 * 语音合成触发事件，一个触发事件对应一个播音任务，
 * 作为参数传递给{@link TaskQueue}的请求堆中。
 */
public final class SynthesisEvent {
    String taskId;

    String text;

    private String language;

    /**
     * 构造一个语音合成事件触发
     */
    public SynthesisEvent(String taskId, String language, String text) {
        this.taskId = taskId;
        this.language = language;
        this.text = text;
    }

    /**
     * 用于创建语音合成事件触发
     */
    public static final class SynthesisEventBuilder {
        public String taskId = "";
        public String text = "";
        public String language = null;
    }
}
