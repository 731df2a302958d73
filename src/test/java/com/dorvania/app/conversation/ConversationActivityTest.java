/*
 * Checks that an opened chat shows its yubls and a name taken from its other member. It also
 * checks that the participants list's add row leads to a picker that adds a followed user to the
 * chat. Chats and yubls are created on the server by another member with PUT requests. textYubl
 * encodes the body of a one-element text yubl. open builds the chat activity through its full
 * Robolectric setup.
 */
package com.dorvania.app.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.createconversation.CreateConversationActivity;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.model.Element;
import com.dorvania.model.Property;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.adapter.encoder.YublJsonEncoder;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest extends AppTest {

    @Test
    public void anOpenedChatShowsItsYubls() throws Exception {
        OtherUser gina = new OtherUser(server, "gina").logInApp();
        OtherUser hank = new OtherUser(server, "hank", "Hank");
        hank.put("/conversations/read-chat-1", "{\"users\":[\"" + gina.id + "\"]}");
        // The yubl goes under the chat's path, after the chat exists, so the chat opens holding
        // exactly one yubl.
        hank.put("/conversations/read-chat-1/yubls/read-yubl-1", textYubl("read-yubl-1", "See you at noon"));

        ConversationActivity chat = open("read-chat-1");
        RecyclerView yubls = chat.findViewById(R.id.conversation_content);
        TestServer.waitFor("the chat's yubl", () -> yubls.getAdapter().getItemCount() == 1);
        // Lays out the list once the item has arrived, so its row view exists before its text is
        // searched for.
        layOut(yubls);
        TestServer.waitFor("the yubl's text", () -> findText(yubls, "See you at noon") != null);
        // The server names the chat, for gina, by its other member.
        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        TestServer.waitFor("the chat's name", () -> "Hank".equals(String.valueOf(toolbar.getTitle())));
    }

    @Test
    public void theAddRowAddsPeopleToTheChat() throws Exception {
        OtherUser ivan = new OtherUser(server, "ivan").logInApp();
        OtherUser jane = new OtherUser(server, "jane");
        OtherUser kyle = new OtherUser(server, "kyle");
        // The app user follows exactly one user, so the picker later lists one entry at position
        // 0.
        ivan.post("/users/me/following", "{\"user_id\":\"" + kyle.id + "\"}");
        jane.put("/conversations/add-chat-1", "{\"users\":[\"" + ivan.id + "\"]}");

        ConversationActivity chat = open("add-chat-1");
        RecyclerView participants = chat.findViewById(R.id.participants_list);
        // Three rows: the two members and the add row. The add row is at position 2, which is
        // clicked on the next line.
        TestServer.waitFor("the participants", () -> participants.getAdapter().getItemCount() == 3);
        layOut(participants);
        participants.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent add = shadowOf(chat).getNextStartedActivity();
        assertEquals(CreateConversationActivity.class.getName(), add.getComponent().getClassName());
        // The chat id travels in the extra, so the picker adds to this chat instead of starting a
        // new one.
        assertEquals("add-chat-1", add.getStringExtra("conversation_id"));

        CreateConversationActivity picker = Robolectric.buildActivity(CreateConversationActivity.class, add).setup().get();
        RecyclerView users = picker.findViewById(R.id.recycler_view);
        TestServer.waitFor("the followed users", () -> users.getAdapter().getItemCount() == 1);
        layOut(users);
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Confirms the selection made on the row above.
        picker.findViewById(R.id.button).performClick();
        TestServer.waitFor("the new member", () -> server.getState().conversationMembers("add-chat-1").contains(kyle.id));
        // The creator stays a member, so the set holds all three users.
        assertEquals(new HashSet<>(Arrays.asList(ivan.id, jane.id, kyle.id)), server.getState().conversationMembers("add-chat-1"));
    }

    private static ConversationActivity open(String conversationId) {
        return Robolectric.buildActivity(ConversationActivity.class,
                IntentUtils.newConversationIntent(RuntimeEnvironment.application, conversationId)).setup().get();
    }

    /**
     * Builds a version-1 yubl with one text element whose id is the yubl id plus "-text". For
     * "read-yubl-1" that gives "read-yubl-1-text", with the text as its label property.
     */
    static String textYubl(String id, String text) throws Exception {
        Map<String, Property> label = new HashMap<>();
        label.put("label", new Property(text));
        Yubl yubl = new Yubl("yubl", id);
        yubl.setVersion(1);
        yubl.elements().add(new Element(id + "-text", "text", label));
        return new YublJsonEncoder().encode(yubl);
    }
}
