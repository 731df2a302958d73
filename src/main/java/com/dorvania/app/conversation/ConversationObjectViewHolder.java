/*
 * Holds one IYublView row and binds a ConversationObjectWrapper to it: a null wrapper hides the
 * row, otherwise the row is shown and the view receives the wrapper and the conversation id. The
 * adapter calls setReadOnly and then bind on each bind, and calls unbind to reset the view when it
 * is destroyed.
 */
package com.dorvania.app.conversation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.interfaces.IYublView;

public class ConversationObjectViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = ConversationObjectViewHolder.class.getSimpleName();

    private IYublView yublView;

    private View view;

    public ConversationObjectViewHolder(IYublView yublView) {
        super((View) yublView);

        this.yublView = yublView;
        view = (View)yublView;
    }

    public void bind(ConversationObjectWrapper conversationObjectWrapper, int position, String conversationId) {
        // Set tag to keep track of position in adapter
        view.setTag(position);

        if (conversationObjectWrapper != null) {
            ((View) yublView).setVisibility(View.VISIBLE);
            // Compared by identity, so rebinding the same wrapper instance skips handing it to the
            // view again, while a new wrapper also sets the content description to its id.
            if (yublView.getYublWrapper() != conversationObjectWrapper) {
                yublView.setYublWrapper(conversationId, conversationObjectWrapper);
                ((View) yublView).setContentDescription(conversationObjectWrapper.getId());
            }
        } else {
            ((View) yublView).setVisibility(View.GONE);
        }

        // Runs on every bind that has a wrapper, even an unchanged one, unless the wrapper belongs
        // to the composer.
        if (conversationObjectWrapper != null && conversationObjectWrapper.getYublContext()
                != ConversationObjectWrapper.YublContext.YUBL_CONTEXT_COMPOSER) {
            conversationObjectWrapper.updateYubl(conversationId);
        }
    }

    public IYublView getYublView() {
        return yublView;
    }

    public void unbind() {
        yublView.reset();
    }

    public void setReadOnly(boolean readOnly) {
        yublView.setReadOnly(readOnly);
    }

}
