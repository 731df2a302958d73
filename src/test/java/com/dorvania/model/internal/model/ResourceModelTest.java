/*
 * Checks that Model.resources().getPacks hands the server's sticker packs to a subscriber. Either
 * callback fills a one-slot array, TestServer waits until it is set, and the test then asserts the
 * first pack's id, thumbnail, element count and first element's data.
 */
package com.dorvania.model.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dorvania.AppTest;
import com.dorvania.TestServer;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.packs.Pack;
import com.dorvania.model.packs.Packs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sticker packs the model fetches from the server's sticker store. No screen shows them yet:
 * the composer's trays are not joined to the packs.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceModelTest extends AppTest {

    @Test
    public void getPacksHandsOnTheServersPacks() throws Exception {
        // A one-element array lets the anonymous subscriber set a value the test method reads;
        // both callbacks fill it, so the wait ends on an error as well as on success.
        Object[] result = new Object[1];
        Model.resources().getPacks(new BaseSubscriber<Packs>() {
            @Override
            public void onUpdate(Uri uri, Packs packs) {
                result[0] = packs;
            }

            @Override
            public void onError(Uri uri, Throwable error) {
                result[0] = error;
            }
        });
        TestServer.waitFor("packs", () -> result[0] != null);
        // The message is the slot's string form, so an error that arrived instead of packs shows
        // up in the failure.
        assertTrue(String.valueOf(result[0]), result[0] instanceof Packs);

        Pack pack = ((Packs) result[0]).getPacks().get(0);
        assertEquals("basics", pack.getId());
        assertEquals("/Thumbs/star.png", pack.getThumb());
        assertEquals(3, pack.getElements().size());
        assertEquals("star", pack.getElements().get(0).getId());
        assertEquals("basics|star", pack.getElements().get(0).getData("asset_identifier").asString());
    }
}
