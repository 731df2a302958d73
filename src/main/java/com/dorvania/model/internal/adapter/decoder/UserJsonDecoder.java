/*
 * Parses the text as a JSON object and leaves building the User to JsonDecoderUtils.decodeUser.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.User;

import org.json.JSONObject;

public class UserJsonDecoder implements JsonDecoder<User> {
    @Override
    public User decode(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        return JsonDecoderUtils.decodeUser(jsonObject);
    }
}
