/*
 * Alignment values left, right and center for property values.
 */
package com.dorvania.model.constants;

public class PropertyValueConstants {
    public static final String PROPERTY_VALUE_LEFT = "left";
    public static final String PROPERTY_VALUE_RIGHT = "right";
    public static final String PROPERTY_VALUE_CENTER = "center";
}
