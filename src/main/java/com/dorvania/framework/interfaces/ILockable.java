/*
 * Lock and unlock each take a token object; a delegate view can also be set.
 */
package com.dorvania.framework.interfaces;

import android.view.View;

public interface ILockable {
    void setDelegateView(View delegateView);

    void lock(Object token);

    void unlock(Object token);
}
