// Stand-in for the outside core app library: its app-wide event reporter.
package core.common.app.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Message;

/**
 * Reports errors to the Logger and announces saved messages as local broadcasts.
 */
public class AppEvents {

    public static final String ACTION_NEW_MESSAGE = "core.common.app.util.AppEvents.NEW_MESSAGE";
    public static final String ACTION_MESSAGE_UPDATED = "core.common.app.util.AppEvents.MESSAGE_UPDATED";

    private static final AppEvents INSTANCE = new AppEvents();

    private AppEvents() {
    }

    public static AppEvents getInstance() {
        return INSTANCE;
    }

    public void reportError(String tag, String what, String details) {
        Logger.getInstance().reportError(tag, what, details);
    }

    public void onNewMessage(Message message) {
        broadcast(ACTION_NEW_MESSAGE, message);
    }

    public void onMessageUpdated(Message message) {
        broadcast(ACTION_MESSAGE_UPDATED, message);
    }

    private void broadcast(String action, Message message) {
        Context context = VoxoxApp.getAppContext();
        if (context == null || message == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
