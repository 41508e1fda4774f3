// Stand-in for the outside client core library: the region assumed when none is stored.
package client.core.app.util;

import java.util.Locale;

public class DefaultRegionProvider {

    private DefaultRegionProvider() {
    }

    /**
     * The device's region as a lower-case code ("us", "gb"), the form the app's own region codes
     * ("my", "cr") take. Falls back to "us" when the region is unknown to the phone number library.
     */
    public static String getDefault() {
        return PhoneNumberUtils.getRegionCode().toLowerCase(Locale.ROOT);
    }
}
