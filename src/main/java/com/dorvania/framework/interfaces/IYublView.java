/*
 * Contract for a view showing one conversation object: setYublWrapper gives it the wrapper
 * together with a conversation id, and render and reset act on it. Render results go through the
 * callback from IRenderCallback. It lists its element views and also exposes dedicated video and
 * audio element views; handleRemoteEvent returns a boolean and setReadOnly toggles read-only mode.
 */
package com.dorvania.framework.interfaces;

import android.support.annotation.NonNull;

import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.views.yubl.YublElementAudioView;
import com.dorvania.framework.views.yubl.YublElementVideoView;
import com.dorvania.model.RemoteEvent;

import java.util.List;

public interface IYublView extends IRenderCallback {
    ConversationObjectWrapper getYublWrapper();

    void setYublWrapper(String conversationId, @NonNull ConversationObjectWrapper conversationObjectWrapper);

    YublElementVideoView getVideoElementView();

    YublElementAudioView getAudioElementView();

    List<IYublElementView> getElementViews();

    void reset();

    void render();

    boolean handleRemoteEvent(RemoteEvent remoteEvent);

    /**
     * Sets whether the {@link com.dorvania.framework.views.YublView} is read only.
     */
    void setReadOnly(boolean readOnly);
}
