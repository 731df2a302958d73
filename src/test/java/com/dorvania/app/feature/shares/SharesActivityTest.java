/*
 * Checks that tapping a feed row's star count opens a list of the users who starred that yubl.
 * Three other users are set up on the test server: the viewer follows the poster and two more
 * users star the post. The test then logs in as the viewer, finds the row on the Home feed, taps
 * its star count, and opens the started screen itself. Feed helpers come from HomeFeedTest.
 */
package com.dorvania.app.feature.shares;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.HomeTabs;
import com.dorvania.app.feature.feed.ui.FeedView;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.app.home.HomeFeedTest;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharesActivityTest extends AppTest {

    /** The star count on a feed row opens the list of the users who starred the yubl. */
    @Test
    public void starCountShowsWhoStarred() throws Exception {
        OtherUser me = new OtherUser(server, "viewer");
        OtherUser gil = new OtherUser(server, "gil");
        OtherUser fay = new OtherUser(server, "fay");
        OtherUser hal = new OtherUser(server, "hal");
        // Following gil puts his public post in the viewer's feed.
        me.follow(gil.id);
        String yublId = gil.post("public", OtherUser.text("Star me"));
        // Two stars from two users give the "2 stars" label asserted below.
        fay.star("public", yublId);
        hal.star("public", yublId);

        me.logInApp();
        HomeActivity home = open(HomeActivity.class, null);
        FeedView feed = HomeFeedTest.selectFeed(home, HomeTabs.PAGE_PUBLIC);
        String gilName = gil.username;
        TestServer.waitFor("gil's yubl", () -> HomeFeedTest.row(feed, gilName) != null);
        View stars = HomeFeedTest.row(feed, gilName).findViewById(R.id.textview_totalstars);
        assertEquals("2 stars", HomeFeedTest.text(HomeFeedTest.row(feed, gilName), R.id.textview_totalstars));
        // Robolectric only records the intent that this click starts, so the test reads that
        // intent and opens the screen from it.
        stars.performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SharesActivity.class.getName(), intent.getComponent().getClassName());
        SharesActivity shares = open(SharesActivity.class, intent);
        RecyclerView list = shares.findViewById(R.id.recyclerview);
        // Polls until both rows are attached, because the list fills after a server round trip.
        TestServer.waitFor("the sharers", () -> usernames(list).size() == 2);
        List<String> names = usernames(list);
        assertEquals(2, names.size());
        // hal starred after fay and is expected first, so the order asserts that the later star is
        // listed on top.
        assertEquals(true, names.get(0).contains(hal.username));
        assertEquals(true, names.get(1).contains(fay.username));
    }

    /**
     * Reads only the rows currently attached to the RecyclerView, in on-screen order. Any child
     * without a username view is skipped, so an empty or still-loading list gives an empty result.
     */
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
