/*
 * Exposes an ImageView and records which uri string it has loaded.
 */
package com.dorvania.framework.interfaces;

import android.widget.ImageView;

public interface IViewWithDrawable {
    ImageView getImageView();

    void setLoadedUri(String uri);

    String loadedUri();

}
