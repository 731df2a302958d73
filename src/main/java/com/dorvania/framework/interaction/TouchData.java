/*
 * A string-to-Property map describing a touch result, tagged with the element view it concerns,
 * which may be null. The two-argument constructor also stores the action string under the "action"
 * key; the other leaves the map empty.
 */
package com.dorvania.framework.interaction;

import android.support.annotation.Nullable;

import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.model.Property;

import java.util.HashMap;

public class TouchData extends HashMap<String, Property> {

    private IYublElementView yublElementView;

    public TouchData(@Nullable IYublElementView yublElementView) {
        super();

        this.yublElementView = yublElementView;
    }

    public TouchData(@Nullable IYublElementView yublElementView, String action) {
        super();

        this.yublElementView = yublElementView;
        put("action", new Property(action));
    }

    @Nullable
    public IYublElementView getYublElementView() {
        return yublElementView;
    }
}
