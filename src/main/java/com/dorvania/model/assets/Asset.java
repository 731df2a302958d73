/*
 * Asset definition: a type string, a version number, its events keyed by event kind, and the
 * properties users may edit.
 */
package com.dorvania.model.assets;

import com.dorvania.model.Property;

import java.util.List;
import java.util.Map;

public class Asset {

    private String type;
    private int version;
    /**
     * Keyed by Event.Type, so an asset holds at most one event per kind.
     */
    private Map<Event.Type, Event> events;
    private List<Property> editableProperties;

    /**
     * Stores the given references as they are.
     */
    public Asset(String type, int version, Map<Event.Type, Event> events,
                 List<Property> editableProperties) {
        this.type = type;
        this.version = version;
        this.events = events;
        this.editableProperties = editableProperties;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public Map<Event.Type, Event> getEvents() {
        return events;
    }

    public List<Property> getEditableProperties() {
        return editableProperties;
    }

}
