package com.dorvania.app.feature.interactions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.TestServer;
import com.dorvania.model.Model;
import com.dorvania.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
        String ivan = server.getState().addAccount("ivan", "secret444", "44", "7700900444", true);
        String jill = server.getState().addAccount("jill", "secret555", "44", "7700900555", true);
        server.getState().addPost(ivan, "public", "poll-1", poll("group-1", "option-yes", "option-no"));
        server.getState().vote(jill, "group-1", "option-yes");

        Model.account().login("ivan", "", "secret444", Model.account().getDeviceToken());
        TestServer.waitFor("login", () -> ivan.equals(Model.account().getCurrentUserId()));

        InteractionsActivity voters = Robolectric.buildActivity(InteractionsActivity.class,
                InteractionsActivity.createIntent(RuntimeEnvironment.getApplication(), "group-1", "option-yes", "Yes", 1, 100))
                .setup().get();
        View root = voters.getWindow().getDecorView();
        TestServer.waitFor("jill in the voters list", () -> shows(root, "jill"));
    }

    private static JsonObject poll(String groupId, String... optionIds) {
        JsonArray options = new JsonArray();
        for (String optionId : optionIds) {
            JsonObject option = new JsonObject();
            option.addProperty("id", optionId);
            option.addProperty("type", "radioOption");
            options.add(option);
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", groupId);
        group.addProperty("type", "radioGroup");
        JsonObject extras = new JsonObject();
        extras.add("elements", options);
        group.add("extras", extras);
        JsonArray elements = new JsonArray();
        elements.add(group);
        JsonObject yubl = new JsonObject();
        yubl.add("elements", elements);
        return yubl;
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
