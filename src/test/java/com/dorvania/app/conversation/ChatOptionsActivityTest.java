/*
 * Checks the chat options screen. The app user mutes a group chat, leaves it while keeping it in
 * the list, and later deletes it, and each step is confirmed against the server's copy of the
 * chat. openOptions opens the chat, waits until its state matches whether the user has left, and
 * follows the options menu item into ChatOptionsActivity. It returns that screen's preference
 * list, which has two rows for a member and one after leaving. clickDialogButton answers the
 * latest confirmation dialog.
 */
package com.dorvania.app.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.yubl.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ChatOptionsActivityTest extends AppTest {

    @Test
    public void theChatMenuMutesLeavesAndDeletesTheChatOnTheServer() throws Exception {
        OtherUser nina = new OtherUser(server, "nina").logInApp();
        OtherUser otto = new OtherUser(server, "otto");
        OtherUser pete = new OtherUser(server, "pete");
        otto.put("/conversations/options-chat-1", "{\"users\":[\"" + nina.id + "\",\"" + pete.id + "\"]}");

        ListView options = openOptions(false);
        assertEquals(2, options.getAdapter().getCount());
        // Row 0: the mute switch, row 1: leave.
        options.performItemClick(options.getChildAt(0), 0, options.getAdapter().getItemId(0));
        // Reads the chat as the app user sees it from the server, so the muted flag belongs to
        // that user.
        TestServer.waitFor("the chat muted", () -> chat(nina).get("muted").getAsBoolean());
        options.performItemClick(options.getChildAt(1), 1, options.getAdapter().getItemId(1));
        // Confirms leaving, which brings up the delete question answered on the next line.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The delete question follows; declining it leaves the chat but keeps it in the list.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        TestServer.waitFor("the chat left", () -> !server.getState().conversationMembers("options-chat-1").contains(nina.id));
        // The chat still reads for this user, now flagged as left.
        assertTrue(chat(nina).get("left").getAsBoolean());

        // A left chat offers Delete only, which takes it out of the user's list.
        options = openOptions(true);
        assertEquals(1, options.getAdapter().getCount());
        options.performItemClick(options.getChildAt(0), 0, options.getAdapter().getItemId(0));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting removes the chat from the user's conversation list only; the next line checks
        // that the other two members stay in it.
        TestServer.waitFor("the chat deleted", () -> !nina.get("/conversations").contains("options-chat-1"));
        assertEquals(new HashSet<>(Arrays.asList(otto.id, pete.id)), server.getState().conversationMembers("options-chat-1"));
    }

    /** Opens the chat, waits for it (the composer is hidden once left) and follows its options menu item. */
    private ListView openOptions(boolean left) throws Exception {
        ConversationActivity chat = open(ConversationActivity.class,
                IntentUtils.newConversationIntent(RuntimeEnvironment.application, "options-chat-1"));
        RecyclerView participants = chat.findViewById(R.id.participants_list);
        View composer = chat.findViewById(R.id.composer_fragment);
        // Waits for more than one participant and for the composer to be gone exactly when the
        // chat has been left, so a stale screen does not pass.
        TestServer.waitFor("the chat", () -> participants.getAdapter().getItemCount() > 1
                && (composer.getVisibility() == View.GONE) == left);
        shadowOf(chat).clickMenuItem(R.id.chat_options);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatOptionsActivity.class.getName(), intent.getComponent().getClassName());
        ChatOptionsActivity options = open(ChatOptionsActivity.class, intent);
        // The preference fragment's rows live in the standard list view with the id
        // android.R.id.list.
        ListView list = options.getFragmentManager().findFragmentByTag("preferences").getView().findViewById(android.R.id.list);
        // Lays the screen out so that getChildAt returns the row views that performItemClick is
        // given.
        layOut(options.getWindow().getDecorView());
        return list;
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject chat(OtherUser user) throws Exception {
        // Parses the body of the GET for the chat into a JsonObject.
        return new JsonParser().parse(user.get("/conversations/options-chat-1")).getAsJsonObject();
    }
}
