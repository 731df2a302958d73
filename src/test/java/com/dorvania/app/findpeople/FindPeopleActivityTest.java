package com.dorvania.app.findpeople;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorvania.TestServer;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FindPeopleActivityTest {

    private static StubServer server;

    private ActivityController<FindPeopleActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void closeScreen() {
        TestServer.close(controller);
    }

    @Test
    public void searchFindsAUserOnTheServerAndFollowsThemFromTheList() throws Exception {
        StubState state = server.getState();
        String me = state.addAccount("searcher", "secret123", null, null, true);
        String found = state.addAccount("quentin_q", "secret123", null, null, true);
        state.setProfile(found, "Quentin", "Quill", false);
        TestServer.logIn(server, me);

        controller = Robolectric.buildActivity(FindPeopleActivity.class).setup();
        FindPeopleActivity activity = controller.get();
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        // The search list is added on expanding; the user types once it shows.
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) search.getActionView()).setQuery("quill", false);
        // The search waits until typing has paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        TestServer.waitFor("search result", () -> activity.findViewById(R.id.search_container)
                .findViewById(R.id.text_view_username) != null);
        TextView name = activity.findViewById(R.id.search_container).findViewById(R.id.text_view_name);
        TextView username = activity.findViewById(R.id.search_container).findViewById(R.id.text_view_username);
        assertEquals("Quentin Quill", name.getText().toString());
        assertEquals("quentin_q", username.getText().toString());

        View follow = activity.findViewById(R.id.search_container).findViewById(R.id.follow_user_button);
        TestServer.waitFor("follow button", follow::isShown);
        follow.performClick();
        TestServer.waitFor("follow", () -> "following".equals(state.relation(me, found)));
    }
}
