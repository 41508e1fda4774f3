/*
 * Plays one voicemail message inside a given view that holds a play button, a seek bar, a download
 * spinner and two time labels. A click with no player looks the message up and plays its local
 * file if that file is non-empty. Otherwise it starts a DownloadTask, whose onDownloadComplete
 * posts the file path through progressHandler to startPlayback, which builds and synchronously
 * prepares a VoicemailMediaPlayer. While a player exists, progressUpdater reposts itself every 100
 * ms to refresh the labels and seek bar. stopPlayback frees the player, focus and pending updates,
 * so the next click repeats the lookup, and earpiece routing is re-evaluated after starts, toggles
 * and route changes.
 */
package com.belrorix.voxox.ui.voicemail;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media.AudioAttributesCompat;

import core.common.app.net.download.DownloadTask;
import core.common.app.util.AudioRouter;
import lib.common.core.util.DialogUtils;
import core.common.app.util.LogUtil;
import core.common.app.util.Logger;
import core.common.app.util.StorageUtil;
import core.common.app.util.TimeUtil;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.belrorix.voxox.internal.MessageRepository;
import com.belrorix.voxox.internal.api.VoicemailUrls;
import com.belrorix.voxox.internal.datatypes.CallMessage;
import com.belrorix.voxox.internal.mediamanager.AudioFocusHelper;
import com.belrorix.voxox.internal.mediamanager.PlaybackControl;
import com.belrorix.voxox.internal.mediamanager.PlayerConfig;
import com.voxox.voxdirect.R;

import java.io.File;
import java.io.IOException;

@Instrumented
public class VoicemailPlayer implements View.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, AudioRouter.Listener {

    private final AudioRouter audioRouter;
    private final Activity activity;
    private final View rootView;
    private final SeekBar seekBar;
    private final ProgressBar progressBar;
    private final ImageView playButton;
    private final TextView currentTimeLabel;
    private final TextView totalTimeLabel;
    private AudioFocusHelper audioFocus;
    private final String messageId;
    private final com.belrorix.voxox.internal.datatypes.Message.MessageType messageType;

    private VoicemailMediaPlayer mediaPlayer;

    /**
     * Player subclass that is also the PlaybackControl given to the focus listener, keeping the
     * play button icon in step with its own start, pause and stop. Its constructor reads the outer
     * audioFocus field, which the outer constructor sets last, so instances may only be made after
     * construction, as startPlayback does.
     */
    private class VoicemailMediaPlayer extends MediaPlayer implements PlaybackControl {
        private final PlayerConfig playerConfig;

        /**
         * Describes the audio as speech with media usage and requests AUDIOFOCUS_GAIN, with a
         * focus listener bound to this player.
         */
        public VoicemailMediaPlayer() {
            AudioAttributesCompat attributes = new AudioAttributesCompat.Builder()
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    .build();
            playerConfig = new PlayerConfig.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAttributes(attributes)
                    .setListener(audioFocus.createListener(this))
                    .build();
        }

        @Override
        public void beginPlayback() {
            super.start();
            playButton.setImageResource(R.drawable.message_voicemail_pause);
        }

        @Override
        public void setVolumeLevel(float level) {
            super.setVolume(level, level);
        }

        PlayerConfig getPlayerConfig() {
            return playerConfig;
        }

        @Override
        public boolean isPlaying() {
            return super.isPlaying();
        }

        @Override
        public void pause() {
            super.pause();
            playButton.setImageResource(R.drawable.message_voicemail_play);
        }

        /**
         * Besides stopping, this hands the player to stopPlayback, which releases it and clears
         * mediaPlayer, so the instance must not be used afterwards.
         */
        @Override
        public void stop() {
            super.stop();
            playButton.setImageResource(R.drawable.message_voicemail_play);
            stopPlayback(this);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object. It
     * carries both the download-complete message, with the path under "voicemailFileNameKey", and
     * the progressUpdater posts, so startPlayback runs on this handler's thread whichever thread
     * calls onDownloadComplete.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startPlayback(msg.getData().getString("voicemailFileNameKey"));
        }
    };

