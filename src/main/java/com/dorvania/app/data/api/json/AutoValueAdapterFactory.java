package com.dorvania.app.data.api.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * For a type annotated with AutoGson, hands Gson the adapter of the AutoValue_ class beside it, so
 * the JSON property names are the AutoValue property names. Other types are left to Gson.
 */
public final class AutoValueAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // The annotation is not inherited, so the AutoValue_ class itself falls through to Gson's
        // own adapter.
        if (!rawType.isAnnotationPresent(AutoGson.class)) {
            return null;
        }

        // com.example.Foo -> com.example.AutoValue_Foo; a nested com.example.Outer$Foo ->
        // com.example.AutoValue_Outer_Foo.
        String name = rawType.getName();
        int packageEnd = name.lastIndexOf('.') + 1;
        String autoValueName =
                name.substring(0, packageEnd) + "AutoValue_" + name.substring(packageEnd).replace('$', '_');

        try {
            Class<?> autoValueType = Class.forName(autoValueName, true, rawType.getClassLoader());
            return (TypeAdapter<T>) gson.getAdapter(autoValueType);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Could not load AutoValue type " + autoValueName, e);
        }
    }
}
