// Stand-in for the outside account service (the server behind common.core.app.backend): an
// in-process store of accounts that answers sign-in, user, number and settings requests.
package common.core.app.backend;

import android.text.TextUtils;

import client.core.app.api.model.SubscriberInfo;
import lib.common.core.api.model.SignInResult;
import lib.common.core.auth.PasswordHelper;

import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.SenderIdItem;
import com.belrorix.voxox.internal.datatypes.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * One process-wide instance. Tests and runs put accounts and free numbers in with addAccount and
 * addFreeNumber (and reset to start empty); the app's request classes ask it the rest. A sign-in
 * issues a token; every later request names the account by that token.
 */
public final class AccountService {

    private static final AccountService INSTANCE = new AccountService();

    private static final int MAX_LABEL_LENGTH = 19;
    private static final Pattern E164 = Pattern.compile("\\+[1-9]\\d{7,14}");

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Set<String> freeNumbers = new LinkedHashSet<>();
    private int nextAccountId = 100001;

    private AccountService() {
    }

    public static AccountService getInstance() {
        return INSTANCE;
    }

    /** A request the service turned down; the message says why. */
    public static class Refusal extends Exception {
        public Refusal(String message) {
            super(message);
        }
    }

    // ---- state, as tests and runs set it up ----

    /**
     * Adds an account (replacing one of the same username, whose sessions end). The password is
     * kept only in PasswordHelper's encoding.
     */
    public synchronized Account addAccount(String username, String password, String sipSecret, boolean active) {
        Account old = accounts.remove(username);
        if (old != null) {
            endSessions(old);
        }
        Account account = new Account(String.valueOf(nextAccountId++), username, PasswordHelper.encode(password), sipSecret, active);
        accounts.put(username, account);
        return account;
    }

    public synchronized Account getAccount(String username) {
        return accounts.get(username);
    }

    /** Adds numbers that are free to be taken (answers of findFreeNumber). */
    public synchronized void addFreeNumber(String... numbers) {
        Collections.addAll(freeNumbers, numbers);
    }

    /** Forgets every account, session and free number. */
    public synchronized void reset() {
        accounts.clear();
        sessions.clear();
        freeNumbers.clear();
    }

    // ---- requests ----

    /**
     * Signs in with the username and the encoded password. A wrong username or password is one
     * refusal, so neither is revealed; an inactive account is refused too.
     */
    public synchronized SignInResult signIn(String username, String encodedPassword) throws Refusal {
        Account account = username != null ? accounts.get(username) : null;
        if (account == null || !account.encodedPassword.equals(encodedPassword)) {
            throw new Refusal("The username or password is incorrect.");
        }
        if (!account.active) {
            throw new Refusal("This account is not active.");
        }
        return openSession(account);
    }

    /**
     * The user of a session is active as its account is. Without a session the visitor is a guest,
     * who may sign in or choose a number: active too.
     */
    public synchronized User getUser(String token) throws Refusal {
        return new User(TextUtils.isEmpty(token) || accountFor(token).active);
    }

    /**
     * The first free number that matches the pattern: a regular expression, found anywhere in the
     * number or in its digits alone; text that is no regular expression is matched literally.
     */
    public synchronized String findFreeNumber(String pattern) throws Refusal {
        String trimmed = pattern != null ? pattern.trim() : "";
        if (trimmed.isEmpty()) {
            throw new Refusal("Enter a number pattern.");
        }
        Pattern compiled;
        try {
            compiled = Pattern.compile(trimmed);
        } catch (PatternSyntaxException e) {
            compiled = Pattern.compile(Pattern.quote(trimmed));
        }
        for (String number : freeNumbers) {
            Matcher plain = compiled.matcher(number);
            Matcher digits = compiled.matcher(number.replaceAll("\\D", ""));
            if (plain.find() || digits.find()) {
                return number;
            }
        }
        throw new Refusal("No free number matches \"" + trimmed + "\".");
    }

    /** The subscriber profile of the signed-in account: its sender IDs and reach-me numbers. */
    public synchronized SubscriberInfo getSubscriberInfo(String token) throws Refusal {
        return profile(accountFor(token));
    }

    /**
     * Replaces the password with the new encoded one (PasswordHelper's encoding, checked by its
     * rules). The account's sessions end and a new one is opened, whose sign-in result is returned.
     */
    public synchronized SignInResult changePassword(String token, String newEncodedPassword) throws Refusal {
        Account account = activeAccountFor(token);
        if (PasswordHelper.validate(newEncodedPassword) != PasswordHelper.VALID) {
            throw new Refusal("The new password breaks the password rules.");
        }
        if (newEncodedPassword.equals(account.encodedPassword)) {
            throw new Refusal("The new password must differ from the current one.");
        }
        account.encodedPassword = newEncodedPassword;
        endSessions(account);
        return openSession(account);
    }

    /**
     * Replaces the reach-me numbers: each one in E.164 form, with a label of at most 19
     * characters, not twice, and not the account's own number.
     */
    public synchronized void updateReachMeNumbers(String token, List<FindMeNumber> numbers) throws Refusal {
        Account account = activeAccountFor(token);
        Set<String> seen = new HashSet<>();
        for (FindMeNumber number : numbers) {
            String value = number.getNumber();
            if (value == null || !E164.matcher(value).matches()) {
                throw new Refusal("The number " + value + " is not a valid phone number.");
            }
            if (number.getLabel() != null && number.getLabel().length() > MAX_LABEL_LENGTH) {
                throw new Refusal("The label of " + value + " is longer than " + MAX_LABEL_LENGTH + " characters.");
            }
            if (value.equals(account.number)) {
                throw new Refusal(value + " is this account's own number.");
            }
            if (!seen.add(value)) {
                throw new Refusal("The number " + value + " is in the list twice.");
            }
        }
        account.reachMeNumbers.clear();
        account.reachMeNumbers.addAll(numbers);
    }

