package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Common properties of an element: position, scale, rotation, dimensions and colours.
 */
interface Properties {

    /**
     * @return the x coordinate
     */
    float x ();

    /**
     * @return the y coordinate
     */
    float y ();

    /**
     * @return the scale in the xy plane
     */
    float scale ();

    /**
     * @return the rotation in the xy plane
     */
    float rotation ();

    /**
     * @return the width of the element
     */
    float width ();

    /**
     * @return the height of the element
     */
    float height ();

    /**
     * @return the type of element
     */
    @NonNull
    String type ();

    /**
     * @return the id of the element
     */
    @NonNull
    String id ();

    /**
     * @return the color of the element
     */
    @NonNull
    String color ();

    /**
     * @return the background color of the element
     */
    @Nullable
    String backgroundColor ();

}
