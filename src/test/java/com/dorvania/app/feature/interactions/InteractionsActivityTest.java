package com.dorvania.app.feature.interactions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.FeedUsers;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4.7: the voters screen of a poll option lists who voted for it, as the server counted. */
@RunWith(RobolectricTestRunner.class)
public class InteractionsActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Test
    public void theVotersOfAnOptionAreListed() throws Exception {
        OtherUser ivan = new OtherUser(server, "ivan");
        ivan.post("public", FeedUsers.poll("group-1", "Yes", "No"));
        new OtherUser(server, "jill").vote("group-1", "group-1-Yes");
        ivan.logInApp();

        InteractionsActivity voters = Robolectric.buildActivity(InteractionsActivity.class,
                InteractionsActivity.createIntent(RuntimeEnvironment.getApplication(), "group-1", "group-1-Yes", "Yes", 1, 100))
                .setup().get();
        View root = voters.getWindow().getDecorView();
        TestServer.waitFor("jill in the voters list", () -> shows(root, "jill"));
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
