/*
 * Checks that the app's shared websocket delivers live server events as typed Event objects. The
 * test subscribes to the socket's event stream and waits until the server counts one open socket
 * for the logged-in user. Another user then votes on a poll and stars the yubl, and each expected
 * event is checked field by field. After unsubscribing, the test waits for the server to count
 * zero sockets.
 */
package com.dorvania.app.feature.yubl.api.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.feature.yubl.api.websocket.model.Event;
import com.dorvania.app.feature.yubl.api.websocket.model.RadioNewEvent;
import com.dorvania.app.feature.yubl.api.websocket.model.YublShareEvent;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class YublWebSocketTest extends AppTest {

    @Test
    public void aVoteReachesTheLiveEventsWithItsCount() throws Exception {
        String userId = new OtherUser(server, "yara").logInApp().id;

        // Takes the socket from the app's own component, so the test sees the same instance the
        // screens use.
        YublWebSocket webSocket = ((YublAndroidApp) RuntimeEnvironment.getApplication()).getComponent().getYublWebSocket();
        // Both lists are copy-on-write so the polling loops below can iterate them while the
        // subscription appends from its own thread.
        List<Event> events = new CopyOnWriteArrayList<>();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Subscription subscription = webSocket.webSocketEventObservable().subscribe(events::add, errors::add);
        try {
            // Acting only after the server sees the socket keeps the vote from happening before
            // there is a connection to carry its event.
            TestServer.waitFor("socket signed in at the server", () -> server.getSockets().openSockets(userId) == 1);

            OtherUser zeno = new OtherUser(server, "zeno", "Zeno");
            String chatId = zeno.chatWith(userId);
            // The poll element id is "poll-" plus the chat id. Each option id adds "-" and the
            // option text, so the "yes" option is "poll-<chatId>-yes", as checked in
            // childElementId below.
            JsonObject group = OtherUser.poll("poll-" + chatId, "yes", "no");
            String yublId = zeno.post(chatId, group);
            zeno.vote("poll-" + chatId, "poll-" + chatId + "-yes");

            TestServer.waitFor("radio event", () -> find(events, RadioNewEvent.class) != null);
            RadioNewEvent event = find(events, RadioNewEvent.class);
            assertEquals(yublId, event.yublId());
            assertEquals("poll-" + chatId, event.elementId());
            assertEquals("poll-" + chatId + "-yes", event.childElementId());
            assertEquals(zeno.id, event.userId());
            // One vote on that option gives a count of 1.
            assertEquals(1, event.count());

            // A share names the user who shared.
            zeno.star(chatId, yublId);
            TestServer.waitFor("share event", () -> find(events, YublShareEvent.class) != null);
            assertEquals(zeno.id, find(events, YublShareEvent.class).user_id());
            // Errors are checked last, and their list is the failure message, so any stream error
            // shows in the report.
            assertTrue(errors.toString(), errors.isEmpty());
        } finally {
            // Unsubscribing in finally runs even when an assertion fails, so the socket is not
            // left counted as open.
            subscription.unsubscribe();
        }
        // The last subscriber leaving closes the shared connection.
        TestServer.waitFor("socket closed", () -> server.getSockets().openSockets(userId) == 0);
    }

    /**
     * Returns the first event of the given type in arrival order, or null if none has arrived yet.
     * That null is what the waitFor polls test for.
     */
    private static <T extends Event> T find(List<Event> events, Class<T> type) {
        for (Event event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }
}
