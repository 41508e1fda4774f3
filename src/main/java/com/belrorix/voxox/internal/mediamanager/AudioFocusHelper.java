/*
 * Wraps at most one AudioFocusRequestCompat at a time. acquire builds and sends a request from a
 * PlayerConfig, abandon hands it back, and hasFocus reports the last known state. The focused flag
 * is shared by the helper and by every listener createListener returns, so gains and losses seen
 * by a listener change what hasFocus answers. A listener only drives a player once it is placed in
 * the PlayerConfig passed to acquire, which registers whatever listener the config carries.
 */
package com.belrorix.voxox.internal.mediamanager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import core.common.app.util.LogUtil;

/**
 * Asks Android for audio focus on behalf of one player and gives it back. The listener made by
 * createListener drives the player through PlaybackControl: a transient loss pauses it, ducking
 * lowers its volume, a regain restores the volume and resumes what the loss paused, and a
 * permanent loss stops it.
 */
public class AudioFocusHelper {

    private static final String TAG = "AudioFocusHelper";

    /** Volume while another app ducks this one. */
    static final float DUCK_VOLUME = 0.2f;
    static final float FULL_VOLUME = 1.0f;

    /**
     * Looked up through the application context rather than the activity itself.
     */
    private final AudioManager audioManager;
    /**
     * The request currently held, or null. abandon needs this same object to give focus back.
     */
    private AudioFocusRequestCompat request;
    /**
     * Written by acquire, abandon and the listeners, and read by hasFocus.
     */
    private boolean focused;

    public AudioFocusHelper(Activity activity) {
        this.audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * @return a focus listener that drives the given player.
     */
    public AudioManager.OnAudioFocusChangeListener createListener(final PlaybackControl control) {
        return new AudioManager.OnAudioFocusChangeListener() {
            /** Set when a transient loss paused playback, so the regain resumes it. */
            private boolean resumeOnGain;

            @Override
            public void onAudioFocusChange(int focusChange) {
                try {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            focused = true;
                            // Volume is restored first, so playback that goes on or resumes is
                            // never left at the duck level.
                            control.setVolumeLevel(FULL_VOLUME);
                            // Resumes only what a transient loss paused. Playback the user paused
                            // stays paused, and a player already playing is not started twice.
                            if (resumeOnGain && !control.isPlaying()) {
                                control.beginPlayback();
                            }
                            resumeOnGain = false;
                            break;
                        // Ducking leaves focused and playback unchanged; only the volume drops to
                        // 0.2.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            control.setVolumeLevel(DUCK_VOLUME);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            focused = false;
                            if (control.isPlaying()) {
                                resumeOnGain = true;
                                control.pause();
                            }
                            break;
                        // A permanent loss clears resumeOnGain, so a later gain does not restart a
                        // stopped player.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            focused = false;
                            resumeOnGain = false;
                            control.stop();
                            break;
                        default:
                            break;
                    }
                } catch (IllegalStateException e) {
                    // The player was released meanwhile: there is nothing left to drive.
                    LogUtil.warn(TAG, "onAudioFocusChange(" + focusChange + ") : player not usable: " + e);
                }
            }
        };
    }

    /**
     * Requests focus as the configuration says; a request already held is given back first.
     *
     * @return true when focus was granted.
     */
    public boolean acquire(PlayerConfig config) {
        // Dropping the old request first means the helper never holds more than one request.
        abandon();
        final AudioManager.OnAudioFocusChangeListener listener = config.getListener() != null
                ? config.getListener()
                : focusChange -> { };
        final AudioFocusRequestCompat.Builder builder = new AudioFocusRequestCompat.Builder(config.getFocusGain())
                .setOnAudioFocusChangeListener(listener);
        final AudioAttributesCompat attributes = config.getAttributes();
        if (attributes != null) {
            builder.setAudioAttributes(attributes);
        }
        request = builder.build();
        final int result = AudioManagerCompat.requestAudioFocus(audioManager, request);
        // Only GRANTED counts. A delayed or failed result leaves focused false, but the request
        // stays set, so abandon still gives it back.
        focused = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (!focused) {
            LogUtil.warn(TAG, "acquire() : focus not granted, result = " + result);
        }
        return focused;
    }

    public boolean hasFocus() {
        return focused;
    }

    /**
     * Gives focus back; does nothing when none was requested.
     */
    public void abandon() {
        // The field is cleared before the system call, so a repeated abandon does nothing.
        final AudioFocusRequestCompat current = request;
        request = null;
        focused = false;
        if (current != null) {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, current);
        }
    }
}
