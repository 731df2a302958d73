/*
 * Drives the home screen under Robolectric against the test server to check the Chats tab. It
 * checks that the tab lists chats stored on the server, adds a chat created later through the
 * app's websocket, and opens a chat that the composer hands back. Each test logs a user in,
 * creates chats on the server as other users and opens HomeActivity. It then waits on the views or
 * checks the started intents, since the server's data reaches the app asynchronously.
 */
package com.dorvania.app.home.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.composer.ComposerActivity;
import com.dorvania.app.conversation.ConversationActivity;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RecentsViewTest extends AppTest {

    @Test
    public void theChatsTabListsTheChatsOnTheServerAndNewOnesAsTheyCome() throws Exception {
        OtherUser dana = new OtherUser(server, "dana").logInApp();
        OtherUser erin = new OtherUser(server, "erin");
        // Erin stores a chat whose users include Dana, so the chat belongs in Dana's list.
        erin.put("/conversations/recents-chat-1", "{\"users\":[\"" + dana.id + "\"],\"name\":\"Weekend plans\"}");

        HomeActivity home = open(HomeActivity.class, null);
        RecentsView recents = find(home.findViewById(R.id.viewpager), RecentsView.class);
        RecyclerView list = recents.findViewById(R.id.recycler_view);
        // The adapter is set once the chats load. Two items means the one chat plus one other
        // entry, because the chat's title is read from child 1, not child 0.
        TestServer.waitFor("chat in the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // RecyclerView creates its child views only during layout, so without this step
        // getChildAt(1) would have no view to return.
        layOut(list);
        TextView title = list.getChildAt(1).findViewById(R.id.conversation_item_title);
        assertEquals("Weekend plans", title.getText().toString());

        // A chat made while the list shows reaches it through the websocket.
        TestServer.waitFor("the app's websocket", () -> server.getSockets().openSockets(dana.id) > 0);
        // This chat is stored only after Dana's socket is open, so the server has a connection to
        // push it to. The count then goes from 2 to 3.
        erin.put("/conversations/recents-chat-2", "{\"users\":[\"" + dana.id + "\"],\"name\":\"Book club\"}");
        TestServer.waitFor("the new chat in the list", () -> list.getAdapter().getItemCount() == 3);
    }

    /** A chat made in the composer started from the Chats tab opens once the composer hands it back. */
    @Test
    public void aChatMadeInTheComposerFromTheChatsTabOpens() throws Exception {
        OtherUser fay = new OtherUser(server, "fay").logInApp();
        String chatId = new OtherUser(server, "gus").chatWith(fay.id);

        HomeActivity home = open(HomeActivity.class, null);
        View fab = home.findViewById(R.id.fab);
        assertTrue(fab.isShown());
        fab.performClick();
        // The tap starts the composer for a result, and that is what lets receiveResult below hand
        // the chat id back to home.
        ShadowActivity.IntentForResult composer = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ComposerActivity.class.getName(), composer.intent.getComponent().getClassName());

        // As ComposerFragment ends after sending to friends in a new chat.
        shadowOf(home).receiveResult(composer.intent, Activity.RESULT_OK, new Intent().putExtra("conversation_id", chatId));
        // On handling the result, home starts the conversation with the returned id as its extra.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(chatId, chat.getStringExtra(ConversationActivity.EXTRA_CONVERSATION_ID));
    }
}
