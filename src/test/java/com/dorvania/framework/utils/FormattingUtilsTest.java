/*
 * Checks that FormattingUtils.metresToMileTenths rounds metre distances to tenths of a mile,
 * compared exactly with a zero delta.
 */
package com.dorvania.framework.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormattingUtilsTest {

    @Test
    public void metresRoundToTheNearestTenthOfAMile() {
        // 2850 m is 1.770 miles, 83 km 51.54 miles.
        assertEquals(1.8, FormattingUtils.metresToMileTenths(2850), 0);
        assertEquals(51.5, FormattingUtils.metresToMileTenths(83000), 0);
    }
}
