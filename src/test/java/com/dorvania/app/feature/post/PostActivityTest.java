package com.dorvania.app.feature.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dorvania.FeedUsers;
import com.dorvania.TestServer;
import com.dorvania.app.common.DeepLinkUtils;
import com.dorvania.app.home.HomeFeedTest;
import com.dorvania.stubserver.StubServer;
import com.dorvania.yubl.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void closeActivities() {
        FeedUsers.closeAll();
    }

    /** 3.9: a post link opens that one yubl, which can be starred there. */
    @Test
    public void postLinkShowsTheYubl() throws Exception {
        String me = FeedUsers.newUser(server, "linker");
        String ivy = FeedUsers.newUser(server, "ivy");
        String ivyName = FeedUsers.username(server, ivy);
        String yublId = FeedUsers.post(server, ivy, "public", "One post");
        FeedUsers.logIn(server, me);

        Intent intent = new Intent(Intent.ACTION_VIEW, DeepLinkUtils.createPostActivityUri(ivyName, yublId));
        PostActivity post = FeedUsers.open(PostActivity.class, intent);
        TestServer.waitFor("the post", () -> post.findViewById(R.id.item_container).isShown());
        assertEquals(ivyName, HomeFeedTest.text(post.findViewById(R.id.item_container), R.id.textview_creator));

        post.findViewById(R.id.checkbox_star).performClick();
        TestServer.waitFor("the star on the server", () -> FeedUsers.call(server, me, "GET", "/public-feed-api/yubls/" + yublId, null)
                .get("sharedByMe").getAsBoolean());
        assertEquals("1 star", HomeFeedTest.text(post.findViewById(R.id.item_container), R.id.textview_totalstars));
    }

    /** 3.6: the link a yubl is shared with is one the app opens, on that yubl. */
    @Test
    public void aSharedLinkOpensThePost() throws Exception {
        String me = FeedUsers.newUser(server, "sharer");
        String yublId = FeedUsers.post(server, me, "public", "Shared post");
        FeedUsers.logIn(server, me);
        Intent intent = new Intent(Intent.ACTION_VIEW, DeepLinkUtils.createPostActivityUri("public", yublId));
        PostActivity post = FeedUsers.open(PostActivity.class, intent);
        TestServer.waitFor("the post", () -> post.findViewById(R.id.item_container).isShown());

        HomeFeedTest.chooseOption(post.findViewById(R.id.item_container), "Share");
        Intent chooser = shadowOf(post).getNextStartedActivity();
        String link = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ActivityInfo screen = post.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(PostActivity.class.getName(), screen.name);
        PostActivity shared = FeedUsers.open(PostActivity.class, view);
        TestServer.waitFor("the shared post", () -> shared.findViewById(R.id.item_container).isShown());
        assertEquals(FeedUsers.username(server, me), HomeFeedTest.text(shared.findViewById(R.id.item_container), R.id.textview_creator));
    }
}
