/*
 * Exposes the current user's id, which may be null, and whether the account is validated.
 */
package com.dorvania.app.user;

import android.support.annotation.Nullable;

public interface UserSettings {
    @Nullable
    String userId();
    boolean accountValidated();
}
