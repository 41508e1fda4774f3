// Stand-in for the outside core app library: routes played audio to the earpiece or the speaker.
package core.common.app.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;

/**
 * Routes audio through AudioManager. While active, the proximity sensor decides the route: near
 * the ear turns the speakerphone off and tells the listener the route changed; away turns it back
 * on. The owner answers with setEarpieceActive, which sets the audio mode and, while the phone is
 * at the ear, asks the listener to black out the screen. release() restores the mode and
 * speakerphone state found at construction.
 */
public class AudioRouter implements SensorEventListener {

    public interface Listener {
        void onCallBlackoutChanged(boolean blackoutActive);

        void onAudioRouteChanged();
    }

    private final Listener listener;
    private final AudioManager audioManager;
    private final SensorManager sensorManager;
    private final Sensor proximitySensor;
    private final int savedMode;
    private final boolean savedSpeakerphone;
    private boolean active;
    private boolean near;
    private boolean earpiece;
    private boolean blackout;

    public AudioRouter(Activity activity, Listener listener, boolean active) {
        this.listener = listener;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.savedMode = audioManager.getMode();
        this.savedSpeakerphone = audioManager.isSpeakerphoneOn();
        if (active) {
            activate();
        }
    }

    /** Earpiece: communication mode with the speakerphone off. Otherwise normal mode and speakerphone on. */
    public void setEarpieceActive(boolean earpieceActive) {
        earpiece = earpieceActive;
        audioManager.setMode(earpieceActive ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!earpieceActive);
        updateBlackout();
    }

    /** Starts following the proximity sensor. */
    public void activate() {
        if (active) {
            return;
        }
        active = true;
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Stops following the proximity sensor and lifts any blackout. */
    public void deactivate() {
        if (!active) {
            return;
        }
        active = false;
        near = false;
        if (proximitySensor != null) {
            sensorManager.unregisterListener(this);
        }
        updateBlackout();
    }

    /** Deactivates and puts back the audio mode and speakerphone state found at construction. */
    public void release() {
        deactivate();
        earpiece = false;
        audioManager.setMode(savedMode);
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!active || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        boolean nowNear = event.values[0] < Math.min(5f, event.sensor.getMaximumRange());
        if (nowNear != near) {
            near = nowNear;
            audioManager.setSpeakerphoneOn(!nowNear);
            listener.onAudioRouteChanged();
            updateBlackout();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void updateBlackout() {
        boolean wanted = active && near && earpiece;
        if (wanted != blackout) {
            blackout = wanted;
            listener.onCallBlackoutChanged(wanted);
        }
    }

    /**
     * Shows the blackout view over the screen and dims the window, or hides it and gives the
     * brightness back to the system. The view swallows touches while shown.
     */
    public static void setBlackout(Activity activity, View blackoutView, boolean blackoutActive) {
        if (blackoutView != null) {
            blackoutView.setVisibility(blackoutActive ? View.VISIBLE : View.GONE);
            blackoutView.setClickable(blackoutActive);
        }
        if (activity != null && activity.getWindow() != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = blackoutActive ? 0.01f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            activity.getWindow().setAttributes(params);
        }
    }
}
