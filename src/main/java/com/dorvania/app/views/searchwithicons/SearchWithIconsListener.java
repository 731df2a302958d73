/*
 * Groups the icon click, search widget and selection callbacks into one listener type.
 */
package com.dorvania.app.views.searchwithicons;

import com.dorvania.app.toolbox.SelectionModel;

public interface SearchWithIconsListener extends
        IconViewHolder.OnClickListener,
        SearchWidget.Listener,
        SelectionModel.Listener {
}
