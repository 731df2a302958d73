/*
 * Serializes any object with Gson and renames fields to lower case with underscores, so a field
 * createdAt is written as created_at.
 */
package com.dorvania.model.internal.adapter.encoder;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GenericJsonEncoder<T> implements JsonEncoder<T> {
    private Class<T> clazz;

    public GenericJsonEncoder(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public String encode(T object) throws Exception {
        String json = null;
        // A null object gives a null string rather than the JSON text null.
        if (object != null) {
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            json = gson.toJson(object);
        }
        return json;
    }
}
