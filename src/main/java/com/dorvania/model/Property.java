package com.dorvania.model;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.dorvania.model.internal.InternalUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * properties in simple json can be represented as strings, numbers, arrays of properties,
 * or objects that have map string to property.
 *
 * but it's also sometimes useful to have a client side property that is an arbitrary object.
 *
 * this is done with Transient backing object - it's a client side property (so won't
 * serialise), but can be of an arbitrary type. clearly, clients need to be able to handle this
 * correctly....
 */
public class Property {
    /**
     * Holds a String, Number, Boolean, List or Map, or any object when the property is transient.
     */
    private Object value;
    private boolean isTransient;

    /**
     * constructs a property with a string
     * @param value the string value
     */
    public Property(String value) {
        set(value);
    }

    /**
     * constructs a property with an int
     * @param value the int value
     */
    public Property(int value) {
        set(value);
    }

    /**
     * constructs a property with a float
     * @param value the float value
     */
    public Property(float value) {
        set(value);
    }

    /**
     * constructs a property with a long
     * @param value the long value
     */
    public Property(long value) {
        set(value);
    }

    /**
     * constructs a property with a double
     * @param value the double value
     */
    public Property(double value) {
        set(value);
    }

    /**
     * constructs a property with a number
     * @param value the number value
     */
    public Property(Number value) {
        set(value);
    }

    /**
     * constructs a property with a bool
     * @param value the bool value
     */
    public Property(boolean value) {
        set(value);
    }

    /**
     * constructs a property with a list of properties
     * @param value the list of properties value
     */
    public Property(List<Property> value) {
        set(value);
    }

    /**
     * constructs a property with a map of string to properties
     * @param value the map of string to properties value
     */
    public Property(Map<String, Property> value) {
        set(value);
    }

    /**
     * constructs a transient property with an arbitrary object
     * @param value the object value
     */
    public Property(Object value) {
        // Overloads are chosen by static type. An argument typed as Object, even a String, lands
        // here and is marked transient.
        this.value = value;
        this.isTransient = true;
    }

    /**
     * returns the property as a string (null if not string)
     * @return the string value, or null if not string value
     */
    public String asString() {
        return value instanceof String ? (String) value : null;
    }

