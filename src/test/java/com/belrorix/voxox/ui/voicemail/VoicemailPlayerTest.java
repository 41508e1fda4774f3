/*
 * Tests the voicemail player dialog that a row tap in CallsFragment opens, under Robolectric.
 * setUp points VoicemailUrls at a local VoicemailServer and makes AsyncTask downloads run inline.
 * Playback goes through ShadowMediaPlayer, so its progress moves with the main looper's clock,
 * which run() advances. Each test stores voicemails, opens the calls list through
 * CallsFragmentTest.startCalls, taps a row, and presses play. The checks cover the play icon, the
 * labels, the seek bar, the downloaded file and the toast shown for each failure.
 */
package com.belrorix.voxox.ui.voicemail;

import static com.belrorix.voxox.ui.voicemail.CallsFragmentTest.T0;
import static com.belrorix.voxox.ui.voicemail.CallsFragmentTest.voicemail;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.api.VoicemailUrls;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message;
import com.voxox.voxdirect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import core.common.app.net.VoicemailServer;
import core.common.app.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class VoicemailPlayerTest {

    /**
     * Bytes written as the file's content; playback comes from the media info registered for the
     * path, not from decoding these bytes.
     */
    private static final byte[] AUDIO = "RIFF-audio-bytes".getBytes();

    private Context context;
    private VoicemailServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.reset();
        server = new VoicemailServer(0);
        // tearDown stops this server and clears the URL, so the next test starts with neither.
        VoicemailUrls.setServerUrl(server.getUrl());
        // Downloads run in line; their result still comes back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        VoicemailUrls.setServerUrl(null);
    }

    /**
     * The number ends in the last digit of the date and the name is "Caller " plus the id; a null
     * file means no local copy is recorded.
     */
    private static void save(String id, long date, String file) {
        DatabaseManager.INSTANCE.saveMessage(voicemail(id, "+1555000" + date % 10, "Caller " + id,
                Message.MessageStatus.NEW, date, file));
    }

    /** The stored file of a message and a five-second media for it. */
    private File playable(String id) {
        // The player expects "msg_<id>.wav" in the voicemail directory; MediaInfo(5000, 0) gives
        // that path a 5000 ms duration and no preparation delay.
        File file = new File(StorageUtil.getVoicemailDir(context, "voicemail"), "msg_" + id + ".wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return file;
    }

    /** Taps the row and returns the play button of the player it opens. */
    private ImageView openPlayer(int position) {
        RecyclerView list = activity.findViewById(R.id.Calls_list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.CallsHistory_info_layout).performClick();
        // Looks the button up in the newest AlertDialog, which is the one the row tap opened.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.MediaPlayer_play);
    }

    private static void run(long millis) {
        // Moves the paused main looper's clock ahead by the given time, letting simulated playback
        // and scheduled UI updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(ImageView play) {
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private void assertShown(int message) {
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedVoicemailPlaysPausesResumesAndResetsAtTheEnd() throws Exception {
        save("vm1", T0, null);
        Files.write(playable("vm1").toPath(), AUDIO);
        activity = CallsFragmentTest.startCalls();
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(proximity);
        ImageView play = openPlayer(0);
        View player = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        TextView current = player.findViewById(R.id.MediaPlayer_song_current_duration_label);
        SeekBar seekBar = player.findViewById(R.id.MediaPlayer_seekbar);

        play.performClick();
        assertEquals(R.drawable.message_voicemail_pause, icon(play));
        // The first play follows the proximity sensor: at the ear, the screen is blacked out.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertEquals(View.VISIBLE, player.findViewById(R.id.InCallBlackOut).getVisibility());
        run(2500);
        // At 2.5 s the current label reads "0:02" and the 5000 ms total reads "0:05".
        assertEquals("0:02", current.getText().toString());
        assertEquals("0:05", ((TextView) player.findViewById(R.id.MediaPlayer_song_total_duration_label)).getText().toString());
        assertEquals(48, seekBar.getProgress());

        play.performClick();
        assertEquals(R.drawable.message_voicemail_play, icon(play));
        run(1000);
        // Paused at 2.5 s of 5: the labels and the seek bar stay there.
        assertEquals("0:02", current.getText().toString());
        // 50 corresponds to 2.5 s of 5 s on a 0 to 100 scale.
        assertEquals(50, seekBar.getProgress());

        play.performClick();
        assertEquals(R.drawable.message_voicemail_pause, icon(play));
        // 3100 ms covers the remaining 2.5 s; at the end the icon returns to play and the bar and
        // label reset to zero.
        run(3100);
        assertEquals(R.drawable.message_voicemail_play, icon(play));
        assertEquals(0, seekBar.getProgress());
        assertEquals("0:00", current.getText().toString());

        // Closing the player while it plays releases it: its position goes back to the start.
        play.performClick();
        run(1000);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        run(500);
        assertEquals(0, seekBar.getProgress());
        assertEquals("0:00", current.getText().toString());
    }

    @Test
    public void missingFileIsDownloadedThenPlays() throws Exception {
        save("vm2", T0, null);
        server.putFile("vm2", VoicemailUrls.STATUS_INBOUND, AUDIO);
        // Registers media for the path the download will write to, so the file plays as soon as it
        // arrives.
        File file = playable("vm2");
        activity = CallsFragmentTest.startCalls();

        ImageView play = openPlayer(0);
        play.performClick();
        // The download runs inline, but its result arrives through the main looper, so the looper
        // must run before the file exists and play starts.
        run(50);
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertEquals(R.drawable.message_voicemail_pause, icon(play));
    }

    @Test
    public void failedEmptyUnknownUnplayableAndBadlyNamedVoicemailsShowTheirMessages() throws Exception {
        // Newest first, these are rows 0 to 4: vm3 has no file on the server, vm4 has an empty
        // one, vm5 has a wrongly named local path, vm6 is deleted later, and vm7 is unplayable.
        save("vm3", T0 - 10, null);
        save("vm4", T0 - 20, null);
        save("vm5", T0 - 30, "/x/a.wav");
        save("vm6", T0 - 40, null);
        save("vm7", T0 - 50, null);
        server.putFile("vm4", VoicemailUrls.STATUS_INBOUND, new byte[0]);
        activity = CallsFragmentTest.startCalls();

        openPlayer(0).performClick();
        run(50);
        assertShown(R.string.prompt_failed_to_download_voicemail);
        // A failed download leaves no file at the expected path.
        assertFalse(playable("vm3").exists());
        openPlayer(1).performClick();
        run(50);
        assertShown(R.string.prompt_failed_to_download_voicemail_or_file_empty);
        openPlayer(2).performClick();
        // The file-name check fails at the tap itself, so no looper time is needed before the
        // toast.
        assertShown(R.string.error_wrong_file_name);

        File unreadable = new File(StorageUtil.getVoicemailDir(context, "voicemail"), "msg_vm7.wav");
        Files.write(unreadable.toPath(), AUDIO);
        // Makes setting this path as the data source throw, which the player reports as
        // cannot-play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getAbsolutePath()), new IOException("unreadable"));
        openPlayer(4).performClick();
        assertShown(R.string.error_cannot_play_msg);

        ImageView play = openPlayer(3);
        // The message is deleted after its player opens, so pressing play can no longer find it by
        // its key.
        DatabaseManager.INSTANCE.deleteMessage("vm6", Message.MessageType.VOICEMAIL);
        play.performClick();
        assertShown(R.string.error_invalid_msg_key);
    }
}
