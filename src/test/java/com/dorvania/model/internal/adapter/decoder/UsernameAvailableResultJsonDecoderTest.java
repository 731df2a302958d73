/*
 * Checks that the availability decoder chooses its answer by the JSON type of 'available': boolean
 * true gives AVAILABLE, the string "false" gives UNAVAILABLE, and a number gives RESERVED.
 */
package com.dorvania.model.internal.adapter.decoder;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dorvania.model.UsernameAvailableResult.AvailabilityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsernameAvailableResultJsonDecoderTest {

    /**
     * A fresh decoder per call; only the availability is kept.
     */
    private static AvailabilityType decode(String json) throws Exception {
        return new UsernameAvailableResultJsonDecoder().decode(json).getAvailability();
    }

    @Test
    public void availabilityAnswerFromServer() throws Exception {
        assertEquals(AvailabilityType.AVAILABLE, decode("{\"available\":true}"));
        assertEquals(AvailabilityType.UNAVAILABLE, decode("{\"available\":\"false\"}"));
        assertEquals(AvailabilityType.RESERVED, decode("{\"available\":1}"));
    }
}
