/*
 * Holds a working property map plus a snapshot copy. commit copies the working map into the
 * snapshot, and undo replaces the working map with a fresh copy of the snapshot.
 */
package com.dorvania.model;

import com.dorvania.model.internal.InternalUtils;

import java.util.Map;

public class State {

    private Map<String, Property> mutableProperties;
    private Map<String, Property> immutableProperties;

    public State(Map<String, Property> properties) {
        this.mutableProperties = properties;
        this.commit();
    }

    public Map<String, Property> properties() {
        return mutableProperties;
    }

    /**
     * Returns a new map, so a map obtained earlier from properties() does not see the reset.
     */
    public Map<String, Property> undo() {
        mutableProperties = InternalUtils.cloneProperties(immutableProperties);
        return mutableProperties;
    }

    public void commit() {
        immutableProperties = InternalUtils.cloneProperties(mutableProperties);
    }
}
