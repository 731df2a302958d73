package com.dorvania.app.feature.relations.ui;

import android.support.annotation.NonNull;

/**
 * Navigation shared by the screens that show a relations list.
 */
public interface RelationsNavigation {
    /**
     * Opens the profile of the user with this id.
     */
    void goToProfilePage(@NonNull String userId);
}
