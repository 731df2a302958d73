/*
 * Stands in for a conversation object whose deletion is pending: the row shows a generated red
 * card with an undo label, and a Handler deletes the wrapped object 3310 ms later unless
 * undoDelete runs first. collapseAndDelete destroys the wrapped object and deletes its model
 * entry. Only when the current user created it does it also ask the model to delete the yubl, send
 * an "element_deleted" event on the conversation once that delete is reported, and log analytics.
 * getId returns the wrapped object's id, so the placeholder carries the same identity.
 */
package com.dorvania.framework.data.yubl;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.model.Background;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Element;
import com.dorvania.model.Model;
import com.dorvania.model.ModelConstants;
import com.dorvania.model.Property;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.yubl.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A wrapper around a ConversationObjectWrapper to provide the possibility to undo the deletion.
 * Also helps to deal with coloring the display differently for the element while the deletion is awaiting undo
 */
public class UndoConversationObjectWrapper extends ConversationObjectWrapper {
    private static final String TAG = UndoConversationObjectWrapper.class.getSimpleName();

    /**
     * The deletion runs after both delays combined: 3000 + 310 = 3310 ms from construction.
     */
    private static final int DELETE_TIMEOUT_MILLISECONDS = 3000;
    private static final int ANIMATION_TIME_MILLISECONDS = 310;

    private static final float YUBL_HEIGHT_PERCENT = 10.0f;

    private boolean cancelled;

    private final Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            collapseAndDelete();
        }
    };

    /**
     * new Handler() binds to the constructing thread's Looper, so construction must happen on a
     * thread that has one, and the delete later runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Held until the delete runs, then nulled; getLastConversationObjectWrapper returns null after
     * deletion.
     */
    private ConversationObjectWrapper lastConversationObjectWrapper;
    private String conversationId;
    private String cowId;
    private final Analytics analytics;

    public UndoConversationObjectWrapper(@NonNull ConversationObjectWrapper conversationObjectWrapper, @NonNull String conversationId, @NonNull Context context, @NonNull Analytics analytics) {
        // getUndoYubl is static because it must build the placeholder yubl before super runs.
        super(conversationId, getUndoYubl(context), YublContext.YUBL_CONTEXT_CONVERSATION);
        lastConversationObjectWrapper = conversationObjectWrapper;
        this.conversationId = conversationId;
        cowId = conversationObjectWrapper.getId();
        this.analytics = analytics;

        setHeightPercent(YUBL_HEIGHT_PERCENT);

        handler.postDelayed(deleteRunnable, DELETE_TIMEOUT_MILLISECONDS + ANIMATION_TIME_MILLISECONDS);
    }

    @Override
    public String getId() {
        return cowId;
    }

    @Override
    public float getHeightPercent() {
        // Reports 10 + 5 = 15 percent, independent of the 10 passed to setHeightPercent.
        return YUBL_HEIGHT_PERCENT + 5f;
    }

    @Nullable
    public ConversationObjectWrapper getLastConversationObjectWrapper() {
        return lastConversationObjectWrapper;
    }

    /**
     * Undo should not be able to be updated
     *
     * @param conversationId id of the conversation
     */
    @Override
    public void updateYubl(String conversationId) {
        // undo "yubl" never changes
    }

    public void undoDelete() {
        // The flag makes collapseAndDelete return if it is still reached; removeCallbacks drops
        // the pending run.
        cancelled = true;
        handler.removeCallbacks(deleteRunnable);
    }

    private void collapseAndDelete() {

        if (cancelled || lastConversationObjectWrapper == null) {
            return;
        }
        // Nulling the field before any work makes a second call return at the guard above.
        final ConversationObjectWrapper cow = lastConversationObjectWrapper;
        lastConversationObjectWrapper = null;
        // No row shows the deleted object again.
        cow.onDestroy();

        final Uri uri = Model.yubls().getUriForYubl(conversationId, cowId);
        Model.delete(uri);

        final Uri conversationUri = Model.conversations().getUriForConversation(conversationId);
        // notify the user that an element has been deleted
        final Map<String, Property> properties = new HashMap<>(1);
        properties.put("cow", new Property(cow));

        // A null creator or a creator other than the current user skips the remote delete, the
        // event and the analytics; the model entry is still deleted above.
        final User creator = cow.getYubl().getCreator();
        if (creator != null && Model.account().isCurrentUser(creator.getId())) {
            Model.yubls().deleteYubl(conversationId, cowId, new BaseSubscriber<Yubl>() {
                @Override
                public void onDelete(Uri uri) {
                    Model.notifyEvent(conversationUri, "element_deleted", properties);
                }
            });
            analytics.yublDeleted(cowId);
        }
    }

    /**
     * Builds the placeholder: random yubl and element ids, a red background, and one centered
     * white text element whose label comes from the undo_delete_cow string resource.
     */
    private static Yubl getUndoYubl(Context context) {
        final String yublId = UUID.randomUUID().toString();
        final Yubl undoYubl = new Yubl("yubl", yublId);

        final Background background = new Background();
        background.setColor(Color.RED);

        final String elementId = UUID.randomUUID().toString();
        final Map<String, Property> properties = new HashMap<>(11);
        properties.put("alpha", new Property(1.0f));
        properties.put("center_x", new Property(50.f));
        properties.put("center_y", new Property(50.f));
        properties.put("scale", new Property(1.0f));
        properties.put("rotation", new Property(0.0f));
        final String undoDelete = context.getString(R.string.undo_delete_cow);
        properties.put("label", new Property(undoDelete));
        properties.put("color", new Property("#FFFFFFFF"));
        properties.put("font_name", new Property(ModelConstants.DEFAULT_FONT));
        properties.put("justification", new Property("center"));
        properties.put("width", new Property(90.f));
        properties.put("height", new Property(100.f));
        final Element undoTextElement = new Element(elementId, "text", properties);

        undoYubl.setBackground(background);
        undoYubl.elements().put(undoTextElement);

        return undoYubl;
    }
}
