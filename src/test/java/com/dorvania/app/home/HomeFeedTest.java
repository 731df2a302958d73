/*
 * Tests the Home screen's tabs and feeds against the stub server. The tests cover paging and
 * pull-to-refresh, starring, following and reporting on Explore, deleting the user's own yubl, the
 * vote banner that opens a chat, and the offline snackbar. The public static helpers are shared
 * with other tests: selectFeed switches tabs and returns the attached FeedView for that page. row,
 * creators and text then read feed rows by creator name from that view's RecyclerView.
 * chooseOption and pullFromTop act on a row or a feed the way a user would.
 */
package com.dorvania.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.HomeTabs;
import com.dorvania.app.conversation.ConversationActivity;
import com.dorvania.app.feature.feed.ui.FeedListItem;
import com.dorvania.app.feature.feed.ui.FeedView;
import com.dorvania.app.notifications.NotificationContentView;
import com.dorvania.app.notifications.RichNotificationView;
import com.dorvania.yubl.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends AppTest {

    /** The system's sticky connectivity broadcast, which report and delete wait for. */
    @Before
    public void connectivityChanged() {
        // The same method resends the broadcast after the offline test changes the active network.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The tabs, then your feed: the followed user's posts and not a stranger's, a
     * pull that shows a newly followed user's post, and the older page at the bottom.
     */
    @Test
    public void homeShowsTabsAndYourFeed() throws Exception {
        OtherUser me = new OtherUser(server, "reader");
        OtherUser dana = new OtherUser(server, "dana");
        OtherUser kim = new OtherUser(server, "kim");
        me.follow(dana.id);
        // 21 posts are one more than the first page of 20 awaited below, so an older page exists
        // to load.
        for (int i = 1; i <= 21; i++) {
            dana.post("public", OtherUser.text("Dana " + i));
        }
        // The stranger is not followed, so their post must not appear among the creators.
        new OtherUser(server, "stranger").post("public", OtherUser.text("Not for you"));

        me.logInApp();
        HomeActivity home = open(HomeActivity.class, null);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", tabs.getTabAt(0).getText().toString());
        assertEquals("Your feed", tabs.getTabAt(1).getText().toString());
        assertEquals("Explore", tabs.getTabAt(2).getText().toString());

        FeedView feed = selectFeed(home, HomeTabs.PAGE_PUBLIC);
        assertTrue(feed instanceof PublicFeedView);
        RecyclerView list = feed.findViewById(R.id.recyclerview_public_feed);
        // Waiting for attached creator rows as well as the adapter count makes the loop below
        // check real rows and not an empty screen.
        TestServer.waitFor("your feed", () -> list.getAdapter().getItemCount() == 20 && !creators(feed).isEmpty());
        for (String creator : creators(feed)) {
            assertEquals(dana.username, creator);
        }

        me.follow(kim.id);
        // Kim is followed only after the first load, so his post can only show up through the
        // refresh.
        kim.post("public", OtherUser.text("Kim's first"));
        pullFromTop(feed);
        TestServer.waitFor("the refreshed feed", () -> row(feed, kim.username) != null);

        list.scrollBy(0, 100000);
        // 22 is the 20 first-page rows, plus Kim's refreshed post, plus Dana's remaining oldest
        // post from the older page.
        TestServer.waitFor("the older page", () -> list.getAdapter().getItemCount() == 22);
    }

    /** On explore: star and unstar, follow and unfollow the creator, report. */
    @Test
    public void exploreStarsFollowsAndReports() throws Exception {
        OtherUser creator = new OtherUser(server, "erin");
        String erin = creator.username;
        String yublId = creator.post("public", OtherUser.text("Erin's yubl"));
        OtherUser me = new OtherUser(server, "explorer").logInApp();

        HomeActivity home = open(HomeActivity.class, null);
        FeedView feed = selectFeed(home, HomeTabs.PAGE_EXPLORE);
        TestServer.waitFor("explore", () -> row(feed, erin) != null);

        row(feed, erin).findViewById(R.id.checkbox_star).performClick();
        // Success is read from the server's view of the yubl as this user, through sharedByMe and
        // shareCount.
        TestServer.waitFor("the star on the server", () -> serverYubl(me, yublId).get("sharedByMe").getAsBoolean());
        assertEquals(1, serverYubl(me, yublId).get("shareCount").getAsInt());
        // A single star is labelled "1 star", singular, unlike "2 stars".
        TestServer.waitFor("the star count", () -> "1 star".equals(text(row(feed, erin), R.id.textview_totalstars)));
        row(feed, erin).findViewById(R.id.checkbox_star).performClick();
        TestServer.waitFor("the unstar on the server", () -> !serverYubl(me, yublId).get("sharedByMe").getAsBoolean());

        TextView follow = row(feed, erin).findViewById(R.id.relationshipButton);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        // The follow state is read from the creator's relationship as seen from the logged-in user
        // on the server's yubl.
        TestServer.waitFor("the follow on the server", () -> "following".equals(relationship(me, yublId)));
        TestServer.waitFor("the Following button", () -> "Following".equals(text(row(feed, erin), R.id.relationshipButton)));
        row(feed, erin).findViewById(R.id.relationshipButton).performClick();
        TestServer.waitFor("the unfollow on the server", () -> "notFollowing".equals(relationship(me, yublId)));

        chooseOption(row(feed, erin), "Report");
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Report first asks for confirmation, and only the positive button sends the report.
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The report must name both the yubl and the reporting user.
        TestServer.waitFor("the report", () -> server.getState().reports().stream()
                .anyMatch(r -> r.has("yubl_id") && yublId.equals(r.get("yubl_id").getAsString()) && me.id.equals(r.get("reported_by").getAsString())));
    }

    /** The user deletes their own yubl from their feed. */
    @Test
    public void deleteOwnYubl() throws Exception {
        OtherUser me = new OtherUser(server, "poster");
        OtherUser lee = new OtherUser(server, "lee");
        me.follow(lee.id);
        lee.post("public", OtherUser.text("Lee's yubl"));
        String yublId = me.post("public", OtherUser.text("Mine to delete"));

        me.logInApp();
        // Tab index 1 is the "Your feed" tab, as the tab titles in the first test show.
        FeedView feed = selectFeed(open(HomeActivity.class, null), 1);
        TestServer.waitFor("my yubl", () -> row(feed, me.username) != null);

        chooseOption(row(feed, me.username), "Delete");
        // The delete goes ahead when the undo snackbar times out.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        TestServer.waitFor("the delete on the server", () -> server.getState().post(yublId) == null);
        // Lee's row must stay while the user's own row goes, so an empty or reloading feed does
        // not pass.
        TestServer.waitFor("the row to go", () -> row(feed, me.username) == null && row(feed, lee.username) != null);
    }

    /** A vote on the user's poll while Home shows comes as a banner, whose tap opens the chat. */
    @Test
    public void aVoteComesAsABannerWhoseTapOpensTheChat() throws Exception {
        OtherUser me = new OtherUser(server, "pollster");
        OtherUser vera = new OtherUser(server, "vera", "Vera");
        String chatId = me.chatWith(vera.id);
        String yublId = me.post(chatId, OtherUser.poll("lunch-poll", "Pizza", "Salad"));
        me.logInApp();
        HomeActivity home = open(HomeActivity.class, null);
        // The vote only reaches the app as a live event once its websocket is open at the server.
        TestServer.waitFor("the app's websocket", () -> server.getSockets().openSockets(me.id) > 0);

        vera.vote("lunch-poll", "lunch-poll-Pizza");
        View decor = home.getWindow().getDecorView();
        TestServer.waitFor("the banner", () -> find(decor, RichNotificationView.class) != null);
        View banner = find(decor, RichNotificationView.class);
        assertTrue(banner.isShown());
        // The banner title is the voter's display name given when vera was created.
        assertEquals("Vera", text(banner, R.id.text_view_title));

        // The banner's frame takes the tap.
        View frame = find(decor, NotificationContentView.class);
        assertTrue(frame.isShown());
        frame.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        // The opened chat intent carries both the chat id and the poll yubl id.
        assertEquals(chatId, opened.getStringExtra(ConversationActivity.EXTRA_CONVERSATION_ID));
        assertEquals(yublId, opened.getStringExtra(ConversationActivity.EXTRA_YUBL_ID));
    }

    /** The connection drops while Home shows: the offline snackbar comes, and goes when it is back. */
    @Test
    public void losingTheConnectionShowsTheOfflineSnackbar() throws Exception {
        new OtherUser(server, "commuter").logInApp();
        HomeActivity home = open(HomeActivity.class, null);
        View decor = home.getWindow().getDecorView();
        String offline = home.getString(R.string.no_internet_connection);
        assertNull(findText(decor, offline));

        // The system's view of the network and its broadcast, which Robolectric cannot change itself.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        connectivityChanged();
        TestServer.waitFor("the offline snackbar", () -> findText(decor, offline) != null && findText(decor, offline).isShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        connectivityChanged();
        TestServer.waitFor("the snackbar to go", () -> findText(decor, offline) == null);
    }

    /**
     * Selects a tab, then waits until the pager shows that item and its FeedView is attached. It
     * returns that view, so callers can read rows straight away.
     */
    public static FeedView selectFeed(HomeActivity home, int tab) throws Exception {
        ViewPager pager = home.findViewById(R.id.viewpager);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        TestServer.waitFor("the feed page", () -> pager.getCurrentItem() == tab && feedPage(pager, tab) != null);
        return feedPage(pager, tab);
    }

    /**
     * For PAGE_PUBLIC this wants a PublicFeedView, and for any other tab a FeedView that is not
     * one. For example, PAGE_EXPLORE gives false == false and so matches a non-public FeedView. It
     * returns null while no such page is attached.
     */
    private static FeedView feedPage(ViewPager pager, int tab) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof FeedView && (tab == HomeTabs.PAGE_PUBLIC) == (page instanceof PublicFeedView)) {
                return (FeedView) page;
            }
        }
        return null;
    }

    /**
     * Lists the creator names of attached feed rows in on-screen order. Children that are not
     * FeedListItems are skipped.
     */
    public static List<String> creators(View feed) {
        List<String> names = new ArrayList<>();
        RecyclerView list = feed.findViewById(R.id.recyclerview_public_feed);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FeedListItem) {
                names.add(text(list.getChildAt(i), R.id.textview_creator));
            }
        }
        return names;
    }

    /**
     * Returns the first attached row whose creator text equals the name exactly, or null. Rows
     * scrolled off screen are not found.
     */
    public static FeedListItem row(View feed, String creator) {
        RecyclerView list = feed.findViewById(R.id.recyclerview_public_feed);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof FeedListItem && creator.equals(text(child, R.id.textview_creator))) {
                return (FeedListItem) child;
            }
        }
        return null;
    }

    /**
     * Assumes the view exists under parent and is a TextView.
     */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the row's options menu and taps the item with this title. */
    public static void chooseOption(View row, String title) {
        // The popup is shown through the main looper, so idling is needed before it can be read.
        row.findViewById(R.id.imagebutton_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        // Menu items are matched by the adapter item's string form against the title.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                // Idling after the click runs the chosen item's work before the caller continues.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the options menu");
    }

    /**
     * A pull down from the top of the list. The layout tells its listener once its release
     * animation ends; view animations do not run here, so the test tells the listener as the layout
     * would.
     */
    public static void pullFromTop(View feed) throws Exception {
        SwipyRefreshLayout layout = feed.findViewById(R.id.swipyrefreshlayout);
        // The layout keeps its listener in the private field "mListener", so it is reached by
        // reflection and depends on that field name.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(SwipyRefreshLayoutDirection.TOP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetches the yubl through the explore feed API as this user, so per-user fields like
     * sharedByMe reflect that user.
     */
    private static JsonObject serverYubl(OtherUser user, String yublId) throws Exception {
        return new JsonParser().parse(user.get("/explore-feed-api/yubls/" + yublId)).getAsJsonObject();
    }

    private static String relationship(OtherUser user, String yublId) throws Exception {
        return serverYubl(user, yublId).getAsJsonObject("creator").getAsJsonObject("relationship").get("fromLoggedInUser").getAsString();
    }
}
