/*
 * Pairs an event type with named properties. getProperty looks names up in the given map, which
 * must be non-null, and returns null for absent names.
 */
package com.dorvania.model;

import java.util.Map;

public class LocalEvent {

    public enum Type {
        NOTIFICATION_CLICKED,
    }

    private Type type;
    private Map<String, Property> propertyMap;

    public LocalEvent(Type type, Map<String, Property> properties) {
        this.type = type;
        this.propertyMap = properties;
    }

    public Type getType() {
        return type;
    }

    public Property getProperty(String name) {
        return this.propertyMap.get(name);
    }
}
