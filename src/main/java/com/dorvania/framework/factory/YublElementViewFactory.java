/*
 * Maps an element's type string to its element view class, constructs the view with the context
 * and the yubl view's wrapper, then attaches the yubl view, element wrapper and render callback. A
 * null wrapper, a null type or an unmatched type yields null, so callers must handle a missing
 * view. The private constructor leaves only the static method.
 */
package com.dorvania.framework.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.framework.data.yubl.ElementWrapper;
import com.dorvania.framework.interfaces.IYublElementView;
import com.dorvania.framework.interfaces.YublRenderCallback;
import com.dorvania.framework.views.YublView;
import com.dorvania.framework.views.yubl.YublElementLinkedButtonView;
import com.dorvania.framework.views.yubl.YublElementLocationButtonView;
import com.dorvania.framework.views.yubl.YublElementSpriteView;
import com.dorvania.framework.views.yubl.YublElementStickerView;
import com.dorvania.framework.views.yubl.YublElementTextView;
import com.dorvania.framework.views.yubl.YublElementVideoView;
import com.dorvania.framework.views.yubl.YublElementVoteButtonView;
import com.dorvania.framework.views.yubl.YublElementWebButtonView;

public class YublElementViewFactory {

    private YublElementViewFactory() {
    }

    @Nullable
    public static IYublElementView createYublElementView(
            @NonNull Context context,
            @NonNull YublView yublView,
            @NonNull ElementWrapper elementWrapper,
            @NonNull YublRenderCallback renderCallback,
            @NonNull Analytics analytics) {
        IYublElementView elementView;
        // The @NonNull annotation is not enforced at run time, so a null wrapper can still reach
        // this point and gets null back.
        if(elementWrapper == null) {
            elementView = null;
        } else {

            // getElement() is dereferenced without a check, so the wrapper must hold an element.
            final String type = elementWrapper.getElement().getType();
            if (type == null) {
                elementView = null;
            } else {

                // Case order does not matter in a string switch; default is taken only when no
                // label matches, e.g. "audio" gives null.
                switch (type) {
                    default:
                        elementView = null;
                        break;
                    case "sticker":
                        elementView = new YublElementStickerView(context, yublView.getYublWrapper());
                        break;
                    // Both option and button types share the vote button view.
                    case "radioOption":
                    case "textButton":
                        elementView = new YublElementVoteButtonView(context, yublView.getYublWrapper());
                        break;
                    case "video":
                        // Only the video and radioGroup views receive analytics.
                        elementView = new YublElementVideoView(context, yublView.getYublWrapper(), analytics);
                        break;
                    case "radioGroup":
                        elementView = new YublElementLinkedButtonView(context, yublView.getYublWrapper(), analytics);
                        break;
                    case "text":
                        elementView = new YublElementTextView(context, yublView.getYublWrapper());
                        break;
                    case "webLinkButton":
                        elementView = new YublElementWebButtonView(context, yublView.getYublWrapper());
                        break;
                    case "sprite":
                        elementView = new YublElementSpriteView(context, yublView.getYublWrapper());
                        break;
                    // Both location button types build the same view class.
                    case "simpleLocationButton":
                        elementView = new YublElementLocationButtonView(context, yublView.getYublWrapper());
                        break;
                    case "iAmHereWhereAreYouButton":
                        elementView = new YublElementLocationButtonView(context, yublView.getYublWrapper());
                        break;
                }

                if (elementView == null) {
                    // couldn't create a view
                    elementView = null;
                } else {
                    // Constructors get only the context, the wrapper and sometimes analytics, so
                    // the yubl view, element wrapper and render callback are attached here, after
                    // construction.
                    elementView.setYublView(yublView);
                    elementView.setElementWrapper(elementWrapper);

                    elementView.setRenderCallback(renderCallback);
                }
            }
        }

        return elementView;
    }
}
