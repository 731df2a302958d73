package com.dorvania.app.composer;

import static com.dorvania.app.composer.ComposerViews.click;
import static com.dorvania.app.composer.ComposerViews.toolIndex;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvania.AppTest;
import com.dorvania.OtherUser;
import com.dorvania.TestServer;
import com.dorvania.app.composer.views.ComposerToolAdapter;
import com.dorvania.framework.views.yubl.YublElementLinkedButtonView;
import com.dorvania.framework.views.yubl.YublElementStickerView;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The sticker and button trays hold the server's packs, and a tapped item is placed; a
 * placed sticker joins the recents.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposerTraysTest extends AppTest {

    @Test
    public void theTraysListTheServersPacks() throws Exception {
        new OtherUser(server, "vera").logInApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposerActivity.class)
                .putExtra(ComposerActivity.EXTRA_DIRECT_ACCESS, true);
        ComposerActivity composer = open(ComposerActivity.class, intent);
        RecyclerView tools = composer.findViewById(R.id.composer_tools_list);
        View canvas = composer.findViewById(R.id.yubl_composer_view);

        // A first-time user has no recent stickers: the tray opens at the server's one pack of three.
        click(tools.getChildAt(toolIndex(tools, ComposerToolAdapter.ToolName.STICKER)));
        click(firstOfTray(composer, 3));
        TestServer.waitFor("the placed sticker", () -> find(canvas, YublElementStickerView.class) != null);
        // Swiped back to the open tray's recents page, the sticker is there at once.
        ((ViewPager) composer.findViewById(R.id.composer_tray_pager)).setCurrentItem(0, false);
        firstOfTray(composer, 1);

        click(tools.getChildAt(toolIndex(tools, ComposerToolAdapter.ToolName.BUTTON)));
        click(firstOfTray(composer, 4));
        TestServer.waitFor("the placed vote button", () -> find(canvas, YublElementLinkedButtonView.class) != null);
        assertEquals(2, find(canvas, YublElementLinkedButtonView.class).getChildCount());
    }

    /** The first item on the tray's shown page, once the page lists this many. */
    private static View firstOfTray(ComposerActivity composer, int count) throws Exception {
        ViewPager pager = composer.findViewById(R.id.composer_tray_pager);
        RecyclerView[] list = new RecyclerView[1];
        TestServer.waitFor("the tray's items", () -> {
            // Lets the screen lay out its next frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                    list[0] = page.findViewById(R.id.tool_tray_list);
                }
            }
            return pager.isShown() && list[0] != null && list[0].getChildCount() == count;
        });
        return list[0].getChildAt(0);
    }
}
