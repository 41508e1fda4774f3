/*
 * Sits between the app and AccountService. Each public method makes blocking service calls, using
 * the account token that SessionManager holds where one is needed, and turns
 * AccountService.Refusal into a failed answer instead of letting it escape. Sign-in is the only
 * flow that writes session state, and it must succeed before processPending and getContacts find a
 * token. processPending reads the deleted messages from DatabaseManager, reports their ids, and
 * removes them locally only after the service accepts, so a refusal leaves them to be sent again
 * on a later run.
 */
package com.belrorix.voxox.internal.sync;

import android.content.Context;
import android.text.TextUtils;

import client.core.app.api.model.SubscriberInfo;
import common.core.app.backend.AccountService;
import common.core.app.backend.model.ApiResult;
import common.core.app.backend.model.UserResult;
import core.common.app.util.LogUtil;
import lib.common.core.api.model.SignInResult;
import lib.common.core.auth.PasswordHelper;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.ui.login.CredentialsViewModel;
import com.voxox.voxdirect.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Talks to the account service for the app: sign-in, the signed-in user, a free number for a
 * pattern, the account's contacts, and the pending work of the device (messages deleted here).
 * Every call runs on the calling thread (the callers use the app executor) and answers through its
 * callback before it returns. The signed-in account is the one whose token the session holds.
 */
public class PendingSyncProcessor {

    private static final String TAG = "PendingSyncProcessor";

    public interface CredentialsCallback {
        void onResult(boolean isSuccess, CredentialsViewModel.CredentialsResult result);
    }

    public interface UserCallback {
        void onResult(boolean isSuccess, ApiResult result);
    }

    public interface AccountCallback {
        void onResult(AccountResult result);
    }

    /**
     * One service instance, fetched when the processor is built.
     */
    private final AccountService service = AccountService.getInstance();

    /**
     * Signs in; on success stores the session (username, encoded password and the account) and the
     * subscriber profile. An empty field is refused before the service is asked.
     */
    public void verifyCredentials(CredentialsCallback callback, String user, String password) {
        Context context = VoxoxApp.getInstance();
        // TextUtils.isEmpty treats null and "" alike. A username made only of spaces passes this
        // check and is trimmed to "" before sign-in.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            callback.onResult(false, new CredentialsViewModel.CredentialsResult(false,
                    context.getString(R.string.error_credentials_missing)));
            return;
        }

        // Only the username is trimmed; the password is encoded exactly as typed, so surrounding
        // spaces are part of it.
        String username = user.trim();
        // Both the service and the session receive this encoded form, not the plain password.
        String encodedPassword = PasswordHelper.encode(password);
        try {
            SignInResult result = service.signIn(username, encodedPassword);
            // If the session cannot be saved, the profile is not fetched.
            if (!SessionManager.INSTANCE.createLoginSession(username, encodedPassword, result, true)) {
                callback.onResult(false, new CredentialsViewModel.CredentialsResult(false,
                        context.getString(R.string.error_session_not_saved)));
                return;
            }
            // The token is taken from the sign-in result, not from the session. A Refusal here
            // still reports failure even though the session has already been saved.
            SubscriberInfo profile = service.getSubscriberInfo(result.getAccountToken());
            SessionManager.INSTANCE.saveSubscriberInfo(context, profile);
            SessionManager.INSTANCE.refreshDefaultRegion();
            callback.onResult(true, new CredentialsViewModel.CredentialsResult(true,
                    context.getString(R.string.info_signed_in, username)));
        } catch (AccountService.Refusal e) {
            callback.onResult(false, new CredentialsViewModel.CredentialsResult(false, e.getMessage()));
        }
    }

    /**
     * Answers the user as a UserResult (a guest when nobody is signed in), or false with the reason
     * when the service refuses.
     */
    public void requestUser(UserCallback callback) {
        try {
            // The token is passed even when empty; unlike processPending and getContacts, no local
            // check is made first.
            callback.onResult(true, new UserResult(service.getUser(token())));
        } catch (AccountService.Refusal e) {
            callback.onResult(false, new ApiResult(e.getMessage()));
        }
    }

    /**
     * Asks for a free number that matches the pattern.
     */
    public void requestAccount(AccountCallback callback, String numberPattern) {
        try {
            // The pattern is passed unchecked, and no token is sent, so this needs no signed-in
            // session.
            String number = service.findFreeNumber(numberPattern);
            callback.onResult(new AccountResult(true, number,
                    VoxoxApp.getInstance().getString(R.string.info_number_found, number)));
        } catch (AccountService.Refusal e) {
            callback.onResult(new AccountResult(false, null, e.getMessage()));
        }
    }

    /**
     * Reports the messages deleted on this device to the account service, then removes them from
     * the database. False when nobody is signed in or the service refuses.
     */
    public boolean processPending() {
        String token = token();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        // This same collection is later marked and handed to deleteMessages, so the rows removed
        // are exactly the ids reported.
        Collection<PendingSyncItem> items = DatabaseManager.INSTANCE.getPendingMessageIds(Message.MessageStatus.DELETED);
        List<String> messageIds = new ArrayList<>();
        for (PendingSyncItem item : items) {
            messageIds.add(item.getMessageId());
        }
        try {
            // On a refusal nothing is marked or removed, so the items stay pending for the next
            // call.
            service.deleteMessages(token, messageIds);
        } catch (AccountService.Refusal e) {
            LogUtil.warn(TAG, "processPending() : " + e.getMessage());
            return false;
        }
        for (PendingSyncItem item : items) {
            // The outer class may write this private field because PendingSyncItem is nested
            // inside it.
            item.deleted = true;
        }
        DatabaseManager.INSTANCE.deleteMessages(items);
        return true;
    }

    /**
     * The contacts the account service holds for the signed-in account; empty when nobody is
     * signed in or the service refuses.
     */
    public List<Contact> getContacts() {
        String token = token();
        if (TextUtils.isEmpty(token)) {
            return new ArrayList<>();
        }
        try {
            // The service's list is returned as it comes.
            return service.getContacts(token);
        } catch (AccountService.Refusal e) {
            LogUtil.warn(TAG, "getContacts() : " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Read fresh on every call, so a sign-in or sign-out takes effect on the next request.
     */
    private static String token() {
        return SessionManager.INSTANCE.getAccountToken(VoxoxApp.getInstance());
    }

    /**
     * The answer to a number request: the free number found, or why there is none.
     */
    public static final class AccountResult {
        private final boolean success;
        private final String number;
        private final String message;

        public AccountResult(boolean success, String number, String message) {
            this.success = success;
            this.number = number;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        /** The number found; null when none was. */
        public String getNumber() {
            return number;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A message that waits for the account service, by its id and type. It counts as deleted once
     * the service has taken its deletion.
     */
    public static final class PendingSyncItem {

        /** Where the item came from; NA: not applicable. */
        public enum Source {
            NA
        }

        private final String messageId;
        private final Message.MessageType type;
        /**
         * Set only by processPending, and there is no setter, so once true it stays true.
         */
        private boolean deleted;

        /** @param source always NA (the only source), so it is not kept. */
        public PendingSyncItem(String messageId, Message.MessageType type, Source source) {
            this.messageId = messageId;
            this.type = type;
        }

        public String getMessageId() {
            return messageId;
        }

        public Message.MessageType getType() {
            return type;
        }

        public boolean isDeleted() {
            return deleted;
        }
    }
}
