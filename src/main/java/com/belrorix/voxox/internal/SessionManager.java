/*
 * Stores the signed-in account's session, credentials, call settings and sync bookkeeping in one
 * private SharedPreferences file, reached through the single INSTANCE of an enum. Most methods are
 * thin getters and setters over fixed keys, built on the private get/put helpers, and write either
 * through the Context they are given or through the application instance; both reach the same
 * file. createLoginSession and saveSubscriberInfo write server results in bulk, and many of their
 * keys overlap, so whichever runs later wins. clearSession wipes the file and then writes back a
 * chosen set of values. A cached data summary is parsed lazily from stored JSON; when
 * saveSubscriberInfo replaces it, a local broadcast goes out and registered listeners are called.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import client.core.app.api.model.AuthResult;
import client.core.app.api.model.SubscriberInfo;
import client.core.app.util.CryptoUtils;
import client.core.app.util.DefaultRegionProvider;
import core.common.app.util.LogUtil;
import core.common.app.util.Logger;
import client.core.app.util.PhoneNumberUtils;
import lib.core.app.util.TimeFormatter;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.CallMethodOption;
import com.belrorix.voxox.internal.datatypes.NumberPair;
import com.belrorix.voxox.internal.datatypes.ReachMeNumberManager;
import com.belrorix.voxox.internal.datatypes.SenderIdItem;
import com.belrorix.voxox.internal.push.PushRegistrar;
import com.belrorix.voxox.utils.sip.PhoneFormatter;
import com.voxox.voxdirect.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A single-constant enum, so INSTANCE is built once per process and its instance fields
 * (voipEnabled, listeners, summary) are process-wide state shared by every caller.
 */
public enum SessionManager {
    INSTANCE;

    /**
     * setSyncState persists these constants by ordinal and getSyncState reads them back the same
     * way, so their order is part of the stored format. Reordering or inserting a constant changes
     * what an already stored number means. Removing one can leave a stored ordinal outside
     * values().
     */
    public enum SyncState {
        PENDING,
        START,
        DONE,
        FAILED,
        RESET
    }

    /**
     * broadcastDataSummaryUpdated sends this action through LocalBroadcastManager, so only
     * receivers in this process that registered for the same string receive it.
     */
    private static final String DATA_SUMMARY_UPDATED_ACTION = "com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED";

    /**
     * Mode set by the setModeTo* methods; resetMode() sets it to 4.
     */
    private static int mode = 0;

    /**
     * The value passed along with the current mode.
     */
    private static String lastValue = "";

    /**
     * Every accessor opens this file name in MODE_PRIVATE, whether through a passed Context, the
     * application instance or appContext(). They all get the same preferences object, so a value
     * written on one path is visible on the others.
     */
    private static final String SHARED_PREFS_NAME = "VoxoxSessionPref";
    private static final String EMPTY_STRING = "";

    /**
     * getFeatureStatus, getSecondaryFeatureStatus and getAttemptStatus return this constant when
     * their key has never been written.
     */
    private static final String FEATURE_ENABLED = "FEATURE_ENABLED";

    /**
     * These are two independent switches. isAutoSyncOn and disableAutoSync use AUTO_SYNC_ON_KEY,
     * while isSyncEnabled and disableSync use AUTO_SYNC_ON_KEY_NEW. Only the second is carried
     * across clearSession.
     */
    private static final String AUTO_SYNC_ON_KEY = "params_1008";
    private static final String AUTO_SYNC_ON_KEY_NEW = "params_1007";
    private static final String AUTO_SYNC_FLAG_KEY = "params_1006";
    private static final String FIRST_LAUNCH_KEY = "params_1005";
    private static final String CALL_ROUTING_KEY = "params_221";
    private static final String CONTACT_LABEL_KEY = "params_423";
    private static final String CALLBACK_KEY = "params_224";
    private static final String USERNAME_KEY = "params_39";
    private static final String SIP_USERNAME_KEY = "params_40";
    private static final String SIP_PASSWORD_KEY_ENC = "params_41";
    private static final String SIP_DOMAIN_KEY = "params_42";
    private static final String SIP_ID_KEY = "params_43";
    private static final String SIP_AUTH_CODE_KEY = "params_44";
    private static final String SIP_REALM_KEY = "params_45";
    private static final String SIP_ID_NO_TLD_KEY = "params_46";
    private static final String SIP_REGISTERED_KEY = "params_216";

    private static final String CALLER_ID_NUMBER_PAIRS_KEY = "params_118";
    private static final String CALLER_ID_VALUE_KEY = "params_992027";
    private static final String BALANCE_KEY = "params_119";
    private static final String CALLER_ID_SIP_AUTH = "params_27";

    private static final String MAX_CALL_LENGTH_KEY = "params_225";

    /**
     * createLoginSession writes RECORDING_KEY from the sign-in result and isRecordingEnabled reads
     * it. setRecordingEnabled and isRecordingLegacy use RECORDING_KEY_LEGACY instead, so calling
     * that setter does not change what isRecordingEnabled returns.
     */
    private static final String RECORDING_KEY = "params_23";
    private static final String RECORDING_KEY_LEGACY = "params_222";

    private static final String CALLER_ID_LABEL_KEY = "params_17";

    /**
     * saveCallSession writes both keys in one commit. The date key is forced to 0 whenever
     * recording is off, so a non-zero date always comes with the on flag.
     */
    private static final String CALL_RECORDING_ON_KEY = "params_2110";
    private static final String CALL_RECORDING_DATE_KEY = "params_2111";

    private static final String ATTEMPT_STATUS_KEY = "params_411";
    private static final String ATTEMPT_TIME_KEY = "params_1701";

    private static final String FEATURE_KEY = "params_413";
    private static final String FEATURE_STATUS_KEY = "params_417";

    private static final String INBOUND_INFO_KEY = "params_416";
    private static final String CUSTOMER_LABEL_KEY = "params_412";
    private static final String CALL_EXPLANATION_KEY = "params_415";
    private static final String SECONDARY_UPGRADE_MESSAGE_KEY = "params_418";

    private static final String PREMIUM_KEY = "params_24";
    private static final String VOIP_ACTIVE_KEY = "params_30";
    private static final String CAN_USE_VOIP_KEY = "params_1015";

    private static final String ACCOUNT_NUMBER_KEY = "params_26";
    private static final String ACCOUNT_STATUS_KEY = "params_22";

    private static final String VOICEMAIL_NUMBER_KEY = "params_54";

    private static final String VOICEMAIL_DEFAULT_KEY = "params_31";

    private static final String ON_BOARDING_STATUS_KEY_OLD = "params_219";

    private static final String RAW_NUMBER_KEY = "params_992003";
    private static final String FORMATTED_NUMBER_KEY = "params_992002";

    private static final String CURRENCY_KEY = "params_210";

    private static final String CONTACT_SYNC_INFO_KEY = "params_1200";

    /**
     * The keys ending in _ENC hold CryptoUtils output and are read back through decrypt.
     * USERNAME_DEC_KEY and SECRET_KEY hold their values exactly as given.
     */
    private static final String ACCOUNT_ID_KEY_ENC = "params_1113";
    private static final String SESSION_ID_KEY = "params_1512";
    private static final String USERNAME_DEC_KEY = "params_1111";
    private static final String USER_ID_KEY_ENC = "params_1110";
    private static final String SECRET_KEY = "params_1112";

    private static final String PIN_CODE_KEY = "params_605";

    private static final String VOICEMAIL_FLAG = "params_91020";
    private static final String CELL_SERVICE_FLAG = "params_1510";
    private static final String WIFI_CALLING_FLAG = "params_1511";

    /**
     * clearSession keeps both push tokens through onSessionCleared. A token that was missing
     * before the clear is written back as an empty string instead of staying absent.
     */
    private static final String PUSH_TOKEN_PRIMARY = "params_92010";
    private static final String PUSH_TOKEN_SECONDARY = "params_92020";

    private static final String SYNC_ATTEMPT_TIME = "params_523";

    private static final String PLAN_UPGRADE_MESSAGE_KEY = "params_414";
    private static final String MAX_CALLER_ID_LIMIT = "params_139";
    private static final String ONE_TIME_PASSWORD = "params_550";

    /**
     * setSyncTimestamps sets SYNC_TIME_KEY and SYNC_COMPLETE_KEY together, and updateLastSyncTime
     * moves SYNC_TIME_KEY forward. Only clearSession writes PREVIOUS_ACCOUNT_STATUS_KEY, and only
     * createLoginSession reads it.
     */
    private static final String SYNC_TIME_KEY = "params_1320";
    private static final String SYNC_COMPLETE_KEY = "params_1321";
    private static final String PREVIOUS_ACCOUNT_STATUS_KEY = "params_1322";

    /**
     * setExpiryTime changes LAST_EXPIRY_TIME_KEY only by moving it forward or resetting it to 0.
     * recordLoginTime overwrites LAST_LOGIN_TIME_KEY every time.
     */
    private static final String LAST_EXPIRY_TIME_KEY = "params_1310";
    private static final String LAST_LOGIN_TIME_KEY = "params_1017";

