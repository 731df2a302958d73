package com.dorvania.framework.interfaces;

/**
 * This interface defines how we get callbacks for when views render.
 * Generally a {@link IYublElementView} would have a callback set on it, which it
 * will use to report back to its parent that draws it. For example, an RecyclerView.ViewHolder
 *
 */
public interface IRenderCallback {
    /**
     * Sets the callback that this view reports render completion or failure to.
     */
    void setRenderCallback(YublRenderCallback callback);

    YublRenderCallback getRenderCallback();
}
