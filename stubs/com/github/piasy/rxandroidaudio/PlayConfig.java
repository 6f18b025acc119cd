/*
 * Stand-in for com.github.piasy.rxandroidaudio.PlayConfig (RxAndroidAudio, not served): what
 * RxAudioPlayer plays and how.
 */
package com.github.piasy.rxandroidaudio;

import java.io.File;

public final class PlayConfig {
    final File audioFile;
    final boolean looping;
    final float leftVolume;
    final float rightVolume;

    private PlayConfig(Builder builder) {
        audioFile = builder.audioFile;
        looping = builder.looping;
        leftVolume = builder.leftVolume;
        rightVolume = builder.rightVolume;
    }

    public static Builder file(File file) {
        return new Builder(file);
    }

    public static final class Builder {
        private final File audioFile;
        private boolean looping;
        private float leftVolume = 1.0f;
        private float rightVolume = 1.0f;

        private Builder(File audioFile) {
            this.audioFile = audioFile;
        }

        public Builder looping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public Builder leftVolume(float volume) {
            leftVolume = volume;
            return this;
        }

        public Builder rightVolume(float volume) {
            rightVolume = volume;
            return this;
        }

        public PlayConfig build() {
            return new PlayConfig(this);
        }
    }
}
