/*
 * Encodes contacts for upload as a JSON array with one object per contact, whose only key "number"
 * holds that contact's phone-number map.
 */
package com.dorvania.model.internal.adapter.encoder;

import android.text.TextUtils;

import com.dorvania.model.ContactUpload;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsUploadJsonEncoder implements JsonEncoder<List<ContactUpload>> {
    @Override
    public String encode(List<ContactUpload> object) throws Exception {
        JSONArray array = new JSONArray();
        int length = object.size();
        for (int i = 0; i < length; i++) {
            JSONObject jsonContact = encodeContact(object.get(i));
            if (jsonContact != null) {
                array.put(jsonContact);
            }
        }
        return array.toString();
    }

    /**
     * Returns null when the contact has no phone numbers, and encode then leaves that contact out
     * of the array.
     */
    private JSONObject encodeContact(ContactUpload contact) throws JSONException {
        JSONObject jsonObject = null;
        Map<String, String> numbers = contact.getPhoneNumbers();
        if (numbers != null && !numbers.isEmpty()) {
            JSONObject jsonNumbers = new JSONObject();
            for (Map.Entry<String, String> entry : numbers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty key or value are dropped, but the contact itself is still
                // emitted; a map holding only such entries gives {"number":{}}.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    jsonNumbers.put(key, value);
                }
            }
            jsonObject = new JSONObject();
            jsonObject.put("number", jsonNumbers);
        }
        return jsonObject;
    }
}
