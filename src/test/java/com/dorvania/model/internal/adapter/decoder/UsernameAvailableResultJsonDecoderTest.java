package com.dorvania.model.internal.adapter.decoder;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dorvania.model.R;
import com.dorvania.model.UsernameAvailableResult.AvailabilityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsernameAvailableResultJsonDecoderTest {

    private static AvailabilityType decode(String json) throws Exception {
        return new UsernameAvailableResultJsonDecoder().decode(json).getAvailablility();
    }

    @Test
    public void availabilityAnswerFromServer() throws Exception {
        assertEquals(AvailabilityType.AVAILABLE, decode("{\"available\":true}"));
        assertEquals(AvailabilityType.UNAVAILABLE, decode("{\"available\":\"false\"}"));
        assertEquals(AvailabilityType.RESERVED, decode("{}"));
        assertEquals(AvailabilityType.RESERVED, decode("{\"available\":1}"));
    }

    @Test
    public void modelStringIdsResolveInTheAppResources() {
        String project = RuntimeEnvironment.getApplication().getString(R.string.gcm_project_id);
        assertEquals(project, RuntimeEnvironment.getApplication().getString(com.dorvania.yubl.R.string.gcm_project_id));
        assertEquals(R.string.notification_added,
                RuntimeEnvironment.getApplication().getResources().getIdentifier("notification_added", "string", "com.dorvania.yubl"));
    }
}