    public VoicemailPlayer(Activity activity, View rootView, String messageId, com.belrorix.voxox.internal.datatypes.Message.MessageType messageType) {
        this.activity = activity;
        this.rootView = rootView;
        this.messageId = messageId;
        this.messageType = messageType;
        this.audioRouter = new AudioRouter(activity, this, false);

        // No player exists yet, so isPlayingOnEarpiece is false and the earpiece starts inactive.
        updateAudioRouting();

        seekBar = rootView.findViewById(R.id.MediaPlayer_seekbar);
        progressBar = rootView.findViewById(R.id.MediaPlayer_download_progress);
        playButton = rootView.findViewById(R.id.MediaPlayer_play);
        currentTimeLabel = rootView.findViewById(R.id.MediaPlayer_song_current_duration_label);
        totalTimeLabel = rootView.findViewById(R.id.MediaPlayer_song_total_duration_label);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        audioFocus = new AudioFocusHelper(activity);
    }

    private void releaseFocus() {
        if (audioFocus != null) {
            audioFocus.abandon();
        }
    }

    /**
     * Accepts a null player, for example onStop before anything played. Pending progress updates
     * are cancelled before mediaPlayer is cleared because progressUpdater dereferences it. The
     * total time label keeps its last value.
     */
    private void stopPlayback(MediaPlayer mp) {
        releaseFocus();
        progressHandler.removeCallbacks(progressUpdater);
        if (null != mp) {
            mp.release();
        }
        mediaPlayer = null;
        playButton.setImageResource(R.drawable.message_voicemail_play);
        seekBar.setProgress(0);
        currentTimeLabel.setText(R.string.info_vm_initial_time);
    }

    private File getVoicemailFile(Context context, com.belrorix.voxox.internal.datatypes.Message message) {
        File vmFileDirectory = StorageUtil.getVoicemailDir(context, message.getFileKey());
        String vmFileName = ((CallMessage)message).getFileName();
        // Returns null when the directory or name is missing, or the name has 5 chars or fewer,
        // e.g. "a.wav". The cast assumes a CallMessage.
        return ((vmFileDirectory == null) || (vmFileName == null) || vmFileName.length() <= 5) ? null : new File(vmFileDirectory, vmFileName);
    }

