/*
 * Drives the Find people screen against the stub server. The tests cover search, then the Nearby
 * and Suggested lists with their follow buttons, the invite row's share intent, and the client
 * event sent on leaving. Each test seeds server state through OtherUser or StubState, logs a user
 * into the app, opens the activity, and polls the view tree or server state with
 * TestServer.waitFor. The helpers at the end locate the suggested list, rows by username, and
 * nearby rows rendered as "name: distance".
 */
package com.dorvania.app.findpeople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.stubserver.StubState;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindPeopleActivityTest extends AppTest {

    @Test
    public void searchFindsAUserOnTheServerAndFollowsThemFromTheList() throws Exception {
        StubState state = server.getState();
        String found = state.addAccount("quentin_q", "secret123", null, null, true);
        state.setProfile(found, "Quentin", "Quill", false);
        // The searching user's id is kept to read the relation to the found account from server
        // state afterwards.
        String me = new OtherUser(server, "searcher").logInApp().id;

        FindPeopleActivity activity = open(FindPeopleActivity.class, null);
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        // The search list is added on expanding; the user types once it shows.
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) search.getActionView()).setQuery("quill", false);
        // The search waits until typing has paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // The search result row is looked for inside search_container only, so rows on the tabs'
        // lists do not match.
        TestServer.waitFor("search result", () -> activity.findViewById(R.id.search_container)
                .findViewById(R.id.text_view_username) != null);
        TextView name = activity.findViewById(R.id.search_container).findViewById(R.id.text_view_name);
        TextView username = activity.findViewById(R.id.search_container).findViewById(R.id.text_view_username);
        assertEquals("Quentin Quill", name.getText().toString());
        assertEquals("quentin_q", username.getText().toString());

        View follow = activity.findViewById(R.id.search_container).findViewById(R.id.follow_user_button);
        // The click is only made once the button is shown, since performClick on a hidden button
        // says nothing about what the user can do.
        TestServer.waitFor("follow button", follow::isShown);
        follow.performClick();
        TestServer.waitFor("follow", () -> "following".equals(state.relation(me, found)));
    }

    @Test
    public void nearbyListsTheNearestFirstWithTheirDistanceInMiles() throws Exception {
        // Two people who looked for others nearby from where they were: 83 km and 2.8 km north
        // of where the user will be.
        new OtherUser(server, "abel_far", "Abel").get("/users/discover/nearby?lat=52.2544&lon=-0.1276");
        new OtherUser(server, "zara_near", "Zara").get("/users/discover/nearby?lat=51.5332&lon=-0.1276");
        new OtherUser(server, "wanderer").logInApp();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the screen opens, so Nearby can ask for location at
        // all.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        FindPeopleActivity activity = open(FindPeopleActivity.class, null);
        // The TabLayout's first child holds the tab views, and its child at index 1 is the Nearby
        // tab.
        View nearbyTab = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1);
        assertTrue(nearbyTab.isShown());
        nearbyTab.performClick();
        // Running the main looper lets the tab switch and its location request happen before the
        // fix below is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // The phone's position fix, which Robolectric cannot make.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5080);
        here.setLongitude(-0.1276);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // The list equality also checks order, so Zara at 1.7 miles must come before Abel at 51.5
        // miles.
        List<String> expected = Arrays.asList("Zara: 1.7 miles away", "Abel: 51.5 miles away");
        TestServer.waitFor("two people nearby", () -> nearbyRows(activity).equals(expected));
    }

    /** Suggested lists whom the server suggests (the most followed first), and follows one. */
    @Test
    public void suggestedListsTheServersSuggestionsAndFollowsOne() throws Exception {
        OtherUser popular = new OtherUser(server, "popular_p", "Polly");
        // Two followers make popular_p a user the server suggests.
        new OtherUser(server, "fan_f").follow(popular.id);
        new OtherUser(server, "fan_g").follow(popular.id);
        OtherUser me = new OtherUser(server, "newcomer").logInApp();

        FindPeopleActivity activity = open(FindPeopleActivity.class, null);
        RecyclerView list = suggestedList(activity);
        TestServer.waitFor("the suggestion", () -> row(list, "popular_p") != null);
        // The shown name is trimmed before comparing, as nearbyRows also does.
        assertEquals("Polly", ((TextView) row(list, "popular_p").findViewById(R.id.text_view_name)).getText().toString().trim());

        View follow = row(list, "popular_p").findViewById(R.id.follow_user_button);
        assertTrue(follow.isShown());
        follow.performClick();
        TestServer.waitFor("the follow on the server", () -> "following".equals(server.getState().relation(me.id, popular.id)));
    }

    /** The invite row at the top of Suggested hands the app's invite text to the share sheet. */
    @Test
    public void theInviteRowSharesTheInviteText() throws Exception {
        new OtherUser(server, "inviter").logInApp();
        FindPeopleActivity activity = open(FindPeopleActivity.class, null);
        RecyclerView list = suggestedList(activity);
        // The invite row is found by its text, and findContainingItemView turns that text view
        // into the whole row that takes the click.
        View invite = list.findContainingItemView(findText(list, activity.getString(R.string.invite_friends)));
        assertTrue(invite.isShown());
        invite.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, so subject and text are read
        // from that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.export_share_invite_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.export_share_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The time spent in Find people reaches the server's client events once the user leaves. */
    @Test
    public void leavingFindPeopleSendsItsClientEvent() throws Exception {
        new OtherUser(server, "timer").logInApp();
        // Counting before the screen opens means only an event produced by this visit can make the
        // count grow.
        long before = timesInFindPeople();
        // A controller is used instead of open so the test can drive the pause, stop and destroy
        // steps after the up tap.
        ActivityController<FindPeopleActivity> controller = Robolectric.buildActivity(FindPeopleActivity.class).setup();
        // The toolbar's ImageButton is taken as the up button.
        View up = find(controller.get().findViewById(R.id.toolbar), ImageButton.class);
        assertTrue(up.isShown());
        up.performClick();
        // The tap alone only marks the screen as finishing. The lifecycle steps that follow happen
        // only through the controller.
        assertTrue(controller.get().isFinishing());
        // The system then pauses, stops and destroys the screen.
        controller.pause().stop().destroy();
        TestServer.waitFor("the client event at the server", () -> timesInFindPeople() > before);
    }

    /**
     * Counts server client events of type "TimeInFindFriends" that carry both a start and an end.
     * Events missing either field do not count.
     */
    private static long timesInFindPeople() {
        return server.getState().clientEvents().stream()
                .filter(e -> "TimeInFindFriends".equals(e.get("eventType").getAsString()) && e.has("start") && e.has("end")).count();
    }

    /**
     * Searches the view pager's RecyclerViews for the one backed by SuggestedListAdapter. If there
     * is none, the AssertionError fails the test instead of returning null.
     */
    private static RecyclerView suggestedList(FindPeopleActivity activity) {
        for (RecyclerView list : views(activity.findViewById(R.id.findpeople_viewpager), RecyclerView.class)) {
            if (list.getAdapter() instanceof SuggestedListAdapter) {
                return list;
            }
        }
        throw new AssertionError("no suggested list");
    }

    /** The row showing this username, or null. */
    private static View row(RecyclerView list, String username) {
        // Only attached children are searched, so a row scrolled out of view counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.text_view_username);
            if (shown != null && username.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Name and distance of each row of a list that shows distances. */
    private static List<String> nearbyRows(FindPeopleActivity activity) {
        List<String> rows = new ArrayList<>();
        ViewGroup pages = activity.findViewById(R.id.findpeople_viewpager);
        for (int p = 0; p < pages.getChildCount(); p++) {
            ViewGroup list = pages.getChildAt(p).findViewById(R.id.list_users);
            // The null check in the loop condition skips pages that have no list_users view.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.text_view_name);
                TextView distance = list.getChildAt(i).findViewById(R.id.text_view_username);
                if (distance != null && distance.getText().toString().endsWith("miles away")) {
                    rows.add(name.getText().toString().trim() + ": " + distance.getText());
                }
            }
        }
        return rows;
    }
}
