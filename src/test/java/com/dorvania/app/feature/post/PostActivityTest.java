/*
 * Tests the single-post screen opened from a post link. openPost logs a user in, opens the screen
 * from the link's deep-link URI and waits for the post to show. Each test then acts on the post,
 * either by starring it, sharing it, tapping a sticker, voting in a poll, or using a location or
 * web-link button. It checks the server's state, the views, or the next screen the post starts.
 * tap, settle and waitForStart carry a tap from the touch events through to the screens and server
 * answers it sets off.
 */
package com.dorvania.app.feature.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.common.DeepLinkUtils;
import com.dorvania.app.feature.iab.ui.InAppBrowserActivity;
import com.dorvania.app.home.HomeFeedTest;
import com.dorvania.app.location.LocationActivity;
import com.dorvania.app.location.UserLocation;
import com.dorvania.app.views.yubl.elements.BadgeContainerView;
import com.dorvania.app.views.yubl.elements.StickerButtonElementView;
import com.dorvania.app.views.yubl.elements.TextElementView;
import com.dorvania.app.views.yubl.elements.WebLinkElementView;
import com.dorvania.yubl.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest extends AppTest {

    /** A post link opens that one yubl, which can be starred there. */
    @Test
    public void postLinkShowsTheYubl() throws Exception {
        OtherUser me = new OtherUser(server, "linker");
        OtherUser ivy = new OtherUser(server, "ivy");
        // ivy creates the post and linker views it, so the star is given by someone other than the
        // creator.
        String yublId = ivy.post("public", OtherUser.text("One post"));
        PostActivity post = openPost(me, ivy.username, yublId);
        assertEquals(ivy.username, HomeFeedTest.text(post.findViewById(R.id.item_container), R.id.textview_creator));

        post.findViewById(R.id.checkbox_star).performClick();
        // Starring is checked on the server: the post fetched as linker reports sharedByMe once
        // the star has been stored.
        TestServer.waitFor("the star on the server", () -> new JsonParser()
                .parse(me.get("/public-feed-api/yubls/" + yublId)).getAsJsonObject().get("sharedByMe").getAsBoolean());
        // With one star given, the post shows the count as "1 star".
        assertEquals("1 star", HomeFeedTest.text(post.findViewById(R.id.item_container), R.id.textview_totalstars));
    }

    /** The link a yubl is shared with is one the app opens, on that yubl. */
    @Test
    public void aSharedLinkOpensThePost() throws Exception {
        OtherUser me = new OtherUser(server, "sharer");
        String yublId = me.post("public", OtherUser.text("Shared post"));
        PostActivity post = openPost(me, "public", yublId);

        HomeFeedTest.chooseOption(post.findViewById(R.id.item_container), "Share");
        Intent chooser = shadowOf(post).getNextStartedActivity();
        // The chooser wraps the share intent, whose text is the link being shared.
        String link = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The link must resolve, through the app's intent filters, to the post screen itself.
        ActivityInfo screen = post.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(PostActivity.class.getName(), screen.name);
        PostActivity shared = open(PostActivity.class, view);
        TestServer.waitFor("the shared post", () -> shared.findViewById(R.id.item_container).isShown());
        assertEquals(me.username, HomeFeedTest.text(shared.findViewById(R.id.item_container), R.id.textview_creator));
    }

    /** A yubl with a sticker shows it on the post screen, where it plays, and a tap plays it again. */
    @Test
    public void aStickerShowsAndATapPlaysIt() throws Exception {
        String yublId = new OtherUser(server, "stickerer").post("public", OtherUser.sticker("star"));
        PostActivity post = openPost(new OtherUser(server, "looker"), "stickerer", yublId);

        View yubl = post.findViewById(R.id.item_container);
        // The wait requires exactly one sticker view with its image loaded, so the tap below lands
        // on a drawn sticker.
        TestServer.waitFor("the sticker", () -> views(yubl, StickerButtonElementView.class).size() == 1
                && views(yubl, StickerButtonElementView.class).get(0).getDrawable() != null);
        View sticker = views(yubl, StickerButtonElementView.class).get(0);
        assertFalse(post.findViewById(R.id.loading_error_view).isShown());
        // The sticker starts playing on its own as the post shows, before any tap.
        TestServer.waitFor("the sticker playing as the post shows", () -> !shadowOf(sticker).getAnimations().isEmpty());
        settle();
        // The count of animations played so far is recorded, so the tap's own animation shows up
        // as a rise above it.
        int played = shadowOf(sticker).getAnimations().size();
        tap(sticker);
        TestServer.waitFor("the sticker's animation", () -> shadowOf(sticker).getAnimations().size() > played);
    }

    /**
     * A vote, a moved vote and an unvote in a poll. Each tap shows on the badges at once; once
     * the vote's answer and the refetch its live event starts have both come, in whichever order,
     * the badges show the server's counts.
     */
    @Test
    public void pollBadgesShowTheServersCounts() throws Exception {
        OtherUser pollster = new OtherUser(server, "pollster");
        String yublId = pollster.post("public", OtherUser.poll("drinks", "Tea", "Coffee"));
        pollster.vote("drinks", "drinks-Coffee");
        PostActivity post = openPost(new OtherUser(server, "voter"), "pollster", yublId);
        View yubl = post.findViewById(R.id.item_container);
        // The pollster's own Coffee vote gives the starting counts, Tea 0 and Coffee 1.
        TestServer.waitFor("the poll", () -> badges(yubl).toString().equals("[0, 1]"));

        // The taps are paired with counts by index: Tea gives [1, 1], Coffee then moves the vote
        // to give [0, 2], and Coffee again removes it to give [0, 1].
        String[] taps = {"Tea", "Coffee", "Coffee"};
        String[] counts = {"[1, 1]", "[0, 2]", "[0, 1]"};
        for (int i = 0; i < taps.length; i++) {
            String expected = counts[i];
            tap(option(yubl, taps[i]));
            TestServer.waitFor("the tap on the badges", () -> badges(yubl).toString().equals(expected));
            // A busy main thread: the answer and the refetch both wait for it
            Thread.sleep(1000);
            settle();
            // The server's voter counts are put in the same list format as the badges, so both
            // must show the same numbers.
            assertEquals(expected, Arrays.asList(server.getState().voters("drinks", "drinks-Tea").size(),
                    server.getState().voters("drinks", "drinks-Coffee").size()).toString());
            // The badges still show the expected counts after every late answer and refetch has
            // arrived.
            assertEquals(expected, badges(yubl).toString());
        }
    }

    /** "I'm here" shares the phone's last known location, then opens the shared-locations map. */
    @Test
    public void imHereSharesTheLocationAndOpensTheMap() throws Exception {
        String yublId = new OtherUser(server, "meetup").post("public",
                OtherUser.element("iAmHereWhereAreYouButton", "here-1", 50, "iAmHereWhereAreYouButton"));
        OtherUser me = new OtherUser(server, "walker");
        PostActivity post = openPost(me, "meetup", yublId);
        Application app = RuntimeEnvironment.getApplication();
        // The location permission is granted before the tap, so the button can read the location
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        // The simulated fix becomes the location manager's last known location, which is the one
        // the button shares.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // The looper runs for a second first, so the post's own loading is done before the tap.
        settle();
        tap(button(post));
        Intent map = waitForStart(post);
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
        // On the post screen, the conversation id extra holds "post", followed by the yubl id, the
        // element id and the element type.
        assertEquals(Arrays.asList("post", yublId, "here-1", "iAmHereWhereAreYouButton"), locationExtras(map));
        String shared = me.get("/elements/here-1/location");
        // The server has stored the shared location under the element id, with the walker's name
        // and the coordinates.
        assertTrue(shared, shared.contains(me.username) && shared.contains("51.5") && shared.contains("-0.12"));
    }

    /** A pinpoint button opens the map with its pin. */
    @Test
    public void aPinpointOpensTheMapWithItsPin() throws Exception {
        JsonObject pin = OtherUser.element("simpleLocationButton", "pin-2", 50, "simpleLocationButton");
        // The pin's coordinates go in the element's extras, and the map intent must carry them
        // back out.
        pin.getAsJsonObject("extras").addProperty("latitude", 48.85);
        pin.getAsJsonObject("extras").addProperty("longitude", 2.35);
        String yublId = new OtherUser(server, "pinner").post("public", pin);
        PostActivity post = openPost(new OtherUser(server, "tourist"), "pinner", yublId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        settle();
        tap(button(post));
        Intent map = waitForStart(post);
        assertEquals(Arrays.asList("post", yublId, "pin-2", "simpleLocationButton"), locationExtras(map));
        List<UserLocation> pins = map.getParcelableArrayListExtra(LocationActivity.EXTRA_LOCATIONS);
        assertEquals(1, pins.size());
        assertEquals(new LatLng(48.85, 2.35), pins.get(0).getLatLng());
    }

    /** A web-link button opens the in-app browser on its address. */
    @Test
    public void aWebLinkOpensTheInAppBrowser() throws Exception {
        JsonObject link = OtherUser.element("webLinkButton", "link-2", 50, "webLinkButton");
        // The button gets a label and, in its extras, the address the browser must load.
        link.addProperty("label", "Menu");
        link.getAsJsonObject("extras").addProperty("address", "https://example.com/menu");
        String yublId = new OtherUser(server, "cafe").post("public", link);
        PostActivity post = openPost(new OtherUser(server, "diner"), "cafe", yublId);

        settle();
        tap(find(post.findViewById(R.id.item_container), WebLinkElementView.class));
        Intent browser = waitForStart(post);
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        InAppBrowserActivity page = open(InAppBrowserActivity.class, browser);
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        assertTrue(web.isShown());
        // The browser's web view has loaded exactly the button's address.
        assertEquals("https://example.com/menu", shadowOf(web).getLastLoadedUrl());
    }

    private PostActivity openPost(OtherUser me, String creatorName, String yublId) throws Exception {
        // The user logs in before the screen opens, so the post loads as that user.
        me.logInApp();
        // The same deep-link URI a link would carry opens the screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, DeepLinkUtils.createPostActivityUri(creatorName, yublId));
        PostActivity post = open(PostActivity.class, intent);
        TestServer.waitFor("the post", () -> post.findViewById(R.id.item_container).isShown());
        return post;
    }

    /** The location button of the post's yubl, once it shows. */
    private static View button(PostActivity post) throws Exception {
        View yubl = post.findViewById(R.id.item_container);
        // The wait requires the badge container to be shown, not just to exist, so the tap's
        // on-screen checks can pass.
        TestServer.waitFor("the button", () -> find(yubl, BadgeContainerView.class) != null && find(yubl, BadgeContainerView.class).isShown());
        return find(yubl, BadgeContainerView.class);
    }

    /** The next screen the post screen starts, once the tap's work is done. */
    private static Intent waitForStart(PostActivity post) throws Exception {
        // Peeking leaves the intent queued while waiting; the line below then takes it off the
        // queue.
        TestServer.waitFor("a screen started", () -> shadowOf(post).peekNextStartedActivity() != null);
        return shadowOf(post).getNextStartedActivity();
    }

    private static List<String> locationExtras(Intent map) {
        // The extras are returned in a fixed order, so the callers can compare them with a list
        // literal.
        return Arrays.asList(map.getStringExtra(LocationActivity.EXTRA_CONVERSATION_ID), map.getStringExtra(LocationActivity.EXTRA_YUBL_ID),
                map.getStringExtra(LocationActivity.EXTRA_ELEMENT_ID), map.getStringExtra(LocationActivity.EXTRA_ELEMENT_TYPE));
    }

    /** Taps the view as a finger does: down and up at its centre, which is on the screen. */
    private static void tap(View view) {
        // A view that is not shown or has no visible area on screen would not be a real tap
        // target, so the tap fails early instead.
        assertTrue(view.isShown());
        assertTrue(view.getGlobalVisibleRect(new Rect()));
        // A down event followed by an up event is the pair a view treats as a click.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getWidth() / 2f, 0));
        }
    }

    /** Runs the main looper for a second, so all that the last tap set off (answers, live events, refetches) has come. */
    private static void settle() throws Exception {
        // The loop runs on wall-clock time, not the looper's clock: answers come from other
        // threads, so the main looper is idled every 10 ms for a real second to run each one as it
        // arrives.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The option whose label is shown. */
    private static BadgeContainerView option(View yubl, String label) {
        for (BadgeContainerView option : views(yubl, BadgeContainerView.class)) {
            // The first text element inside an option is taken as its label.
            if (views(option, TextElementView.class).get(0).getText().toString().equals(label)) {
                return option;
            }
        }
        // No option with that label is a test failure.
        throw new AssertionError("no option " + label);
    }

    /** The options' badge counts, in the poll's order. */
    private static List<String> badges(View yubl) {
        List<String> counts = new ArrayList<>();
        for (BadgeContainerView option : views(yubl, BadgeContainerView.class)) {
            // The top badge text of each option is read in the order the option views are found.
            counts.add(((TextView) option.findViewById(R.id.element_badge_text_top)).getText().toString());
        }
        return counts;
    }
}
