package com.dorvania.app.composer;

import static com.dorvania.app.composer.ComposerViews.click;
import static com.dorvania.app.composer.ComposerViews.toolIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.app.composer.views.ComposerToolAdapter;
import com.dorvania.app.export.ExportActivity;
import com.dorvania.framework.views.yubl.YublElementTextView;
import com.dorvania.model.Model;
import com.dorvania.model.SyncState;
import com.dorvania.yubl.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A yubl made from Home is published through the export screen's public path;
 * the posting pipeline uploads its thumbnail (/assets/upload, then PUT) before the server stores
 * the public post.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposerPublishTest extends AppTest {

    @Test
    public void aYublPublishedFromHomeIsStoredPubliclyWithItsThumbnail() throws Exception {
        new OtherUser(server, "gina").logInApp();
        ExportActivity exportActivity = compose("Hello everyone");
        click(exportActivity.findViewById(R.id.btn_share_public));
        assertTrue(exportActivity.isFinishing());
        assertStoredWithThumbnail("Hello everyone");
    }

    /**
     * The network drops as a yubl is published (the system says so, which pauses the upload
     * queue); its thumbnail waits in the queue, and when the system says the network is back the
     * queue resumes and the post reaches the server.
     */
    @Test
    public void theUploadQueueResumesWhenTheNetworkComesBack() throws Exception {
        new OtherUser(server, "hal").logInApp();
        ExportActivity exportActivity = compose("Sent when back online");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        click(exportActivity.findViewById(R.id.btn_share_public));
        runUploads("the thumbnail in the queue", () -> !Model.config().dal().getOutstandingFileUploads().isEmpty());
        assertNull(published("Sent when back online"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertStoredWithThumbnail("Sent when back online");
    }

    /** Writes the text in a new public yubl from Home and goes on to the export screen. */
    private ExportActivity compose(String words) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposerActivity.class)
                .putExtra(ComposerActivity.EXTRA_CONVERSATION_ID, "public")
                .putExtra(ComposerActivity.EXTRA_DIRECT_ACCESS, true);
        ComposerActivity composer = open(ComposerActivity.class, intent);

        RecyclerView tools = composer.findViewById(R.id.composer_tools_list);
        click(tools.getChildAt(toolIndex(tools, ComposerToolAdapter.ToolName.TEXT)));
        YublElementTextView text = find(composer.findViewById(R.id.yubl_composer_view), YublElementTextView.class);
        assertTrue(text.isShown());
        text.setText(words);
        shadowOf(Looper.getMainLooper()).idle();
        click(composer.findViewById(R.id.composer_done_button));
        TextView next = composer.findViewById(R.id.composer_action_button);
        assertEquals("Next", next.getText().toString());
        click(next);

        Intent export = shadowOf(composer).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertTrue(export.getBooleanExtra(ExportActivity.EXTRA_SHARE, false));
        return open(ExportActivity.class, export);
    }

    /**
     * Waits until the app has stored the server's answer to the post (the sync chain is then
     * free), then checks the server keeps the post with its uploaded thumbnail.
     */
    private static void assertStoredWithThumbnail(String words) throws Exception {
        runUploads("answer to the public post", () -> {
            String id = published(words);
            return id != null && Model.config().dal().getYublSyncState(id) == SyncState.SYNCED;
        });
        JsonObject yubl = server.getState().post(published(words));
        Matcher thumb = Pattern.compile("/uploads/([^\"]+)").matcher(yubl.toString());
        assertTrue(yubl.toString(), thumb.find());
        byte[] bytes = server.getState().uploadBytes(thumb.group(1));
        assertNotNull(bytes);
        assertTrue(bytes.length > 100);
    }

    /** The id of the server's public post with these words, or null. */
    private static String published(String words) {
        for (String id : server.getState().postIds("public")) {
            if (server.getState().post(id).toString().contains(words)) {
                return id;
            }
        }
        return null;
    }
}
