/*
 * End-to-end check of WebSocketService. Logging in as "wanda" starts the service with the access
 * token. The test subscribes to all model events, runs the service through Robolectric and waits
 * for its socket to appear at the test server. A second user then opens a chat and posts, and the
 * resulting events must carry the chat, yubl and creator ids. Afterwards the service is destroyed,
 * and the server must see the socket closed.
 */
package com.dorvania.model.internal.websocket;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.RemoteEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebSocketServiceTest extends AppTest {

    @Test
    public void aPostInAChatReachesTheModelsSubscribers() throws Exception {
        String userId = new OtherUser(server, "wanda").logInApp().id;

        // The login started the service with the access token.
        Intent start = startedService(WebSocketService.class);
        assertEquals(Model.config().getAccessToken(), start.getStringExtra(WebSocketService.EXTRA_ACCESS_TOKEN));

        // Copy-on-write, so the waiting checks can iterate the list while the subscriber appends
        // to it.
        List<RemoteEvent> events = new CopyOnWriteArrayList<>();
        BaseSubscriber<RemoteEvent> subscriber = new BaseSubscriber<RemoteEvent>() {
            @Override
            public void onUpdate(Uri nestedUri, RemoteEvent event) {
                events.add(event);
            }
        };
        Model.events().subscribeToAllEvents(subscriber);
        // The service is built with the same intent the login started, then given one start
        // command with flags 0 and start id 1.
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class, start).create().startCommand(0, 1);
        try {
            TestServer.waitFor("socket signed in at the server", () -> server.getSockets().openSockets(userId) == 1);

            OtherUser victor = new OtherUser(server, "victor", "Victor");
            String chatId = victor.chatWith(userId);
            String yublId = victor.post(chatId, OtherUser.text("Hi Wanda"));

            TestServer.waitFor("yubl/new event", () -> find(events, "yubl/new") != null);
            RemoteEvent event = find(events, "yubl/new");
            assertEquals(chatId, event.getConversationId());
            assertEquals(yublId, event.getYublId());
            assertEquals(victor.id, event.getCreatorId());
            // Only yubl/new was waited for, so the conversation/new event is expected to have
            // arrived before it.
            assertEquals(chatId, find(events, "conversation/new").getConversationId());
        } finally {
            Model.unsubscribe(subscriber);
            service.destroy();
        }
        TestServer.waitFor("socket closed", () -> server.getSockets().openSockets(userId) == 0);
    }

    /**
     * Returns the first event of the given type in arrival order, or null; the waits above poll
     * until it is non-null.
     */
    private static RemoteEvent find(List<RemoteEvent> events, String type) {
        for (RemoteEvent event : events) {
            if (type.equals(event.getType())) {
                return event;
            }
        }
        return null;
    }
}
