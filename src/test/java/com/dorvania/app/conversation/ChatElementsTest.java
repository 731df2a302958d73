/*
 * Drives chat screens against the in-process test server. In each test another user posts a poll
 * or a yubl element into a chat. The chat is then opened as the logged-in user, and the test
 * checks for server state, a started activity or a drawn view. tap sends a real down and up touch
 * pair through the window, so hit testing and touch handling run as they do on a device.
 * swipeToPicture scrolls the list until a given yubl's row is centred and its picture has loaded.
 * tapEach repeats the taps and checks over a map of element ids to yubl ids.
 */
package com.dorvania.app.conversation;

import static com.dorvania.app.composer.ComposerViews.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.composer.ComposerActivity;
import com.dorvania.app.location.LocationActivity;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.votes.VotesActivity;
import com.dorvania.framework.views.yubl.DelegateImageView;
import com.dorvania.framework.views.yubl.YublElementLocationButtonView;
import com.dorvania.framework.views.yubl.YublElementSpriteView;
import com.dorvania.framework.views.yubl.YublElementWebButtonView;
import com.dorvania.framework.views.yubl.notifications.YublNotificationBadgeView;
import com.dorvania.model.internal.websocket.WebSocketService;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** The elements of a yubl in a chat, tapped as a user does, and who voted. */
@RunWith(RobolectricTestRunner.class)
public class ChatElementsTest extends AppTest {

    @Test
    public void aVoteInAChatReachesTheServer() throws Exception {
        OtherUser nina = new OtherUser(server, "nina").logInApp();
        OtherUser omar = new OtherUser(server, "omar");
        String chatId = omar.chatWith(nina.id);
        omar.post(chatId, OtherUser.poll("tea-or-coffee", "Tea", "Coffee"));

        ConversationActivity chat = openChat(chatId);
        // The system runs the live events service the app started.
        Robolectric.buildService(WebSocketService.class, startedService(WebSocketService.class)).create().startCommand(0, 1);
        // The tap happens only after the server reports exactly one open live-events socket for
        // the app user.
        TestServer.waitFor("the live events", () -> server.getSockets().openSockets(nina.id) == 1);
        View tea = waitForText(chat, "Tea");
        tap(chat, tea);
        TestServer.waitFor("the vote", () -> server.getState().voters("tea-or-coffee", "tea-or-coffee-Tea").contains(nina.id));
        // The option's badge counts it.
        waitForText(chat, "1");
    }

    @Test
    public void aBadgeOpensTheVotersAndTheAppUserFollowsOne() throws Exception {
        OtherUser lena = new OtherUser(server, "lena").logInApp();
        OtherUser milo = new OtherUser(server, "milo");
        server.getState().setProfile(milo.id, "Milo", "Park", false);
        String chatId = milo.chatWith(lena.id);
        milo.post(chatId, OtherUser.poll("cats-or-dogs", "Cats", "Dogs"));
        milo.vote("cats-or-dogs", "cats-or-dogs-Cats");

        ConversationActivity chat = openChat(chatId);
        // Searches from the root of the count's view, so the badge is looked for across the whole
        // window rather than only beside the text.
        tap(chat, find(waitForText(chat, "1").getRootView(), YublNotificationBadgeView.class));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(VotesActivity.class.getName(), intent.getComponent().getClassName());

        VotesActivity votes = open(VotesActivity.class, intent);
        View root = votes.getWindow().getDecorView();
        // The row shows first; its follow button once the relationship has come.
        TestServer.waitFor("the voter", () -> {
            // Lays the window out on every poll, because the voter row and its follow button can
            // arrive after the first layout pass.
            layOut(root);
            TextView name = findText(root, "Milo Park");
            View follow = root.findViewById(R.id.follow_user_button);
            return name != null && name.isShown() && follow != null && follow.isShown();
        });
        click(root.findViewById(R.id.follow_user_button));
        // The server records the relation from the app user to the voter, and it must become
        // "following".
        TestServer.waitFor("the follow", () -> "following".equals(server.getState().relation(lena.id, milo.id)));
    }

    @Test
    public void aChatHoldingAWebLinkButtonDrawsIt() throws Exception {
        OtherUser pete = new OtherUser(server, "pete").logInApp();
        OtherUser ruth = new OtherUser(server, "ruth");
        String chatId = ruth.chatWith(pete.id);
        JsonObject link = OtherUser.element("webLinkButton", "link-1", 50, "webLinkButton");
        // Sets a background colour and an address on the element before posting; the test only
        // checks that the button is drawn, and it does not tap it.
        link.addProperty("background_color", "#ff34495e");
        link.getAsJsonObject("extras").addProperty("address", "https://example.com/menu");
        ruth.post(chatId, link);

        ConversationActivity chat = openChat(chatId);
        RecyclerView yubls = chat.findViewById(R.id.conversation_content);
        TestServer.waitFor("the web link button", () -> {
            YublElementWebButtonView button = find(yubls, YublElementWebButtonView.class);
            return button != null && button.isShown();
        });
    }