    /** Selects one of the account's sender IDs and returns the updated profile. */
    public synchronized SubscriberInfo updateSenderId(String token, int senderId) throws Refusal {
        Account account = activeAccountFor(token);
        if (!account.senderIds.containsKey(senderId)) {
            throw new Refusal("Unknown sender ID " + senderId + ".");
        }
        account.selectedSenderId = senderId;
        return profile(account);
    }

    public synchronized List<Contact> getContacts(String token) throws Refusal {
        return new ArrayList<>(accountFor(token).contacts);
    }

    /** Records that the messages were deleted on the device. */
    public synchronized void deleteMessages(String token, Collection<String> messageIds) throws Refusal {
        accountFor(token).deletedMessageIds.addAll(messageIds);
    }

    // ---- inside ----

    private Account accountFor(String token) throws Refusal {
        Account account = token != null ? sessions.get(token) : null;
        if (account == null) {
            throw new Refusal("The session is no longer valid. Sign in again.");
        }
        return account;
    }

    private Account activeAccountFor(String token) throws Refusal {
        Account account = accountFor(token);
        if (!account.active) {
            throw new Refusal("This account is not active.");
        }
        return account;
    }

    private SignInResult openSession(Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);

        SignInResult result = new SignInResult();
        result.setVerified(true);
        result.setAccountToken(token);
        result.setAccountNumber(account.number != null ? account.number : "");
        result.setUserId(account.id);
        result.setCustomerId(account.id);
        result.setAccountIdRaw(account.id);
        // The same account keeps the same key, so a new sign-in of it keeps its sync state.
        result.setSessionKey(account.id);
        result.setAccountSecret(account.sipSecret);
        result.setSipUsername(account.username);
        // SessionManager keeps the username under the key it fills from the billing tier.
        result.setBillingTier(account.username);
        result.setActive(account.active);
        return result;
    }

    private void endSessions(Account account) {
        sessions.values().removeIf(a -> a == account);
    }

    private SubscriberInfo profile(Account account) {
        SubscriberInfo info = new SubscriberInfo();
        info.setUsername(account.username);
        info.setAccountId(account.id);
        // SessionManager stores this field under the user id's key: the same id as the sign-in's user id.
        info.setSessionId(account.id);
        info.setCallerIdName(account.number != null ? account.number : "");
        info.setStatusFlag(account.active ? "1" : "0");
        SenderIdItem senderIds = new SenderIdItem();
        for (Map.Entry<Integer, String> entry : account.senderIds.entrySet()) {
            senderIds.add(new SenderIdItem.Entry(entry.getKey(), entry.getValue(),
                    entry.getKey() == account.selectedSenderId));
        }
        info.setSenderIdItem(senderIds);
        info.setFindMeNumbers(new ArrayList<>(account.reachMeNumbers));
        return info;
    }

    /** An account as the service keeps it. The adders return the account, so calls can be chained. */
    public static final class Account {
        private final String id;
        private final String username;
        private String encodedPassword;
        private final String sipSecret;
        private boolean active;
        private String number;
        private final List<FindMeNumber> reachMeNumbers = new ArrayList<>();
        private final Map<Integer, String> senderIds = new LinkedHashMap<>();
        private int selectedSenderId = -1;
        private final List<Contact> contacts = new ArrayList<>();
        private final Set<String> deletedMessageIds = new LinkedHashSet<>();

        private Account(String id, String username, String encodedPassword, String sipSecret, boolean active) {
            this.id = id;
            this.username = username;
            this.encodedPassword = encodedPassword;
            this.sipSecret = sipSecret != null ? sipSecret : "";
            this.active = active;
        }

        /** The account's own number. */
        public Account setNumber(String number) {
            synchronized (INSTANCE) {
                this.number = number;
            }
            return this;
        }

        public Account setActive(boolean active) {
            synchronized (INSTANCE) {
                this.active = active;
            }
            return this;
        }

        /** Adds an enabled reach-me number after the others (ringing 10 seconds). */
        public Account addReachMeNumber(String number, String label) {
            synchronized (INSTANCE) {
                reachMeNumbers.add(new FindMeNumber(number, label, true, reachMeNumbers.size() + 1, 10));
            }
            return this;
        }

        /** Adds a sender ID; the first one added is the selected one. */
        public Account addSenderId(int senderId, String number) {
            synchronized (INSTANCE) {
                senderIds.put(senderId, number);
                if (selectedSenderId < 0) {
                    selectedSenderId = senderId;
                }
            }
            return this;
        }

        public Account addContact(String name, String number, String extension) {
            synchronized (INSTANCE) {
                contacts.add(new Contact.Builder()
                        .setId(id + "-" + (contacts.size() + 1))
                        .setName(name)
                        .setNumber(number)
                        .setExtension(extension)
                        .build());
            }
            return this;
        }

        public String getEncodedPassword() {
            synchronized (INSTANCE) {
                return encodedPassword;
            }
        }

        public List<FindMeNumber> getReachMeNumbers() {
            synchronized (INSTANCE) {
                return new ArrayList<>(reachMeNumbers);
            }
        }

        public int getSelectedSenderId() {
            synchronized (INSTANCE) {
                return selectedSenderId;
            }
        }

        public Set<String> getDeletedMessageIds() {
            synchronized (INSTANCE) {
                return new LinkedHashSet<>(deletedMessageIds);
            }
        }
    }
}
