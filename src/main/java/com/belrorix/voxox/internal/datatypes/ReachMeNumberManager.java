/*
 * Keeps a working copy of the reach-me numbers, loaded once from DatabaseManager, and writes the
 * whole list back through save() after every add, update or restore. After each change the
 * database matches the list in memory. isValidNumber and isValidLabel share one errorMessage
 * field, and each call overwrites it, so getErrorMessage must be read right after the check it
 * belongs to. To undo a change, a caller calls backupNumbers before it and restoreNumbers after a
 * refusal, and restoring saves again. Numbers are stored in E.164 form through normalize whenever
 * libphonenumber can read them.
 */
package com.belrorix.voxox.internal.datatypes;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.voxox.voxdirect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the reach-me numbers stored by DatabaseManager (find_me_number table), in priority order.
 * Each change is written to the database at once; backupNumbers and restoreNumbers undo a change the
 * account service refused.
 */
public class ReachMeNumberManager {

    /** The most reach-me numbers an account has until the service says otherwise. */
    private static final int DEFAULT_CALLER_ID_LIMIT = 3;

    /** The longest label allowed. */
    private static final int MAX_LABEL_LENGTH = 19;

    /** Seconds a new number rings: the table's default. */
    private static final int DEFAULT_TIMEOUT = 10;

    /**
     * Filled only in the constructor, so database changes made elsewhere are not seen until a new
     * manager is built.
     */
    private final List<FindMeNumber> numbers;
    /**
     * Null until the first backupNumbers. Each backup replaces the previous one, and restoring
     * does not clear it, so a second restore puts back the same list again.
     */
    private List<FindMeNumber> backup;
    private String errorMessage = "";

    public ReachMeNumberManager() {
        numbers = new ArrayList<>(DatabaseManager.INSTANCE.getFindMeNumbers());
    }

    public static int getDefaultCallerIdLimit() {
        return DEFAULT_CALLER_ID_LIMIT;
    }

    /** @return the numbers, in priority order. */
    public List<FindMeNumber> getNumbers() {
        // A copy, so callers cannot change the managed list without going through the methods that
        // save it.
        return new ArrayList<>(numbers);
    }

    /** @return the position of the number with this priority, or -1 when there is none. */
    public int findPositionByPriority(final int priority) {
        // Linear scan that stops at the first match, so if two numbers share a priority only the
        // earlier position is found.
        for (int i = 0; i < numbers.size(); i++) {
            if (numbers.get(i).getPriority() == priority) {
                return i;
            }
        }
        return -1;
    }

    /** @return the number at this position, or null when there is none. */
    public FindMeNumber getNumberAt(final int position) {
        return (position >= 0 && position < numbers.size()) ? numbers.get(position) : null;
    }

    /**
     * A valid number is a dial code and number ("+15551234567"; spaces, dashes, dots and brackets
     * are ignored) that has a possible length for its country.
     */
    public boolean isValidNumber(final String number) {
        // Validity is exactly whether toE164 produces a form, so a number that passes here is one
        // that normalize will convert.
        final boolean valid = toE164(number) != null;
        errorMessage = valid ? "" : VoxoxApp.getInstance().getString(R.string.reach_me_invalid_number);
        return valid;
    }

    /** A valid label has at most 19 characters; it may be empty. */
    public boolean isValidLabel(final String label) {
        // Null counts as valid. Example: a 19-character label passes, while a 20-character one
        // fails and sets the label error.
        final boolean valid = label == null || label.length() <= MAX_LABEL_LENGTH;
        errorMessage = valid ? "" : VoxoxApp.getInstance().getString(R.string.user_label_error);
        return valid;
    }

    /** @return the message of the last failed check, "" after a passed one. */
    public String getErrorMessage() {
        return errorMessage;
    }

    /** Keeps a copy of the numbers for restoreNumbers. */
    public void backupNumbers() {
        // Copies the list of references, so the FindMeNumber objects are shared. That is enough
        // because updateNumber replaces entries rather than changing them.
        backup = new ArrayList<>(numbers);
    }

    /** Puts back, and stores, the numbers of the last backupNumbers. Without a backup it does nothing. */
    public void restoreNumbers() {
        if (backup != null) {
            numbers.clear();
            numbers.addAll(backup);
            // Saved so the database holds the restored list too, not the refused one.
            save();
        }
    }

    /** Adds an enabled number after the others (priority one above the highest) and stores the list. */
    public void addNumber(final String number, final String label) {
        // Starting at 1 gives the first number of an empty list priority 1. Each later number gets
        // the highest plus one, gaps included: priorities 1, 2, 5 give 6.
        int priority = 1;
        for (final FindMeNumber existing : numbers) {
            priority = Math.max(priority, existing.getPriority() + 1);
        }
        // Stored normalized when possible, otherwise exactly as given. Neither the number nor the
        // label is checked here, so validation is up to the caller.
        numbers.add(new FindMeNumber(normalize(number), label, true, priority, DEFAULT_TIMEOUT));
        save();
    }

    /** Replaces the number and label at this position, keeping its state, priority and timeout, and stores the list. */
    public void updateNumber(final int position, final String number, final String label) {
        // A position outside the list throws IndexOutOfBoundsException before anything is saved.
        final FindMeNumber old = numbers.get(position);
        numbers.set(position, new FindMeNumber(normalize(number), label, old.isEnabled(), old.getPriority(), old.getTimeout()));
        save();
    }

    private void save() {
        // Hands over the whole list, as a copy, on every change, so the database never holds the
        // live list.
        DatabaseManager.INSTANCE.replaceFindMeNumbers(new ArrayList<>(numbers));
    }

    /** @return the number in E.164 form when it is valid, else as given. */
    private static String normalize(final String number) {
        final String e164 = toE164(number);
        return e164 != null ? e164 : number;
    }

    /** @return the number in E.164 form ("+15551234567"), or null when it is not a possible number. */
    private static String toE164(final String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Strips whitespace, dashes, dots and brackets, so "+1 (555) 123-4567" becomes
        // "+15551234567". What remains must be digits with at most one leading plus.
        final String digits = number.replaceAll("[\\s\\-.()]", "");
        if (!digits.matches("\\+?\\d+")) {
            return null;
        }
        try {
            final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // A plus is added when missing and no default region is given, so the input must begin
            // with its country dial code. "15551234567" is read as +1 5551234567, while a local
            // number without a dial code fails to parse.
            final Phonenumber.PhoneNumber parsed = util.parse(digits.startsWith("+") ? digits : "+" + digits, null);
            // isPossibleNumber only checks the length for the country, not whether the number is
            // assigned.
            return util.isPossibleNumber(parsed) ? util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
        } catch (NumberParseException e) {
            return null;
        }
    }
}
