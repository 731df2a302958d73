/*
 * Value type for an element's selection flag and count; newInstance clamps a negative count to
 * zero, so -3 becomes 0.
 */
package com.dorvania.app.feature.yubl.ui;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
abstract class ElementState {

    static ElementState newInstance(boolean selected, int count) {
        return new AutoValue_ElementState(selected, Math.max(count, 0));
    }

    abstract boolean selected();

    abstract int count();
}
