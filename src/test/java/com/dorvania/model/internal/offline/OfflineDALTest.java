package com.dorvania.model.internal.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.dorvania.model.Background;
import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Crowd;
import com.dorvania.model.Element;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.Model;
import com.dorvania.model.Property;
import com.dorvania.model.SyncState;
import com.dorvania.model.User;
import com.dorvania.model.UserType;
import com.dorvania.model.Yubl;
import com.dorvania.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OfflineDALTest {

    private OfflineDBOpenHelper helper;
    private OfflineDAL dal;

    @BeforeClass
    public static void startServer() throws Exception {
        // Saving a user asks the model, which the app's start initialises, who is logged in.
        TestServer.start();
    }

    @Before
    public void openStore() {
        Application app = RuntimeEnvironment.getApplication();
        helper = OfflineDBOpenHelper.getInstance(app);
        dal = new OfflineDAL(helper);
    }

    @After
    public void clearStore() {
        dal.clearAll();
    }

    private static User user(String id, String username) {
        User user = new User(id);
        user.setUsername(username);
        return user;
    }

    @Test
    public void createsItsTables() {
        Set<String> tables = new HashSet<>();
        Cursor cursor = helper.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        assertTrue(tables.containsAll(Arrays.asList("conversation", "yubl", "element", "user", "file_upload")));
    }

    @Test
    public void keepsAndLoadsAConversationWithItsUsersAndYubls() {
        User ann = user("u1", "ann");
        ann.setFirstName("Ann");
        ann.setLastName("Lee");
        ann.setBiography("Hi");
        ann.setProfileImage("https://img.example/u1.jpg");
        ann.setFollowers(5);
        ann.setCountryCode("+44");
        ann.setPhoneNumber("7911123456");
        ann.setPrivate(true);
        UserType type = new UserType();
        type.setName("creator");
        type.setVerified(true);
        ann.setType(type);
        User bob = user("u2", "bob");

        Map<String, Property> extras = new HashMap<>();
        extras.put("pack_id", new Property("p1"));
        extras.put("asset_identifier", new Property("star"));
        Map<String, Property> sticker = new HashMap<>();
        sticker.put("extras", new Property(extras));
        Yubl yubl = new Yubl("yubl", "y1");
        yubl.setConversationId("c1");
        yubl.setVersion(1);
        yubl.setTimestamp(new Date(1475325300000L));
        yubl.setCreatedAt(new Date(1475325296789L));
        yubl.setThumbUrl("https://img.example/y1.jpg");
        Background background = new Background();
        background.setColor(0xff112233);
        background.setUrl("https://img.example/bg.jpg");
        yubl.setBackground(background);
        yubl.setCreator(ann);
        yubl.setSharedBy(bob);
        yubl.setShareCount(4);
        yubl.setSharedByMe(true);
        yubl.setState("s1");
        yubl.elements().add(new Element("e2", "sticker", sticker));

        Conversation conversation = new Conversation("c1");
        conversation.setSyncState(SyncState.SYNCED);
        conversation.setName("Friends");
        conversation.setIcon("https://img.example/c1.jpg");
        conversation.setUpdatedAt(new Date(1475486100000L));
        conversation.setMuted(true);
        conversation.setParticipantCount(2);
        conversation.setCrowd(new Crowd(Arrays.asList(ann, bob)));
        conversation.setRecentUser(bob);
        conversation.setConversationObjects(new ArrayList<ConversationObject>(Collections.singletonList(yubl)));

        dal.putConversation(conversation);

        Conversation read = dal.getConversation("c1");
        assertEquals(SyncState.SYNCED, read.getSyncState());
        assertEquals("Friends", read.getName());
        assertEquals("https://img.example/c1.jpg", read.getIcon());
        assertEquals(1475486100000L, read.getUpdatedAt().getTime());
        assertTrue(read.isMuted());
        assertEquals(2, read.getParticipantCount());
        assertEquals(2, read.getCrowd().size());
        assertEquals("bob", read.getRecentUser().getUsername());

        Yubl readYubl = (Yubl) read.getConversationObjects().get(0);
        assertEquals("y1", readYubl.getId());
        assertEquals("yubl", readYubl.getType());
        assertEquals("c1", readYubl.getConversationId());
        assertEquals(1, readYubl.getVersion());
        assertEquals(1475325300000L, readYubl.getTimestamp().getTime());
        assertEquals(1475325296789L, readYubl.getCreatedAt().getTime());
        assertEquals("https://img.example/y1.jpg", readYubl.getThumbUrl());
        assertEquals(0xff112233, readYubl.getBackground().getColor());
        assertEquals("https://img.example/bg.jpg", readYubl.getBackground().getUrl());
        assertEquals("ann", readYubl.getCreator().getUsername());
        assertEquals("bob", readYubl.getSharedBy().getUsername());
        assertEquals(Integer.valueOf(4), readYubl.getShareCount());
        assertEquals(Boolean.TRUE, readYubl.getSharedByMe());
        assertEquals("s1", readYubl.getState());
        assertEquals("star", readYubl.elements().get("e2").properties().get("extras").asMap().get("asset_identifier").asString());

        User readAnn = dal.getUser("u1");
        assertEquals("ann", readAnn.getUsername());
        assertEquals("Ann", readAnn.getFirstName());
        assertEquals("Lee", readAnn.getLastName());
        assertEquals("Hi", readAnn.getBiography());
        assertEquals("https://img.example/u1.jpg", readAnn.getProfileImage());
        assertEquals(5, readAnn.getFollowers());
        assertEquals("+44", readAnn.getCountryCode());
        assertEquals("7911123456", readAnn.getPhoneNumber());
        assertTrue(readAnn.isPrivate());
        assertEquals("creator", readAnn.getType().getName());
        assertTrue(readAnn.getType().isVerified());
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
        assertEquals(1, dal.deleteFileUpload(pending.get(0)));
        assertEquals(1, dal.getOutstandingFileUploads().size());
    }
}
