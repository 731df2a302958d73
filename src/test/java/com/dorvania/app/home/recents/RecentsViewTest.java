package com.dorvania.app.home.recents;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentsViewTest extends AppTest {

    @Test
    public void theChatsTabListsTheChatsOnTheServerAndNewOnesAsTheyCome() throws Exception {
        OtherUser dana = new OtherUser(server, "dana").logInApp();
        OtherUser erin = new OtherUser(server, "erin");
        erin.put("/conversations/recents-chat-1", "{\"users\":[\"" + dana.id + "\"],\"name\":\"Weekend plans\"}");

        HomeActivity home = open(HomeActivity.class, null);
        RecentsView recents = find(home.findViewById(R.id.viewpager), RecentsView.class);
        RecyclerView list = recents.findViewById(R.id.recycler_view);
        TestServer.waitFor("chat in the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        layOut(list);
        TextView title = list.getChildAt(1).findViewById(R.id.conversation_item_title);
        assertEquals("Weekend plans", title.getText().toString());

        // A chat made while the list shows reaches it through the websocket.
        TestServer.waitFor("the app's websocket", () -> server.getSockets().openSockets(dana.id) > 0);
        erin.put("/conversations/recents-chat-2", "{\"users\":[\"" + dana.id + "\"],\"name\":\"Book club\"}");
        TestServer.waitFor("the new chat in the list", () -> list.getAdapter().getItemCount() == 3);
    }
}
