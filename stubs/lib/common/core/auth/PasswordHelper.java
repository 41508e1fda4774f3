// Stand-in for the outside lib.common.core library: PasswordHelper (password encoding and password rules).
package lib.common.core.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.voxox.voxdirect.R;

public final class PasswordHelper {

    public static final int VALID = -1;
    public static final int MIN_LENGTH = 8;

    /**
     * The rule verdict of the plain text behind each recent encoding, so that validate can judge
     * an encoded password (callers validate what they are about to send, which is encoded). Only
     * the verdict is kept, never the plain text.
     */
    private static final Map<String, Integer> VERDICTS = new LinkedHashMap<String, Integer>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            return size() > 64;
        }
    };

    private PasswordHelper() {
    }

    /**
     * The lowercase hex SHA-256 of the UTF-8 password (null counts as ""): the same input always
     * gives the same output.
     */
    public static String encode(String password) {
        String plain = password != null ? password : "";
        String encoded = sha256(plain);
        synchronized (VERDICTS) {
            VERDICTS.put(encoded, check(plain));
        }
        return encoded;
    }

    /**
     * -1 when the password keeps every rule, else the string resource id of the first rule it
     * breaks. An encoding made by encode is judged by the password it was made from.
     */
    public static int validate(String password) {
        if (password == null) {
            return R.string.error_password_too_short;
        }
        synchronized (VERDICTS) {
            Integer verdict = VERDICTS.get(password);
            if (verdict != null) {
                return verdict;
            }
        }
        return check(password);
    }

    private static int check(String plain) {
        if (plain.length() < MIN_LENGTH) {
            return R.string.error_password_too_short;
        }
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            if (Character.isWhitespace(c)) {
                return R.string.error_password_has_spaces;
            }
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
        }
        if (!letter) {
            return R.string.error_password_needs_letter;
        }
        if (!digit) {
            return R.string.error_password_needs_digit;
        }
        return VALID;
    }

    private static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }
}