    /**
     * The steps must run in this order: reset, set source, then a blocking prepare before play. On
     * success the seek bar gets a 0 to 100 range and updates begin. Routing is refreshed after
     * both success and failure.
     */
    private void preparePlayer(String voicemailPathFileName) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(voicemailPathFileName);
            mediaPlayer.prepare();
            play();
            audioRouter.activate();
            seekBar.setProgress(0);
            seekBar.setMax(100);
            startProgressUpdates();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
            // A file that cannot be played drops its player, so the next click loads it anew.
            stopPlayback(mediaPlayer);
            DialogUtils.showMessage(R.string.error_cannot_play_msg);
        }
        updateAudioRouting();
    }

    /**
     * Always swaps the spinner back for the play button. A null path leaves no player, so a later
     * click starts over.
     */
    private void startPlayback(String voicemailPathFileName) {
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);

        if (voicemailPathFileName != null) {
            mediaPlayer = new VoicemailMediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            preparePlayer(voicemailPathFileName);
        }
    }

    /**
     * Asks for focus only when it is not already held. play() starts regardless of the returned
     * result.
     */
    private boolean requestFocus() {
        if (!audioFocus.hasFocus()) {
            audioFocus.acquire(mediaPlayer.getPlayerConfig());
        }
        return audioFocus.hasFocus();
    }

    /**
     * Does nothing when there is no player or it is already playing.
     */
    private void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            requestFocus();
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.message_voicemail_pause);
        }
    }

    private void updateAudioRouting() {
        audioRouter.setEarpieceActive(isPlayingOnEarpiece());
    }

    @Override
    public void onCallBlackoutChanged(boolean blackoutActive) {
        AudioRouter.setBlackout(activity, rootView.findViewById(R.id.InCallBlackOut), blackoutActive);
    }

    public void onStop() {
        audioRouter.release();
        stopPlayback(mediaPlayer);
    }

    /**
     * Focus is released even when nothing was playing.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.message_voicemail_play);
        }
        releaseFocus();
    }

    /**
     * With no player, the chain runs: storage check, message lookup, file path, then a local file
     * or a download. With a player, the click toggles pause and play and deactivates or activates
     * the router to match. An IllegalStateException from the player is only logged.
     */
    @Override
    public void onClick(View v) {
        if (mediaPlayer == null) {
            if (!StorageUtil.isMediaAvailable()) {
                DialogUtils.showMessage(R.string.error_cannot_play_msg);
            } else {

                com.belrorix.voxox.internal.datatypes.Message message = MessageRepository.INSTANCE.findMessage(messageId, messageType);
                if (message == null) {
                    LogUtil.logError("VoicemailClickListener", "onClick() - invalid message id = " + this.messageId + ", type = " + this.messageType);
                    Logger.getInstance().addAttribute("VoicemailClickListener", "message key", this.messageId);
                    DialogUtils.showMessage(R.string.error_invalid_msg_key);
                } else {
                    File vmFile = getVoicemailFile(activity, message);
                    if (vmFile == null) {
                        Logger.getInstance().addAttribute("VoicemailClickListener", "VM file Name", "not found");
                        DialogUtils.showMessage(R.string.error_wrong_file_name);
                    } else {
                        // A zero-length file counts as absent and triggers a fresh download.
                        if (vmFile.exists() && vmFile.length() > 0) {
                            this.startPlayback(vmFile.getAbsolutePath());
                        } else {
                            if (StorageUtil.canDownload()) {
                                // The spinner replaces the play button until onDownloadComplete
                                // swaps them back.
                                progressBar.setVisibility(View.VISIBLE);
                                playButton.setVisibility(View.GONE);
                                // The download URL combines an inbound or other status with the
                                // message id.
                                String statusDownload = message.isInbound() ? VoicemailUrls.STATUS_INBOUND : VoicemailUrls.STATUS_OTHER;
                                AsyncTaskInstrumentation.execute(new DownloadTask(VoicemailPlayer.this, vmFile, message),
                                        new String[]{VoicemailUrls.buildUrl(activity, statusDownload, message.getId())});
                            } else {
                                DialogUtils.showMessage(R.string.error_cannot_play_msg);
                            }
                        }
                    }
                }
            }
        } else {
            try {
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                    audioRouter.deactivate();
                } else {
                    play();
                    audioRouter.activate();
                }
            } catch (IllegalStateException e) {
                LogUtil.logError("VoicemailClickListener", "Media Player - cannot play/pause file : " + e);
            }
            updateAudioRouting();
        }
    }

    /**
     * At the natural end the player is released, so the next click reloads from the file rather
     * than replaying in place.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback(mp);
        audioRouter.deactivate();
    }

    /**
     * Runs on progressHandler and reschedules itself every 100 ms until stopPlayback or a seek-bar
     * touch removes it. TimeUtil turns the two millisecond values into label text and a seek-bar
     * progress.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            totalTimeLabel.setText(TimeUtil.formatTime(totalDuration));
            currentTimeLabel.setText(TimeUtil.formatTime(currentDuration));
            int progress = TimeUtil.progressOf(currentDuration, totalDuration);
            seekBar.setProgress(progress);
            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Stops updates while the user drags, so the updater does not move the thumb under their
     * finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // With no player, updates stay stopped after the drag.
        if (mediaPlayer != null) {
            // Removing first leaves only one pending updater once startProgressUpdates posts
            // again.
            progressHandler.removeCallbacks(progressUpdater);
            int totalDuration = mediaPlayer.getDuration();
            // TimeUtil.positionOf maps the seek-bar progress back to a millisecond position using
            // the total duration.
            int currentPosition = TimeUtil.positionOf(seekBar.getProgress(), totalDuration);
            mediaPlayer.seekTo(currentPosition);
            startProgressUpdates();
        }
    }

    /**
     * True only while playing with the speakerphone off.
     */
    public boolean isPlayingOnEarpiece() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return mediaPlayer != null && mediaPlayer.isPlaying() && !audioManager.isSpeakerphoneOn();
    }

    public void onAudioRouteChanged() {
        updateAudioRouting();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Each call adds another pending post, so callers cancel any earlier one first or call this on
     * a fresh player.
     */
    public void startProgressUpdates() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Validates the downloaded file, then hands its path to startPlayback through progressHandler.
     * A null or empty file only shows an error. The spinner is hidden in every case.
     */
    public void onDownloadComplete(File vmFile, long serverVoicemailFileSize, String hash, com.belrorix.voxox.internal.datatypes.Message.MessageType messageType) {
        if (vmFile != null) {
            if (vmFile.length() > 0) {
                try {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("voicemailFileNameKey", vmFile.getAbsolutePath());
                    msg.setData(b);
                    progressHandler.sendMessage(msg);
                } catch (Exception e) {
                    DialogUtils.showMessage(R.string.prompt_failed_to_download_voicemail);
                }
            } else {
                DialogUtils.showMessage(R.string.prompt_failed_to_download_voicemail_or_file_empty);
            }
        } else {
            DialogUtils.showMessage(R.string.prompt_failed_to_download_voicemail);
        }
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }
}