    @Test
    public void theMapScreenOpensAndAChecksInReachesTheServer() throws Exception {
        OtherUser sara = new OtherUser(server, "sara").logInApp();
        OtherUser theo = new OtherUser(server, "theo");
        String chatId = theo.chatWith(sara.id);
        theo.post(chatId, OtherUser.element("simpleLocationButton", "pin-1", 50, "simpleLocationButton"));
        // Grants both location permissions before the chat opens, so opening the map does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        ConversationActivity chat = openChat(chatId);
        RecyclerView yubls = chat.findViewById(R.id.conversation_content);
        TestServer.waitFor("the location button", () -> find(yubls, YublElementLocationButtonView.class) != null);
        tap(chat, find(yubls, YublElementLocationButtonView.class));
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());

        LocationActivity location = open(LocationActivity.class, map);
        View in = location.findViewById(R.id.count_me_in);
        // The method reference is the condition: the wait ends once the check-in button is shown.
        TestServer.waitFor("the check-in button", in::isShown);
        click(in);
        TestServer.waitFor("the check-in", () -> server.getState().checkedIn("pin-1").contains(sara.id));
    }

    /**
     * A pin, an "I'm here" button and a sticker, a yubl each, show their pictures and take
     * taps, also after the list binds its rows again and older yubls load in above them.
     */
    @Test
    public void eachYublKeepsItsPictureAndTapsAsTheListScrolls() throws Exception {
        OtherUser vick = new OtherUser(server, "vick").logInApp();
        OtherUser wynn = new OtherUser(server, "wynn");
        String chatId = wynn.chatWith(vick.id);
        for (int i = 0; i < 20; i++) {
            wynn.post(chatId, OtherUser.text("older " + i));
        }
        Map<String, String> yublIds = new LinkedHashMap<>();
        yublIds.put("pin-5", wynn.post(chatId, OtherUser.element("simpleLocationButton", "pin-5", 50, "simpleLocationButton")));
        yublIds.put("here-5", wynn.post(chatId, OtherUser.element("iAmHereWhereAreYouButton", "here-5", 50, "iAmHereWhereAreYouButton")));
        yublIds.put("sticker-5", wynn.post(chatId, OtherUser.element("sticker", "sticker-5", 50, "star")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        ConversationActivity chat = openChat(chatId);
        RecyclerView yubls = chat.findViewById(R.id.conversation_content);
        tapEach(chat, yubls, yublIds);
        // Swiping up to the top loads the older yubls in above them.
        TestServer.waitFor("the older yubls", () -> {
            // Each poll scrolls up 1000 pixels and advances the main looper by 20 ms, so the
            // scroll and the paging load can both run.
            yubls.scrollBy(0, -1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return yubls.getAdapter().getItemCount() == 23;
        });
        tapEach(chat, yubls, yublIds);
    }

    /** Each element shows its picture; a tap on a button opens its map, one on the sticker reaches the server. */
    private static void tapEach(ConversationActivity chat, RecyclerView yubls, Map<String, String> yublIds) throws Exception {
        for (Map.Entry<String, String> yubl : yublIds.entrySet()) {
            String id = yubl.getKey();
            // Reads the count before tapping, so the wait checks for exactly one more. The
            // sticker's count goes from 0 to 1 in the first round and from 1 to 2 after the list
            // reloads.
            int taps = server.getState().stickerTaps(id);
            tap(chat, swipeToPicture(yubls, yubl.getValue(), id));
            if (id.startsWith("sticker")) {
                TestServer.waitFor("the sticker tap", () -> server.getState().stickerTaps(id) == taps + 1);
            } else {
                assertEquals(id, shadowOf(chat).getNextStartedActivity().getStringExtra(LocationActivity.EXTRA_ELEMENT_ID));
            }
        }
    }

    /** Swipes the list until the yubl is in its middle, and waits for the element's picture. */
    private static View swipeToPicture(RecyclerView yubls, String yublId, String elementId) throws Exception {
        LinearLayoutManager rows = (LinearLayoutManager) yubls.getLayoutManager();
        // A one-element array lets the lambda hand the matched view out, since captured locals
        // must be effectively final.
        View[] found = new View[1];
        TestServer.waitFor("the picture of " + elementId, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The position is looked up again on every poll, because loading older yubls shifts
            // it; after twenty older yubls arrive it grows by 20.
            int position = ((ConversationAdapter) yubls.getAdapter()).getIndexOf(yublId);
            View row = rows.findViewByPosition(position);
            if (row == null) {
                // When the row is not laid out, the list scrolls 300 pixels towards it: up if the
                // row lies before the first visible row, otherwise down.
                yubls.scrollBy(0, position < rows.findFirstVisibleItemPosition() ? -300 : 300);
                return false;
            }
            // Its middle towards the list's middle, as far as the list scrolls.
            int offset = row.getTop() + row.getHeight() / 2 - yubls.getHeight() / 2;
            // For a row with top 900 and height 200 in a list 1000 high, the offset is 900 + 100 -
            // 500 = 400, and the list scrolls 400. Scrolling stops once the offset is within 10
            // pixels or the list cannot move further that way.
            if (Math.abs(offset) > 10 && yubls.canScrollVertically(offset)) {
                yubls.scrollBy(0, offset);
                return false;
            }
            // Cleared on each poll, so a match from an earlier layout is not returned after the
            // row has been rebound.
            found[0] = null;
            for (YublElementSpriteView view : views(row, YublElementSpriteView.class)) {
                if (view.getElementWrapper() != null && view.getElementWrapper().getId().equals(elementId)) {
                    found[0] = view;
                }
            }
            // Succeeds only when the matched sprite's image view holds a BitmapDrawable; any other
            // drawable keeps the wait going.
            return found[0] != null && find(found[0], DelegateImageView.class).getDrawable() instanceof BitmapDrawable;
        });
        return found[0];
    }

    /** A sprite shows its pack picture, which comes after the yubl has drawn. */
    @Test
    public void aSpriteShowsItsPicture() throws Exception {
        OtherUser xena = new OtherUser(server, "xena").logInApp();
        OtherUser yuri = new OtherUser(server, "yuri");
        String chatId = yuri.chatWith(xena.id);
        String yublId = yuri.post(chatId, OtherUser.element("sprite", "sprite-1", 50, "star"));

        ConversationActivity chat = openChat(chatId);
        // The cast holds because swipeToPicture returns the YublElementSpriteView it matched.
        YublElementSpriteView sprite = (YublElementSpriteView) swipeToPicture(chat.findViewById(R.id.conversation_content), yublId, "sprite-1");
        assertTrue(sprite.isShown());
        // Sent without a size, it takes the default one, fitted to the picture.
        PointF size = PropertyUtils.getWidthAndHeight(sprite.getElementWrapper().getElement().properties());
        // The larger of width and height must be exactly 50, with a tolerance of 0.
        assertEquals(50, Math.max(size.x, size.y), 0);
    }

    @Test
    public void reuseOpensTheComposer() throws Exception {
        new OtherUser(server, "uma").logInApp();
        // As a yubl's long-tap overlay (ContextOverlayView) starts it.
        Intent reuse = new Intent(RuntimeEnvironment.getApplication(), ComposerActivity.class).putExtra("yubl_id", "reused-1");
        ComposerActivity composer = open(ComposerActivity.class, reuse);
        // Runs the composer's queued setup before the tools list and the action button are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(composer.findViewById(R.id.composer_tools_list).isShown());
        // Opened this way, the action button reads "Next"; in the chat's own composer it reads
        // "Send".
        assertEquals("Next", ((TextView) composer.findViewById(R.id.composer_action_button)).getText().toString());
    }

    /** Opens the chat; the system then tells the shown chat that the network is there, which votes wait for. */
    private ConversationActivity openChat(String conversationId) {
        ConversationActivity chat = open(ConversationActivity.class,
                IntentUtils.newConversationIntent(RuntimeEnvironment.getApplication(), conversationId));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return chat;
    }

    private static View waitForText(ConversationActivity chat, String text) throws Exception {
        View root = chat.getWindow().getDecorView();
        TestServer.waitFor(text, () -> {
            // Lets the screen draw its next frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return findText(root, text) != null;
        });
        // Looks the view up again after the wait, because the lambda can only return whether it
        // was found.
        return findText(root, text);
    }

    /** A finger down and up at the middle of the view, as the window delivers it. */
    private static void tap(ConversationActivity chat, View view) {
        // Fails early on a hidden view. getGlobalVisibleRect returns false when no part of the
        // view is visible, so an off-screen view fails here too.
        assertTrue(view.isShown());
        Rect rect = new Rect();
        assertTrue(view.getGlobalVisibleRect(rect));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events use the same time and meta state 0 and enter at the decor view, so any
            // view covering the target would receive the touch instead.
            chat.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, rect.exactCenterX(), rect.exactCenterY(), 0));
        }
        // A view's click runs from a runnable posted on the up event, so the looper must be idled
        // before its effects can be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
