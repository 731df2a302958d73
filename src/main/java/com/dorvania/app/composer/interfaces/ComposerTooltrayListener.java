/*
 * Callbacks for tooltray actions: proceed, done, and a press on a given non-null tool item.
 */
package com.dorvania.app.composer.interfaces;

import android.support.annotation.NonNull;

import com.dorvania.app.composer.views.ToolItem;

public interface ComposerTooltrayListener
{
    void onProceedClicked();
    void onDoneClicked();
    void onButtonClicked(@NonNull ToolItem tool);
}
