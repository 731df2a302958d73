package com.dorvania.framework.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.Element;

public interface IElementMarqueeView {
    /**
     * Call this when a a background is or will be dragged in the Y direction
     * @param dy the distance to move in the Y direction (and the amount already moved on the bg)
     */
    void onBackgroundDragY(float dy);

    /**
     * Call this when a a background is or will be dragged in the X direction
     * @param dy the distance to move in the X direction (and the amount already moved on the bg)
     */
    void onBackgroundDragX(float dy);


    /**
     * Call this when a dragging event has stopped & ended, so we can update the display.
     */
    void onDragStop();

    /**
     * previousSelectedCow is null when no element was selected before.
     */
    void onElementSelected(@NonNull Element cow, @Nullable Element previousSelectedCow);

    /**
     * newSelectedCow is null when nothing is selected after the deletion.
     */
    void onElementDeleted(@NonNull Element deletedCow, @Nullable Element newSelectedCow);
}
