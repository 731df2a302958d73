/*
 * Decodes a packs document into Packs by reflection through a default Gson instance; the TypeToken
 * supplies the target type, and JSON keys must match the field names as they stand.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorvania.model.packs.Packs;

import java.lang.reflect.Type;

public class PacksJsonDecoder implements JsonDecoder<Packs> {

    @Override
    public Packs decode(String json) throws Exception {
        Type packsType = new TypeToken<Packs>() {
        }.getType();

        Gson gson = new GsonBuilder().create();
        Packs decodedPacks = gson.fromJson(json, packsType);
        return decodedPacks;
    }
}
