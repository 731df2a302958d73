/*
 * Builds display strings and copies yubls into another conversation. shallowCloneYubl gives the
 * copy and each of its elements a fresh Toolbox.UUID id. shallowCloneElements walks nested element
 * lists found under each element's "extras" → "elements" property and recurses, so every level
 * gets new ids. Apart from a rebuilt extras entry, the cloned elements share their Property
 * objects with the source by reference.
 */
package com.dorvania.model.toolbox;

import android.support.annotation.NonNull;

import com.dorvania.model.Element;
import com.dorvania.model.Property;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataUtils {


    private static final int MAX_CONVERSATION_NAME_LENGTH = 50;

    private DataUtils() {

    }

    /**
     * Adds the single space only when both names exist, so one name alone is returned bare and two
     * nulls give an empty string. For example, "Ann" with a null last name gives "Ann".
     */
    public static String getUserFullName(User user) {
        String firstName = user.getFirstName();
        String lastName = user.getLastName();

        StringBuilder sb = new StringBuilder();
        if (firstName != null) {
            sb.append(firstName);
        }

        if (firstName != null && lastName != null) {
            sb.append(" ");
        }

        if (lastName != null) {
            sb.append(lastName);
        }

        return sb.toString();
    }

    public static String getConversationIdForYublsIn(@NonNull String conversationId) {
        return "public_for_user".equals(conversationId) ? "public" : conversationId;
    }

    public static Yubl shallowCloneYubl(@NonNull String conversationId, @NonNull Yubl yubl) {
        String yublId = Toolbox.UUID();
        Yubl ret = new Yubl(yubl.getType(), yublId);

        ret.setConversationId(conversationId);
        ret.setBackground(yubl.getBackground());
        ret.setThumbUrl(yubl.getThumbUrl());
        ret.setVersion(yubl.getVersion());
        // Elements are rebuilt rather than reused, so no element id in the copy matches one in the
        // source.
        ret.elements().addAll(DataUtils.shallowCloneElements(yubl.elements()));

        return ret;
    }

    private static List<Element> shallowCloneElements(@NonNull List<Element> elements) {
        List<Element> clonedElements = new ArrayList<>(elements.size());

        for (Element element: elements) {
            Element cloned = new Element(Toolbox.UUID(), element.getType());
            // putAll copies only the map entries, so these Property objects stay shared with the
            // source element until "extras" is replaced below.
            cloned.properties().putAll(element.properties());
            clonedElements.add(cloned);

            // Recursive handling for complex yubls
            Map<String, Property> extras = new HashMap<>(PropertyUtils.asMap(cloned.properties().get("extras")));
            // The extras were copied into a new HashMap, so storing cloned children in it leaves
            // the source element's extras map untouched.
            if (!extras.isEmpty()) {
                List<Property> childElementProps = PropertyUtils.asList(extras.get("elements"));

                if (!childElementProps.isEmpty()) {
                    List<Element> childElements = new ArrayList<>(childElementProps.size());

                    for (Property childElementProp: childElementProps) {
                        // Each child Property must hold an Element, or this cast throws
                        // ClassCastException.
                        childElements.add((Element) childElementProp.asObject());
                    }

                    childElements = shallowCloneElements(childElements);

                    List<Property> clonedChildElementProps = new ArrayList<>(childElements.size());

                    for (Element childElement: childElements) {
                        clonedChildElementProps.add(new Property(childElement));
                    }

                    extras.put("elements", new Property(clonedChildElementProps));
                    cloned.properties().put("extras", new Property(extras));
                }

            }
        }

        return clonedElements;
    }
}
