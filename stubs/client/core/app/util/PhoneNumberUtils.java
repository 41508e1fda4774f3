// Stand-in for the outside client core library: phone number helpers over libphonenumber.
package client.core.app.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Numbers without a leading '+' are read as numbers of the default region (getRegionCode).
 * PhoneNumberHelper extends this class, so its name reaches the same methods.
 */
public class PhoneNumberUtils {

    private static final String FALLBACK_REGION = "US";

    /** A region and its international dialing code, e.g. "US" and "+1". */
    public static class Country {
        private final String countryCode;
        private final String dialCode;

        public Country(String countryCode, String dialCode) {
            this.countryCode = countryCode;
            this.dialCode = dialCode;
        }

        /** The region code, upper case ("US"); "ZZ" when the dialing code is unknown. */
        public String getCountryCode() {
            return countryCode;
        }

        public String getDialCode() {
            return dialCode;
        }
    }

    protected PhoneNumberUtils() {
    }

    /** The device locale's region in upper case ("US"), or "US" when libphonenumber doesn't know it. */
    public static String getRegionCode() {
        String region = Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
        return util().getSupportedRegions().contains(region) ? region : FALLBACK_REGION;
    }

    /**
     * Trims the text. When it reads as a phone number, only its diallable characters are kept
     * ("+1 (555) 123-4567" gives "+15551234567"); other text comes back trimmed. Null gives null.
     */
    public static String parseNumber(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (parse(trimmed) == null) {
            return trimmed;
        }
        String diallable = PhoneNumberUtil.normalizeDiallableCharsOnly(trimmed);
        return diallable.isEmpty() ? trimmed : diallable;
    }

    /** E.164 ("+15551234567") for a possible phone number, null for anything else. */
    public static String normalizeNumber(String number) {
        Phonenumber.PhoneNumber parsed = parsePossible(number);
        return parsed == null ? null : util().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * E.164 without the '+' ("15551234567") for a possible phone number; otherwise only the digits
     * of the text (a short code or extension stays as it is, a name gives ""). Never null.
     */
    public static String normalizeWithoutExitCode(String number) {
        if (number == null) {
            return "";
        }
        Phonenumber.PhoneNumber parsed = parsePossible(number);
        if (parsed == null) {
            return PhoneNumberUtil.normalizeDigitsOnly(number);
        }
        return parsed.getCountryCode() + util().getNationalSignificantNumber(parsed);
    }

    /**
     * For display: national format for a number with the default region's dialing code,
     * international format for any other. Text that is not a number comes back as given; null gives "".
     */
    public static String formatNumber(String number) {
        if (number == null) {
            return "";
        }
        Phonenumber.PhoneNumber parsed = parse(number);
        if (parsed == null) {
            return number;
        }
        boolean home = parsed.getCountryCode() == util().getCountryCodeForRegion(getRegionCode());
        return util().format(parsed, home ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /** The number without its dialing code ("5551234567" for "+1 555 123 4567"), or "" when not a number. */
    public static String getNationalNumber(String number) {
        Phonenumber.PhoneNumber parsed = parse(number);
        return parsed == null ? "" : util().getNationalSignificantNumber(parsed);
    }

    /** The dialing code with a '+' ("+1" for "+1 555 123 4567"), or "" when not a number. */
    public static String getDialCode(String number) {
        Phonenumber.PhoneNumber parsed = parse(number);
        return parsed == null ? "" : "+" + parsed.getCountryCode();
    }

    /**
     * The main region of a dialing code given as "+44" or "44". Never null: an unknown or
     * unreadable code gives region "ZZ" and dialing code "".
     */
    public static Country getCountryForDialCode(String dialCode) {
        String digits = dialCode == null ? "" : PhoneNumberUtil.normalizeDigitsOnly(dialCode);
        int code = 0;
        if (!digits.isEmpty() && digits.length() <= 3) {
            code = Integer.parseInt(digits);
        }
        String region = util().getRegionCodeForCountryCode(code);
        return new Country(region, "ZZ".equals(region) ? "" : "+" + code);
    }

    private static Phonenumber.PhoneNumber parse(String number) {
        if (number == null || number.trim().isEmpty()) {
            return null;
        }
        try {
            return util().parse(number, getRegionCode());
        } catch (NumberParseException e) {
            return null;
        }
    }

    private static Phonenumber.PhoneNumber parsePossible(String number) {
        Phonenumber.PhoneNumber parsed = parse(number);
        if (parsed == null
                || util().isPossibleNumberWithReason(parsed) != PhoneNumberUtil.ValidationResult.IS_POSSIBLE) {
            return null;
        }
        return parsed;
    }

    private static PhoneNumberUtil util() {
        return PhoneNumberUtil.getInstance();
    }
}
