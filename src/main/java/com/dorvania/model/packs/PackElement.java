/*
 * Describes one element of a pack: its id, type, thumbnail and a map of properties keyed by
 * property id. Equality and hashing use the id alone, so two elements with the same id match in
 * sets and maps whatever their type, thumbnail or data.
 */
package com.dorvania.model.packs;

import android.support.annotation.Nullable;

import com.dorvania.model.Property;

import java.util.Map;

public class PackElement {

    private String id;

    private String type;

    private String thumb;

    private Map<String, Property> data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Map<String, Property> getData() {
        return data;
    }

    /**
     * Returns null both when no property map has been set and when the map has no entry for the
     * given id.
     */
    @Nullable
    public Property getData(String propertyId) {
        return data == null ? null : data.get(propertyId);
    }

    public void setData(Map<String, Property> data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PackElement castElement = (PackElement) obj;
        // Two elements whose ids are both null are equal, and a null id never equals a non-null
        // one; hashCode gives 0 for a null id to match.
        if (this.getId() == null) {
            return castElement.getId() == null;
        } else {
            return this.getId().equals(castElement.getId());
        }
    }

    @Override
    public int hashCode() {
        return this.getId() != null ? this.getId().hashCode() : 0;
    }
}
