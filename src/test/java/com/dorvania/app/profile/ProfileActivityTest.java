/*
 * Exercises ProfileActivity under Robolectric against the stub server. It covers the header and
 * follower counts, following and unfollowing, follow requests on private accounts, editing my
 * biography, reporting, blocking and unblocking, and changing or removing my picture. Before each
 * test a fresh viewer is logged in. Each test then seeds more users and relations straight into
 * StubState, opens a profile, taps views and waits for either the shown text or the stored server
 * state to change.
 */
package com.dorvania.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.Gallery;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.crowd.CrowdListActivity;
import com.dorvania.app.entry.signup.SignUpPhotoCropActivity;
import com.dorvania.stubserver.StubState;
import com.dorvania.yubl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppTest {

    /**
     * Shared by all tests and only ever incremented, so each newUser call in a run gets a distinct
     * username such as profile_user1 or profile_user2.
     */
    private static int users;

    /**
     * The stub server's state, where tests seed users and follows and read back what the app
     * changed.
     */
    private StubState state;
    /**
     * Id of the logged-in viewer. Relations are always read from me towards the other user.
     */
    private String me;

    /** Each test logs in as a new user. */
    @Before
    public void logIn() throws Exception {
        state = server.getState();
        // The viewer exists and is logged in before any profile opens, so other profiles are seen
        // as someone else's and open(me) shows my own.
        me = newUser("Mia", "Viewer", false).logInApp().id;
    }

    @Test
    public void aProfileShowsTheUsersNameAndCountsThatOpenTheFollowerLists() throws Exception {
        String other = newUser("Otto", "Shown", false).id;
        String fan1 = newUser("Fay", "First", false).id;
        String fan2 = newUser("Finn", "Second", false).id;
        state.follow(fan1, other);
        state.follow(fan2, other);
        // Two users follow Otto and Otto follows one, which gives 2 followers and 1 following. Mia
        // follows nobody, so the button reads Follow.
        state.follow(other, fan1);

        ProfileActivity profile = open(other);
        waitForText(profile, R.id.toolbar_title, "Otto Shown");
        waitForText(profile, R.id.follow_count, "2 followers · 1 following");
        waitForText(profile, R.id.action_button, "Follow");

        profile.findViewById(R.id.follow_count_layout).performClick();
        Intent lists = shadowOf(profile).getNextStartedActivity();
        assertEquals(CrowdListActivity.class.getName(), lists.getComponent().getClassName());
    }

    @Test
    public void followThenUnfollowChangesTheRelationOnTheServer() throws Exception {
        String other = newUser("Pat", "Public", false).id;
        ProfileActivity profile = open(other);
        waitForText(profile, R.id.action_button, "Follow");

        // A public account is followed at once, so the button flips to Unfollow and the relation
        // becomes following.
        profile.findViewById(R.id.action_button).performClick();
        waitForText(profile, R.id.action_button, "Unfollow");
        assertEquals("following", state.relation(me, other));

        profile.findViewById(R.id.action_button).performClick();
        // Unfollowing asks for confirmation first, and the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForText(profile, R.id.action_button, "Follow");
        assertEquals("notFollowing", state.relation(me, other));
    }

    @Test
    public void aPrivateAccountGetsARequestAndRequestsToMeAreAcceptedOrRejected() throws Exception {
        String locked = newUser("Priya", "Private", true).id;
        ProfileActivity profile = open(locked);
        waitForText(profile, R.id.action_button, "Follow");
        // On a private account the same tap only sends a request, which shows as Pending.
        profile.findViewById(R.id.action_button).performClick();
        waitForText(profile, R.id.action_button, "Pending");
        assertEquals("pending", state.relation(me, locked));

        // Mia turns private before Ada and Rex follow her, and their profiles then show Respond
        // for the waiting requests.
        state.setProfile(me, "Mia", "Viewer", true);
        String asker = newUser("Ada", "Asker", false).id;
        String other = newUser("Rex", "Rejected", false).id;
        state.follow(asker, me);
        state.follow(other, me);

        ProfileActivity askerProfile = open(asker);
        waitForText(askerProfile, R.id.action_button, "Respond");
        askerProfile.findViewById(R.id.action_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("accepted request", () -> "following".equals(state.relation(asker, me)));

        ProfileActivity otherProfile = open(other);
        waitForText(otherProfile, R.id.action_button, "Respond");
        otherProfile.findViewById(R.id.action_button).performClick();
        // The negative button rejects Rex's request, while the positive one above accepted Ada's.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestServer.waitFor("rejected request", () -> "notFollowing".equals(state.relation(other, me)));
    }

    @Test
    public void editingMyBiographyStoresItOnTheServer() throws Exception {
        ProfileActivity profile = open(me);
        // On my own profile the action button offers to write a bio. The first tap switches to the
        // edit view titled Edit bio, and the second tap saves the typed text.
        waitForText(profile, R.id.action_button, "Write something about yourself");
        profile.findViewById(R.id.action_button).performClick();
        TextView title = profile.findViewById(R.id.toolbar_title_main);
        assertTrue(title.isShown());
        assertEquals("Edit bio", title.getText().toString());
        EditText bio = profile.findViewById(R.id.bio_text);
        bio.setText("Climbs hills");
        profile.findViewById(R.id.action_button).performClick();
        TestServer.waitFor("stored biography", () -> "Climbs hills".equals(state.user(me).get("biography").getAsString()));
    }

    @Test
    public void reportBlockAndUnblockFromTheProfileMenu() throws Exception {
        String other = newUser("Bo", "Blocked", false).id;
        ProfileActivity profile = open(other);
        waitForText(profile, R.id.toolbar_title, "Bo Blocked");

        chooseOption(profile, R.id.user_options_report);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The has check skips reports without a user_id before one is read, so any report about Bo
        // ends the wait.
        TestServer.waitFor("report", () -> state.reports().stream()
                .anyMatch(r -> r.has("user_id") && other.equals(r.get("user_id").getAsString())));

        chooseOption(profile, R.id.user_options_block);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Blocking also closes the profile, so both the relation and the finishing activity are
        // awaited.
        TestServer.waitFor("block", () -> "blocked".equals(state.relation(me, other)));
        TestServer.waitFor("profile closed", profile::isFinishing);

        ProfileActivity blocked = open(other);
        // Reopened, a blocked profile shows the blocked notice in the bio's place and offers
        // unblock in its menu.
        waitForText(blocked, R.id.bio_text, "You blocked this user");
        chooseOption(blocked, R.id.user_options_unblock);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("unblock", () -> "notFollowing".equals(state.relation(me, other)));
        TestServer.waitFor("profile closed", blocked::isFinishing);
    }

    @Test
    public void myPictureChangesToAGalleryPhotoAndIsRemoved() throws Exception {
        Uri picture = Gallery.add(2);
        ProfileActivity profile = open(me);
        waitForText(profile, R.id.action_button, "Write something about yourself");

        chooseImageOption(profile, R.id.image_library);
        Intent crop = Gallery.pick(profile, picture);
        // The cropper is opened from the intent the pick yields. Confirming it uploads the photo,
        // and runUploads stops once the cropper is finishing.
        SignUpPhotoCropActivity cropper = open(SignUpPhotoCropActivity.class, crop);
        View ok = cropper.findViewById(R.id.btn_signup_crop_ok);
        assertTrue(ok.isShown());
        ok.performClick();
        runUploads("the upload", cropper::isFinishing);
        String image = state.user(me).get("profile_image").getAsString();
        // The stored picture must point into the server's uploads path. The image string is passed
        // as the message so a failure shows the actual value.
        assertTrue(image, image.startsWith(server.getUrl() + "/uploads/"));

        chooseImageOption(profile, R.id.image_remove);
        // Removal shows on the server as an empty profile_image string.
        TestServer.waitFor("the picture removed", () -> state.user(me).get("profile_image").getAsString().isEmpty());
    }

    /** Taps my shown picture and chooses from its menu. */
    private static void chooseImageOption(ProfileActivity profile, int itemId) {
        // The picture and the popup are both asserted as shown, and the item is then chosen by
        // calling the menu's click listener with the found item.
        View image = profile.findViewById(R.id.profile_image);
        assertTrue(image.isShown());
        image.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private OtherUser newUser(String firstName, String lastName, boolean privateProfile) {
        OtherUser user = new OtherUser(server, "profile_user" + ++users);
        // Display names are set in the state separately from the username, so each test picks the
        // names the screen must show.
        state.setProfile(user.id, firstName, lastName, privateProfile);
        return user;
    }

    private ProfileActivity open(String userId) {
        // Uses the app's own createIntent, so the activity receives the user id the way it does in
        // use.
        return open(ProfileActivity.class, ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), userId));
    }

    private static void chooseOption(ProfileActivity profile, int itemId) {
        // Unlike chooseImageOption, this helper does not check that the popup is showing before
        // calling its listener.
        profile.findViewById(R.id.options_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private static void waitForText(ProfileActivity profile, int viewId, String text) throws Exception {
        TestServer.waitFor("\"" + text + "\"", () -> {
            // The view is looked up again on each check and may be null before the layout exists.
            // The label wraps the text in quotes for the wait's message.
            TextView view = profile.findViewById(viewId);
            return view != null && text.equals(view.getText().toString());
        });
    }
}
