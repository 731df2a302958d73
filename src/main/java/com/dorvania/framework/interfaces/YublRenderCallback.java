package com.dorvania.framework.interfaces;

import com.dorvania.framework.exceptions.YublRenderException;

/**
 * This interface is used to define callbacks for Yubls when rendering is done.
 */
public interface YublRenderCallback {
    /**
     * Called when the Yubl is completely rendered, and all its elements.
     */
    void onRenderComplete();

    /**
     * Called when something went wrong & the Yubl failed to render.
     * @param e the exception indicating the failure and why it occurred.
     */
    void onRenderFailed(YublRenderException e);
}
