/*
 * Tests the first screen of the app in two cases. With no stored login, the log-in and sign-up
 * buttons each start their own screen. With a stored login, the entry screen goes straight to home
 * and finishes, and the home drawer then shows the user's name.
 */
package com.dorvania.app.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.entry.login.LoginActivity;
import com.dorvania.app.entry.signup.SignUpActivity;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest extends AppTest {

    @Test
    public void theStartShowsLogInAndSignUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YublAndroidApp);
        // The model's server address is the test server's URL, so every request the app makes goes
        // to the stub server.
        assertEquals(server.getUrl(), Model.getServer().getServerAddress());

        // A null intent opens the screen as a plain launch would.
        EntryActivity entry = open(EntryActivity.class, null);
        Button logIn = entry.findViewById(R.id.button_entry_log_in);
        Button signUp = entry.findViewById(R.id.button_entry_sign_up);
        assertEquals("Log in", logIn.getText().toString());
        assertEquals("Sign up", signUp.getText().toString());

        logIn.performClick();
        // getNextStartedActivity removes each intent as it returns it, so the check after the
        // sign-up click sees only the sign-up start.
        assertEquals(LoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        signUp.performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredLoginGoesHome() throws Exception {
        // The log-in stores itself, as a run before this start would have left it.
        new OtherUser(server, "carol").logInApp();

        EntryActivity entry = open(EntryActivity.class, null);
        // A stored login makes the entry screen start home and finish without waiting for any tap.
        Intent home = shadowOf(entry).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // The user may come before the first layout, which is what puts the drawer's header on screen.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).create().start().postCreate(null).resume();
        HomeActivity homeActivity = controller.get();
        View header = ((NavigationView) homeActivity.findViewById(R.id.navigation_view)).getHeaderView(0);
        TestServer.waitFor("carol in the drawer's header", () -> "carol".equals(((TextView) header.findViewById(R.id.menu_username)).getText().toString()));
        controller.visible();
        // Once the window is visible, the home pager is on screen.
        assertTrue(homeActivity.findViewById(R.id.viewpager).isShown());
    }
}
