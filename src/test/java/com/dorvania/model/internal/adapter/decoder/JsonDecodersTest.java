/*
 * Decodes server-shaped JSON fixtures through each decoder and checks the model fields each one is
 * expected to fill. The fixtures are written with single quotes and converted by json() before
 * decoding. USER and YUBL are shared: YUBL is also embedded in the conversation and channel
 * payloads, so editing it affects several tests. Some decoders are built with context the reply
 * may lack, such as a conversation id, a yubl id, an asset folder or the files being uploaded.
 * Robolectric runs with a plain Application, so the Android runtime is present without the app's
 * own start-up.
 */
package com.dorvania.model.internal.adapter.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvania.model.ChangePasswordResult;
import com.dorvania.model.Conversation;
import com.dorvania.model.Crowd;
import com.dorvania.model.Element;
import com.dorvania.model.ElementState;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.FollowResult.Follow;
import com.dorvania.model.Login;
import com.dorvania.model.Property;
import com.dorvania.model.Relationship;
import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Stream;
import com.dorvania.model.SyncState;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.model.assets.Action;
import com.dorvania.model.assets.ActionAnimate;
import com.dorvania.model.assets.ActionDraw;
import com.dorvania.model.assets.ActionSound;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.assets.Event;
import com.dorvania.model.packs.Pack;
import com.dorvania.model.packs.Packs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Server JSON (shapes from the endpoint reference) decoded into the model types, one test per
 * decoder family.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonDecodersTest {

    /**
     * Fills every user field the test reads, including the nested type object and a
     * last_public_yubls list; distance has no dedicated field and is expected to be kept in the
     * generic properties map.
     */
    private static final String USER = "{'id':'u1','username':'ann','first_name':'Ann','last_name':'Lee','admin':true,"
            + "'biography':'Hi','profile_image':'https://img.example/u1.jpg','following':3,'followers':5,"
            + "'country_code':'+44','phone_number':'7911123456','privacy':'friends','private_profile':true,"
            + "'type':{'name':'creator','verified':true,'show':true},'last_public_yubls':[{'id':'y9','type':'yubl'}],'distance':12}";

    /**
     * Four elements, each hitting a different per-type rule: a plain text element, a sticker whose
     * asset_identifier joins pack and asset with '|', a radio group whose options sit as nested
     * elements under extras, and a web link button keyed by 'identifier' instead of 'id' and
     * carrying no extras.
     */
    private static final String YUBL = "{'id':'y1','type':'yubl','channel':'c1','created_at':'2016-10-01T12:34:56.789Z',"
            + "'timestamp':'2016-10-01T12:35:00.000Z','creator':{'id':'u1','username':'ann'},'shared_by':{'id':'u2'},"
            + "'shared_at':'2016-10-02T08:00:00.000Z','share_count':4,'shared_by_me':true,"
            + "'data':{'yubl':{'id':'y1','type':'yubl','version':1,'thumb_url':'https://img.example/y1.jpg',"
            + "'background':{'color':'#ff112233','url':'https://img.example/bg.jpg'},'state':'s1','elements':["
            + "{'id':'e1','type':'text','label':'Hello','center_x':50,'extras':{}},"
            + "{'id':'e2','type':'sticker','scale':1.5,'extras':{'asset_identifier':'p1|star'}},"
            + "{'id':'g1','type':'radioGroup','extras':{'elements':[{'id':'o1','type':'radioOption','label':'Yes'},"
            + "{'id':'o2','type':'radioOption','label':'No'}]}},"
            + "{'identifier':'w1','type':'webLinkButton','address':'https://example.org'}]}}}";

    /**
     * Every apostrophe becomes a double quote, so fixture values must not contain an apostrophe of
     * their own.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    /**
     * Returns the nested extras map, where the decoder is expected to put derived pack and asset
     * fields for stickers and buttons.
     */
    private static Map<String, Property> extras(Element element) {
        return element.properties().get("extras").asMap();
    }

    @Test
    public void usersRelationshipsAndFollowResults() throws Exception {
        User user = new UserJsonDecoder().decode(json(USER));
        assertEquals("u1", user.getId());
        assertEquals("ann", user.getUsername());
        assertEquals("Ann", user.getFirstName());
        assertEquals("Lee", user.getLastName());
        assertTrue(user.isAdmin());
        assertEquals("Hi", user.getBiography());
        assertEquals("https://img.example/u1.jpg", user.getProfileImage());
        assertEquals(3, user.getFollowing());
        assertEquals(5, user.getFollowers());
        assertEquals("+44", user.getCountryCode());
        assertEquals("7911123456", user.getPhoneNumber());
        assertEquals("friends", user.getPrivacy());
        assertTrue(user.isPrivate());
        assertEquals("creator", user.getType().getName());
        assertTrue(user.getType().isVerified());
        assertTrue(user.getType().isShow());
        assertEquals("y9", user.getLastPublicYubls().get(0).getId());
        // distance has no getter, so unknown keys are expected to survive as generic properties
        // read by name.
        assertEquals(12, user.getProperties().get("distance").asInt());

        Crowd crowd = new CrowdJsonDecoder().decode(json("[{'id':'u1','username':'ann'},{'id':'u2','username':'bob'}]"));
        assertEquals(2, crowd.size());
        // The crowd is looked up by user id, not by position, so "u2" finds the second entry.
        assertEquals("bob", crowd.get("u2").getUsername());

        List<Relationship> relationships = new RelationshipDecoder().decode(
                json("[{'id':'u2','from':'following','to':'pendingApproval'},{'id':'u3','from':'blocked','to':'notFollowing'}]"));
        // Relationships keep the payload order, and the payload's id becomes the user id.
        assertEquals(2, relationships.size());
        assertEquals("u2", relationships.get(0).getUserId());
        assertEquals("following", relationships.get(0).getFrom());
        assertEquals("pendingApproval", relationships.get(0).getTo());
        assertEquals("notFollowing", relationships.get(1).getTo());

        // One decoder instance decodes three replies: 'ok' maps to SUCCESS, 'pending approval'
        // (with a space) to PENDING, and any other status falls through to ERROR.
        FollowResultJsonDecoder follow = new FollowResultJsonDecoder();
        assertEquals(Follow.SUCCESS, follow.decode(json("{'status':'ok'}")).getFollow());
        assertEquals(Follow.PENDING, follow.decode(json("{'status':'pending approval'}")).getFollow());
        assertEquals(Follow.ERROR, follow.decode(json("{'status':'nope'}")).getFollow());
    }

    /** What the yubl views read: each element, with what its type implies, and a list row's one element. */
    @Test
    public void yublsElementsAndStates() throws Exception {
        Yubl yubl = new YublJsonDecoder().decode(json(YUBL));
        assertEquals("y1", yubl.getId());
        // The payload's channel becomes the conversation id.
        assertEquals("c1", yubl.getConversationId());
        assertEquals("u1", yubl.getCreator().getId());
        // Only the four top-level elements are counted; the two radio options live inside g1's
        // extras.
        assertEquals(4, yubl.elements().size());
        assertEquals("Hello", yubl.elements().get("e1").properties().get("label").asString());
        Element sticker = yubl.elements().get("e2");
        // The decoder splits 'p1|star' at the bar: the part before becomes pack_id and the part
        // after replaces asset_identifier.
        assertEquals("p1", extras(sticker).get("pack_id").asString());
        assertEquals("star", extras(sticker).get("asset_identifier").asString());
        List<Property> options = extras(yubl.elements().get("g1")).get("elements").asList();
        // Nested options come back as Element objects wrapped in a Property, in payload order, so
        // index 1 is the second option.
        assertEquals("No", ((Element) options.get(1).asObject()).properties().get("label").asString());
        // Found by the value of 'identifier', since this element has no 'id' key.
        Element web = yubl.elements().get("w1");
        // The button's payload has no extras; the decoder is expected to supply a fixed asset
        // identifier and a pack id of 'none'.
        assertEquals("button_weblink", extras(web).get("asset_identifier").asString());
        assertEquals("none", extras(web).get("pack_id").asString());

        // List rows carry only a summary; the single element is rebuilt from it.
        Yubl textRow = new YublJsonDecoder().decode(json("{'id':'y2','type':'text','summary':"
                + "{'id':'y2','type':'text','value':'hi there','background_color':'#ff000000'}}"));
        // Elements are read by position here and by id elsewhere; a text summary's value becomes
        // the label of its only element.
        assertEquals("text", textRow.elements().get(0).getType());
        assertEquals("hi there", textRow.elements().get(0).properties().get("label").asString());
        Yubl stickerRow = new YublJsonDecoder().decode(json("{'id':'y3','type':'element','summary':"
                + "{'id':'y3','type':'element','value':'e9','element':'p2|heart'}}"));
        // An 'element' summary carries the element id in value and pack plus asset in element; the
        // rebuilt element is expected to be a sticker with the asset part split out.
        Element rebuilt = stickerRow.elements().get("e9");
        assertEquals("sticker", rebuilt.getType());
        assertEquals("heart", extras(rebuilt).get("asset_identifier").asString());

        // The reply to a posted yubl may leave out ids; the ones the client asked for fill them.
        Yubl posted = new YublJsonDecoder("c5", "y5").decode(json("{'type':'yubl'}"));
        // The constructor's arguments are the conversation id, then the yubl id, and they fill the
        // fields the reply omits.
        assertEquals("c5", posted.getConversationId());
        assertEquals("y5", posted.getId());

        // Per-element state such as the user's own vote and the vote counts stays as generic
        // nested properties, not typed fields.
        List<ElementState> states = new YublStateJsonDecoder().decode(json("{'elements':[{'id':'g1','type':'radioGroup',"
                + "'yubl_id':'y1','voted_by_me':'o1','metadata':{'votes':[{'option':'o1','count':3}]}}]}"));
        assertEquals("o1", states.get(0).properties().get("voted_by_me").asString());
        Map<String, Property> vote = states.get(0).properties().get("metadata").asMap().get("votes").asList().get(0).asMap();
        assertEquals(3, vote.get("count").asInt());
    }

    @Test
    public void conversationsStreamsAndEvents() throws Exception {
        // participantCount says 9 but users lists three, and the test expects 3, so the users list
        // is expected to win when present.
        String conversation = "{'id':'c1','name':'Friends','updated_at':'2016-10-03T09:15:00.000Z','icon':'https://img.example/c1.jpg',"
                + "'muted':true,'left':false,'participantCount':9,'users':[{'id':'u1'},{'id':'u2'},{'id':'u3'}],"
                + "'user':{'id':'u2','username':'bob'},'yubls':[" + YUBL + "]}";
        // The second conversation has only an id and a name, to check that absent fields give
        // defaults such as an empty object list.
        Stream stream = new StreamJsonDecoder().decode(json("[" + conversation + ",{'id':'c2','name':'Other'}]"));
        assertEquals(2, stream.size());
        Conversation c1 = stream.get(0);
        assertEquals("c1", c1.getId());
        assertEquals("Friends", c1.getName());
        // updated_at is expected to be parsed as a UTC ISO-8601 time with milliseconds into epoch
        // milliseconds.
        assertEquals(1475486100000L, c1.getUpdatedAt().getTime());
        assertEquals("https://img.example/c1.jpg", c1.getIcon());
        assertTrue(c1.isMuted());
        assertFalse(c1.isLeft());
        // Conversations decoded from the server are expected to be marked as synced.
        assertEquals(SyncState.SYNCED, c1.getSyncState());
        assertEquals(3, c1.getParticipantCount());
        assertEquals("u3", c1.getCrowd().get(2).getId());
        // The payload's 'user' object becomes the recent user, kept apart from the crowd.
        assertEquals("bob", c1.getRecentUser().getUsername());
        assertEquals("y1", c1.getConversationObjects().get(0).getId());
        assertEquals("Other", stream.get(1).getName());
        assertTrue(stream.get(1).getConversationObjects().isEmpty());

        // With no id in the payload, the constructor's id fills it, and it replaces the nested
        // yubl's own channel 'c1' as that yubl's conversation id.
        Conversation byId = new ConversationJsonDecoder("c7").decode(json("{'name':'Chat','participantCount':2,'yubls':[" + YUBL + "]}"));
        assertEquals("c7", byId.getId());
        assertEquals(2, byId.getParticipantCount());
        assertEquals("c7", ((Yubl) byId.getConversationObjects().get(0)).getConversationId());

        // Channel payloads wrap yubls in 'items'; the constructor's name becomes the conversation
        // id and each yubl's conversation id, including the second yubl, which has no channel at
        // all.
        Conversation channel = new ConversationV1JsonDecoder("public").decode(json("{'items':[" + YUBL + ",{'id':'y2','type':'yubl'}]}"));
        assertEquals("public", channel.getId());
        assertEquals(2, channel.getConversationObjects().size());
        assertEquals("public", ((Yubl) channel.getConversationObjects().get(1)).getConversationId());

        EventJsonDecoder events = new EventJsonDecoder();
        // All ids come from metadata: channel becomes the conversation id and option becomes the
        // option id.
        RemoteEvent radio = events.decode(json("{'event_type':'element/radio/new','metadata':{'yubl_id':'y1','element_id':'g1',"
                + "'user_id':'u2','creator_id':'u1','channel':'c1','option':'o1','child_element_id':'o1','count':3}}"));
        assertEquals("element/radio/new", radio.getType());
        assertEquals("c1", radio.getConversationId());
        assertEquals("y1", radio.getYublId());
        assertEquals("g1", radio.getElementId());
        assertEquals("u2", radio.getUserId());
        assertEquals("u1", radio.getCreatorId());
        assertEquals("o1", radio.getOptionId());
        assertEquals(3, radio.getCount());
        // This event type uses conversation_id instead of channel, and its summary is rebuilt into
        // a one-element yubl, the same way list rows are.
        RemoteEvent added = events.decode(json("{'event_type':'conversation/new','metadata':{'conversation_id':'c9',"
                + "'added_by':'u1','users':['u2','u3'],'summary':{'id':'y4','type':'text','value':'hey'}}}"));
        assertEquals("c9", added.getConversationId());
        assertEquals("u1", added.getAddedBy());
        assertEquals(Arrays.asList("u2", "u3"), added.getUsers());
        assertEquals("y4", added.getYubl().getId());
        assertEquals("hey", added.getYubl().elements().get(0).properties().get("label").asString());
        // An unrecognised event type decodes to null rather than throwing, so callers must check
        // the result.
        assertNull(events.decode(json("{'event_type':'something/else','metadata':{}}")));
    }

    @Test
    public void assetsPacksAndFileUploads() throws Exception {
        Asset asset = new AssetJsonDecoder("/cache/assets/star").decode(json("{'type':'sticker','version':2,'events':{"
                + "'default':{'draw':'star.png','sound':'pop.mp3'},"
                + "'down':{'anim':{'type':'sequence','start':1,'end':10,'template':'star_%02d.png'}},"
                + "'remote':{'anim':{'type':'spin'}}},"
                + "'editable_properties':['edit_text','text_color']}"));
        assertEquals("sticker", asset.getType());
        assertEquals(2, asset.getVersion());
        // 'default' maps to DEFAULT, and one event can hold several actions, keyed by action type.
        Map<Action.Type, Action> idle = asset.getEvents().get(Event.Type.DEFAULT).getActions();
        assertEquals("file:///cache/assets/star/star.png", ((ActionDraw) idle.get(Action.Type.DRAW)).getUri());
        assertEquals("file:///cache/assets/star/pop.mp3", ((ActionSound) idle.get(Action.Type.SOUND)).getUri());
        // A sequence animation keeps its frame range, and its template is resolved against the
        // folder while the %02d placeholder is left for filling in later.
        ActionAnimate.Sequence sequence = ((ActionAnimate) asset.getEvents().get(Event.Type.DOWN).getActions()
                .get(Action.Type.ANIMATE)).getSequence();
        assertEquals(1, sequence.getStart());
        assertEquals(10, sequence.getEnd());
        assertEquals("file:///cache/assets/star/star_%02d.png", sequence.getTemplate());
        // An anim object with only a type still yields an animate action, here with SPIN as its
        // type.
        assertEquals(ActionAnimate.Type.SPIN, ((ActionAnimate) asset.getEvents().get(Event.Type.REMOTE).getActions()
                .get(Action.Type.ANIMATE)).getAnimationType());
        // Editable properties keep their payload order as string properties.
        assertEquals("text_color", asset.getEditableProperties().get(1).asString());

        // Pack thumbs stay the relative paths given, unlike asset files, and element data is read
        // by key as generic properties.
        Pack buttons = new PackJsonDecoder().decode(json("{'id':'buttons','thumb':'/Stickers/buttons.png','elements':["
                + "{'id':'vote','type':'radioGroup','thumb':'/Stickers/vote.png','data':{'count':2,'scale':1.0,"
                + "'background_colors':['#ff0000ff','#ffff0000']}}]}"));
        assertEquals("buttons", buttons.getId());
        assertEquals("/Stickers/buttons.png", buttons.getThumb());
        assertEquals("vote", buttons.getElements().get(0).getId());
        assertEquals("radioGroup", buttons.getElements().get(0).getType());
        assertEquals("/Stickers/vote.png", buttons.getElements().get(0).getThumb());
        assertEquals(2, buttons.getElements().get(0).getData("count").asInt());
        assertEquals("#ffff0000", buttons.getElements().get(0).getData("background_colors").asList().get(1).asString());

        Packs packs = new PacksJsonDecoder().decode(json("{'version':'7','packs':[{'id':'p1','thumb':'/Stickers/p1.png',"
                + "'elements':[{'id':'star','type':'sticker','thumb':'/Stickers/star.png'}]}]}"));
        // The packs version is kept as a string.
        assertEquals("7", packs.getVersion());
        assertEquals("p1", packs.getPacks().get(0).getId());
        assertEquals("star", packs.getPacks().get(0).getElements().get(0).getId());

        List<FileWrapper> files = Arrays.asList(new FileWrapper("yubl/thumb", "image/jpeg", "file:///a.jpg"),
                new FileWrapper("yubl/video", "video/mp4", "file:///b.mp4"));
        // Each URL entry is expected to be paired with the file at the same index, in order.
        List<FileWrapper> urls = new FileUploadJsonDecoder(files).decode(json("[{'get_url':'https://cdn.example/a','put_url':'https://up.example/a'},"
                + "{'get_url':'https://cdn.example/b','put_url':'https://up.example/b'}]"));
        assertEquals("https://cdn.example/a", urls.get(0).getDownloadUrl());
        assertEquals("https://up.example/b", urls.get(1).getUploadUrl());
        // Two files but only one URL entry gives null instead of a partial list.
        assertNull(new FileUploadJsonDecoder(files).decode(json("[{'get_url':'x','put_url':'y'}]")));
    }

    @Test
    public void successResults() throws Exception {
        SuccessResultJsonDecoder success = new SuccessResultJsonDecoder();
        // Success is expected for 'OK' in upper case, while the follow decoder above uses
        // lower-case 'ok'.
        assertTrue(success.decode(json("{'status':'OK'}")).isSuccess());
        assertFalse(success.decode(json("{'status':'failed'}")).isSuccess());

        // The generic decoder maps snake_case keys such as access_token onto the given class,
        // which the getters then return.
        Login login = new GenericJsonDecoder<>(Login.class).decode(json("{'access_token':'tok','status':'OK','activated':true}"));
        assertEquals("tok", login.getAccessToken());
        assertEquals("OK", login.getStatus());
        assertTrue(login.isActivated());
        ChangePasswordResult changed = new GenericJsonDecoder<>(ChangePasswordResult.class)
                .decode(json("{'access_token':'tok2','message':'changed'}"));
        assertEquals("tok2", changed.getAccessToken());
        assertEquals("changed", changed.getMessage());
    }
}
