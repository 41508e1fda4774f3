/*
 * Builds the address of a voicemail audio file from three parts: a base URL, a URI-encoded message
 * id, and a status limited to two values. The base comes from setServerUrl when set and non-empty,
 * else from the resource, and is normalized to end with a single '/'.
 */
package com.belrorix.voxox.internal.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.voxox.voxdirect.R;

/**
 * Addresses of voicemail and recorded-call audio on the voicemail server:
 * {@code <base>voicemail/<messageId>?status=<status>}.
 * The base address is the one set with setServerUrl, else the setting voicemail_server_url.
 */
public final class VoicemailUrls {

    /** Status of an inbound voicemail. */
    public static final String STATUS_INBOUND = "1";
    /** Status of any other message (recorded calls, outbound). */
    public static final String STATUS_OTHER = "3";

    /**
     * Volatile, so a value set on one thread is used by builds on others.
     */
    private static volatile String serverUrl;

    private VoicemailUrls() {
    }

    /**
     * Points the base address elsewhere at run time (e.g. at a test's loopback server); null goes
     * back to the setting.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * @param status    "1" for an inbound voicemail, "3" for anything else.
     * @param messageId the message whose audio is wanted.
     *
     * @return the address of the audio file.
     */
    public static String buildUrl(Context context, String status, String messageId) {
        // Any status other than "1", null included, becomes "3", so the query string never carries
        // another value.
        final String safeStatus = STATUS_INBOUND.equals(status) ? STATUS_INBOUND : STATUS_OTHER;
        final String id = messageId == null ? "" : messageId;
        // Uri.encode escapes characters such as '/' and '?', so an id cannot alter the path or the
        // query. A null id gives "voicemail/?status=…".
        return getServerUrl(context) + "voicemail/" + Uri.encode(id) + "?status=" + safeStatus;
    }

    /**
     * @return the base address, ending with '/'.
     */
    static String getServerUrl(Context context) {
        String url = serverUrl;
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.voicemail_server_url);
        }
        url = url.trim();
        // A base of "x/api" and one of "x/api/" both yield "x/api/", so the path is never joined
        // without a slash.
        return url.endsWith("/") ? url : url + "/";
    }
}
