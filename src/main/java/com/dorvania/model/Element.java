package com.dorvania.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An element of a Yubl: an id, a type such as "text" or "sticker", and a free property map.
 */
public class Element {
    private final String id;
    private final String type;
    private Map<String, Property> properties;

    /**
     * Starts with an empty, editable property map.
     */
    public Element(String id, String type) {
        this(id, type, new HashMap<String, Property>());
    }

    /**
     * The map is kept as passed, without copying.
     */
    public Element(String id, String type, Map<String, Property> properties) {
        this.id = id;
        this.type = type;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /** The live property map; changes to it change the element. */
    public Map<String, Property> properties() {
        return properties;
    }

    public void setProperties(Map<String, Property> properties) {
        this.properties = properties;
    }

    /**
     * Equality is by id alone, so Elements.put replaces an element with the same id. An element
     * with a null id equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object another) {
        return another instanceof Element
                && id != null
                && id.equals(((Element) another).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
