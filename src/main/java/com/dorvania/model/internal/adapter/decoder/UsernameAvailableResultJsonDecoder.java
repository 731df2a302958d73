/*
 * Maps the "available" field of a username check onto one of three availability values, stored on
 * a new UsernameAvailableResult.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.UsernameAvailableResult;

import org.json.JSONObject;

public class UsernameAvailableResultJsonDecoder implements JsonDecoder<UsernameAvailableResult> {
    @Override
    public UsernameAvailableResult decode(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        UsernameAvailableResult result = new UsernameAvailableResult();

        UsernameAvailableResult.AvailabilityType availability;

        // optString gives an empty string when the key is absent, and the text form of a boolean
        // value.
        String availabilityStr = jsonObject.optString("available");

        // Only the exact texts "true" and "false" count as a boolean. A missing key, a number or
        // "TRUE" all fall through to the else branch.
        if (availabilityStr.equals("true") || availabilityStr.equals("false")) {
            if (jsonObject.optBoolean("available")) {
                availability = UsernameAvailableResult.AvailabilityType.AVAILABLE;
            } else {
                availability = UsernameAvailableResult.AvailabilityType.UNAVAILABLE;
            }
        } else {
            // No boolean "available" value, so treat the name as reserved
            availability = UsernameAvailableResult.AvailabilityType.RESERVED;
        }

        result.setAvailability(availability);

        return result;
    }
}
