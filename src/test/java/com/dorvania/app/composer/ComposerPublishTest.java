package com.dorvania.app.composer;

import static com.dorvania.app.composer.ComposerViews.click;
import static com.dorvania.app.composer.ComposerViews.toolIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs 6.2 and 6.5: a yubl made from Home is published through the export screen's public path;
 * the posting pipeline uploads its thumbnail (/assets/upload, then PUT) before the server stores
 * the public post.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposerPublishTest extends AppTest {

    @Test
    public void aYublPublishedFromHomeIsStoredPubliclyWithItsThumbnail() throws Exception {
        new OtherUser(server, "gina").logInApp();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposerActivity.class)
                .putExtra(ComposerActivity.EXTRA_CONVERSATION_ID, "public")
                .putExtra(ComposerActivity.EXTRA_DIRECT_ACCESS, true);
        ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, intent).setup().get();

        RecyclerView tools = composer.findViewById(R.id.composer_tools_list);
        click(tools.getChildAt(toolIndex(tools, ComposerToolAdapter.ToolName.TEXT)));
        YublElementTextView text = find(composer.findViewById(R.id.yubl_composer_view), YublElementTextView.class);
        assertTrue(text.isShown());
        text.setText("Hello everyone");
        shadowOf(Looper.getMainLooper()).idle();
        click(composer.findViewById(R.id.composer_done_button));
        TextView next = composer.findViewById(R.id.composer_action_button);
        assertEquals("Next", next.getText().toString());
        click(next);

        Intent export = shadowOf(composer).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertTrue(export.getBooleanExtra(ExportActivity.EXTRA_SHARE, false));
        ExportActivity exportActivity = Robolectric.buildActivity(ExportActivity.class, export).setup().get();
        click(exportActivity.findViewById(R.id.btn_share_public));
        assertTrue(exportActivity.isFinishing());

        // The upload service is started by the app; Robolectric only records it, so it is run here.
        // Done once the app has stored the server's answer (the sync chain is then free).
        runUploads("answer to the public post", () -> {
            List<String> ids = server.getState().postIds("public");
            return !ids.isEmpty() && Model.config().dal().getYublSyncState(ids.get(0)) == SyncState.SYNCED;
        });
        List<String> posts = server.getState().postIds("public");
        assertEquals(1, posts.size());
        JsonObject yubl = server.getState().post(posts.get(0));
        assertTrue(yubl.toString(), yubl.toString().contains("Hello everyone"));

        Matcher thumb = Pattern.compile("/uploads/([^\"]+)").matcher(yubl.toString());
        assertTrue(yubl.toString(), thumb.find());
        byte[] bytes = server.getState().uploadBytes(thumb.group(1));
        assertNotNull(bytes);
        assertTrue(bytes.length > 100);
    }
}
