/*
 * Tests that a chat can be started from the list of users the logged-in user follows. The test
 * logs lena in and has her follow two others. It narrows the list with the search field, picks one
 * row and presses the button. It then reads the screen's result and checks, on the server, who is
 * a member of the new chat.
 */
package com.dorvania.app.createconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CreateConversationActivityTest extends AppTest {

    @Test
    public void pickingAFollowedUserCreatesTheChatOnTheServer() throws Exception {
        OtherUser lena = new OtherUser(server, "lena").logInApp();
        OtherUser mark = new OtherUser(server, "mark");
        OtherUser nora = new OtherUser(server, "nora");
        lena.follow(mark.id);
        lena.follow(nora.id);

        CreateConversationActivity create = open(CreateConversationActivity.class,
                IntentUtils.newCreateConversationIntent(RuntimeEnvironment.application));
        RecyclerView users = create.findViewById(R.id.recycler_view);
        // lena follows exactly mark and nora, so the unfiltered list settles at two rows; waiting
        // for that count first means the search below acts on loaded data.
        TestServer.waitFor("the followed users", () -> users.getAdapter().getItemCount() == 2);
        // The search finds a user whatever the case of what is typed.
        EditText search = create.findViewById(R.id.edit_text);
        assertTrue(search.isShown());
        search.setText("Mark");
        // Only mark matches the query, so the list narrows from two rows to one, and that row is
        // at position 0.
        TestServer.waitFor("the found user", () -> users.getAdapter().getItemCount() == 1);
        // Row holders exist only once the recycler has been laid out, so the window is laid out
        // before the holder at position 0 is fetched; without this the lookup can return null.
        layOut(create.getWindow().getDecorView());
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        create.findViewById(R.id.button).performClick();

        // The chat is created asynchronously, so the test waits for the screen to finish before it
        // reads the result code and intent.
        TestServer.waitFor("the created chat", create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Intent result = shadowOf(create).getResultIntent();
        String conversationId = result.getStringExtra("conversation_id");
        // The member set holds only the creator and the one picked user; nora was filtered out and
        // is not in it.
        assertEquals(new HashSet<>(Arrays.asList(lena.id, mark.id)), server.getState().conversationMembers(conversationId));
        assertTrue(lena.get("/conversations").contains(conversationId));
    }
}
