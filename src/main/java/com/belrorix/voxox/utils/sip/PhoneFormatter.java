/*
 * The constructor reads the XML once into Country entries, each with its Formats, plus the default
 * region; nothing changes afterwards. format tries three rules in turn: a two-letter region code,
 * a match on the longest country prefix, and the default country's national format. If none fits,
 * the trimmed input comes back. If reading fails partway, the error is logged and the rules read
 * before it stay in use.
 */
package com.belrorix.voxox.utils.sip;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import core.common.app.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Formats phone numbers for display by the rules of an XML resource (res/xml/phoneformats.xml):
 * <pre>
 * &lt;phoneformats default="US"&gt;
 *     &lt;country region="US" prefix="1"&gt;
 *         &lt;format length="10" pattern="+1 (###) ###-####" /&gt;
 *     &lt;/country&gt;
 * &lt;/phoneformats&gt;
 * </pre>
 * A country has its region code, its dialling prefix and one format per length of the national
 * number; each '#' of a pattern takes the next digit of the national number.
 * <ul>
 * <li>An international number ("+60123456789", "0060123456789", "60123456789") takes the format of
 * the country whose prefix it starts with (the longest prefix with a format for the length of the
 * rest).</li>
 * <li>Otherwise a number of the default country's national length is formatted as one of its
 * numbers ("5551234567" -> "+1 (555) 123-4567").</li>
 * <li>A region code ("my") gives the country's dialling prefix ("+60").</li>
 * <li>Anything else comes back trimmed, as it was.</li>
 * </ul>
 */
public class PhoneFormatter {

    private static final String TAG = "PhoneFormatter";

    /**
     * Kept in file order. With duplicate regions, findRegion returns the first one.
     */
    private final List<Country> countries = new ArrayList<>();
    /**
     * Null when the root has no default attribute. The national-format step is then skipped.
     */
    private String defaultRegion;

    public PhoneFormatter(XmlResourceParser parser) {
        // A null parser leaves no rules, so format only trims, and region codes come back
        // unchanged.
        if (parser == null) {
            return;
        }
        try {
            read(parser);
        } catch (XmlPullParserException | IOException e) {
            LogUtil.error(TAG, "cannot read the phone formats: " + e, e);
        } finally {
            // The parser is closed on every path, so callers must not use it afterwards.
            parser.close();
        }
    }

    private void read(XmlResourceParser parser) throws XmlPullParserException, IOException {
        // The country that format tags attach to. It is null outside a country element and under a
        // skipped one, so their formats are dropped.
        Country current = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                if ("phoneformats".equals(tag)) {
                    defaultRegion = parser.getAttributeValue(null, "default");
                } else if ("country".equals(tag)) {
                    final String region = parser.getAttributeValue(null, "region");
                    final String prefix = parser.getAttributeValue(null, "prefix");
                    // The prefix must be all digits, e.g. "1", not "+1", because it is matched
                    // against the digits of a number.
                    if (TextUtils.isEmpty(region) || TextUtils.isEmpty(prefix) || !TextUtils.isDigitsOnly(prefix)) {
                        LogUtil.warn(TAG, "country skipped: region = " + region + ", prefix = " + prefix);
                        // Without this reset, the skipped country's formats would attach to the
                        // previous country.
                        current = null;
                    } else {
                        current = new Country(region, prefix);
                        countries.add(current);
                    }
                } else if ("format".equals(tag) && current != null) {
                    final String pattern = parser.getAttributeValue(null, "pattern");
                    final int length = parseInt(parser.getAttributeValue(null, "length"));
                    // Slots must equal the length, so apply never runs out of digits or leaves any
                    // unused. Example: "+1 (###) ###-####" has 10 '#', valid for length 10.
                    if (pattern != null && length > 0 && countDigitSlots(pattern) == length) {
                        current.formats.add(new Format(length, pattern));
                    } else {
                        LogUtil.warn(TAG, "format skipped for " + current.region + ": " + pattern);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "country".equals(parser.getName())) {
                current = null;
            }
        }
    }

