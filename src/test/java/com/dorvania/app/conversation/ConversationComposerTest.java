/*
 * Checks that the composer inside a chat sends a text yubl. The chat exists on the server before
 * the app user logs in and opens it. The test picks the text tool by its adapter index, types,
 * finishes and sends, then reads the one stored post back from the server state.
 */
package com.dorvania.app.conversation;

import static com.dorvania.app.composer.ComposerViews.click;
import static com.dorvania.app.composer.ComposerViews.toolIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.composer.views.ComposerToolAdapter;
import com.dorvania.framework.views.yubl.YublElementTextView;
import com.dorvania.yubl.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The mini composer inside a chat sends a text yubl, which the server stores in that chat. */
@RunWith(RobolectricTestRunner.class)
public class ConversationComposerTest extends AppTest {

    @Test
    public void aTextYublSentInAChatIsStoredInIt() throws Exception {
        OtherUser dana = new OtherUser(server, "dana");
        // The chat is put into the server state directly, before login, so it exists when the
        // activity opens.
        server.getState().addConversation("chat-dana-erin", dana.id, new OtherUser(server, "erin").id);
        dana.logInApp();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra(ConversationActivity.EXTRA_CONVERSATION_ID, "chat-dana-erin");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();

        // The text tool adds the one text element; the user types into it and sends.
        RecyclerView tools = chat.findViewById(R.id.composer_tools_list);
        // toolIndex gives the text tool's position in the adapter, and click asserts that the view
        // is shown before clicking it.
        click(tools.getChildAt(toolIndex(tools, ComposerToolAdapter.ToolName.TEXT)));
        YublElementTextView text = find(chat.findViewById(R.id.yubl_composer_view), YublElementTextView.class);
        assertTrue(text.isShown());
        text.setText("See you at noon");
        // Runs the work queued by the text change before the done button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(chat.findViewById(R.id.composer_done_button));
        TextView send = chat.findViewById(R.id.composer_action_button);
        // In a chat the action button reads "Send" and must be enabled before it is clicked.
        assertEquals("Send", send.getText().toString());
        assertTrue(send.isEnabled());
        click(send);

        // Waits for any post, then requires exactly one, with exactly one element of type text
        // that contains the typed words.
        TestServer.waitFor("posted yubl", () -> !server.getState().postIds("chat-dana-erin").isEmpty());
        List<String> posts = server.getState().postIds("chat-dana-erin");
        assertEquals(1, posts.size());
        JsonArray elements = server.getState().post(posts.get(0)).getAsJsonArray("elements");
        assertEquals(1, elements.size());
        JsonObject element = elements.get(0).getAsJsonObject();
        assertEquals("text", element.get("type").getAsString());
        assertTrue(element.toString(), element.toString().contains("See you at noon"));
    }
}
