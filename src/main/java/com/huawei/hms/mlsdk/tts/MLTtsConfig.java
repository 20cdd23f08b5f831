/*
 * Holds a speech engine's settings as a fluent builder: each setter stores its value and returns
 * the same object, so calls can be chained. attach merges another configuration over this one.
 * Speed and volume start at 0, which attach treats as unset.
 */
package com.huawei.hms.mlsdk.tts;

/**
 * TTS engine configuration: language, speaker (person), speed and volume.
 */
public class MLTtsConfig {
    private String language;
    private String person;
    private float speed;
    private float volume;

    public MLTtsConfig setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public MLTtsConfig setPerson(String person) {
        this.person = person;
        return this;
    }

    public String getPerson() {
        return person;
    }

    public MLTtsConfig setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public float getSpeed() {
        return speed;
    }

    public MLTtsConfig setVolume(float volume) {
        this.volume = volume;
        return this;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Takes over every value that the other configuration sets; unset values (null, or 0 for
     * speed and volume) keep this configuration's.
     */
    public MLTtsConfig attach(MLTtsConfig other) {
        if (other != null) {
            if (other.language != null) language = other.language;
            if (other.person != null) person = other.person;
            // Only positive values count as set, so a zero or negative speed in other never
            // replaces the current one. For example, other.speed 0 and this speed 1.5 leaves 1.5.
            if (other.speed > 0) speed = other.speed;
            if (other.volume > 0) volume = other.volume;
        }
        // Returning this lets attach be chained with the setters.
        return this;
    }

    @Override
    public String toString() {
        return "MLTtsConfig{language=" + language + ", person=" + person + ", speed=" + speed + ", volume=" + volume + "}";
    }
}
