package com.dorvania.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.FeedUsers;
import com.dorvania.TestServer;
import com.dorvania.app.feature.feed.ui.FeedListItem;
import com.dorvania.app.feature.feed.ui.FeedView;
import com.dorvania.stubserver.StubServer;
import com.dorvania.yubl.R;
import com.google.gson.JsonObject;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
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
public class HomeFeedTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void closeActivities() {
        FeedUsers.closeAll();
    }

    /** The system's sticky connectivity broadcast, which report and delete wait for. */
    @Before
    public void connected() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 2.1 and 3.1: the tabs, then your feed: the followed user's posts and not a stranger's, a
     * pull that shows a newly followed user's post, and the older page at the bottom.
     */
    @Test
    public void homeShowsTabsAndYourFeed() throws Exception {
        String me = FeedUsers.newUser(server, "reader");
        String dana = FeedUsers.newUser(server, "dana");
        String stranger = FeedUsers.newUser(server, "stranger");
        String kim = FeedUsers.newUser(server, "kim");
        FeedUsers.follow(server, me, dana);
        for (int i = 1; i <= 21; i++) {
            FeedUsers.post(server, dana, "public", "Dana " + i);
        }
        FeedUsers.post(server, stranger, "public", "Not for you");

        HomeActivity home = FeedUsers.open(HomeActivity.class, FeedUsers.logIn(server, me));
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", tabs.getTabAt(0).getText().toString());
        assertEquals("Your feed", tabs.getTabAt(1).getText().toString());
        assertEquals("Explore", tabs.getTabAt(2).getText().toString());

        FeedView feed = selectFeed(home, 1);
        assertTrue(feed instanceof PublicFeedView);
        RecyclerView list = feed.findViewById(R.id.recyclerview_public_feed);
        TestServer.waitFor("your feed", () -> list.getAdapter().getItemCount() == 20 && !creators(feed).isEmpty());
        for (String creator : creators(feed)) {
            assertEquals(FeedUsers.username(server, dana), creator);
        }

        FeedUsers.follow(server, me, kim);
        FeedUsers.post(server, kim, "public", "Kim's first");
        pullFromTop(feed);
        TestServer.waitFor("the refreshed feed", () -> row(feed, FeedUsers.username(server, kim)) != null);

        list.scrollBy(0, 100000);
        TestServer.waitFor("the older page", () -> list.getAdapter().getItemCount() == 22);
    }

    /** 3.2, 3.3 and 3.4 on explore: star and unstar, follow and unfollow the creator, report. */
    @Test
    public void exploreStarsFollowsAndReports() throws Exception {
        String me = FeedUsers.newUser(server, "explorer");
        String erin = FeedUsers.newUser(server, "erin");
        String yublId = FeedUsers.post(server, erin, "public", "Erin's yubl");

        HomeActivity home = FeedUsers.open(HomeActivity.class, FeedUsers.logIn(server, me));
        FeedView feed = selectFeed(home, 2);
        TestServer.waitFor("explore", () -> row(feed, FeedUsers.username(server, erin)) != null);
        FeedListItem row = row(feed, FeedUsers.username(server, erin));

        row.findViewById(R.id.checkbox_star).performClick();
        TestServer.waitFor("the star on the server", () -> serverYubl(me, yublId).get("sharedByMe").getAsBoolean());
        assertEquals(1, serverYubl(me, yublId).get("shareCount").getAsInt());
        TestServer.waitFor("the star count", () -> "1 star".equals(text(row(feed, FeedUsers.username(server, erin)), R.id.textview_totalstars)));
        row(feed, FeedUsers.username(server, erin)).findViewById(R.id.checkbox_star).performClick();
        TestServer.waitFor("the unstar on the server", () -> !serverYubl(me, yublId).get("sharedByMe").getAsBoolean());

        TextView follow = row(feed, FeedUsers.username(server, erin)).findViewById(R.id.relationshipButton);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        TestServer.waitFor("the follow on the server", () -> "following".equals(relationship(me, yublId)));
        TestServer.waitFor("the Following button", () -> "Following".equals(text(row(feed, FeedUsers.username(server, erin)), R.id.relationshipButton)));
        row(feed, FeedUsers.username(server, erin)).findViewById(R.id.relationshipButton).performClick();
        TestServer.waitFor("the unfollow on the server", () -> "notFollowing".equals(relationship(me, yublId)));

        chooseOption(row(feed, FeedUsers.username(server, erin)), "Report");
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("the report", () -> server.getState().reports().stream()
                .anyMatch(r -> r.has("yubl_id") && yublId.equals(r.get("yubl_id").getAsString()) && me.equals(r.get("reported_by").getAsString())));
    }

    /** 3.5: the user deletes their own yubl from their feed. */
    @Test
    public void deleteOwnYubl() throws Exception {
        String me = FeedUsers.newUser(server, "poster");
        String lee = FeedUsers.newUser(server, "lee");
        FeedUsers.follow(server, me, lee);
        FeedUsers.post(server, lee, "public", "Lee's yubl");
        String yublId = FeedUsers.post(server, me, "public", "Mine to delete");

        HomeActivity home = FeedUsers.open(HomeActivity.class, FeedUsers.logIn(server, me));
        FeedView feed = selectFeed(home, 1);
        String myName = FeedUsers.username(server, me);
        TestServer.waitFor("my yubl", () -> row(feed, myName) != null);

        chooseOption(row(feed, myName), "Delete");
        // The delete goes ahead when the undo snackbar times out.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        TestServer.waitFor("the delete on the server", () -> server.getState().post(yublId) == null);
        TestServer.waitFor("the row to go", () -> row(feed, myName) == null && row(feed, FeedUsers.username(server, lee)) != null);
    }

    public static FeedView selectFeed(HomeActivity home, int tab) throws Exception {
        ViewPager pager = home.findViewById(R.id.viewpager);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        TestServer.waitFor("the feed page", () -> pager.getCurrentItem() == tab && feedPage(pager, tab) != null);
        return feedPage(pager, tab);
    }

    private static FeedView feedPage(ViewPager pager, int tab) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof FeedView && (tab == 1) == (page instanceof PublicFeedView)) {
                return (FeedView) page;
            }
        }
        return null;
    }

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

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the row's options menu and taps the item with this title. */
    public static void chooseOption(View row, String title) {
        row.findViewById(R.id.imagebutton_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(android.R.id.list) != null
                ? (ListView) popup.getContentView().findViewById(android.R.id.list)
                : findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the options menu");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A pull down from the top of the list. The layout tells its listener once its release
     * animation ends; view animations do not run here, so the test tells the listener as the layout
     * would.
     */
    public static void pullFromTop(View feed) throws Exception {
        SwipyRefreshLayout layout = feed.findViewById(R.id.swipyrefreshlayout);
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(SwipyRefreshLayoutDirection.TOP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject serverYubl(String userId, String yublId) throws Exception {
        return FeedUsers.call(server, userId, "GET", "/explore-feed-api/yubls/" + yublId, null);
    }

    private static String relationship(String userId, String yublId) throws Exception {
        return serverYubl(userId, yublId).getAsJsonObject("creator").getAsJsonObject("relationship").get("fromLoggedInUser").getAsString();
    }
}
