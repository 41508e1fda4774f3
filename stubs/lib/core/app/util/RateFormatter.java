// Stand-in for the outside lib.core.app library: RateFormatter (a rate as a price).
package lib.core.app.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public final class RateFormatter {

    private RateFormatter() {
    }

    /**
     * Formats a rate in dollars, such as "0.02" or "0.0125", as a price with at least two and at
     * most four decimals ("$0.02", "$0.0125"). Text that is not a number is returned as given.
     */
    public static String formatRate(String rate) {
        if (rate == null) {
            return "";
        }
        BigDecimal value;
        try {
            value = new BigDecimal(rate.trim());
        } catch (NumberFormatException e) {
            return rate;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(4);
        return format.format(value);
    }
}
