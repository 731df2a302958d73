/*
 * Formats a count as short badge text, switching to k or M suffixes with a fixed number of
 * decimals for each magnitude tier and rounding the last shown digit half up. Counts below 10000,
 * including zero and negatives, are printed as they are.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.annotation.NonNull;

public class YublUtils {

    private YublUtils() {}

    private static final int ONE_HUNDRED = 100;
    private static final int ONE_THOUSAND = 1000;
    private static final int HUNDRED_THOUSAND = 100000;
    private static final int TEN_THOUSAND = 10000;
    private static final int ONE_MILLION = 1000000;
    private static final int TEN_MILLION = 10000000;

    // TODO: Explore i18n where numbers are formatted differently

    @NonNull
    public static String getBadgeTextPlural(int count) {
        String badgeLabel;

        // Integer division makes each test true exactly when count is at least that threshold; for
        // example 12,345 falls into the 10000 tier and prints 12.3k.
        if (count / TEN_MILLION >= 1) {
            // 10000000+
            badgeLabel = getNumberBoundText(count, ONE_MILLION, Integer.MAX_VALUE, "M", 1, 10);
        } else if (count / ONE_MILLION >= 1) {
            // 1000000 - 10000000
            badgeLabel = getNumberBoundText(count, ONE_MILLION, TEN_MILLION, "M", 2, ONE_HUNDRED);
        } else if (count / HUNDRED_THOUSAND >= 1) {
            // 100000 - 1000000
            badgeLabel = getNumberBoundText(count, ONE_THOUSAND, ONE_MILLION, "k", 0, 10);
        } else if (count / TEN_THOUSAND >= 1) {
            // 10000 - 100000
            badgeLabel = getNumberBoundText(count, ONE_THOUSAND, HUNDRED_THOUSAND, "k", 1, 10);
        } else {
            // Below 10000
            badgeLabel = String.valueOf(count);
        }

        return badgeLabel;
    }

    private static String getNumberBoundText(int count,
                                             int numberRefresher,
                                             int lowerNumberBound,
                                             String suffixCharacter,
                                             int precision,
                                             int dividerBoundSplit) {
        String badgeText;

        // Get the main numerical base number, without rounding off any decimal.
        // ex: truncate 1616 -> 1.6k from 1.616k
        int mainNumber = count / numberRefresher;

        // Get remainder, used for calculating the trailing decimal.
        int remainder = count - (mainNumber * numberRefresher);
        int decimalPlaceNumber = 0;

        // Calculate precision using the input params
        int dividerBound = numberRefresher / dividerBoundSplit;

        // Half of the smallest shown unit, used to decide when rounding carries into the main number
        int roundingBound = (precision == 0 ? numberRefresher : dividerBound) / 2;

        if (remainder > 0) {
            if (remainder >= dividerBound / 2) {
                // Rounding stays within the decimals when it can't carry: 1,234,567 in the 1M tier
                // leaves remainder 234,567, and (234,567 + 5,000) / 10,000 = 23, giving 1.23M.
                if (remainder + roundingBound < numberRefresher) {
                    decimalPlaceNumber = (remainder + dividerBound / 2) / dividerBound;
                } else {
                    // A carry would reach lowerNumberBound, the start of the next tier, so the
                    // decimals are truncated instead: 9,996,000 shows 9.99M, not 10.00M.
                    if (count + roundingBound >= lowerNumberBound) {
                        decimalPlaceNumber = remainder / dividerBound;
                    } else {
                        // Otherwise the carry raises the main number and leaves zero decimals:
                        // 12,960 in the 10k tier gives 13.0k.
                        ++mainNumber;
                    }
                }
            } else {
                // Remainders under half a shown unit are truncated; for example 12,030 gives
                // 12.0k.
                decimalPlaceNumber = remainder / dividerBound;
            }
        }

        // With precision 0, roundingBound is half of numberRefresher, so 123,499 shows 123k and
        // 123,500 shows 124k.
        if (precision == 0) {
            badgeText = String.valueOf(mainNumber) + suffixCharacter;
        } else {
            // Zero-pads the decimals to the precision width, so 5 with precision 2 prints as 05.
            String decimalHundredthString = String.format("%0" + precision + "d", decimalPlaceNumber);
            badgeText = String.valueOf(mainNumber) + "." + decimalHundredthString + suffixCharacter;
        }

        return badgeText;
    }
}
