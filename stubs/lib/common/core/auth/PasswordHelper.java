// Stand-in for the outside lib.common.core library: PasswordHelper (password encoding and password rules).
package lib.common.core.auth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import com.voxox.voxdirect.R;

/**
 * Passwords travel and are stored in one encoding: the Base64 (no line breaks) of their UTF-8
 * bytes. The encoding is deterministic and reversible, so validate can check the rules on the
 * password behind an encoded one.
 */
public final class PasswordHelper {

    public static final int VALID = -1;
    public static final int MIN_LENGTH = 8;

    private PasswordHelper() {
    }

    /** The encoding of the password (null counts as ""): the same input always gives the same output. */
    public static String encode(String password) {
        byte[] bytes = (password != null ? password : "").getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Decodes the encoded password and checks the rules: -1 when it keeps every rule, else the
     * string resource id of the first rule it breaks. Text that is no encoding made by encode gives
     * error_password_unreadable.
     */
    public static int validate(String encodedPassword) {
        String plain = decode(encodedPassword);
        if (plain == null) {
            return R.string.error_password_unreadable;
        }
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

    /** The password behind an encoding, or null when the text is no encoding made by encode. */
    private static String decode(String encodedPassword) {
        if (encodedPassword == null) {
            return null;
        }
        try {
            String plain = new String(Base64.decode(encodedPassword, Base64.NO_WRAP), StandardCharsets.UTF_8);
            return encode(plain).equals(encodedPassword) ? plain : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
