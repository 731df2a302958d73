/*
 * Tests the list of voters for one option of a poll. ivan posts a poll, jill votes Yes, and ivan
 * logs in and opens the screen for that option. The test waits until jill's name is on screen.
 */
package com.dorvania.app.feature.interactions;

import android.view.View;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The voters screen of a poll option lists who voted for it, as the server counted. */
@RunWith(RobolectricTestRunner.class)
public class InteractionsActivityTest extends AppTest {

    @Test
    public void theVotersOfAnOptionAreListed() throws Exception {
        OtherUser ivan = new OtherUser(server, "ivan");
        ivan.post("public", OtherUser.poll("group-1", "Yes", "No"));
        // Option ids are the poll group id joined to the label with a hyphen; the voters screen is
        // opened with that same id.
        new OtherUser(server, "jill").vote("group-1", "group-1-Yes");
        ivan.logInApp();

        InteractionsActivity voters = open(InteractionsActivity.class,
                InteractionsActivity.createIntent(RuntimeEnvironment.getApplication(), "group-1", "group-1-Yes", "Yes", 1, 100));
        View root = voters.getWindow().getDecorView();
        TestServer.waitFor("jill in the voters list", () -> findText(root, "jill") != null && findText(root, "jill").isShown());
    }
}
