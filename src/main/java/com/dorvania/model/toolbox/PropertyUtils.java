/*
 * Null-tolerant readers and writers for Property values kept in string-keyed maps. The as* readers
 * fall back to a caller default, or to a fresh empty collection, when a property is missing. The
 * setOrUpdate family changes an existing Property in place or inserts a new one, so other holders
 * of that Property object see the update. getOrCreate and getLocationFromMap move through nested
 * maps.
 */
package com.dorvania.model.toolbox;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyUtils {

    /**
     * Sentinel for a missing dimension; a stored width or height of exactly -1 is also treated as
     * absent.
     */
    private static final float NO_SIZE = -1f;

    public static PointF getWidthAndHeight(@Nullable Map<String, Property> properties) {
        PointF size = null;

        if (properties != null) {
            float width = PropertyUtils.asFloat(properties.get("width"), NO_SIZE);
            // Height is read only once a width exists, so a size comes back only when both are
            // present. For example, width 100 with no height gives null.
            float height = width == NO_SIZE ? NO_SIZE : PropertyUtils.asFloat(properties.get("height"), NO_SIZE);

            if (height != NO_SIZE) {
                size = new PointF(width, height);
            }
        }

        return size;
    }

    public static boolean asBoolean(@Nullable Property property, boolean defaultResult) {
        return property != null ? property.asBoolean() : defaultResult;
    }

    public static int asColor(@Nullable Property property, int defaultResult) {
        return property != null ? property.asColor() : defaultResult;
    }

    public static int asInt(@Nullable Property property, int defaultResult) {
        return property != null ? property.asInt() : defaultResult;
    }

    public static float asFloat(@Nullable Property property, float defaultResult) {
        return property != null ? property.asFloat() : defaultResult;
    }

    @NonNull
    public static String asString(@Nullable Property property, @NonNull String defaultResult) {
        // Falls back to the default both when the property is null and when its string value is
        // null.
        if (property != null) {
            String ret = property.asString();

            if (ret != null) {
                defaultResult = ret;
            }
        }

        return defaultResult;
    }

    @Nullable
    public static Object asObject(@Nullable Property property) {
        return property == null ? null : property.asObject();
    }

    @NonNull
    public static List<Property> asList(@Nullable Property property) {
        List<Property> list;

        // Never returns null: a missing property or a null list gives a new empty list, and adding
        // to it writes nothing back into any property.
        if (property == null) {
            list = new ArrayList<>();
        }
        else {
            list = property.asList();

            if (list == null) list = new ArrayList<>();
        }

        return list;
    }

    @NonNull
    public static Map<String, Property> asMap(@Nullable Property property) {
        Map<String, Property> map;

        // Uses the same fallback as asList. The fresh empty map is detached from the property map;
        // getOrCreate is the variant that inserts.
        if (property == null) {
            map = new HashMap<>();
        }
        else {
            map = property.asMap();

            if (map == null) map = new HashMap<>();
        }

        return map;
    }

    public static Map<String, Property> getOrCreate(Map<String, Property> properties, String key) {
        return PropertyUtils.getOrCreate(properties, key, 0);
    }

    public static Map<String, Property> getOrCreate(Map<String, Property> properties, String key, int capacity) {
        Property subPropertiesProp = properties.get(key);

        Map<String, Property> subProperties;

        // A missing key gets a new map with the given initial capacity, stored under the key
        // inside a Property before it is returned. An existing entry returns its asMap() result
        // directly, without the empty-map fallback that asMap applies.
        if (subPropertiesProp == null) {
            subProperties = new HashMap<>(capacity);
            properties.put(key, new Property(subProperties));
        }
        else {
            subProperties = subPropertiesProp.asMap();
        }

        return subProperties;
    }

    public static Property setOrUpdate(Map<String, Property> properties, String key, boolean value) {
        Property property = properties.get(key);

        if (property != null) {
            // Updating in place keeps the same Property instance in the map, so earlier references
            // stay valid. This overload also returns that instance.
            property.set(value);
        }
        else {
            property = new Property(value);
            properties.put(key, property);
        }

        return property;
    }

    public static void setOrUpdate(Map<String, Property> properties, String key, String value) {
        Property property = properties.get(key);

        if (property != null) {
            property.set(value);
        }
        else {
            properties.put(key, new Property(value));
        }
    }

    public static void setOrUpdate(Map<String, Property> properties, String key, Object value) {
        Property property = properties.get(key);

        if (property != null) {
            property.set(value);
        }
        else {
            properties.put(key, new Property(value));
        }
    }

    public static void setOrUpdate(Map<String, Property> properties, String key, int value) {
        Property property = properties.get(key);

        if (property != null) {
            property.set(value);
        }
        else {
            properties.put(key, new Property(value));
        }
    }

    public static void setOrUpdateColor(Map<String, Property> properties, String key, int value) {
        Property property = properties.get(key);

        if (property != null) {
            property.setColor(value);
        } else {
            // A new colour property starts from an empty string value before setColor applies the
            // colour.
            Property colorProp = new Property("");

            colorProp.setColor(value);
            properties.put(key, colorProp);
        }
    }

    public static boolean setOrUpdate(Map<String, Property> properties, String key, double value) {
        Property property = properties.get(key);

        if (property != null) {
            // Returns false without writing when the stored double already equals value. NaN never
            // compares equal, so it is always written and the method reports true.
            if (property.asDouble() == value) return false;

            property.set(value);
        }
        else {
            properties.put(key, new Property(value));
        }

        return true;
    }

    @Nullable
    public static double[] getLocationFromMap(Map<String, Property> properties, String key) {
        double[] ds = null;
        Map<String, Property> propertyMap = asMap(properties.get(key));

        if (propertyMap != null) {
            Property latProp = propertyMap.get("latitude");
            Property lngProp = propertyMap.get("longitude");

            // Both coordinates must be present. The result is {latitude, longitude}, for example
            // {51.5, -0.1}, and null otherwise.
            if (latProp != null && lngProp != null) {
                double latitude = latProp.asDouble();
                double longitude = lngProp.asDouble();
                ds = new double[]{latitude, longitude};
            }
        }
        return ds;
    }
}