    private static final String LOGIN_USERNAME_KEY = "params_1020";
    private static final String SUBSCRIBER_NUMBER_KEY = "params_1620";
    private static final String PRIMARY_TOKEN_KEY = "params_18";
    private static final String PRIMARY_ROUTING_KEY = "params_524";
    private static final String SECONDARY_ROUTING_KEY = "params_522";

    private final static String CALL_HISTORY_SETTING = "params_220";
    private final static String CALL_HISTORY_ENABLED = "params_138";

    private final static String CALLBACK_NUM_FEATURE = "params_141";
    private static final String LANGUAGE_KEY = "params_213";

    private static final String OUTBOUND_KEY = "params_520";
    private static final String ENTRY_LABEL_KEY = "params_521";

    private static final String ROUTING_CODE_KEY = "params_1610";

    /**
     * The readers use different defaults for FIRST_RUN_FLAG. consumeFirstRunFlag falls back to
     * true and clearSession falls back to false, so a file that never had the flag comes out of a
     * clear holding false.
     */
    private static final String FIRST_RUN_FLAG = "params_1410";

    private static final String SUBSCRIBER_KEY = "params_551";

    private static final String SESSION_KEY = "params_992100";

    private static final String OUTBOUND_CHECK_KEY = "params_410";
    private static final String REGISTRATION_CHECK_KEY = "params_226";

    private static final String ANALYTICS_ON_KEY = "params_1700";

    private static final String ACCOUNT_TOKEN_KEY = "params_1413";
    private static final String PLAN_CODE_KEY = "params_25";

    private static final String PLAN_TYPE_KEY = "params_419";
    private static final String PLAN_MINUTES_KEY = "params_420";
    private static final String PLAN_DATA_KEY = "params_421";
    private static final String PLAN_FEATURES_KEY = "params_422";

    /**
     * Holds the JSON form of the summary field. saveSubscriberInfo writes it, and
     * ensureSummaryLoaded parses it the first time the cache is empty.
     */
    private static final String SUMMARY_JSON_KEY = "params_140";

    private static final String DEBUG_FLAG = "params_1010";
    private static final String AUTO_DELETE_FLAG = "params_1014";

