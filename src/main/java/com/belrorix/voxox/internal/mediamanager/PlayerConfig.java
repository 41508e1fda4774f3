/*
 * Immutable settings read by AudioFocusHelper.acquire, built with Builder. The focus gain is
 * required and range-checked when the builder is made, while the attributes and the listener are
 * optional and may stay null.
 */
package com.belrorix.voxox.internal.mediamanager;

import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;

/**
 * How a player asks for audio focus: the focus gain (AudioManager.AUDIOFOCUS_GAIN...), the audio
 * attributes of what it plays and the listener told of focus changes.
 */
public final class PlayerConfig {

    private final int focusGain;
    /**
     * When null, acquire builds the request without attributes.
     */
    private final AudioAttributesCompat attributes;
    /**
     * When null, acquire substitutes a listener that does nothing, so focus changes reach no
     * player.
     */
    private final AudioManager.OnAudioFocusChangeListener listener;

    private PlayerConfig(Builder builder) {
        this.focusGain = builder.focusGain;
        this.attributes = builder.attributes;
        this.listener = builder.listener;
    }

    public int getFocusGain() {
        return focusGain;
    }

    public AudioAttributesCompat getAttributes() {
        return attributes;
    }

    public AudioManager.OnAudioFocusChangeListener getListener() {
        return listener;
    }

    public static final class Builder {
        private final int focusGain;
        private AudioAttributesCompat attributes;
        private AudioManager.OnAudioFocusChangeListener listener;

        /**
         * @param focusGain AudioManager.AUDIOFOCUS_GAIN (1), _GAIN_TRANSIENT (2),
         *                  _GAIN_TRANSIENT_MAY_DUCK (3) or _GAIN_TRANSIENT_EXCLUSIVE (4).
         */
        public Builder(int focusGain) {
            // Out-of-range values such as 0 or 5 throw IllegalArgumentException here, so a bad
            // gain fails at build time rather than at the focus request.
            if (focusGain < AudioManager.AUDIOFOCUS_GAIN
                    || focusGain > AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE) {
                throw new IllegalArgumentException("invalid focus gain " + focusGain);
            }
            this.focusGain = focusGain;
        }

        public Builder setAttributes(AudioAttributesCompat attributes) {
            this.attributes = attributes;
            return this;
        }

        public Builder setListener(AudioManager.OnAudioFocusChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
