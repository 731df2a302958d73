/*
 * Small queries over a yubl's elements and creator.
 */
package com.dorvania.model.toolbox;

import android.support.annotation.NonNull;

import com.dorvania.model.Element;
import com.dorvania.model.Elements;
import com.dorvania.model.Yubl;

public class YublUtils {

    private YublUtils() {

    }

    /**
     * Returns the first element of type "video" in list order. Returns null when there is none or
     * the element list is null or empty.
     */
    public static Element getCurrentVideoElement(@NonNull Yubl yubl) {
        Elements elements = yubl.elements();

        if (elements != null && elements.size() > 0) {
            for (Element element : elements) {
                if ("video".equals(element.getType())) {
                    return element;
                }
            }
        }

        return null;
    }

    public static boolean isSummary(@NonNull Yubl yubl) {
        return yubl.getCreator() != null;
    }
}
