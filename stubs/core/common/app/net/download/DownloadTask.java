// Stand-in for the outside core app library: downloads a voicemail file for the player.
package core.common.app.net.download;

import android.os.AsyncTask;
import android.util.Log;

import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.ui.voicemail.VoicemailPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Fetches the first URL with a GET into the target file, then hands the player the file, its size
 * and the MD5 of its bytes (lower-case hex) on the main thread; an empty body gives an empty file,
 * which the player reports as such. A failed request or a status other than 2xx leaves no file and
 * hands over null, 0 and null.
 */
public class DownloadTask extends AsyncTask<String, Void, File> {

    private static final String TAG = "DownloadTask";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final VoicemailPlayer player;
    private final File target;
    private final Message message;
    private long size;
    private String hash;

    public DownloadTask(VoicemailPlayer player, File target, Message message) {
        this.player = player;
        this.target = target;
        this.message = message;
    }

    @Override
    protected File doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return null;
        }
        // The body goes to a side file first, so a failed download never leaves a partial file
        // under the real name.
        File partial = new File(target.getParentFile(), target.getName() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                Log.w(TAG, "download failed: HTTP " + status);
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            long written = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    written += read;
                }
            }
            if (target.exists()) {
                target.delete();
            }
            if (!partial.renameTo(target)) {
                partial.delete();
                return null;
            }
            size = written;
            hash = toHex(digest.digest());
            return target;
        } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
            Log.w(TAG, "download failed: " + e);
            partial.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // size and hash are set only on success, so a failure hands over 0 and null.
        player.onDownloadComplete(file, size, hash, message == null ? null : message.getType());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