    /**
     * @return the number formatted for display, the dialling prefix of a region code, or the input
     * trimmed when no rule applies ("" for null).
     */
    public String format(String number) {
        if (number == null) {
            return "";
        }
        final String input = number.trim();
        if (input.isEmpty()) {
            return input;
        }

        // Two letters are read as a region code: "my" is upper-cased to "MY" and gives "+" plus
        // its prefix. An unknown code comes back unchanged.
        if (input.length() == 2 && Character.isLetter(input.charAt(0)) && Character.isLetter(input.charAt(1))) {
            final Country country = findRegion(input);
            return country != null ? "+" + country.prefix : input;
        }

        if (!isPhoneNumber(input)) {
            return input;
        }
        String digits = digitsOf(input);
        // Input like "()-" passes isPhoneNumber but has no digits.
        if (digits.isEmpty()) {
            return input;
        }
        final boolean international = input.startsWith("+") || digits.startsWith("00");
        // A leading "00" counts as international and is dropped. After a '+', it stays. Example:
        // "0060123456789" becomes "60123456789".
        if (!input.startsWith("+") && digits.startsWith("00")) {
            digits = digits.substring(2);
        }

        // Tried for every number, with or without '+'. Example: with only the US entry,
        // "15551234567" has prefix "1" and 10 digits left, giving "+1 (555) 123-4567".
        final String formatted = formatInternational(digits);
        if (formatted != null) {
            return formatted;
        }
        // Only numbers without '+' or "00" fall back to the default country.
        if (!international) {
            final Country home = findRegion(defaultRegion);
            if (home != null) {
                final Format format = home.formatFor(digits.length());
                if (format != null) {
                    return format.apply(digits);
                }
            }
        }
        // The trimmed input comes back, not its digits, so separators typed by the user are kept.
        return input;
    }

    /**
     * A country qualifies only when it has a format for the digits left after its prefix. Among
     * those, the longest prefix wins: if "3" and "35" both fit, "35" is used. On a tie, the
     * earlier country wins, since the test is strict.
     */
    private String formatInternational(String digits) {
        Country best = null;
        for (Country country : countries) {
            if (digits.startsWith(country.prefix)
                    && country.formatFor(digits.length() - country.prefix.length()) != null
                    && (best == null || country.prefix.length() > best.prefix.length())) {
                best = country;
            }
        }
        if (best == null) {
            return null;
        }
        final String national = digits.substring(best.prefix.length());
        // Never null here, because the loop only picked countries with a format for this length.
        return best.formatFor(national.length()).apply(national);
    }

    private Country findRegion(String region) {
        if (region == null) {
            return null;
        }
        // Trimmed and upper-cased, matching how Country stores its region, so "my " finds "MY".
        final String code = region.trim().toUpperCase(Locale.ROOT);
        for (Country country : countries) {
            if (country.region.equals(code)) {
                return country;
            }
        }
        return null;
    }

    /** Digits, spaces and the usual separators only, with an optional leading '+'. */
    private static boolean isPhoneNumber(String input) {
        for (int i = 0; i < input.length(); i++) {
            final char c = input.charAt(i);
            final boolean allowed = Character.isDigit(c) || c == ' ' || c == '-' || c == '.'
                    || c == '(' || c == ')' || (c == '+' && i == 0);
            if (!allowed) {
                return false;
            }
        }
        return true;
    }

    private static String digitsOf(String input) {
        final StringBuilder digits = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            final char c = input.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    private static int countDigitSlots(String pattern) {
        int count = 0;
        for (int i = 0; i < pattern.length(); i++) {
            if (pattern.charAt(i) == '#') {
                count++;
            }
        }
        return count;
    }

    /**
     * Missing or non-numeric values give -1, which the length > 0 test in read rejects.
     */
    private static int parseInt(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static final class Country {
        final String region;
        final String prefix;
        final List<Format> formats = new ArrayList<>();

        Country(String region, String prefix) {
            // Stored upper-cased so findRegion can compare with equals.
            this.region = region.trim().toUpperCase(Locale.ROOT);
            this.prefix = prefix;
        }

        /**
         * The first format of a length wins; later ones of the same length are never used.
         */
        Format formatFor(int length) {
            for (Format format : formats) {
                if (format.length == length) {
                    return format;
                }
            }
            return null;
        }
    }

    private static final class Format {
        final int length;
        final String pattern;

        Format(int length, String pattern) {
            this.length = length;
            this.pattern = pattern;
        }

        /**
         * The caller must pass exactly as many digits as the pattern has '#'. Example:
         * "5551234567" with "+1 (###) ###-####" gives "+1 (555) 123-4567".
         */
        String apply(String national) {
            final StringBuilder result = new StringBuilder(pattern.length());
            int next = 0;
            for (int i = 0; i < pattern.length(); i++) {
                final char c = pattern.charAt(i);
                result.append(c == '#' ? national.charAt(next++) : c);
            }
            return result.toString();
        }
    }
}
