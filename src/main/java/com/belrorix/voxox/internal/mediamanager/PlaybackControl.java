/*
 * Narrows a player to the operations AudioFocusHelper's listener calls, so focus handling works
 * with any player that provides them; an IllegalStateException from these calls is caught by that
 * listener.
 */
package com.belrorix.voxox.internal.mediamanager;

/**
 * What an audio focus listener may do to a player as focus comes and goes.
 */
public interface PlaybackControl {

    /** Starts or resumes playback (focus regained after a transient loss). */
    void beginPlayback();

    /** Sets the playback volume, 0 to 1 (lowered while ducking, restored on gain). */
    void setVolumeLevel(float level);

    /**
     * Read on a transient loss to decide whether the regain should resume playback.
     */
    boolean isPlaying();

    /** Pauses playback (transient loss of focus). */
    void pause();

    /** Stops playback for good (permanent loss of focus). */
    void stop();
}
