package com.dorvania.app.crowd;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.TestServer;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.model.User;
import com.dorvania.stubserver.StubServer;
import com.dorvania.stubserver.StubState;
import com.dorvania.yubl.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrowdListActivityTest {

    private static StubServer server;

    private ActivityController<CrowdListActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void closeScreen() {
        TestServer.close(controller);
    }

    @Test
    public void theTabsListAUsersFollowersAndTheUsersTheyFollow() throws Exception {
        StubState state = server.getState();
        String me = state.addAccount("crowd_viewer", "secret123", null, null, true);
        String star = state.addAccount("crowd_star", "secret123", null, null, true);
        String fan = state.addAccount("crowd_fan", "secret123", null, null, true);
        String idol = state.addAccount("crowd_idol", "secret123", null, null, true);
        state.setProfile(star, "Stella", "Star", false);
        state.setProfile(fan, "Fred", "Fan", false);
        state.setProfile(idol, "Ida", "Idol", false);
        state.follow(fan, star);
        state.follow(star, idol);
        TestServer.logIn(server, me);

        User user = new User(star);
        user.setFirstName("Stella");
        controller = Robolectric.buildActivity(CrowdListActivity.class,
                IntentUtils.newFollowersFollowingIntent(RuntimeEnvironment.getApplication(), user)).setup();
        CrowdListActivity crowd = controller.get();

        TestServer.waitFor("both lists", () -> tab(crowd, 0).findViewById(R.id.text_view_name) != null
                && tab(crowd, 1).findViewById(R.id.text_view_name) != null);
        assertEquals("Fred Fan", ((TextView) tab(crowd, 0).findViewById(R.id.text_view_name)).getText().toString());
        assertEquals("Ida Idol", ((TextView) tab(crowd, 1).findViewById(R.id.text_view_name)).getText().toString());
    }

    /** The page the pager shows for a tab (it adds the first tab's page, then the next one). */
    private static View tab(CrowdListActivity crowd, int position) {
        return ((ViewGroup) crowd.findViewById(R.id.viewpager)).getChildAt(position);
    }
}
