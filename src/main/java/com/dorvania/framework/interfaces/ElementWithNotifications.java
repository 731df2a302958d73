package com.dorvania.framework.interfaces;

import com.dorvania.model.Property;

import java.util.Map;

/**
 * provides functionality to respond to notifications
 */
public interface ElementWithNotifications {
    /**
     * networkAvailable tells whether the device is online as the notification is shown.
     */
    void showNotification(Map<String, Property> notification, boolean networkAvailable);
}
