/*
 * Contract each element view built by YublElementViewFactory fulfils: after construction it is
 * attached to a YublView and an ElementWrapper through setters and receives a render callback
 * through IRenderCallback. It also handles remote events, visibility, reset and first-view calls,
 * and supplies a posting error Message with a title and text.
 */
package com.dorvania.framework.interfaces;

import android.support.annotation.Nullable;

import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.views.YublView;
import com.dorvania.model.RemoteEvent;

public interface IYublElementView extends IRenderCallback {
    class Message {
        public String title;
        public String message;
    }

    @Nullable
    ElementWrapper getElementWrapper();

    YublView getYublView();

    void setYublView(YublView yublView);

    void setElementWrapper(ElementWrapper element);


    Message getPostingErrorMessage();

    boolean handleRemoteEvent(RemoteEvent remoteEvent);

    void setVisibility(int visibility);

    void reset();

    void onFirstView();
}
