/*
 * Callbacks reporting that a composer element was selected, edited or deselected.
 */
package com.dorvania.app.composer.interfaces;

import com.dorvania.framework.interfaces.IYublElementView;

public interface ComposerToolViewListener
{
    void onElementSelected(IYublElementView element);
    void onElementEdited();
    void onElementDeselected();
}
