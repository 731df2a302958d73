/*
 * Feeds a RecyclerView with icon cells whose order and count come from a SelectionModel of ids,
 * while the Icon data is kept in a separate list that is searched by id for each row. setItems
 * swaps that list and posts the data-set refresh through a Handler tied to the looper of the
 * thread that built the adapter. Each Icon carries at most one image source (a user, a
 * conversation or a bitmap), because each setter clears the other two.
 */
package com.dorvania.app.views.searchwithicons;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.app.toolbox.SelectionModel;
import com.dorvania.model.Conversation;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter<IconViewHolder> {

    private final Context context;
    private final Handler uiHandler;
    private final IconViewHolder.OnClickListener iconClickListener;
    /**
     * Decides the row count and which id each row shows; while it is null the adapter reports zero
     * rows.
     */
    private SelectionModel selectionModel;
    private List<Icon> icons;

    public static class Icon {
        private String id;
        private User user;
        private Conversation conversation;
        private Bitmap bitmap;

        public String getId() {
            // An explicit id wins, otherwise the user's id is used; an icon holding only a
            // conversation or bitmap with no explicit id returns null and so never matches a row.
            return id != null ? id : user != null ? user.getId() : null;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Conversation getConversation() {
            return conversation;
        }

        public void setConversation(Conversation conversation) {
            this.conversation = conversation;
            bitmap = null;
            user = null;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
            bitmap = null;
            conversation = null;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            user = null;
            conversation = null;
        }
    }

    public IconAdapter(Context context, IconViewHolder.OnClickListener chatHeadClickListener) {
        this.context = context;
        this.uiHandler = new Handler();
        this.iconClickListener = chatHeadClickListener;
    }

    public void setSelectionModel(SelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    public void setItems(List<Icon> icons) {
        this.icons = icons;
        // The refresh is deferred to a later pass of the Handler's looper rather than run inside
        // this call.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.view_holder_create_conversation_icon, parent, false);
        int size = context.getResources().getDimensionPixelSize(R.dimen.search_icon_size);
        return new IconViewHolder(view, size);
    }

    @Override
    public void onBindViewHolder(final IconViewHolder holder, final int position) {
        // Row position maps to an id through the selection model; when no Icon matches, the holder
        // is cleared so a recycled holder shows no old image.
        String id = selectionModel.get(position);
        Icon icon = findIcon(id);
        if (icon != null) {
            holder.bind(icon, iconClickListener);
        } else {
            holder.clear();
        }
    }

    @Override
    public int getItemCount() {
        return selectionModel != null ? selectionModel.size() : 0;
    }

    /**
     * Linear scan that returns the first Icon whose id equals the given one, or null when icons is
     * unset or nothing matches. It calls equals on userID, so the id must be non-null.
     */
    private Icon findIcon(String userID) {
        if (icons != null) {
            Icon icon = null;
            int iconsCount = icons.size();
            for (int i = 0; i < iconsCount; i++) {
                Icon curIcon = icons.get(i);
                if (userID.equals(curIcon.getId())) {
                    icon = curIcon;
                    break;
                }
            }
            return icon;
        } else {
            return null;
        }
    }
}
