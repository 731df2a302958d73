/*
 * Declares something that exposes a list of recyclables and can clear itself.
 */
package com.dorvania.app.views.recycler;

import java.util.List;

public interface RecyclableContainer {

    void clear();

    List<Recyclable> recyclables();
}
