/*
 * Exercises OfflineDAL over the app's database helper. One test stores a conversation with its
 * crowd, recent user and one yubl holding a sticker element, then reads it back. The other queues
 * file uploads for two owners and checks lookup by owner and deletion. Each test gets a new
 * OfflineDAL from openStore over the helper's shared instance.
 */
package com.dorvania.model.internal.offline;

import static org.junit.Assert.assertEquals;

import com.dorvania.AppTest;
import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Crowd;
import com.dorvania.model.Element;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.Property;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OfflineDALTest extends AppTest {

    private OfflineDAL dal;

    /** The store the model uses; AppTest's log out before each test has emptied it. */
    @Before
    public void openStore() {
        dal = new OfflineDAL(OfflineDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Sets only the id and username, the two fields the read-back assertions look at.
     */
    private static User user(String id, String username) {
        User user = new User(id);
        user.setUsername(username);
        return user;
    }

    /** The chats list and a chat read what was stored: the chat's name and people, its yubl with its element and creator. */
    @Test
    public void keepsAndLoadsAConversationWithItsUsersAndYubls() {
        User ann = user("u1", "ann");
        User bob = user("u2", "bob");
        // The sticker's asset identifier sits two maps deep (element properties, then "extras",
        // then "asset_identifier"); the assertion on readYubl walks the same path, so nested
        // Property maps must come back from storage intact.
        Map<String, Property> extras = new HashMap<>();
        extras.put("asset_identifier", new Property("star"));
        Map<String, Property> sticker = new HashMap<>();
        sticker.put("extras", new Property(extras));
        Yubl yubl = new Yubl("yubl", "y1");
        yubl.setConversationId("c1");
        yubl.setCreator(ann);
        yubl.elements().add(new Element("e2", "sticker", sticker));

        Conversation conversation = new Conversation("c1");
        conversation.setName("Friends");
        conversation.setCrowd(new Crowd(Arrays.asList(ann, bob)));
        conversation.setRecentUser(bob);
        conversation.setConversationObjects(new ArrayList<ConversationObject>(Collections.singletonList(yubl)));

        dal.putConversation(conversation);

        Conversation read = dal.getConversation("c1");
        assertEquals("Friends", read.getName());
        assertEquals(2, read.getCrowd().size());
        assertEquals("bob", read.getRecentUser().getUsername());
        Yubl readYubl = (Yubl) read.getConversationObjects().get(0);
        assertEquals("y1", readYubl.getId());
        assertEquals("ann", readYubl.getCreator().getUsername());
        assertEquals("star", readYubl.elements().get("e2").properties().get("extras").asMap().get("asset_identifier").asString());
        // Ann was stored only as the yubl's creator and a crowd member, yet she is read here by
        // id, so the test expects putConversation to keep the users the conversation refers to.
        assertEquals("ann", dal.getUser("u1").getUsername());
    }

    @Test
    public void keepsPendingFileUploadsPerOwner() {
        dal.putFileUpload(new FileWrapper("y1", "yubl/thumb", "image/jpeg", "file:///a.jpg"));
        dal.putFileUpload(new FileWrapper("u1", "user/icon", "image/png", "file:///b.png"));

        List<FileWrapper> pending = dal.getOutstandingFileUploads("y1");
        assertEquals(1, pending.size());
        assertEquals("yubl/thumb", pending.get(0).getFileType());
        assertEquals("image/jpeg", pending.get(0).getMimeType());
        assertEquals("file:///a.jpg", pending.get(0).getLocalUri());
        // deleteFileUpload returns the number of rows removed, 1 here. The unfiltered
        // getOutstandingFileUploads then still finds u1's upload, so only y1's entry was deleted.
        assertEquals(1, dal.deleteFileUpload(pending.get(0)));
        assertEquals(1, dal.getOutstandingFileUploads().size());
    }
}
