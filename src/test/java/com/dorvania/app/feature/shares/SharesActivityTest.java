package com.dorvania.app.feature.shares;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvania.FeedUsers;
import com.dorvania.TestServer;
import com.dorvania.app.feature.feed.ui.FeedView;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.home.HomeFeedTest;
import com.dorvania.stubserver.StubServer;
import com.dorvania.yubl.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharesActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void closeActivities() {
        FeedUsers.closeAll();
    }

    /** 3.7: the star count on a feed row opens the list of the users who starred the yubl. */
    @Test
    public void starCountShowsWhoStarred() throws Exception {
        String me = FeedUsers.newUser(server, "viewer");
        String gil = FeedUsers.newUser(server, "gil");
        String fay = FeedUsers.newUser(server, "fay");
        String hal = FeedUsers.newUser(server, "hal");
        FeedUsers.follow(server, me, gil);
        String yublId = FeedUsers.post(server, gil, "public", "Star me");
        FeedUsers.star(server, fay, "public", yublId);
        FeedUsers.star(server, hal, "public", yublId);

        HomeActivity home = FeedUsers.open(HomeActivity.class, FeedUsers.logIn(server, me));
        FeedView feed = HomeFeedTest.selectFeed(home, 1);
        String gilName = FeedUsers.username(server, gil);
        TestServer.waitFor("gil's yubl", () -> HomeFeedTest.row(feed, gilName) != null);
        View stars = HomeFeedTest.row(feed, gilName).findViewById(R.id.textview_totalstars);
        assertEquals("2 stars", HomeFeedTest.text(HomeFeedTest.row(feed, gilName), R.id.textview_totalstars));
        stars.performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SharesActivity.class.getName(), intent.getComponent().getClassName());
        SharesActivity shares = FeedUsers.open(SharesActivity.class, intent);
        RecyclerView list = shares.findViewById(R.id.recyclerview);
        TestServer.waitFor("the sharers", () -> usernames(list).size() == 2);
        List<String> names = usernames(list);
        assertEquals(2, names.size());
        assertEquals(true, names.get(0).contains(FeedUsers.username(server, hal)));
        assertEquals(true, names.get(1).contains(FeedUsers.username(server, fay)));
    }

    private static List<String> usernames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.relations_item_username);
            if (name != null) {
                names.add(((android.widget.TextView) name).getText().toString());
            }
        }
        return names;
    }
}
