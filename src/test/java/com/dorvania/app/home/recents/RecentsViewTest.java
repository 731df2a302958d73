package com.dorvania.app.home.recents;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.home.HomeActivity;
import com.dorvania.stubserver.StubServer;
import com.dorvania.yubl.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentsViewTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Test
    public void theChatsTabListsTheChatsOnTheServerAndNewOnesAsTheyCome() throws Exception {
        OtherUser dana = new OtherUser(server, "dana").logInApp();
        OtherUser erin = new OtherUser(server, "erin");
        erin.put("/conversations/recents-chat-1", "{\"users\":[\"" + dana.id + "\"],\"name\":\"Weekend plans\"}");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecentsView recents = find(home.findViewById(R.id.viewpager), RecentsView.class);
        RecyclerView list = recents.findViewById(R.id.recycler_view);
        TestServer.waitFor("chat in the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView title = list.getChildAt(1).findViewById(R.id.conversation_item_title);
        assertEquals("Weekend plans", title.getText().toString());

        // A chat made while the list shows reaches it through the websocket.
        TestServer.waitFor("the app's websocket", () -> server.getSockets().openSockets(dana.id) > 0);
        erin.put("/conversations/recents-chat-2", "{\"users\":[\"" + dana.id + "\"],\"name\":\"Book club\"}");
        TestServer.waitFor("the new chat in the list", () -> list.getAdapter().getItemCount() == 3);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
