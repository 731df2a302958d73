/*
 * Two static accessors that read a conversation id or the wrapper's id through getYublView(); a
 * null anywhere in that chain throws NullPointerException.
 */
package com.dorvania.app.toolbox;

import com.dorvania.framework.interfaces.IYublElementView;

public class YublElementViewUtils
{
    public static String getConversationId(IYublElementView yublElementView)
    {
        return yublElementView.getYublView().getConversationId();
    }

    public static String getYublId(IYublElementView yublElementView)
    {
        return yublElementView.getYublView().getYublWrapper().getId();
    }
}