    /**
     * Read from CAN_USE_VOIP_KEY once, when INSTANCE is first created, so the application instance
     * must already exist then. isVoipEnabled returns this in-memory copy, and only setVoipEnabled
     * updates it. A clearSession wipes the key but leaves this copy unchanged.
     */
    private boolean voipEnabled = VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME,
            Context.MODE_PRIVATE).getBoolean(CAN_USE_VOIP_KEY, false);
    /**
     * broadcastDataSummaryUpdated iterates this plain ArrayList directly. A listener added twice
     * is called twice, and adding or removing a listener from inside onSettingsChanged would throw
     * ConcurrentModificationException.
     */
    private final List<DataSummaryListener> listeners = new ArrayList<>();
    /**
     * Cached data summary. It stays null until ensureSummaryLoaded parses the stored JSON or
     * saveSubscriberInfo assigns it, and once it is non-null it is never reloaded from disk.
     */
    private SenderIdItem summary;
    private boolean passwordChangeInProgress;

    /**
     * Joins the entries with commas and commits synchronously. For example, ["A","B"] is stored as
     * "A,B". An entry that itself contains a comma comes back from getCallerIdList as two entries.
     */
    public void saveCallerIdList(Context aContext, LinkedList<String> number) {
        SharedPreferences.Editor editor = aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(CALLER_ID_VALUE_KEY, joinCsvList(number));
        editor.commit();
    }

    /**
     * With nothing stored, or an empty string, the result is a new empty list. Otherwise splitCsv
     * splits on commas, and String.split drops trailing empty pieces, so "A,B," reads back as
     * ["A","B"].
     */
    public LinkedList<String> getCallerIdList(Context aContext) {
        return splitCsv(getStringPref(aContext, CALLER_ID_VALUE_KEY, null));
    }

    /**
     * Returns true whatever context is given and whatever is stored.
     */
    public boolean isCallerIdEnabled(Context aContext) {
        return true;
    }

    public boolean isRecordingEnabled(Context aContext) {
        return getBooleanPref(aContext, RECORDING_KEY, false);
    }


    /**
     * Parses the two-decimal string that saveSubscriberInfo stores, such as "1234.56". With
     * nothing stored, "0.0" gives 0.0f. A stored string that is not a number makes
     * Float.parseFloat throw NumberFormatException.
     */
    public float getBalance(Context aContext) {
        String balance = getStringPref(aContext, BALANCE_KEY, "0.0");
        return Float.parseFloat(balance);
    }

    /**
     * Defaults to true until saveCallSession has written the flag once.
     */
    public boolean isCallRecordingOn(Context aContext) {
        return getBooleanPref(aContext, CALL_RECORDING_ON_KEY, true);
    }

    public boolean isSyncEnabled(Context aContext) {
        return getBooleanPref(aContext, AUTO_SYNC_ON_KEY_NEW, true);
    }

    public void disableSync(Context aContext) {
        putBooleanPref(aContext, false, AUTO_SYNC_ON_KEY_NEW);
    }

    public boolean isAutoSyncOn(Context aContext) {
        return getBooleanPref(aContext, AUTO_SYNC_ON_KEY, true);
    }

    public void disableAutoSync(Context aContext) {
        putBooleanPref(aContext, false, AUTO_SYNC_ON_KEY);
    }

    /**
     * Reads through the application instance and defaults to true, matching disableAutoSyncFlag,
     * which also writes there.
     */
    public boolean isAutoSyncFlagOn() {
        return getBooleanPref(VoxoxApp.getInstance(), AUTO_SYNC_FLAG_KEY, true);
    }

    // Always writes through the application instance, whatever context is passed.
    public void disableAutoSyncFlag(Context aContext) {
        putBooleanPref(VoxoxApp.getInstance(), false, AUTO_SYNC_FLAG_KEY);
    }


    /**
     * Outbound use counts as enabled until setOutboundEnabled stores false.
     */
    public boolean isOutboundEnabled(Context aContext) {
        return getBooleanPref(aContext, OUTBOUND_CHECK_KEY, true);
    }

    public void setOutboundEnabled(boolean enabled, Context aContext) {
        putBooleanPref(aContext, enabled, OUTBOUND_CHECK_KEY);
    }

    /**
     * Returns the in-memory copy without touching the file, so it reflects the last setVoipEnabled
     * call or the value read when INSTANCE was created.
     */
    public boolean isVoipEnabled() {
        return voipEnabled;
    }

    public String getCallerIdLabel() {
        return getStringPref(VoxoxApp.getInstance(), CALLER_ID_LABEL_KEY, EMPTY_STRING);
    }

    /**
     * Returns null if no token was ever stored. After clearSession it returns an empty string,
     * because onSessionCleared writes the survivors back with "" for missing ones.
     */
    public String getPushTokenSecondary(Context aContext) {
        return getStringPref(aContext, PUSH_TOKEN_SECONDARY, null);
    }

    public String getPushTokenPrimary(Context aContext) {
        return getStringPref(aContext, PUSH_TOKEN_PRIMARY, null);
    }

    /**
     * Returns "N/A" until createLoginSession has stored the username used to sign in.
     */
    public String getLoginUsername(Context aContext) {
        return getStringPref(aContext, LOGIN_USERNAME_KEY, "N/A");
    }

    /**
     * saveTokens and createLoginSession both write this key, so it returns whichever wrote last,
     * or "" before either has run.
     */
    public String getPrimaryToken(Context aContext) {
        return getStringPref(aContext, PRIMARY_TOKEN_KEY, EMPTY_STRING);
    }

    /**
     * Reads "params_19", the key that saveTokens' secondary argument and createLoginSession's
     * primary caller id both write.
     */
    public String getSecondaryToken(Context aContext) {
        return getStringPref(aContext, "params_19", EMPTY_STRING);
    }

    /**
     * createLoginSession fills this key from the sign-in result's getSessionKey(). clearSession
     * copies it into PREVIOUS_ACCOUNT_STATUS_KEY so the next login can compare against it.
     */
    public String getAccountStatus(Context aContext) {
        return getStringPref(aContext, ACCOUNT_STATUS_KEY, "N/A");
    }

    /**
     * Sets the field first and then saves it with apply. isVoipEnabled sees the new value at once,
     * even before the disk write completes.
     */
    public void setVoipEnabled(Context aContext, boolean voipEnabled) {
        this.voipEnabled = voipEnabled;

        putBooleanPref(aContext,
            this.voipEnabled,
            CAN_USE_VOIP_KEY);
    }

    public String getLocale(Context aContext) {
        return getStringPref(aContext, LANGUAGE_KEY, "en_US");
    }

    /**
     * Skips the write when the stored locale already matches. A null locale never matches, and
     * SharedPreferences treats putString with null as a removal, so getLocale then falls back to
     * "en_US".
     */
    public void setLocaleIfChanged(String locale, Context aContext) {
        if (!getLocale(aContext).equals(locale)) {
            putStringPref(locale, aContext, LANGUAGE_KEY);
        }
    }

    /**
     * Writes VOICEMAIL_NUMBER_KEY, the same key getVoicemailNumber reads, which returns "" until
     * this has been called.
     */
    public void setVoicemailKey(Context aContext, String key) {
        putStringPref(key, aContext, VOICEMAIL_NUMBER_KEY);
    }

    public String getVoicemailNumber(Context aContext) {
        return getStringPref(aContext, VOICEMAIL_NUMBER_KEY, EMPTY_STRING);
    }

    public void setSubscriberKey(Context aContext, String data) {
        putStringPref(data, aContext, SUBSCRIBER_KEY);
    }

    public String getSubscriberKey(Context aContext) {
        return getStringPref(aContext, SUBSCRIBER_KEY, null);
    }

    /**
     * Stages all three values in one editor and commits synchronously. A null argument leaves that
     * key's previous value in place. The keys are the same ones createLoginSession fills.
     */
    public void saveTokens(String primary, String secondary, String tertiary) {
        SharedPreferences.Editor editor = VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            .edit();
        if(primary != null) editor.putString(PRIMARY_TOKEN_KEY, primary);
        if(secondary != null) editor.putString("params_19", secondary);
        if(tertiary != null) editor.putString(CALLER_ID_LABEL_KEY, tertiary);
        editor.commit();
    }

    // Copies the stored user id into the secret slot when one is present.
    public void migrateStoredSecret(Context aContext) {
        // The source key "params_13" is written by both createLoginSession (user id) and
        // saveSubscriberInfo (session id), so this copies whichever of them ran last. The copy is
        // saved with apply.
        String userId = aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString("params_13", null);

        if (!TextUtils.isEmpty(userId)) {
            aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(SECRET_KEY, userId).apply();
        }
    }

    public void setContactLabel(String label, Context aContext) {
        putStringPref(label, aContext, CONTACT_LABEL_KEY);
    }

    /**
     * Copies the field into a local so that the null check and the getDisplayValue call use the
     * same object.
     */
    public String getSummaryValue() {
        ensureSummaryLoaded();
        SenderIdItem summary = this.summary;
        return summary != null ? summary.getDisplayValue() : EMPTY_STRING;
    }

    public String getUsername(Context aContext) {
        return getStringPref(aContext, USERNAME_KEY, null);
    }

    /**
     * A missing or empty stored value returns "" through decrypt without calling CryptoUtils. That
     * is also the result after clearCredentials, which stores "".
     */
    public String getUserId(Context aContext) {
        return decrypt(aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(USER_ID_KEY_ENC, EMPTY_STRING));
    }

    public void setOnboardingFlag(Context aContext, Boolean isOnboarded) {
        putBooleanPref(aContext, isOnboarded, ON_BOARDING_STATUS_KEY_OLD);
    }

    /**
     * Returns the plain value saveAccountCredentials stored. It returns "" if none was stored, and
     * also after clearCredentials.
     */
    public String getStoredUsername(Context aContext) {
        return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(USERNAME_DEC_KEY, EMPTY_STRING);
    }

    /**
     * The fallback is a localized resource string. setCallerIdName and saveSubscriberInfo both
     * write this key, and getCallMethodOptions compares its normalized form against each caller id
     * to decide which option is checked.
     */
    public String getCallerIdName(Context aContext) {

        return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString("params_117", aContext.getString(R.string.default_unknown));
    }

    public void setCallerIdName(String callerIdName, Context aContext) {
        aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("params_117", callerIdName).commit();
    }

    public void setFeatureStatus(String featureStatus, Context aContext) {
        putStringPref(featureStatus, aContext, FEATURE_KEY);
    }

    /**
     * Package-private. It reads through the application instance, and returns FEATURE_ENABLED
     * until setFeatureStatus has stored something.
     */
    String getFeatureStatus() {
        return getStringPref(VoxoxApp.getInstance(), FEATURE_KEY, FEATURE_ENABLED);
    }

    public void setSecondaryFeatureStatus(String featureStatus, Context aContext) {
        putStringPref(featureStatus, aContext, FEATURE_STATUS_KEY);
    }

    public String getSecondaryFeatureStatus() {
        return getStringPref(VoxoxApp.getInstance(), FEATURE_STATUS_KEY, FEATURE_ENABLED);
    }

    public void setAttemptStatus(String status, Context aContext) {
        putStringPref(status, aContext, ATTEMPT_STATUS_KEY);
    }

    public String getAttemptStatus(Context aContext) {
        return getStringPref(aContext, ATTEMPT_STATUS_KEY, FEATURE_ENABLED);
    }

    public void setCustomerLabel(String label, Context context) {
        putStringPref(label, context, CUSTOMER_LABEL_KEY);
    }

    /**
     * Falls back to the same resource string as the upgrade-message getters when no label has been
     * stored.
     */
    public String getCustomerLabel(Context context) {
        return getStringPref(context, CUSTOMER_LABEL_KEY,
                context.getString(R.string.reach_me_plan_upgrade_message));
    }

    public void setContactSyncKey(Context aContext, String syncInfo) {
        putStringPref(syncInfo, aContext, CONTACT_SYNC_INFO_KEY);
    }

    public void setPushTokenPrimary(String token, Context aContext) {
        putStringPref(token, aContext, PUSH_TOKEN_PRIMARY);
    }

    public void setPushTokenSecondary(Context aContext, String token) {
        putStringPref(token, aContext, PUSH_TOKEN_SECONDARY);
    }

    public void setCallbackNumber(Context context, String callbackNumber) {
        putStringPref(callbackNumber, context, CALLBACK_KEY);
    }

    public String getCallbackNumber(Context context) {
        return getStringPref(context, CALLBACK_KEY, "");
    }

    /**
     * Saved with a synchronous commit. createLoginSession also forces this flag to true on every
     * successful login, so a disableDebug call lasts only until the next login.
     */
    public void setDebugFlag(Context aContext, boolean b) {
        aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(DEBUG_FLAG, b).commit();
    }

    public void disableDebug(Context aContext) {
        setDebugFlag(aContext, false);
    }

    public boolean isDebugEnabled(Context aContext) {
        return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(DEBUG_FLAG, false);
    }

    /**
     * getCallMethodOptions reads this flag to decide whether the cell-service option or the
     * Wi-Fi/data option is shown as checked.
     */
    public void setCellServiceFlag(boolean b) {
        VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(CELL_SERVICE_FLAG, b).apply();
    }

    public boolean isCellServiceEnabled() {
        return VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(CELL_SERVICE_FLAG, false);
    }

    /**
     * Registers only when a non-empty primary token is stored. Both a null token (never stored)
     * and "" (restored by clearSession) skip the call to PushRegistrar.
     */
    public void registerPushToken(Context aContext) {
        String token = SessionManager.INSTANCE.getPushTokenPrimary(aContext);
        if (!TextUtils.isEmpty(token)) {
            PushRegistrar.registerPushToken(aContext, token);
        }
    }

    public void setAnalyticsFlag(boolean b) {
        putBooleanPref(VoxoxApp.getInstance(), b, ANALYTICS_ON_KEY);
    }

    public boolean isAnalyticsEnabled() {
        return getBooleanPref(VoxoxApp.getInstance(), ANALYTICS_ON_KEY, false);
    }

    public void setOutboundKey(Context aContext, String key) {
        putStringPref(key, aContext, OUTBOUND_KEY);
    }

    public String getOutboundKey(Context aContext) {
        return getStringPref(aContext, OUTBOUND_KEY, null);
    }

    public void setInboundKey(Context aContext, String key) {
        putStringPref(key, aContext, "params_510");
    }

    public String getInboundKey(Context aContext) {
        return getStringPref(aContext, "params_510", null);
    }

    public void setCallHistoryEnabled(Context context, boolean enabled) {
        putBooleanPref(context, enabled, CALL_HISTORY_SETTING);
    }

    public void setVoicemailFlag(boolean isActive) {
        VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(VOICEMAIL_FLAG, isActive).apply();
    }

    public boolean isVoicemailFlagOn() {
        return VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(VOICEMAIL_FLAG, false);
    }

    public void setWifiCallingFlag(boolean status) {
        VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(WIFI_CALLING_FLAG, status).apply();
    }

    public boolean isWifiCallingEnabled() {
        return VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(WIFI_CALLING_FLAG, false);
    }

    public void setEncryptedAccountId(String accountId) {
        SharedPreferences.Editor editor = VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME,
            Context.MODE_PRIVATE).edit();
        editor.putString(ACCOUNT_ID_KEY_ENC, encrypt(accountId));
        editor.commit();
    }

    /**
     * Returns null when createLoginSession never received a password. Otherwise it decrypts the
     * stored value, and an empty stored string decrypts to "".
     */
    public String getOptionalSecret(Context aContext) {
        String encryptedPassword = aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString("params_1021", null);
        return (encryptedPassword != null ? decrypt(encryptedPassword) : null);
    }

    // Notifies local receivers and registered listeners that the data summary changed
    private void broadcastDataSummaryUpdated() {
        // LocalBroadcastManager.sendBroadcast queues the intent for later delivery on the main
        // thread. The listener loop below runs synchronously on the calling thread in registration
        // order, so the listeners may run before the receivers.
        Intent i = new Intent();
        i.setAction(DATA_SUMMARY_UPDATED_ACTION);
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(i);

        for (DataSummaryListener listener : listeners) {
            listener.onSettingsChanged();
        }
    }

    public void setPasswordChangeInProgress(boolean inProgress) {
        passwordChangeInProgress = inProgress;
    }

    /**
     * Stores a plain empty string, while setSessionKey stores CryptoUtils output. Both write
     * through the application context.
     */
    public void clearSessionKey() {
        putStringPref("", appContext(), SESSION_KEY);
    }

    public void setSessionKey(String sessionKey) {
        putStringPref(encrypt(sessionKey), appContext(), SESSION_KEY);
    }

    /**
     * Treats the summary as a list. With no summary, or zero or one entry, it returns false; it
     * returns true only for two or more entries.
     */
    public boolean hasMultipleNumbers(){
        ensureSummaryLoaded();
        ArrayList summary = this.summary;
        return summary != null && summary.size() > 1;
    }

    /**
     * apply() updates the in-memory map at once and writes to disk later, so a read right after
     * this call already sees the value. A null value removes the key, so the getter's default
     * comes back.
     */
    private void putStringPref(String value, Context aContext, String key) {
        final SharedPreferences mSharedPrefs = aContext
            .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        mSharedPrefs.edit().putString(key, value).apply();
    }

    /**
     * Stores newCallerId on every call and reports a change only when an earlier non-empty value
     * differs. With nothing stored, "555" returns false. A later "777" returns true, and "777"
     * again returns false.
     */
    public boolean hasCallerIdChanged(Context context, String newCallerId) {
        String oldCallerId = getStringPref(context, "params_1411", "");
        boolean isChanged = !oldCallerId.equals("") && !oldCallerId.equals(newCallerId);
        putStringPref(newCallerId, context, "params_1411");
        return isChanged;
    }

    /**
     * With nothing stored, both this and getSecondaryUpgradeMessage return the same localized
     * resource string.
     */
    public String getPlanUpgradeMessage(Context context) {
        return getStringPref(context, PLAN_UPGRADE_MESSAGE_KEY,
                context.getString(R.string.reach_me_plan_upgrade_message));
    }

    public String getSecondaryUpgradeMessage(Context context) {
        return getStringPref(context, SECONDARY_UPGRADE_MESSAGE_KEY,
                context.getString(R.string.reach_me_plan_upgrade_message));
    }

    public void setSecondaryUpgradeMessage(String message, Context context) {
        putStringPref(message, context, SECONDARY_UPGRADE_MESSAGE_KEY);
    }

    /**
     * Only moves the stored time forward, except that 0 always resets it. With 1000 stored, 900 is
     * ignored, 1200 is stored, and 0 stores 0.
     */
    public void updateLastSyncTime(Context aContext, long timestamp) {
        final SharedPreferences mSharedPrefs = aContext
                .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        long syncTimestamp = mSharedPrefs.getLong(SYNC_TIME_KEY, 0L);

        if (syncTimestamp < timestamp || 0L == timestamp) {
            mSharedPrefs.edit().putLong(SYNC_TIME_KEY,
                    timestamp).apply();
        }
    }

    public long getLastSyncTime(Context aContext) {
        return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getLong(SYNC_TIME_KEY, 0L);
    }

    /**
     * Stores the enum's ordinal under "params_505". getSyncState depends on the constant order
     * staying fixed.
     */
    public void setSyncState(Context aContext, SessionManager.SyncState syncState) {
        aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("params_505", syncState.ordinal()).apply();
    }

    /**
     * Returns PENDING until a state has been stored. A stored number outside values() would make
     * the array access throw ArrayIndexOutOfBoundsException.
     */
    public SyncState getSyncState(Context aContext) {
        int ordinal = aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getInt("params_505", SyncState.PENDING.ordinal());
        return SyncState.values()[ordinal];
    }

    private void putIntPref(Context aContext, String key, int value) {
        final SharedPreferences mSharedPrefs = aContext
                .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        mSharedPrefs.edit().putInt(key, value).apply();
    }

    private int getIntPref(Context aContext, String key, int defValue) {
        return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public void setMaxCallLength(Context aContext, int maxCallLength) {
        putIntPref(aContext, MAX_CALL_LENGTH_KEY, maxCallLength);
    }

    /**
     * Returns 140 until setMaxCallLength has stored a value.
     */
    public int getMaxCallLength(Context aContext) {
        return getIntPref(aContext, MAX_CALL_LENGTH_KEY, 140);
    }

    // Stores the expiry time of call diagnostics, or 0 to turn them off; timeout is in hours.
    public void setCallDiagnosticsTimeout(int timeout) {
        // int times long is computed as long, so large hour counts do not overflow int. A timeout
        // of 3 stores now plus 10,800,000 ms, and any value of zero or below stores 0.
        long expiresAt = timeout > 0 ? timeout * DateUtils.HOUR_IN_MILLIS + System.currentTimeMillis() : 0L;

        // Logs the computed expiry time in milliseconds, not the hour count that was passed in.
        LogUtil.log("SessionManager", "setCallDiagnosticsTimeout() : timeout = " + expiresAt);

        VoxoxApp.getInstance()
                .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong("params_992028", expiresAt)
                .apply();
    }

    /**
     * SECONDARY_ROUTING_KEY stays null until this setter runs, and getSecondaryRoutingKey returns
     * that null.
     */
    public void setSecondaryRoutingKey(Context aContext, String key) {
    putStringPref(key, aContext, SECONDARY_ROUTING_KEY);
}

    public String getSecondaryRoutingKey(Context aContext) {
    return getStringPref(aContext, SECONDARY_ROUTING_KEY, null);
}

    /**
     * Reads ENTRY_LABEL_KEY, which is written only by setTertiaryRoutingKey, and returns null
     * before that.
     */
    public String getDefaultRegionCode(Context aContext) {
    return getStringPref(aContext, ENTRY_LABEL_KEY, null);
}
    /**
     * Produces "name:value" entries separated by ", ", in list order. Pairs (A,1) and (B,2) give
     * "A:1, B:2", and an empty list gives "". Because of the space after the comma, getNumberPairs
     * receives every name after the first with a leading space.
     */
    private String serializeNumberPairs(List<NumberPair> numberPairs) {
    String namePairs = EMPTY_STRING;

    for (int i = 0; i < numberPairs.size(); i++) {
        NumberPair pair = numberPairs.get(i);

        namePairs += pair.getName() + ":" + pair.getValue();

        // add a ", " to separate each name:value pair
        if (numberPairs.size() != i + 1)
            namePairs += ", ";
    }

    return namePairs;
}
    public void setTertiaryRoutingKey(Context aContext, String key) {
    putStringPref(key, aContext, ENTRY_LABEL_KEY);
}

    /**
     * Read and written through the application instance. Nothing in this class encrypts the id,
     * and it is not kept across clearSession.
     */
    public String getStoredSessionId(){
    return VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            .getString(SESSION_ID_KEY, null);
}

    public void setStoredSessionId(String sessionId) {
    VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(SESSION_ID_KEY, sessionId).apply();
}

    /**
     * Returns the plain value stored by saveAccountCredentials or migrateStoredSecret, or "" if
     * neither has run.
     */
    public String getStoredSecret(Context aContext) {
    return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            .getString(SECRET_KEY, EMPTY_STRING);
}

    public void setCurrency(String currency, Context context) {
    putStringPref(currency, context, CURRENCY_KEY);
}

    /**
     * Falls back to "USD" until setCurrency has stored a code.
     */
    public String getCurrency(Context context){
    return getStringPref(context, CURRENCY_KEY, "USD");
}
    public String getContactSyncKey(Context context) {
    return getStringPref(context, CONTACT_SYNC_INFO_KEY, EMPTY_STRING);
}

    /**
     * Builds a new PhoneFormatter from the phoneformats XML resource on every call. It stores the
     * unformatted input, which getRegionCode returns, alongside the formatted result, and commits
     * both synchronously.
     */
    public void setRegionAndFormattedNumber(String rawNumber) {
        Context context = VoxoxApp.getInstance();
        PhoneFormatter formatter = new PhoneFormatter(context.getResources().getXml(R.xml.phoneformats));
        String formattedNumber = formatter.format(rawNumber);

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(RAW_NUMBER_KEY, rawNumber);
        editor.putString(FORMATTED_NUMBER_KEY, formattedNumber);
        editor.commit();
    }

    /**
     * When no formatted value is stored, returns PhoneNumberUtils' region code instead.
     */
    public String getFormattedNumber(Context aContext) {
        String number = aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(FORMATTED_NUMBER_KEY, null);
        if(TextUtils.isEmpty(number)) {
            number = getDefaultCountryCode();
        }
        return number;
    }

    /**
     * Returns the raw value stored by setRegionAndFormattedNumber. When that is missing or empty
     * it uses getDefaultRegion.
     */
    public String getRegionCode() {
        String region = VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(RAW_NUMBER_KEY, null);
        return TextUtils.isEmpty(region) ? getDefaultRegion() : region;
    }

    private String getDefaultCountryCode() {
        return PhoneNumberUtils.getRegionCode();
    }

    public long getCallSessionTimestamp(Context aContext) {
    return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getLong(CALL_RECORDING_DATE_KEY, 0L);
}

    /**
     * clearSession calls this unconditionally, so isFirstLaunch is false after any clear.
     */
    public void disableFirstLaunch(Context aContext) {
        aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(FIRST_LAUNCH_KEY, false).apply();
    }

    public boolean isFirstLaunch(Context aContext) {
        return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_LAUNCH_KEY, true);
    }

    /**
     * Writes all four values in one apply. clearSession passes the values it read before wiping
     * the file, so they survive the clear.
     */
    public void onSessionCleared(Context context, String pushTokenPrimary, String sipUsername, boolean pushFlag, String pushTokenSecondary) {
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PUSH_TOKEN_PRIMARY, pushTokenPrimary)
                .putString(SIP_USERNAME_KEY, sipUsername)
                .putBoolean("params_92014", pushFlag)
                .putString(PUSH_TOKEN_SECONDARY, pushTokenSecondary)
                .apply();
    }

    // Wipes the session preferences, then restores the credentials and flags that survive a clear.
    void clearSession() {
        Context context = VoxoxApp.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Every value that must survive has to be read before the clear() below, which empties the
        // in-memory map as soon as it is applied.
        String username = sharedPreferences.getString(USERNAME_DEC_KEY, "");
        String secret = sharedPreferences.getString(SECRET_KEY, "");
        // The ids are read here in decrypted form; setEncryptedAccountId and
        // saveAccountCredentials encrypt them again when writing back. A missing id comes back as
        // "" and is encrypted as such.
        String userId = getUserId(context);
        String accountId = getDecryptedAccountId(context);
        boolean syncEnabled = sharedPreferences.getBoolean(AUTO_SYNC_ON_KEY_NEW, true);
        String pushTokenPrimary = sharedPreferences.getString(PUSH_TOKEN_PRIMARY, "");
        String sipUsername = sharedPreferences.getString(SIP_USERNAME_KEY, "");
        boolean pushFlag = sharedPreferences.getBoolean("params_92014", false);
        String pushTokenSecondary = sharedPreferences.getString(PUSH_TOKEN_SECONDARY, "");
        // This default of false differs from consumeFirstRunFlag's default of true. A file that
        // never held the flag is therefore restored with false.
        boolean firstRun = sharedPreferences.getBoolean(FIRST_RUN_FLAG, false);
        long syncComplete = sharedPreferences.getLong(SYNC_COMPLETE_KEY, 0L);
        String accountStatus = sharedPreferences.getString(ACCOUNT_STATUS_KEY, "");
        // apply() clears the in-memory map immediately. Each write below uses its own editor and
        // lands on the emptied file instead of being wiped, so these writes must stay after this
        // line.
        sharedPreferences.edit().clear().apply();
        setEncryptedAccountId(accountId);
        saveAccountCredentials(context, userId, username, secret);
        disableFirstLaunch(context);
        // The sync switch is written back only when it was off. When it was on, leaving the key
        // absent gives the same true through isSyncEnabled's default.
        if (!syncEnabled) {
            disableSync(context);
        }
        onSessionCleared(context, pushTokenPrimary, sipUsername, pushFlag, pushTokenSecondary);
        putBooleanPref(context, firstRun, FIRST_RUN_FLAG);
        // A non-zero full-sync time is written back to both sync keys. Otherwise they stay absent
        // and read as 0.
        if (syncComplete > 0L) {
            setSyncTimestamps(syncComplete);
        }
        // This is stored as the previous account status so that createLoginSession can tell
        // whether the next login is for the same account.
        sharedPreferences.edit().putString(PREVIOUS_ACCOUNT_STATUS_KEY, accountStatus).apply();
    }

    /**
     * Passes the default region code through setRegionAndFormattedNumber as if it were a raw
     * number. Both stored keys then hold values derived from that code.
     */
    public void refreshDefaultRegion() {
        setRegionAndFormattedNumber(getDefaultRegion());
    }

    /**
     * Checks "my" first, so if RegionResolver reports both regions the result is "my". Only when
     * neither matches does it ask DefaultRegionProvider.
     */
    private String getDefaultRegion() {
        RegionResolver regionResolver = RegionResolver.INSTANCE;
        if(regionResolver.isMyRegion()) {
            return "my";
        } else if (regionResolver.isCrRegion()) {
            return "cr";
        }
        return DefaultRegionProvider.getDefault();
    }

    /**
     * Commits the flag and date together. When not recorded, the date is forced to 0, so
     * getCallSessionTimestamp returns 0 exactly when no recorded session was saved.
     */
    public void saveCallSession(Context aContext, boolean recorded, long millisec) {
        SharedPreferences.Editor editor = aContext
                .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(CALL_RECORDING_ON_KEY, recorded);
        if(recorded) {
            editor.putLong(CALL_RECORDING_DATE_KEY, millisec);
        } else {
            editor.putLong(CALL_RECORDING_DATE_KEY, 0L);
        }
        editor.commit();
    }

    /**
     * Stores empty strings instead of removing the keys, then commits synchronously. getUserId
     * afterwards takes decrypt's empty path and returns "".
     */
    public void clearCredentials(Context aContext) {
        SharedPreferences.Editor editor = aContext.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putString(ACCOUNT_TOKEN_KEY, "");
        editor.putString(USER_ID_KEY_ENC, "");
        editor.putString(USERNAME_DEC_KEY, "");
        editor.putString(SECRET_KEY, "");
        editor.commit();
    }

    /**
     * "params_13" is written both from the sign-in user id and from the subscriber session id, so
     * this returns whichever was stored last.
     */
    public String getStoredUserId(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString("params_13", EMPTY_STRING);
    }

    public void setRoutingCode(String routingName, Context context) {
        putStringPref(routingName, context, ROUTING_CODE_KEY);
  }

    public String getRoutingCode(Context context) {
        return getStringPref(context, ROUTING_CODE_KEY, "");
    }

    /**
     * Does not check for duplicates, so the same listener can be registered twice and is then
     * notified twice. removeListener removes only one occurrence.
     */
    public void addListener(DataSummaryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DataSummaryListener listener) {
        listeners.remove(listener);
  }

    /**
     * Loads the summary on the first call. If SenderIdItem.fromJson yields null for the stored
     * JSON, this returns null and loading is tried again on the next call.
     */
    public SenderIdItem getDataSummary() {
        ensureSummaryLoaded();
        return summary;
  }

 /**
  * Loads only while the field is null. After saveSubscriberInfo has assigned a summary, the stored
  * JSON is not read again here.
  */
 private void ensureSummaryLoaded() {
  if (summary == null) {
      summary = SenderIdItem.fromJson(getSummaryJson());
  }
}

  /**
    * Interface for summary data updates
    */
    public interface DataSummaryListener {
        /**
         * broadcastDataSummaryUpdated calls this synchronously after saveSubscriberInfo has
         * applied the new preferences and replaced the cached summary, so the getters already
         * return the new values.
         */
        void onSettingsChanged();
    }

    /**
     * Parses the stored string again on every call. With nothing stored it parses to an empty list
     * and returns false.
     */
    public boolean hasMultipleCallerIds(Context aContext) {
        return getNumberPairs(aContext).size() > 1;
    }

    public List<NumberPair> getNumberPairs(Context aContext) {
        // full string of name/value pairs
        String fullData = aContext.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE).getString(CALLER_ID_NUMBER_PAIRS_KEY, EMPTY_STRING);
        // The stored format is the one serializeNumberPairs writes, for example "A:1, B:2".
        List<NumberPair> pairs = new ArrayList<NumberPair>();
        String value, name;

        // parse all data into NumberPair objects
        List<String> tuples = Arrays.asList(fullData.split(","));
        // Splitting "" gives one empty tuple, which has no colon and is skipped, so with nothing
        // stored the result is empty.
        for (int i = 0; i < tuples.size(); i++) {
            String tuple = tuples.get(i);
            if (tuple.contains(":")) {
                // StringTokenizer skips empty tokens and only the first two are used. "A:1" gives
                // name A and value 1, " B:2" gives name " B", "A:1:x" drops x, and ":1" gives name
                // "1" with an empty value. The name then goes through
                // PhoneNumberUtils.parseNumber.
                StringTokenizer elements = new StringTokenizer(tuple, ":");
                name = elements.nextToken();
                value = elements.hasMoreTokens() ? elements.nextToken() : EMPTY_STRING;
                pairs.add(new NumberPair(PhoneNumberUtils.parseNumber(name), value));
            }
        }
        return pairs;
    }

    // Returns the stored first-run flag and clears it.
    public boolean consumeFirstRunFlag(Context aContext) {
        // Reads the flag, defaulting to true, then stores false. Only the first call after the
        // flag is set, or the first ever call, returns true.
        boolean firstRun = getBooleanPref(aContext, FIRST_RUN_FLAG, true);
        putBooleanPref(aContext, false, FIRST_RUN_FLAG);
        return firstRun;
  }

    public void setCarrierFlag(Context context, boolean enabled){
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("params_1800", enabled)
                .apply();
  }

    /**
     * mode starts at 0 and resetMode sets it to 4. In both cases isModeTwo and isModeThree return
     * false. This state lives only in memory and starts again at 0 in a new process.
     */
    public boolean isModeThree() {
        return mode == 3;
    }

    /**
     * Clears lastValue together with the mode, so getLastValue returns "" until one of the
     * setModeTo methods runs.
     */
    public void resetMode() {
        mode = 4;
        lastValue = "";
  }

    /**
     * Each setModeTo method replaces both static fields together. lastValue therefore always
     * belongs to the current mode.
     */
    public void setModeToOne(String builtNumber) {
        mode = 1;
        lastValue = builtNumber;
    }

    public void setModeToTwo(String result) {
        mode = 2;
        lastValue = result;
    }

    public void setModeToThree(String callingFormat) {
        mode = 3;
        lastValue = callingFormat;
    }

    public boolean isModeTwo() {
        return mode == 2;
    }

    /**
     * Returns the value passed with the most recent setModeTo call, or "" at startup and after
     * resetMode.
     */
    public String getLastValue() {
        return lastValue;
    }

    /**
     * Read and written through the application instance and stored as given. It is not kept across
     * clearSession.
     */
    public String getPinCode() {
        return getStringPref(VoxoxApp.getInstance(), PIN_CODE_KEY, EMPTY_STRING);
    }

    public void setPinCode(String pinCode) {
        putStringPref(pinCode, VoxoxApp.getInstance(), PIN_CODE_KEY);
    }

    /**
     * Moves the stored expiry forward only, except that 0 always resets it. With 5000 stored, 4000
     * is ignored, 6000 is stored, and 0 stores 0.
     */
    public void setExpiryTime(Context context, long lastTimeStr) {
        long lastExpiryTime = getLastExpiryTime(context);

        // only update when newer than the stored value, or when resetting to 0
        if (lastExpiryTime < lastTimeStr || 0L == lastTimeStr) {
            final SharedPreferences mSharedPrefs = context
                    .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPrefs.edit().putLong(LAST_EXPIRY_TIME_KEY, lastTimeStr)
                    .apply();
        }
    }
    public void saveSubscriberInfo(Context aContext, SubscriberInfo subscriber) {
        SharedPreferences.Editor editor = aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Most of these keys are also written by createLoginSession, including USERNAME_KEY, the
        // SIP keys and "params_13", so the stored value comes from whichever method ran more
        // recently.
        editor.putString(USERNAME_KEY, subscriber.getUsername());
        editor.putString(SIP_USERNAME_KEY, subscriber.getAccountId());
        editor.putString(SIP_ID_KEY, subscriber.getDisplayName());
        editor.putString(SIP_AUTH_CODE_KEY, subscriber.getSecret());
        editor.putString(SIP_REALM_KEY, subscriber.getPassword());
        editor.putString(SIP_ID_NO_TLD_KEY, subscriber.getToken());
        editor.putString("params_13", subscriber.getSessionId());
        editor.putString("params_115", subscriber.getUserAgent());
        editor.putString("params_116", subscriber.getStatus());
        editor.putString("params_117", subscriber.getCallerIdName());
        // Stored in the "name:value, name:value" form that getNumberPairs parses.
        editor.putString(CALLER_ID_NUMBER_PAIRS_KEY, serializeNumberPairs(subscriber.getNumberPairs()));

        // Fixed US symbols make ',' the grouping separator and '.' the decimal separator whatever
        // the device locale. setParseBigDecimal makes parse return a BigDecimal, so the cast below
        // holds and no double rounding happens before truncation.
        DecimalFormat balanceFormat = new DecimalFormat("###,###.###", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        balanceFormat.setParseBigDecimal(true);

        // The balance is parsed with grouping separators and truncated, not rounded, to two
        // places, so "1,234.567" is stored as "1234.56". On a ParseException the previous value
        // under BALANCE_KEY is kept.
        try {
            String balance = subscriber.getBalance();
            BigDecimal parsedBalance = (BigDecimal) balanceFormat.parse(balance);
            if (parsedBalance != null) {
                editor.putString(BALANCE_KEY, parsedBalance.setScale(2, RoundingMode.DOWN).toString());
            }

        } catch (ParseException e) {
            // DO NOTHING
        }

        editor.putString("params_120", subscriber.getCallRate());
        editor.putString("params_121", subscriber.getPlan());
        editor.putString("params_130", subscriber.getCountry());
        editor.putString("params_122", subscriber.getRegion());
        editor.putString("params_131", subscriber.getLanguage());
        editor.putString("params_132", subscriber.getTimezone());
        editor.putString("params_133", subscriber.getCreatedAt());
        editor.putString("params_134", subscriber.getReferralCode());
        editor.putString("params_135", subscriber.getBillingCode());
        // Only the exact string "1" stores true; any other value stores false. A null flag makes
        // equals throw NullPointerException before anything is applied.
        editor.putBoolean("params_136", subscriber.getStatusFlag().equals("1"));
        editor.putString("params_137", subscriber.getCustomerCode());
        editor.putBoolean(CALL_HISTORY_ENABLED, subscriber.isEnabled());
        // getCallerIdLimit reads MAX_CALLER_ID_LIMIT. CALLBACK_NUM_FEATURE, written below, is what
        // hasCallTimeoutSet checks for a non-zero value.
        editor.putInt(MAX_CALLER_ID_LIMIT, subscriber.getLimit());
        editor.putBoolean(VOIP_ACTIVE_KEY, subscriber.isVoipActive());
        editor.putBoolean(VOICEMAIL_DEFAULT_KEY, subscriber.isPushEnabled());
        editor.putString(SUBSCRIBER_KEY, subscriber.getSubscriberKey());
        editor.putInt(CALLBACK_NUM_FEATURE, subscriber.getCallerIdLimit());

        // The cached field is replaced before its JSON is staged, so getDataSummary returns the
        // new summary without reparsing. A null SenderIdItem would make toJson throw before the
        // editor is applied.
        this.summary = subscriber.getSenderIdItem();
        editor
            .putString(SUMMARY_JSON_KEY, summary.toJson());

        // apply() updates the in-memory preferences before the database write and the broadcast,
        // so listeners reading getters inside onSettingsChanged see the new values.
        editor.apply();

        // Replaces the database's find-me numbers with the subscriber's list after the preferences
        // are staged. This happens in the same call, before anyone is notified.
        DatabaseManager.INSTANCE.replaceFindMeNumbers(subscriber.getFindMeNumbers());

        broadcastDataSummaryUpdated();
    }

    /**
     * Logs the current time the user logs in.
     */
    public void recordLoginTime() {
        // Overwrites the previous value with the current wall-clock time in milliseconds.
        // getLastLoginTime reads it back.
        final SharedPreferences mSharedPrefs = VoxoxApp.getInstance()
                .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        long timeInMillis = System.currentTimeMillis();
        mSharedPrefs.edit().putLong(LAST_LOGIN_TIME_KEY, timeInMillis)
                .apply();
    }

    /**
     * Gets the time of the last login, or 0 if none was recorded.
     */
    public long getLastLoginTime() {
        return VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(LAST_LOGIN_TIME_KEY, 0L);
    }

    /**
     * Returns 0 until setExpiryTime has stored a value, and again after a reset to 0.
     */
    public long getLastExpiryTime(Context aContext) {
        return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getLong(LAST_EXPIRY_TIME_KEY, 0L);
  }

    private void putBooleanPref(Context aContext, boolean value, String key) {
        final SharedPreferences mSharedPrefs = aContext
            .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Saved with apply, which updates memory immediately and writes to disk later, like the
        // other private put helpers.
        mSharedPrefs.edit().putBoolean(key, value).apply();
    }

    private boolean getBooleanPref(Context aContext, String key, boolean defValue) {
        return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    /**
     * An empty or missing value returns "" through decrypt without calling CryptoUtils.
     */
    public String getDecryptedAccountId(Context aContext) {
        String encrypted = aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(ACCOUNT_ID_KEY_ENC, "");
        return decrypt(encrypted);
    }

    private String encrypt(String value) {
    // Unlike decrypt, this passes every value to CryptoUtils unchanged, including empty ones.
    return CryptoUtils.encrypt(value);
}

    public void setSipRegistrationFlag(Context aContext, boolean value) {
        putBooleanPref(aContext, value, SIP_REGISTERED_KEY);
    }

    /**
     * createLoginSession fills ACCOUNT_NUMBER_KEY from the sign-in result's getPlanType(). Before
     * any login the default is "0".
     */
    public String getAccountNumber(Context aContext) {
        return getStringPref(aContext, ACCOUNT_NUMBER_KEY, "0");
    }

    public boolean isPremium(Context aContext) {
        return getBooleanPref(aContext, PREMIUM_KEY, false);
    }

    public boolean isRecordingLegacy(Context aContext) {
        return getBooleanPref(aContext, RECORDING_KEY_LEGACY, false);
    }

    /**
     * Reads CALLER_ID_SIP_AUTH, which createLoginSession fills from getPlanName(). It returns null
     * before any login.
     */
    public String getCallerIdOverride() {
        return getStringPref(VoxoxApp.getInstance(), CALLER_ID_SIP_AUTH, null);
    }

    public String getOneTimePassword(Context context){
        return getStringPref(context, ONE_TIME_PASSWORD, null);
    }

    public void setOneTimePassword(Context context, String password){
        putStringPref(password, context, ONE_TIME_PASSWORD);
    }

    private String getSummaryJson() {
        return getStringPref(VoxoxApp.getInstance(), SUMMARY_JSON_KEY, EMPTY_STRING);
    }

    public String getPlanCode() {
        return getStringPref(VoxoxApp.getInstance(), PLAN_CODE_KEY, "N/A");
    }

    public boolean isCallHistoryEnabled(Context aContext) {
        return getBooleanPref(aContext, CALL_HISTORY_ENABLED, true);
    }

    /**
     * Until saveSubscriberInfo stores a limit, the fallback comes from ReachMeNumberManager.
     */
    public int getCallerIdLimit(Context aContext) {
        return getIntPref(aContext, MAX_CALLER_ID_LIMIT, ReachMeNumberManager.getDefaultCallerIdLimit());
    }

    public void setPlanUpgradeMessage(String message, Context context) {
        putStringPref(message, context, PLAN_UPGRADE_MESSAGE_KEY);
    }

    /**
     * Reads "params_10", the account token that createLoginSession stores. clearCredentials
     * empties ACCOUNT_TOKEN_KEY, a different key, so this value stays as it was.
     */
    public String getAccountToken(Context aContext) {
        return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString("params_10", EMPTY_STRING);
  }

    /**
     * Reads "params_21", which createLoginSession fills from the sign-in result's isActive(). It
     * is false before any login.
     */
    public boolean isAccountActive(Context aContext) {
        return aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean("params_21", false);
    }

    public boolean isVoipActive() {
        return getBooleanPref(VoxoxApp.getInstance(), VOIP_ACTIVE_KEY, false);
    }

    /**
     * Reads "params_12", the remember flag that createLoginSession was given. It is false before
     * any login.
     */
    public boolean isRememberMe() {
        return getBooleanPref(VoxoxApp.getInstance(), "params_12", false);
    }

    public void setRecordingEnabled(Context aContext, boolean enabled) {
        putBooleanPref(aContext, enabled, RECORDING_KEY_LEGACY);
    }

    public void setRegistrationCheckFlag(Context aContext, boolean enabled) {
        putBooleanPref(aContext, enabled, REGISTRATION_CHECK_KEY);
    }

    public void setCallRouting(Context aContext, String routing) {
        putStringPref(routing, aContext, CALL_ROUTING_KEY);
    }

    public String getCallRouting(Context aContext) {
        return getStringPref(aContext, CALL_ROUTING_KEY, "");
    }

    public void setCallbackKey(Context aContext, String key) {
        putStringPref(key, aContext, "params_223");
    }

    public String getCallbackKey(Context aContext) {
        return getStringPref(aContext, "params_223", "");
    }

    public void recordAttemptTime() {
        // Stores the current time in milliseconds as a decimal string. getAttemptTime returns it
        // as that string, or "" if it was never recorded.
        putStringPref(Long.toString(System.currentTimeMillis()), VoxoxApp.getInstance(), ATTEMPT_TIME_KEY);
    }

    public String getAttemptTime() {
        return getStringPref(VoxoxApp.getInstance(), ATTEMPT_TIME_KEY, "");
    }

    public String getSyncAttemptTime() {
        return getStringPref(VoxoxApp.getInstance(), SYNC_ATTEMPT_TIME, null);
    }

    public void setSyncAttemptTime(Context aContext, String time) {
        putStringPref(time, aContext, SYNC_ATTEMPT_TIME);
    }

    public String getPrimaryRoutingKey(Context context) {
        return getStringPref(context, PRIMARY_ROUTING_KEY, null);
    }

    public boolean isVoicemailDefault() {
        return getBooleanPref(VoxoxApp.getInstance(), VOICEMAIL_DEFAULT_KEY, false);
    }

    public String getSubscriberNumber(Context context) {
        return getStringPref(context, SUBSCRIBER_NUMBER_KEY, EMPTY_STRING);
    }

    public void setSubscriberNumber(String number, Context context) {
        putStringPref(number, context, SUBSCRIBER_NUMBER_KEY);
    }

    public void setPrimaryRoutingKey(Context aContext, String key) {
        putStringPref(key, aContext, PRIMARY_ROUTING_KEY);
    }

    public boolean hasCallTimeoutSet() {
        // CALLBACK_NUM_FEATURE is filled by saveSubscriberInfo from the subscriber's caller-id
        // limit. The result is true for any non-zero stored number, including negative ones, and
        // false when nothing is stored.
        int timeLimit = VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt(CALLBACK_NUM_FEATURE, 0);
        if(timeLimit != 0) return true;
        return false;
    }

    /**
     * Prefers SIP_ID_NO_TLD_KEY and falls back to SIP_ID_KEY when that is null or empty. Both keys
     * are written by createLoginSession and by saveSubscriberInfo, from different fields.
     */
    public String getSipCallerId() {
        String callerId = getStringPref(appContext(), SIP_ID_NO_TLD_KEY, null);
        if (TextUtils.isEmpty(callerId)) {
            callerId = getStringPref(appContext(), SIP_ID_KEY, null);
        }

        return callerId;
    }

    /**
     * Returns null and logs a warning when nothing is stored. Otherwise it returns the decrypted
     * account secret that createLoginSession encrypted.
     */
    public String getDecryptedSipPassword() {
        String password = null;
        String encryptedPassword = getStringPref(appContext(), SIP_PASSWORD_KEY_ENC, null);
        if (TextUtils.isEmpty(encryptedPassword)) {
            Logger.getInstance().logWarning("in_call", appContext().getString(R.string.untranslated_error_invalid_sip_password));
        } else {
            password = decrypt(encryptedPassword);
        }
        return password;
    }

    private String decrypt(String encrypted) {
        // Empty or null input returns "" without calling CryptoUtils. Values cleared to ""
        // therefore read back as "" instead of going through decryption.
        if (TextUtils.isEmpty(encrypted)) {
            return EMPTY_STRING;
        }
        return CryptoUtils.decrypt(encrypted);
    }

    public String getSipRealm() {
        return getStringPref(appContext(), SIP_REALM_KEY, null);
    }

    public String getSipAuthCode() {
        return getStringPref(appContext(), SIP_AUTH_CODE_KEY, null);
    }

    /**
     * The shared string reader. The default applies only when the key is absent; a stored empty
     * string is returned as it is.
     */
    private String getStringPref(Context aContext, String key, String defValue) {
        final SharedPreferences prefs = aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    /**
     * Gets the application context from VoxoxApp
     */
    private static Context appContext() {
        // Returns the application context behind the application instance. It opens the same
        // preferences file as the other paths.
        return VoxoxApp.getInstance().getApplicationContext();
    }

    public String getSipDomain() {
        return getStringPref(appContext(), SIP_DOMAIN_KEY, null);
    }

    /**
     * SIP_USERNAME_KEY is one of the values that clearSession writes back, so this still returns
     * it after a clear.
     */
    public String getSipUsername() {
        return getStringPref(appContext(), SIP_USERNAME_KEY, null);
    }

    public String getSipLogin() {
        // Reads "params_15", which createLoginSession fills from getSipUsername(). It returns ""
        // before any login.
        return VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString("params_15", "");
    }

    public void setCallExplanation(String explanation, Context aContext) {
        putStringPref(explanation, aContext, CALL_EXPLANATION_KEY);
    }

    public void setInboundInfo(String info, Context aContext) {
        putStringPref(info, aContext, INBOUND_INFO_KEY);
    }

    public void setPlanType(String planType, Context aContext) {
        putStringPref(planType, aContext, PLAN_TYPE_KEY);
    }

    public void setPlanMinutes(String planMinutes, Context aContext) {
        putStringPref(planMinutes, aContext, PLAN_MINUTES_KEY);
    }

    public void setPlanDataAllowance(String planData, Context aContext) {
        putStringPref(planData, aContext, PLAN_DATA_KEY);
    }

    public void setPlanFeatures(String planFeatures, Context aContext) {
        putStringPref(planFeatures, aContext, PLAN_FEATURES_KEY);
    }

    public void saveNumberSelections(Context aContext, ArrayList<String> selections) {
        // Joins the entries with commas. An entry containing a comma cannot be told apart from two
        // entries in the stored string.
        putStringPref(joinList(selections), aContext, "params_215");
    }

    public void saveCallerIdSelections(Context aContext, ArrayList<String> selections) {
        putStringPref(joinList(selections), aContext, "params_214");
    }

    private String joinList(ArrayList<String> list) {
        return TextUtils.join(",", list);
    }

    private String joinCsvList(LinkedList<String> list) {
        return TextUtils.join(",", list);
    }

    private LinkedList<String> splitCsv(String csv) {
        // Returns a new, mutable LinkedList in both branches, so callers can change the result
        // without affecting the stored string.
        if (TextUtils.isEmpty(csv)) {
            return new LinkedList<>();
        }
        return new LinkedList<>(Arrays.asList(csv.split(",")));
    }

    /**
     * Builds a flat list: an outbound header, a Wi-Fi/data option, a cell-service option, a
     * caller-id header, then one option per stored number pair. The headers have only a title. For
     * example, with cell service on and two pairs, six options are returned and the third is
     * checked.
     */
    public ArrayList<CallMethodOption> getCallMethodOptions() {
        Context aContext = VoxoxApp.getInstance();
        ArrayList<CallMethodOption> mOptionsList = new ArrayList<>();
        SessionManager sessionManager = SessionManager.INSTANCE;
        // The flag is read once, so the Wi-Fi/data option and the cell-service option always get
        // opposite checked states.
        boolean cellServiceEnabled = sessionManager.isCellServiceEnabled();

        CallMethodOption mOption = new CallMethodOption();
        mOption.setTitle(aContext.getString(R.string.pref_outbound_call_method));

        mOptionsList.add(mOption);

        mOption = new CallMethodOption();
        mOption.setTitle(aContext.getString(R.string.info_wifi_data));
        mOption.setDescription(aContext.getString(R.string.desc_call_method_wifi_data));
        mOption.setChecked(!cellServiceEnabled);
        mOptionsList.add(mOption);

        mOption = new CallMethodOption();
        mOption.setTitle(aContext.getString(R.string.info_cell_service));
        mOption.setDescription(aContext.getString(R.string.desc_call_method_cell_service));
        mOption.setChecked(cellServiceEnabled);
        mOptionsList.add(mOption);

        mOption = new CallMethodOption();
        mOption.setTitle(aContext.getString(R.string.pref_callerid_title));
        mOptionsList.add(mOption);

        List<NumberPair> mList = sessionManager.getNumberPairs(aContext);
        // The caller id name and each pair name are normalized the same way, so formatting
        // differences such as spacing do not prevent a match.
        String callerIdChoice = PhoneNumberUtils.normalizeNumber(sessionManager.getCallerIdName(aContext));

        // loop through all caller IDs and mark the one matching the current caller ID name
        if (!mList.isEmpty()) {
            for (NumberPair pair : mList) {
                String callerId = PhoneNumberUtils.normalizeNumber(pair.getName());

                mOption = new CallMethodOption();
                mOption.setTitle(pair.getName());

                // When normalizing returns null, setChecked is not called and the option keeps
                // CallMethodOption's default state.
                if (callerId != null)
                    mOption.setChecked(callerId.equals(callerIdChoice));

                mOption.setDescription(pair.getValue());

                mOptionsList.add(mOption);
            }
        }
        return mOptionsList;
    }

    /**
     * Returns false without writing anything when the sign-in result fails verification. Otherwise
     * it stages every account field in one editor and returns the result of a synchronous commit.
     * Only the account secret and the password are encrypted; the other fields are stored as
     * given.
     */
    public boolean createLoginSession(String username, String encodedPassword, AuthResult stored, boolean remember) {
        if (!stored.isVerified()) {
            LogUtil.log("SessionManager", "createLoginSession() : sign in response failed verification");
            return false;
        }

        SharedPreferences mSharedPrefs = VoxoxApp.getInstance().getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mSharedPrefsEditor = mSharedPrefs.edit();

        // The debug and auto-delete flags are forced to true on every successful login, whatever
        // was stored before.
        mSharedPrefsEditor.putBoolean("params_12", remember);
        mSharedPrefsEditor.putBoolean(DEBUG_FLAG, true);
        mSharedPrefsEditor.putBoolean(AUTO_DELETE_FLAG, true);
        // getLoginUsername reads this username back from the same key.
        mSharedPrefsEditor.putString(LOGIN_USERNAME_KEY, username);
        if (encodedPassword != null) {
            // getOptionalSecret decrypts this value. When encodedPassword is null, the previously
            // stored value is kept.
            mSharedPrefsEditor.putString("params_1021",
                    encrypt(encodedPassword));
        }
        // All of these fields are staged on the one editor committed at the end. Several keys are
        // shared with saveSubscriberInfo, which overwrites them when it runs later.
        mSharedPrefsEditor.putString("params_10", stored.getAccountToken());
        mSharedPrefsEditor.putString("params_11", stored.getAccountNumber());
        mSharedPrefsEditor.putString("params_13", stored.getUserId());
        mSharedPrefsEditor.putString("params_14", stored.getCustomerId());
        mSharedPrefsEditor.putString(SIP_PASSWORD_KEY_ENC, encrypt(stored.getAccountSecret()));
        mSharedPrefsEditor.putString(SIP_DOMAIN_KEY, stored.getRawSecret());
        mSharedPrefsEditor.putString("params_15", stored.getSipUsername());
        mSharedPrefsEditor.putString("params_16", stored.getSipDomain());
        mSharedPrefsEditor.putString(CALLER_ID_LABEL_KEY, stored.getRealm());
        mSharedPrefsEditor.putString(PRIMARY_TOKEN_KEY, stored.getSipCallerId());
        mSharedPrefsEditor.putString("params_19", stored.getPrimaryCallerId());
        mSharedPrefsEditor.putString("params_20", stored.getCallerRegion());
        mSharedPrefsEditor.putString(SIP_ID_KEY, stored.getFirstName());
        mSharedPrefsEditor.putString(SIP_AUTH_CODE_KEY, stored.getLastName());
        mSharedPrefsEditor.putString(SIP_REALM_KEY, stored.getEmailAddress());
        mSharedPrefsEditor.putString(SIP_ID_NO_TLD_KEY, stored.getAddress());
        mSharedPrefsEditor.putBoolean("params_21", stored.isActive());
        mSharedPrefsEditor.putString(ACCOUNT_STATUS_KEY, stored.getSessionKey());
        mSharedPrefsEditor.putBoolean(RECORDING_KEY, stored.isTrial());
        mSharedPrefsEditor.putBoolean(PREMIUM_KEY, stored.isPremium());
        mSharedPrefsEditor.putString("params_29", stored.getExpiryDate());
        mSharedPrefsEditor.putString(PLAN_CODE_KEY, stored.getPlanCode());
        mSharedPrefsEditor.putString(ACCOUNT_NUMBER_KEY, stored.getPlanType());
        mSharedPrefsEditor.putString(CALLER_ID_SIP_AUTH, stored.getPlanName());
        mSharedPrefsEditor.putString("params_28", stored.getPlanStatus());
        mSharedPrefsEditor.putString(USERNAME_KEY, stored.getBillingTier());
        mSharedPrefsEditor.putString(SIP_USERNAME_KEY, stored.getAccountIdRaw());
        mSharedPrefsEditor.putBoolean(VOIP_ACTIVE_KEY, stored.isWifiEnabled());
        mSharedPrefsEditor.putBoolean(VOICEMAIL_DEFAULT_KEY, stored.isOnboarded());

        // These reads come from the preferences as they were before this login, because the editor
        // has not committed yet. PREVIOUS_ACCOUNT_STATUS_KEY is present only after a clearSession,
        // and a null value counts as a different account.
        long timestamp = mSharedPrefs.getLong(SYNC_COMPLETE_KEY, 0L);
        String previousAccountStatus = mSharedPrefs.getString(PREVIOUS_ACCOUNT_STATUS_KEY, null);

        // Reset sync state for a different account, or when the last full sync is older than 12 hours
        if (!stored.getSessionKey().equals(previousAccountStatus)) {
            // setSyncTimestamps applies through its own editor straight away, before the commit
            // below. The reset therefore takes effect even if that commit returns false. A null
            // getSessionKey() would throw before this point.
            setSyncTimestamps(0L);
        } else if (timestamp > 0L) {
            // The cutoff is the timestamp TimeFormatter returns for -720 minutes. A stored
            // full-sync time earlier than that cutoff resets both sync keys to 0.
            long twelveHoursAgo = TimeFormatter.getTimestampMinutesAgo(-12 * 60);

            if (timestamp < twelveHoursAgo) {
                setSyncTimestamps(0L);
            }
        }

        // Returns commit()'s result, so a false return means the staged account fields may not
        // have reached disk.
        return mSharedPrefsEditor.commit();
    }

    /**
     * Only the user id is encrypted. The username and secret are stored as given and are read
     * back by getStoredUsername and getStoredSecret. The write is a synchronous commit.
     */
    public void saveAccountCredentials(Context aContext, String userId,
                                       String username, String secret) {
        // clearSession uses this to write back the identity it read before wiping the file, with
        // the user id encrypted again here.
        SharedPreferences.Editor editor = aContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(USER_ID_KEY_ENC, encrypt(userId));
        editor.putString(USERNAME_DEC_KEY, username);
        editor.putString(SECRET_KEY, secret);
        editor.commit();
    }

    void setSyncTimestamps(long timestamp) {
        SharedPreferences.Editor mSharedPrefsEditor = VoxoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        // Both keys end up holding the same value. A value of 0 makes createLoginSession skip its
        // age check and lets updateLastSyncTime accept any later positive time.
        mSharedPrefsEditor.putLong(SYNC_TIME_KEY, timestamp).apply();
        mSharedPrefsEditor.putLong(SYNC_COMPLETE_KEY, timestamp).apply();
    }
}
