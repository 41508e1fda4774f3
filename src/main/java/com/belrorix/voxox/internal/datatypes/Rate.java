/*
 * Holds one destination's price as an immutable value, filled through Builder. Prices and
 * discounts stay as the server's text and are only parsed by isFree. The rate type is kept as a
 * plain int, so the class never checks it against RateType.
 */
package com.belrorix.voxox.internal.datatypes;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * The price of calling or messaging a destination number. The rate type is stored as the ordinal of
 * RateType; prices and discounts are kept as the server's text.
 */
public class Rate {

    /** Stored by ordinal in rates.rate_type. */
    public enum RateType {
        /**
         * Ordinals as declared: RATE_TYPE_CALL 0, RATE_TYPE_SMS 1.
         */
        RATE_TYPE_CALL,
        RATE_TYPE_SMS
    }

    private final String destinationNumber;
    /**
     * Kept as an int, so a code outside RateType, such as 5, is stored and returned unchanged.
     */
    private final int rateType;
    private final String destination;
    private final String country;
    private final String countryCode;
    private final String region;
    private final String price;
    private final String discountMinutes;
    private final String discountPercent;
    private final boolean forbidden;
    private final long timestamp;

    /**
     * Private, so build is the only way to create a Rate.
     */
    private Rate(final Builder builder) {
        this.destinationNumber = builder.destinationNumber;
        this.rateType = builder.rateType;
        this.destination = builder.destination;
        this.country = builder.country;
        this.countryCode = builder.countryCode;
        this.region = builder.region;
        this.price = builder.price;
        this.discountMinutes = builder.discountMinutes;
        this.discountPercent = builder.discountPercent;
        this.forbidden = builder.forbidden;
        this.timestamp = builder.timestamp;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    /** @return the ordinal of the RateType. */
    public int getRateType() {
        return rateType;
    }

    public String getDestination() {
        return destination;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getRegion() {
        return region;
    }

    public String getPrice() {
        return price;
    }

    /** @return the price, as getPrice. */
    public String getRate() {
        return price;
    }

    public String getDiscountMinutes() {
        return discountMinutes;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    /** @return when the rate was stored, in ms (0 when not known). */
    public long getTimestamp() {
        return timestamp;
    }

    /** @return true when the destination is allowed and its price is a number equal to zero. */
    public boolean isFree() {
        // A forbidden destination is never free, whatever its price says. A missing price is not
        // free either.
        if (forbidden || TextUtils.isEmpty(price)) {
            return false;
        }
        try {
            // BigDecimal parses the exact decimal text, and signum ignores scale. So "0", "0.00"
            // and " 0 " (after trim) are all free, "0.01" is not, and "-0" is free because its
            // signum is 0.
            return new BigDecimal(price.trim()).signum() == 0;
        } catch (NumberFormatException e) {
            // Text that is not a plain decimal number, such as "free" or "$0", counts as not free
            // instead of throwing.
            return false;
        }
    }

    /** Builds a Rate; unset fields are null, 0 or false. */
    public static final class Builder {
        private String destinationNumber;
        /**
         * Stays 0 when setRateType is never called, which is the ordinal of RATE_TYPE_CALL.
         */
        private int rateType;
        private String destination;
        private String country;
        private String countryCode;
        private String region;
        private String price;
        private String discountMinutes;
        private String discountPercent;
        private boolean forbidden;
        /**
         * Stays 0 when setTimestamp is never called, which getTimestamp reports as not known.
         */
        private long timestamp;

        public Builder setDestinationNumber(final String destinationNumber) {
            this.destinationNumber = destinationNumber;
            return this;
        }

        /** @param rateType the ordinal of a RateType. */
        public Builder setRateType(final int rateType) {
            this.rateType = rateType;
            return this;
        }

        public Builder setDestination(final String destination) {
            this.destination = destination;
            return this;
        }

        public Builder setCountry(final String country) {
            this.country = country;
            return this;
        }

        public Builder setCountryCode(final String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setRegion(final String region) {
            this.region = region;
            return this;
        }

        public Builder setPrice(final String price) {
            this.price = price;
            return this;
        }

        public Builder setDiscountMinutes(final String discountMinutes) {
            this.discountMinutes = discountMinutes;
            return this;
        }

        public Builder setDiscountPercent(final String discountPercent) {
            this.discountPercent = discountPercent;
            return this;
        }

        public Builder setForbidden(final boolean forbidden) {
            this.forbidden = forbidden;
            return this;
        }

        public Builder setTimestamp(final long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Each call makes a new Rate, so the same builder can be changed and built again without
         * affecting rates built earlier.
         */
        public Rate build() {
            return new Rate(this);
        }
    }
}