    /**
     * returns the property as an int (0 if not number)
     * @return the int value, 0 if not number
     */
    public int asInt() {
        // intValue truncates and wraps. For example, 3.9 gives 3, and a long above
        // Integer.MAX_VALUE wraps to a negative number.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * returns the property as a float (0 if not number)
     * @return the float value, 0 if not number
     */
    public float asFloat() {
        // Converting a Double or Long to float can lose precision.
        return value instanceof Number ? ((Number) value).floatValue() : 0;
    }

    /**
     * returns the property as a long (0 if not number)
     * @return the long value, 0 if not number
     */
    public long asLong() {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /**
     * returns the property as a double (0 if not number)
     * @return the double value, 0 if not number
     */
    public double asDouble() {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    /**
     * returns the property as a number (null if not number)
     * @return the number object
     */
    public Number asNumber() {
        return value instanceof Number ? (Number) value : null;
    }


    /**
     * returns the property as a bool (false if not bool)
     * @return the bool value
     */
    public boolean asBoolean() {
        // Only a Boolean counts. The string "true" still returns false.
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : false;
    }

    /**
     * returns the property as an color int (transparent if not a string)
     * @return the color int
     */
    @ColorInt
    public int asColor() {
        // Colors are stored as strings. Any other value type gives transparent instead of failing.
        return value instanceof String ? InternalUtils.parseColor((String) value) : Color.TRANSPARENT;
    }

    /**
     * returns the property as a list of properties (null if not list)
     * @return the list of properties, or null
     */
    public List<Property> asList() {
        // The cast is unchecked. A transient object that happens to be a List is returned too, and
        // a wrong element type only fails when an element is read.
        return value instanceof List ? (List<Property>) value : null;
    }

    /**
     * returns the property as a map of string to properties (null if not map)
     * @return the map of string to properties, or null
     */
    public Map<String, Property> asMap() {
        return value instanceof Map ? (Map<String, Property>) value : null;
    }

    /**
     * returns the raw property value object
     * @return the raw property value
     */
    public Object asObject() { return value; }

    /**
     * sets the property value as a string
     * @param value the string value
     */
    public void set(String value) {
        // None of the set overloads reset isTransient. Once transient, a property stays transient
        // until clear().
        this.value = value;
    }

    /**
     * sets the property value as an int
     * @param value the int value
     */
    public void set(int value) {
        this.value = value;
    }

    /**
     * sets the property value as a float
     * @param value the float value
     */
    public void set(float value) {
        this.value = value;
    }

    /**
     * sets the property value as a long
     * @param value the long value
     */
    public void set(long value) {
        this.value = value;
    }

    /**
     * sets the property value as a double
     * @param value the double value
     */
    public void set(double value) {
        this.value = value;
    }

    /**
     * sets the property value as a number
     * @param value the number value
     */
    public void set(Number value) {
        this.value = value;
    }


    /**
     * sets the property value as a bool
     * @param value the Bool value
     */
    public void set(boolean value) {
        this.value = value;
    }

    /**
     * sets the property value as an Color Int
     * @param value the Color Int value
     */
    public void setColor(@ColorInt int value) {
        // Stored in string form, so asColor reads it back and it stays a plain string value.
        String color = InternalUtils.hashColor(value);
        this.value = color;
    }

    /**
     * sets the property value as a list of properties
     * @param value the list of properties value
     */
    public void set(List<Property> value) {
        this.value = value;
    }

    /**
     * sets the property value as a map of string to property
     * @param value the map of string to properties value
     */
    public void set(Map<String, Property> value) {
        this.value = value;
    }

    /**
     * sets the property value as a transient object.
     * @param value the transient object value
     */
    public void set(Object value) {
        // Any object set this way marks the whole property transient.
        this.value = value;
        this.isTransient = true;
    }

    /**
     * clears the property value
     */
    public void clear() {
        this.value = null;
        // This is the only way to make a property non-transient again.
        this.isTransient = false;
    }

    /**
     * checks whether the value is a string
     * @return true iff the value is a string
     */
    public boolean isString() {
        return value instanceof String;
    }

    /**
     * checks whether the value is a boolean.
     * @return true iff the value is a boolean
     */
    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    /**
     * checks whether the value is a number.
     * @return true iff the value is a Number
     */
    public boolean isNumber() {
        return value instanceof Number;
    }

    /**
     * checks whether the value is a list
     * @return true iff the value is a list
     */
    public boolean isList() {
        return value instanceof List;
    }

    /**
     * checks whether the value is a map
     * @return true iff the value is a map
     */
    public boolean isMap() {
        return value instanceof Map;
    }

    /**
     * returns true iff the property is a transient property
     * @return true iff the property is a transient property
     */
    public boolean isTransient() { return this.isTransient; }

    /**
     * sets the property as transient
     */
    public void setTransient() {
        this.isTransient = true;
    }

    /**
     * clones the property if it is not transient
     * @return the cloned property
     */
    @Override
    public Property clone() {
        // don't clone a transient property
        if (isTransient) {
            // Inside a list or map clone, a transient child is left out.
            return null;
        }

        // deep clone everything recursively...
        if (isString()) {
            return new Property(asString());
        } else if (isBoolean()) {
            return new Property(asBoolean());
        } else if (isNumber()) {
            // The Number instance itself is shared with the copy, not duplicated.
            return new Property(asNumber());
        } else if (isList()) {
            List<Property> list = asList();
            List<Property> newList = new ArrayList<>(list.size());
            for (Property property : list) {
                // A child that clones to null (transient or empty) is left out.
                Property copy = property.clone();
                if (copy != null) {
                    newList.add(copy);
                }
            }
            return new Property(newList);
        } else if (isMap()) {
            Map<String, Property> map = asMap();
            Map<String, Property> newMap = new HashMap<>(map.size());
            for (Map.Entry<String, Property> entry : map.entrySet()) {
                Property copy = entry.getValue().clone();
                if (copy != null) {
                    newMap.put(entry.getKey(), copy);
                }
            }
            return new Property(newMap);
        }

        // This is reached when the value is null, for example after clear(). An empty property
        // therefore clones to null, not to an empty property.
        return null;
    }
}
