package com.dorvania.framework.interfaces;

import com.dorvania.model.Property;

import java.util.Map;

/**
 * provides functionality to respond to notifications
 */
public interface ElementWithNotifications {
    /**
     * shouldHighlight lets the caller ask for the notification to be highlighted.
     */
    void showNotification(Map<String, Property> data, boolean shouldHighlight);
}
