/*
 * Tests the screen that shows a user's followers and the users they follow as two pager pages.
 * Accounts, profiles and follow links are written straight into the stub server's state. A
 * different user is logged in, and the screen is opened for the star. The test checks the name
 * shown on each page.
 */
package com.dorvania.app.crowd;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.model.User;
import com.dorvania.stubserver.StubState;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrowdListActivityTest extends AppTest {

    @Test
    public void theTabsListAUsersFollowersAndTheUsersTheyFollow() throws Exception {
        StubState state = server.getState();
        // Each account gets a username and password and no phone details, so only the name set by
        // setProfile identifies it on screen.
        String star = state.addAccount("crowd_star", "secret123", null, null, true);
        String fan = state.addAccount("crowd_fan", "secret123", null, null, true);
        String idol = state.addAccount("crowd_idol", "secret123", null, null, true);
        state.setProfile(star, "Stella", "Star", false);
        state.setProfile(fan, "Fred", "Fan", false);
        state.setProfile(idol, "Ida", "Idol", false);
        // fan follows star and star follows idol, so star has exactly one follower and follows
        // exactly one user.
        state.follow(fan, star);
        state.follow(star, idol);
        // The logged-in viewer is neither of those users, so the lists shown must be star's and
        // not the viewer's own.
        new OtherUser(server, "crowd_viewer").logInApp();

        User user = new User(star);
        user.setFirstName("Stella");
        CrowdListActivity crowd = open(CrowdListActivity.class,
                IntentUtils.newFollowersFollowingIntent(RuntimeEnvironment.getApplication(), user));

        // The two pages load on their own, so the test waits until each one has a name row before
        // reading either.
        TestServer.waitFor("both lists", () -> tab(crowd, 0).findViewById(R.id.text_view_name) != null
                && tab(crowd, 1).findViewById(R.id.text_view_name) != null);
        // The first page is the followers page (Fred Fan) and the second is the following page
        // (Ida Idol); each name is the first and last name joined with a space.
        assertEquals("Fred Fan", ((TextView) tab(crowd, 0).findViewById(R.id.text_view_name)).getText().toString());
        assertEquals("Ida Idol", ((TextView) tab(crowd, 1).findViewById(R.id.text_view_name)).getText().toString());
    }

    /** The page the pager shows for a tab (it adds the first tab's page, then the next one). */
    private static View tab(CrowdListActivity crowd, int position) {
        return ((ViewGroup) crowd.findViewById(R.id.viewpager)).getChildAt(position);
    }
}
