/*
 * Encodes model objects and request types to JSON and checks the keys the server reads, inspecting
 * the output with org.json. The yubl and state tests also decode their output again with the
 * matching decoder. A key renamed on one side only therefore breaks these round trips. The yubl
 * test covers both the whole-yubl summary and the one-element summary that list rows are rebuilt
 * from.
 */
package com.dorvania.model.internal.adapter.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvania.model.Background;
import com.dorvania.model.ContactUpload;
import com.dorvania.model.Element;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.Property;
import com.dorvania.model.State;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.adapter.decoder.StateJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.YublJsonDecoder;
import com.dorvania.model.internal.network.request.ChangePasswordRequest;
import com.dorvania.model.internal.network.request.LoginRequest;
import com.dorvania.model.internal.network.request.RegistrationRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The request bodies the client writes carry the keys the server reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonEncodersTest {

    /**
     * Elements are built directly from an id, a type and a property map.
     */
    private static Element element(String id, String type, Map<String, Property> properties) {
        return new Element(id, type, properties);
    }

    @Test
    public void postedYublReadsBackAndSummarisesASingleElement() throws Exception {
        Map<String, Property> stickerExtras = new HashMap<>();
        stickerExtras.put("pack_id", new Property("p1"));
        stickerExtras.put("asset_identifier", new Property("star"));
        Map<String, Property> sticker = new HashMap<>();
        sticker.put("scale", new Property(1.5));
        sticker.put("extras", new Property(stickerExtras));

        Map<String, Property> option = new HashMap<>();
        option.put("label", new Property("Yes"));
        Map<String, Property> groupExtras = new HashMap<>();
        // The (Object) cast selects Property's Object overload, so the option is stored as an
        // Element, the same form the decoder returns for nested options.
        groupExtras.put("elements", new Property(Collections.singletonList(new Property((Object) element("o1", "radioOption", option)))));
        Map<String, Property> group = new HashMap<>();
        group.put("extras", new Property(groupExtras));

        // The arguments are the type, then the id, as the read-back checks confirm.
        Yubl yubl = new Yubl("yubl", "y1");
        yubl.setVersion(1);
        yubl.setThumbUrl("https://img.example/y1.jpg");
        Background background = new Background();
        // The colour is an ARGB int; the encoder is expected to write 0xff112233 as the string
        // '#ff112233'.
        background.setColor(0xff112233);
        background.setUrl("https://img.example/bg.jpg");
        yubl.setBackground(background);
        // These milliseconds are expected to be written as an ISO-8601 UTC string with
        // milliseconds, in both the summary and the data block.
        yubl.setCreatedAt(new Date(1475325296789L));
        yubl.setCreator(new User("u1"));
        yubl.setState("s1");
        yubl.elements().add(element("e2", "sticker", sticker));
        yubl.elements().add(element("g1", "radioGroup", group));

        String json = new YublJsonEncoder().encode(yubl);

        // With more than one element, the summary has type 'yubl' and describes the whole yubl,
        // next to the full data block.
        JSONObject summary = new JSONObject(json).getJSONObject("summary");
        assertEquals("yubl", summary.getString("type"));
        assertEquals("#ff112233", summary.getString("background_color"));
        assertEquals("https://img.example/y1.jpg", summary.getString("thumb_url"));
        assertEquals("2016-10-01T12:34:56.789Z", summary.getString("created_at"));
        assertEquals("u1", summary.getJSONObject("creator").getString("id"));
        JSONObject posted = new JSONObject(json).getJSONObject("data").getJSONObject("yubl");
        assertEquals("2016-10-01T12:34:56.789Z", posted.getString("created_at"));
        // Elements are written under the key 'identifier', which the decoder accepts when reading
        // back.
        assertEquals("e2", posted.getJSONArray("elements").getJSONObject(0).getString("identifier"));

        // Decoding the encoder's own output checks that every written key is one the decoder
        // reads.
        Yubl read = new YublJsonDecoder().decode(json);
        assertEquals("y1", read.getId());
        assertEquals("yubl", read.getType());
        assertEquals(1, read.getVersion());
        assertEquals("https://img.example/y1.jpg", read.getThumbUrl());
        assertEquals(0xff112233, read.getBackground().getColor());
        assertEquals("https://img.example/bg.jpg", read.getBackground().getUrl());
        assertEquals("s1", read.getState());
        assertEquals(2, read.elements().size());
        Element readSticker = read.elements().get("e2");
        assertEquals("sticker", readSticker.getType());
        // A delta of 0 means the double must come back exactly.
        assertEquals(1.5, readSticker.properties().get("scale").asDouble(), 0);
        // Inside the full data, the sticker keeps its separate pack and asset fields; only the
        // one-element summary joins them.
        assertEquals("star", readSticker.properties().get("extras").asMap().get("asset_identifier").asString());
        Property child = read.elements().get("g1").properties().get("extras").asMap().get("elements").asList().get(0);
        assertEquals("o1", ((Element) child.asObject()).getId());
        assertEquals("Yes", ((Element) child.asObject()).properties().get("label").asString());

        // A one-element yubl is summarised by that element, which list rows are rebuilt from.
        Yubl single = new Yubl("element", "y2");
        single.elements().add(element("e2", "sticker", sticker));
        // With one element, the summary takes the yubl's type 'element', value is the element id,
        // and element joins pack_id 'p1' and asset_identifier 'star' into 'p1|star', the form the
        // decoder splits again.
        JSONObject singleSummary = new JSONObject(new YublJsonEncoder().encode(single)).getJSONObject("summary");
        assertEquals("element", singleSummary.getString("type"));
        assertEquals("e2", singleSummary.getString("value"));
        assertEquals("p1|star", singleSummary.getString("element"));
    }

    @Test
    public void accountRequestBodiesUseTheServerKeys() throws Exception {
        // The arguments are username, phone number, password and device token, and the empty phone
        // number is still written as a key.
        JSONObject login = new JSONObject(new GenericJsonEncoder<>(LoginRequest.class)
                .encode(new LoginRequest("ann", "", "secret", "gcm-token")));
        assertEquals("ann", login.getString("username"));
        assertEquals("", login.getString("phone_number"));
        assertEquals("secret", login.getString("password"));
        assertEquals("gcm-token", login.getString("device_token"));

        JSONObject change = new JSONObject(new GenericJsonEncoder<>(ChangePasswordRequest.class)
                .encode(new ChangePasswordRequest("old1", "new2")));
        assertEquals("old1", change.getString("old_password"));
        assertEquals("new2", change.getString("new_password"));

        JSONObject registration = new JSONObject(new GenericJsonEncoder<>(RegistrationRequest.class)
                .encode(new RegistrationRequest("ann", "secret", new Date(0), "Ann", "Lee", "+44", "7911123456")));
        assertEquals("ann", registration.getString("username"));
        assertEquals("secret", registration.getString("password"));
        // Only the presence of date_of_birth is checked, so its format is not pinned by this test.
        assertTrue(registration.has("date_of_birth"));
        assertEquals("Ann", registration.getString("first_name"));
        assertEquals("Lee", registration.getString("last_name"));
        assertEquals("+44", registration.getString("country_code"));
        assertEquals("7911123456", registration.getString("phone_number"));

        User profile = new User("u1");
        profile.setBiography("Hi");
        profile.setProfileImage("https://img.example/u1.jpg");
        profile.setPrivate(true);
        // The whole User object is encoded; its private flag is expected under the key
        // private_profile.
        JSONObject update = new JSONObject(new GenericJsonEncoder<>(User.class).encode(profile));
        assertEquals("Hi", update.getString("biography"));
        assertEquals("https://img.example/u1.jpg", update.getString("profile_image"));
        assertTrue(update.getBoolean("private_profile"));
    }

    @Test
    public void uploadContactsAndInteractionBodies() throws Exception {
        FileWrapper thumb = new FileWrapper("yubl/thumb", "image/jpeg", "file:///a.jpg");
        // Files are wrapped in an 'assets' array, each giving its type and mime; no Content-MD5
        // key is written for this file.
        JSONObject asset = new JSONObject(new FileUploadJsonEncoder().encode(Collections.singletonList(thumb)))
                .getJSONArray("assets").getJSONObject(0);
        assertEquals("yubl/thumb", asset.getString("type"));
        assertEquals("image/jpeg", asset.getString("mime"));
        assertFalse(asset.has("Content-MD5"));

        ContactUpload contact = new ContactUpload();
        contact.addPhoneNumber("mobile", "07911 123456");
        contact.addPhoneNumber("home", "020 7946 0000");
        // The contact with no numbers is dropped, so two inputs give one entry, and numbers are
        // written under 'number', keyed by their label.
        JSONArray contacts = new JSONArray(new ContactsUploadJsonEncoder().encode(Arrays.asList(contact, new ContactUpload())));
        assertEquals(1, contacts.length());
        assertEquals("07911 123456", contacts.getJSONObject(0).getJSONObject("number").getString("mobile"));
        assertEquals("020 7946 0000", contacts.getJSONObject(0).getJSONObject("number").getString("home"));

        Map<String, Property> properties = new HashMap<>();
        properties.put("latitude", new Property(51.5));
        properties.put("option", new Property("o1"));
        Property local = new Property("view-only");
        // A transient property is left out when encoding, so it is absent after the round trip,
        // while the other values come back unchanged.
        local.setTransient();
        properties.put("local", local);
        State read = new StateJsonDecoder().decode(new StateJsonEncoder().encode(new State(properties)));
        assertEquals(51.5, read.properties().get("latitude").asDouble(), 0);
        assertEquals("o1", read.properties().get("option").asString());
        assertFalse(read.properties().containsKey("local"));
    }
}
