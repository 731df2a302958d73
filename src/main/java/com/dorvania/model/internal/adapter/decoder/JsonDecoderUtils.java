/*
 * Turns server JSON into model objects: users, yubls with their elements, conversations, crowds,
 * interactions, relationships and status results. Most decoders read org.json objects with the
 * lenient opt accessors, so a missing key gives a default value instead of an exception. A
 * parallel group of protected methods turns Gson trees into the same recursive Property structure.
 * Conversations call decodeYubl for each entry; decodeYubl calls decodeUser, decodeSummary with
 * populateYublFromSummary, and decodeYublBlock, which calls decodeElement for each element.
 * decodeElement changes its input by removing the nested "elements" array from "extras" before the
 * generic property pass.
 */
package com.dorvania.model.internal.adapter.decoder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dorvania.model.Background;
import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Crowd;
import com.dorvania.model.Element;
import com.dorvania.model.FollowResult;
import com.dorvania.model.Interaction;
import com.dorvania.model.ModelConstants;
import com.dorvania.model.Property;
import com.dorvania.model.Relationship;
import com.dorvania.model.SuccessResult;
import com.dorvania.model.Summary;
import com.dorvania.model.SyncState;
import com.dorvania.model.User;
import com.dorvania.model.UserType;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.toolbox.PropertyUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package protected utility class
 *
 */
@SuppressWarnings("unused")
class JsonDecoderUtils {
    /**
     * Default background color for the new Yubls.
     */
    private static final int DEFAULT_YUBL_BACKGROUND_COLOR = 0xffffffff;

    /**
     * Request success status value
     */
    private static final String REQUEST_RESULT_SUCCESS = "ok";
    /**
     * Report result status key name
     */
    private static final String REPORT_RESULT_STATUS = "status";

    /**
     * Keys inside an element's "extras" map. decodeElement uses them to split a combined
     * "pack|asset" identifier, and to fill in defaults for old payloads that have no extras.
     */
    private static final String STICKER_PACK_ID ="pack_id";
    private static final String STICKER_ASSET_IDENTIFIER ="asset_identifier";

    /**
     * Layout defaults given to the single text element that decodeSingleElementText builds from a
     * summary's value.
     */
    private static final float DEFAULT_TEXT_ELEMENT_CENTER_X = 50F;
    private static final float DEFAULT_TEXT_ELEMENT_CENTER_Y = 50F;
    private static final float DEFAULT_TEXT_ELEMENT_WIDTH = 90F;
    private static final float DEFAULT_TEXT_ELEMENT_HEIGHT = 90F;
    /**
     * Scale given to the sticker element that decodeSingleElement builds from a "pack|asset"
     * summary element.
     */
    private static final float DEFAULT_ELEMENT_SCALE = 1.0F;

    /**
     * Generic follow status keys
     */
    private static class Following {
        /**
         * decodeFollowResult compares the "status" value against these two strings without regard
         * to case; any other value, or no value, becomes ERROR.
         */
        private static final String KEY_STATUS = "status";
        private static final String RESULT_SUCCESS = "ok";
        private static final String RESULT_PENDING = "pending approval";
    }

    /**
     * Private so the class is only used through its static methods.
     */
    private JsonDecoderUtils() {
        // do not create a class
    }

    /*
     * Json decoding utilities
     */

    /**
     * Convenience method. Returns null if no value is found, otherwise it
     * will return the value found.
     *
     * @param jsonObject The JSONObject possibly holding the value.
     * @param name       The name of the value.
     * @return A String or null.
     */
    public static String optString(JSONObject jsonObject, String name) {
        // isNull is true both when the key is missing and when it holds JSON null. Checking it
        // first makes both cases return null instead of the library's string result.
        return jsonObject.isNull(name) ? null : jsonObject.optString(name);
    }

    /**
     * Every field except "type" is read with opt accessors, so absent keys become "", false or 0
     * instead of failing.
     */
    public static User decodeUser(JSONObject jsonObject) {
        User user = new User(jsonObject.optString("id"));
        user.setUsername(jsonObject.optString("username"));
        user.setFirstName(jsonObject.optString("first_name"));
        user.setLastName(jsonObject.optString("last_name"));
        user.setAdmin(jsonObject.optBoolean("admin"));
        user.setBiography(jsonObject.optString("biography"));
        user.setProfileImage(jsonObject.optString("profile_image"));
        user.setFollowing(jsonObject.optInt("following"));
        user.setFollowers(jsonObject.optInt("followers"));
        user.setCountryCode(jsonObject.optString("country_code"));
        user.setPhoneNumber(jsonObject.optString("phone_number"));
        user.setPrivacy(jsonObject.optString("privacy"));
        user.setPrivate(jsonObject.optBoolean("private_profile"));

        JSONObject UserTypeJSONObject = null;
        // getJSONObject throws when "type" is missing or is not an object. Catching the exception
        // leaves the local null, so the defaults below are used.
        try {
            UserTypeJSONObject = jsonObject.getJSONObject("type");
        } catch (JSONException e) {
            // there's no type JSONObject
        }

        // A UserType is always set on the user. When the payload has no type object, the UserType
        // keeps its constructor defaults.
        UserType userType = new UserType();

        if (UserTypeJSONObject != null) {
            userType.setName(UserTypeJSONObject.optString("name"));
            userType.setVerified(UserTypeJSONObject.optBoolean("verified"));
            userType.setShow(UserTypeJSONObject.optBoolean("show"));
        }

        user.setType(userType);

        JSONArray lastPublicYublsJSONArray = jsonObject.optJSONArray("last_public_yubls");
        if (lastPublicYublsJSONArray != null) {
            int jsonArraySize = lastPublicYublsJSONArray.length();
            List<Yubl> lastPublicYubls = new ArrayList<>(jsonArraySize);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            for (int index = 0; index < jsonArraySize; index++) {
                JSONObject yublJsonObject = lastPublicYublsJSONArray.optJSONObject(index);
                Yubl yubl = yublJsonObject == null ? null : JsonDecoderUtils.decodeYubl(yublJsonObject);
                if (yubl != null) {
                    lastPublicYubls.add(yubl);
                }
            }
            user.setLastPublicYubls(lastPublicYubls);
        }

        // Distance is stored only when the key is present; a non-numeric value becomes 0 through
        // optInt. It goes into the user's property map and not into a dedicated field.
        if(jsonObject.has("distance")) {
            int distance = jsonObject.optInt("distance");
            PropertyUtils.setOrUpdate(user.getProperties(), "distance", distance);
        }

        return user;
    }

    /**
     * Builds a map with one Property per key by calling decodeProperty for each key. Keys whose
     * values are null or cannot be decoded are left out. For example,
     * {"a":1,"b":null,"c":[true,"x"]} gives "a" as a number and "c" as a list of two, and drops
     * "b".
     */
    public static Map<String, Property> decodePropertyMap(JSONObject propertyMap) {
        Map<String, Property> properties = new HashMap<>();
        Iterator<String> keyIterator = propertyMap.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            Property property = decodeProperty(propertyMap, key);
            if (property != null) {
                properties.put(key, property);
            }
        }
        return properties;
    }

    /**
     * Keeps array order but drops null entries, so a later index can move down. For example,
     * [1,null,2] gives two properties.
     */
    public static List<Property> decodePropertyList(JSONArray propertyList) {
        int listSize = propertyList.length();
        List<Property> properties = new ArrayList<>(listSize);
        for (int index = 0; index < listSize; index++) {
            Property property = decodeProperty(propertyList, index);
            if (property != null) {
                properties.add(property);
            }
        }
        return properties;
    }

    /**
     * The order of checks matters: the value is tried as an object first, then as an array, then
     * as a scalar. A missing key or JSON null gives null. Nested objects and arrays recurse
     * through decodePropertyMap and decodePropertyList.
     */
    public static Property decodeProperty(JSONObject jsonObject, String name) {
        Property property = null;
        if (jsonObject.isNull(name)) return property;
        JSONObject propertyJsonObject = jsonObject.optJSONObject(name);
        if (propertyJsonObject != null) {
            Map<String, Property> properties = decodePropertyMap(propertyJsonObject);
            property = new Property(properties);
        } else {
            JSONArray propertyJsonArray = jsonObject.optJSONArray(name);
            if (propertyJsonArray != null) {
                List<Property> properties = decodePropertyList(propertyJsonArray);
                property = new Property(properties);
            } else {
                Object scalar = jsonObject.opt(name);
                property = JsonDecoderUtils.decodeProperty(scalar);
            }
        }
        return property;
    }

    /**
     * Same as the keyed overload, for an array slot. It returns null for a JSON null or
     * out-of-range slot, so decodePropertyList can skip it.
     */
    public static Property decodeProperty(JSONArray jsonArray, int index) {
        Property property = null;
        if (jsonArray.isNull(index)) return property;
        JSONObject propertyJsonObject = jsonArray.optJSONObject(index);
        if (propertyJsonObject != null) {
            Map<String, Property> properties = decodePropertyMap(propertyJsonObject);
            property = new Property(properties);
        } else {
            JSONArray propertyJsonArray = jsonArray.optJSONArray(index);
            if (propertyJsonArray != null) {
                List<Property> properties = decodePropertyList(propertyJsonArray);
                property = new Property(properties);
            } else {
                Object scalar = jsonArray.opt(index);
                property = JsonDecoderUtils.decodeProperty(scalar);
            }
        }
        return property;
    }

    /**
     * Only String, Number and Boolean become properties; any other value gives null, and the
     * caller drops that entry.
     */
    public static Property decodeProperty(Object scalar) {
        Property property = null;
        if (scalar == null) return property;
        if (scalar instanceof String) {
            property = new Property((String) scalar);
        } else if (scalar instanceof Number) {
            property = new Property((Number) scalar);
        } else if (scalar instanceof Boolean) {
            property = new Property((Boolean) scalar);
        }
        return property;
    }

    /**
     * Gson counterpart of decodePropertyMap. Entries whose values give no Property, such as
     * JsonNull, are left out of the map.
     */
    protected static Map<String, Property> deserializeJsonObject(JsonObject jsonObject) {
        Map<String, Property> properties = new HashMap<>();
        for (Map.Entry<String, JsonElement> element : jsonObject.entrySet()) {
            String key = element.getKey();
            JsonElement value = element.getValue();

            Property property = deserializeJsonElement(value);
            if (property != null)
                properties.put(key, property);
        }
        return properties;
    }

    /**
     * Dispatches on the element kind and recurses into objects and arrays. A JsonNull matches none
     * of the three branches, so it yields null.
     */
    protected static Property deserializeJsonElement(JsonElement jsonElement) {
        Property property = null;

        if (jsonElement.isJsonPrimitive()) {
            property = deserializeJsonPrimitive(jsonElement.getAsJsonPrimitive());

        } else if (jsonElement.isJsonObject()) {
            Map<String, Property> properties = deserializeJsonObject(jsonElement.getAsJsonObject());
            property = new Property(properties);

        } else if (jsonElement.isJsonArray()) {
            List<Property> properties = deserializeJsonArray(jsonElement.getAsJsonArray());
            property = new Property(properties);
        }

        return property;
    }

    /**
     * Keeps array order but drops the elements that yield null.
     */
    protected static List<Property> deserializeJsonArray(JsonArray jsonArray) {
        List<Property> properties = new ArrayList<>();

        int elementsLength = jsonArray.size();
        for (int i = 0; i < elementsLength; i++) {
            JsonElement value = jsonArray.get(i);
            Property property = deserializeJsonElement(value);

            if (property != null)
                properties.add(property);
        }
        return properties;
    }

    /**
     * Gson primitives are always a string, a number or a boolean, so one of the three branches
     * applies to every primitive.
     */
    protected static Property deserializeJsonPrimitive(JsonPrimitive jsonPrimitive) {
        Property property = null;
        if (jsonPrimitive.isString()) {
            property = new Property(jsonPrimitive.getAsString());
        } else if (jsonPrimitive.isNumber()) {
            property = new Property(jsonPrimitive.getAsNumber());
        } else if (jsonPrimitive.isBoolean()) {
            property = new Property(jsonPrimitive.getAsBoolean());
        }
        return property;
    }

    /**
     * @param jsonObject The JSONObject including (optionally) an identifier, a type and a set of properties.
     * @return The element.
     */
    public static Element decodeElement(JSONObject jsonObject) {
        // "id" is tried first and "identifier" is the fallback. optString gives "" when "id" is
        // missing, and that triggers the fallback.
        String identifier = jsonObject.optString("id");
        if(identifier == null || identifier.isEmpty()) {
            identifier = jsonObject.optString("identifier");
        }

        String type = jsonObject.optString("type");
        Property elementsProperty = null;
        // Nested child elements are decoded as full Elements and wrapped in Properties. Removing
        // "elements" from the extras JSON keeps decodePropertyMap from decoding them again as
        // plain property trees. The wrapped list is put back into the decoded extras further down.
        if(jsonObject.has("extras")) {
            // DO NOT USE decodeProperty, IT MAY SELECT THE UNDESIRABLE LEVEL
            JSONObject extrasJsonObject = jsonObject.optJSONObject("extras");
            if(extrasJsonObject != null && extrasJsonObject.has("elements")) {
                JSONArray subElementsJsonArray = extrasJsonObject.optJSONArray("elements");
                if(subElementsJsonArray != null) {

                    int subElementsCount = subElementsJsonArray.length();
                    List<Property> elementProps = new ArrayList<>(subElementsCount);
                    for (int subElementIndex = 0; subElementIndex < subElementsCount; subElementIndex++) {
                        JSONObject subElementJsonObject = subElementsJsonArray.optJSONObject(subElementIndex);
                        // Entries that are not objects are skipped, so the list holds only decoded
                        // Elements.
                        if (subElementJsonObject == null) continue;
                        Element subElement = JsonDecoderUtils.decodeElement(subElementJsonObject);
                        elementProps.add(new Property(subElement));
                    }

                    elementsProperty = new Property(elementProps);
                }
                extrasJsonObject.remove("elements");
            }
        }

        // Decodes every key of the element object, including "id", "type" and the remaining
        // "extras", into the properties handed to the Element.
        Map<String, Property> properties = decodePropertyMap(jsonObject);
        Property extrasProperty = properties.get("extras");

        if(extrasProperty != null) {
            Map<String, Property> extras = extrasProperty.asMap();

            // EXTRAS ASSET IDENTIFIER [BACKWARD COMPATIBILITY]
            Property extraAssetIdProperty = extras.get(STICKER_ASSET_IDENTIFIER);
            if(extraAssetIdProperty != null) {
                // A combined identifier is split at the first separator. With the -1 limit
                // trailing empty tokens are kept, so "p1|" gives pack "" and asset "". "p1|a7"
                // gives pack_id "p1" and asset_identifier "a7"; any token after the second is
                // ignored.
                String fullAssetId = extraAssetIdProperty.asString();
                if(fullAssetId.contains("|")) {
                    String[] fullAssetIdTokens = fullAssetId.split("\\|", -1);
                    extras.put(STICKER_PACK_ID, new Property(fullAssetIdTokens[0]));
                    extraAssetIdProperty.set(fullAssetIdTokens[1]);

                } else {
                    // placeholder when there is no pack information
                    extras.put(STICKER_PACK_ID, new Property("none"));
                }
            }

            if (elementsProperty != null) {
                // REMAPING CHILD ELEMENTS AFTER SANITIZATION BACK TO PARENT
                extras.put("elements", elementsProperty);
            }
        } else {
            // this means we're dealing with older versions of this API
            // ENCAPSULATE OLD STYLE INFORMATION
            Map<String, Property> extras = new HashMap<>(2);
            extras.put(STICKER_ASSET_IDENTIFIER, new Property(interopAssetIdFromType(type)));
            extras.put(STICKER_PACK_ID, new Property("none"));
            extrasProperty = new Property(extras);
            properties.put("extras", extrasProperty);
        }

        return new Element(identifier, type, properties);
    }

    /**
     * Derives an asset identifier from an element type. Null or empty gives "". "TextButton" and
     * "RadioOption" match a case below after lowercasing and give "button_vote". A type ending in
     * "Button" (case-sensitive) gives "button_" plus the lowercased prefix, so "VoteButton" gives
     * "button_vote". Anything else gives "element_" plus the lowercased type, so "Image" gives
     * "element_image".
     */
    public static String interopAssetIdFromType(String elementType) {
        if(elementType == null || elementType.isEmpty()) {
            return "";
        }

        switch(elementType.toLowerCase()) {
            // Writing default first does not change the result: Java still tries the two labelled
            // cases first, and only unmatched values reach this branch.
            default:
                int typeLength = elementType.length();
                if(typeLength >= 6 && elementType.substring(typeLength - 6).equals("Button")) { // contains Button..
                    return "button_" + elementType.substring(0, typeLength - 6).toLowerCase();
                } else {
                    return "element_" + elementType.toLowerCase();
                }
            case "textbutton":
            case "radiooption":
                return "button_vote";
        }
    }

    /**
     * Success means the "status" value equals "ok" without regard to case. A missing status reads
     * as "" and gives false.
     */
    public static SuccessResult decodeSuccessResult(JSONObject jsonObject) {
        SuccessResult successResult = new SuccessResult();
        String status = jsonObject.optString(REPORT_RESULT_STATUS);
        boolean success = REQUEST_RESULT_SUCCESS.equalsIgnoreCase(status);
        successResult.setSuccess(success);
        return successResult;
    }

    public static FollowResult decodeFollowResult(JSONObject jsonObject) {
        FollowResult followResult = new FollowResult();
        String status = jsonObject.optString(Following.KEY_STATUS);

        FollowResult.Follow follow = FollowResult.Follow.ERROR;
        if (Following.RESULT_SUCCESS.equalsIgnoreCase(status)) {
            follow = FollowResult.Follow.SUCCESS;
        } else if (Following.RESULT_PENDING.equalsIgnoreCase(status)) {
            follow = FollowResult.Follow.PENDING;
        }

        followResult.setFollow(follow);

        return followResult;
    }

    /**
     * The string fields are null when missing or JSON null. The background color is parsed and set
     * only when present, so otherwise the Summary keeps its default color.
     */
    public static Summary decodeSummary(JSONObject jsonObject) {
        Summary summary = new Summary();
        summary.setId(optString(jsonObject, "id"));
        summary.setType(optString(jsonObject, "type"));
        summary.setThumbUrl(optString(jsonObject, "thumb_url"));
        summary.setElement(optString(jsonObject, "element"));
        summary.setValue(optString(jsonObject, "value"));

        String backgroundColor = optString(jsonObject, "background_color");
        if (backgroundColor != null) {
            summary.setBackgroundColor(InternalUtils.parseColor(backgroundColor));
        }

        return summary;
    }

    /**
     * Returns null when "id" is missing or JSON null; "from" and "to" may each be null.
     */
    public static Relationship decodeRelationship(JSONObject jsonObject) {
        String id = optString(jsonObject, "id");
        if (id == null) {
            return null;
        }

        return new Relationship(id, optString(jsonObject, "from"), optString(jsonObject, "to"));
    }

    /**
     * Finds the block that holds a yubl's details. If "data" is present the block is data.yubl, or
     * null when either level is not an object. If only "yubl" is present the block is that object,
     * or null when it is not an object. Otherwise the object itself is treated as the block.
     */
    private static JSONObject getYublJsonObject(JSONObject jsonObject) {
        if (jsonObject.has("data")) {
            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            jsonObject = dataJsonObject != null ? dataJsonObject.optJSONObject("yubl") : null;
        } else if (jsonObject.has("yubl")) {
            jsonObject = jsonObject.optJSONObject("yubl");
        }
        return jsonObject;
    }

    /**
     * @param jsonObject The JSON representation of a Yubl.
     * @return A fully populated Yubl.
     */
    @Nullable
    public static Yubl decodeYubl(JSONObject jsonObject) {
        // optString gives "" when these keys are missing. decodeYublBlock later fills an empty id
        // or type from the inner block.
        String id = jsonObject.optString("id");

        String type = jsonObject.optString("type");

        // types coming from old clients
        if (type.equals("text"))
            type = "element";

        // type and id are required.
        Yubl yubl = new Yubl(type, id);

        // The summary is applied first, so the detail block decoded at the end can overwrite the
        // thumb URL and background that the summary set. The summary can also add a single element
        // before the block's elements are appended.
        JSONObject summaryJsonObject = jsonObject.optJSONObject("summary");
        if (summaryJsonObject != null) {
            Summary s = JsonDecoderUtils.decodeSummary(summaryJsonObject);
            JsonDecoderUtils.populateYublFromSummary(yubl, s);
        }

        String date = optString(jsonObject, "created_at");
        if (date != null) {
            yubl.setCreatedAt(InternalUtils.parseServerDateTime(date));
        }

        date = optString(jsonObject, "timestamp");
        if (date != null) {
            yubl.setTimestamp(InternalUtils.parseServerDateTime(date));
        }

        JSONObject creatorJsonObject = jsonObject.optJSONObject("creator");
        if (creatorJsonObject != null) {
            User user = decodeUser(creatorJsonObject);
            yubl.setCreator(user);
        }

        String channelId = optString(jsonObject, "channel");
        yubl.setConversationId(channelId);

        // Both has and isNull are checked, so a JSON null leaves the Yubl's own default in place
        // instead of forcing 0 or false.
        if (jsonObject.has("share_count") && !jsonObject.isNull("share_count")) {
            int shareCount = jsonObject.optInt("share_count", 0);
            yubl.setShareCount(shareCount);
        }

        if (jsonObject.has("shared_by_me") && !jsonObject.isNull("shared_by_me")) {
            boolean sharedByMe = jsonObject.optBoolean("shared_by_me", false);
            yubl.setSharedByMe(sharedByMe);
        }

        JSONObject sharedByJsonObject = jsonObject.optJSONObject("shared_by");
        if (sharedByJsonObject != null) {
            User user = decodeUser(sharedByJsonObject);
            yubl.setSharedBy(user);
        }

        date = optString(jsonObject, "shared_at");
        if (date != null) {
            yubl.setSharedAt(InternalUtils.parseServerDateTime(date));
        }

        // For a flat payload this is jsonObject itself, so top-level "elements", "background" and
        // so on are decoded from the same object.
        JSONObject yublJsonObject = getYublJsonObject(jsonObject);
        if (yublJsonObject != null) {
            JsonDecoderUtils.decodeYublBlock(yublJsonObject, yubl);
        }

        return yubl;
    }

    /**
     * Detailed information about the Yubl.
     *
     * @param yublJsonObject The JSON representation of the detailed information about the Yubl.
     * @param yubl           The Yubl to populate with detailed information.
     */
    private static void decodeYublBlock(JSONObject yublJsonObject, Yubl yubl) {
        // Only an id or type that is still empty is filled in, so values from the outer object or
        // the summary win.
        if (TextUtils.isEmpty(yubl.getId())) {
            String ID = optString(yublJsonObject, "id");
            if (!TextUtils.isEmpty(ID)) {
                yubl.setId(ID);
            }
        }

        if (TextUtils.isEmpty(yubl.getType())) {
            yubl.setType(optString(yublJsonObject, "type"));
        }

        // A missing version becomes 0.
        yubl.setVersion(yublJsonObject.optInt("version"));

        String thumbUrl = optString(yublJsonObject, "thumb_url");
        if (thumbUrl != null) {
            yubl.setThumbUrl(thumbUrl);
        }

        JSONObject backgroundJsonObject = yublJsonObject.optJSONObject("background");
        if (backgroundJsonObject != null) {
            Background background = new Background();
            String background_color = optString(backgroundJsonObject, "color");

            // A background object without a color gets opaque white.
            if (background_color == null) {
                background.setColor(DEFAULT_YUBL_BACKGROUND_COLOR);
            } else {
                background.setColor(InternalUtils.parseColor(background_color));
            }

            background.setUrl(backgroundJsonObject.optString("url"));
            yubl.setBackground(background);
        }


        JSONArray elementsJSONArray = yublJsonObject.optJSONArray("elements");
        if (elementsJSONArray != null) {
            int jSONArraySize = elementsJSONArray.length();
            // Elements are appended in array order after any element the summary added. Entries
            // that are not objects are skipped.
            for (int position = 0; position < jSONArraySize; position++) {
                JSONObject elementObject = elementsJSONArray.optJSONObject(position);
                if (elementObject != null) {
                    Element element = JsonDecoderUtils.decodeElement(elementObject);
                    yubl.elements().add(element);
                }
            }
        }

        // Always assigned, so a missing state overwrites any earlier value with null.
        yubl.setState(optString(yublJsonObject, "state"));
    }

    /**
     * A summary with no type adds no element. Type "text" builds a text element; any other type
     * goes to decodeSingleElement.
     */
    private static void decodeSingleElementYubl(Yubl yubl, Summary summary) {
        String type = summary.getType();
        if (type != null) {
            switch (type) {
                case "text":
                    decodeSingleElementText(yubl, summary);
                    break;

                default:
                    decodeSingleElement(yubl, summary);
                    break;
            }
        }
    }

    private static void decodeSingleElementText(Yubl yubl, Summary summary) {
        // Forces the yubl type to "element", so the later type fallback in populateYublFromSummary
        // does not replace it.
        yubl.setType("element");

        Element element = new Element(InternalUtils.generateUUID(), "text");
        Map<String, Property> properties = element.properties();
        properties.put("label", new Property(summary.getValue()));

        // The color property starts from 0 and is then set to white through setColor.
        Property property = new Property(0);
        property.setColor(Color.WHITE);
        properties.put("color", property);
        properties.put("font_name", new Property(ModelConstants.DEFAULT_FONT));
        properties.put("center_x", new Property(DEFAULT_TEXT_ELEMENT_CENTER_X));
        properties.put("center_y", new Property(DEFAULT_TEXT_ELEMENT_CENTER_Y));
        properties.put("width", new Property(DEFAULT_TEXT_ELEMENT_WIDTH));
        properties.put("height", new Property(DEFAULT_TEXT_ELEMENT_HEIGHT));

        yubl.elements().put(element);
    }

    /**
     * Decodes a single legacy element described by the summary.
     */
    private static void decodeSingleElement(Yubl yubl, Summary summary) {
        // Both the summary value and the summary element must be non-empty; otherwise nothing is
        // added and the yubl type is left unchanged.
        String type = summary.getValue();
        String identifier = summary.getElement();
        if((identifier != null && !identifier.isEmpty()) && (type != null && !type.isEmpty())) {
            yubl.setType("element");

            Element element;
            // A separator marks a sticker. For example, "p1|a7" gives extras pack_id "p1" and
            // asset_identifier "a7", with the default scale. The summary value goes in as the
            // first Element argument and "sticker" as the second.
            if(identifier.contains("|")) { // a sticker, with pack and asset information
                String[] idTokens = identifier.split("\\|");
                element = new Element(type, "sticker");

                Map<String, Property> properties = element.properties();

                Map<String, Property> extras = new HashMap<>(2);
                extras.put("pack_id", new Property(idTokens[0]));
                extras.put("asset_identifier", new Property(idTokens[1]));

                properties.put("extras", new Property(extras));
                properties.put("scale", new Property(DEFAULT_ELEMENT_SCALE));

                // a regular element
            } else {
                // Otherwise the summary element string becomes the second Element argument. The
                // summary's integer background color, turned into a string by hashColor, becomes
                // the element's "background_color".
                element = new Element(type, identifier);
                String color = InternalUtils.hashColor(summary.getBackgroundColor());
                Map<String, Property> properties = element.properties();
                properties.put("background_color", new Property(color));
            }

            yubl.elements().put(element);
        }
    }

    /**
     * Returns a {@link Crowd} of the users decoded from the array.
     */
    public static Crowd decodeCrowd(JSONArray jsonArray) {
        // Entries that are not objects are skipped, and users are added in array order.
        Crowd crowd = new Crowd();

        int jsonArraySize = jsonArray.length();
        for (int index = 0; index < jsonArraySize; index++) {
            JSONObject jsonObject = jsonArray.optJSONObject(index);
            if (jsonObject != null) {
                User user = JsonDecoderUtils.decodeUser(jsonObject);
                if (user != null) {
                    crowd.put(user);
                }
            }
        }
        return crowd;
    }

    public static Conversation decodeConversation(JSONObject jsonObject, String conversationId) {
        // The "id" field wins, and the conversationId argument is used only when the key is
        // missing. The result is marked SYNCED because it reflects server state.
        String openId = jsonObject.optString("id", conversationId);
        Conversation conversation = new Conversation(openId);
        conversation.setSyncState(SyncState.SYNCED);
        conversation.setName(optString(jsonObject, "name"));

        String updatedAt = optString(jsonObject, "updated_at");
        if (updatedAt != null) {
            conversation.setUpdatedAt(InternalUtils.parseServerDateTime(updatedAt));
        }
        conversation.setIcon(optString(jsonObject, "icon"));

        conversation.setMuted(jsonObject.optBoolean("muted"));
        conversation.setLeft(jsonObject.optBoolean("left"));
        // This count is replaced below whenever a "users" array is present.
        conversation.setParticipantCount(jsonObject.optInt("participantCount"));

        JSONArray crowdJsonArray = jsonObject.optJSONArray("users");
        if (crowdJsonArray != null) {
            Crowd crowd = decodeCrowd(crowdJsonArray);
            conversation.setCrowd(crowd);
            // When users are present, the participant count follows the crowd size.
            conversation.setParticipantCount(crowd.size());
        }

        try {
            // getJSONObject throws when "user" is missing or not an object, and the recent user is
            // then left unset.
            JSONObject userJsonObject = jsonObject.getJSONObject("user");
            User user = decodeUser(userJsonObject);
            conversation.setRecentUser(user);
        } catch (JSONException e) {
            // no 'user' field
        }

        JSONArray yublsJsonArray = jsonObject.optJSONArray("yubls");
        if (yublsJsonArray != null) {
            int jsonArraySize = yublsJsonArray.length();
            List<ConversationObject> conversationObjects = new ArrayList<>(jsonArraySize);
            for (int index = 0; index < jsonArraySize; index++) {
                JSONObject yublJsonObject = yublsJsonArray.optJSONObject(index);
                if (yublJsonObject != null) {
                    Yubl yubl = JsonDecoderUtils.decodeYubl(yublJsonObject);
                    if (yubl != null) {
                        // Each yubl takes the conversation's id, replacing any "channel" value
                        // that decodeYubl read.
                        yubl.setConversationId(conversation.getId());
                        conversationObjects.add(yubl);
                    }
                }
            }

            conversation.setConversationObjects(conversationObjects);
        } else {
            // A conversation always ends up with a non-null object list, which is empty when
            // "yubls" is absent.
            conversation.setConversationObjects(new ArrayList<ConversationObject>());
        }

        return conversation;
    }

    @NonNull
    public static Conversation decodeV1Conversation(@NonNull JSONObject jsonObject, @NonNull String conversationId) {
        Conversation conversation = new Conversation(conversationId);
        conversation.setSyncState(SyncState.SYNCED);

        JSONArray jsonArray = jsonObject.optJSONArray("items");
        List<ConversationObject> conversationObjectList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                if (item != null) {
                    Yubl yubl = decodeYubl(item);
                    if (yubl != null) {
                        yubl.setConversationId(conversationId);
                        conversationObjectList.add(yubl);
                    }
                }
            }
        }
        conversation.setConversationObjects(conversationObjectList);

        return conversation;
    }

    /**
     * Adds minimal information about a single {@link  Element} {@link  Yubl} to the {@link  Yubl}.
     *
     * @param yubl    The Yubl to populate.
     * @param summary The Summary to apply to this Yubl.
     */
    public static void populateYublFromSummary(Yubl yubl, Summary summary) {

        // Keeps an id that is already set on the Yubl.
        if (TextUtils.isEmpty(yubl.getId())) {
            // Fills in the id only when it is empty. The thumb URL and background are always
            // replaced by the summary's values, even when those are null or default.
            yubl.setId(summary.getId());
        }
        yubl.setThumbUrl(summary.getThumbUrl());

        Background background = new Background();
        background.setColor(summary.getBackgroundColor());
        yubl.setBackground(background);

        // May add one element, and for text or valid single elements sets the type to "element"
        // before the fallback below runs.
        decodeSingleElementYubl(yubl, summary);

        // Keeps a type that is already set on the Yubl.
        if (TextUtils.isEmpty(yubl.getType())) {
            yubl.setType(summary.getType());
        }
    }

    /**
     * @param jsonArray The JSONArray including structured interactions.
     * @return A List of Interactions.
     */
    public static List<Interaction> decodeInteractions(JSONArray jsonArray) {
        // The result has one Interaction per object entry, in array order.
        int jsonArraySize = jsonArray.length();
        // The list is sized to the array length, but entries that are not objects are skipped.
        List<Interaction> interactions = new ArrayList<>(jsonArraySize);
        for (int index = 0; index < jsonArraySize; index++) {
            JSONObject interactionJsonObject = jsonArray.optJSONObject(index);
            if (interactionJsonObject != null) {
                interactions.add(JsonDecoderUtils.decodeInteraction(interactionJsonObject));
            }
        }
        return interactions;
    }

    public static Interaction decodeInteraction(JSONObject jsonObject) {
        User user = null;
        // getJSONObject throws when "user" is missing or not an object, so the Interaction is
        // built with a null user.
        try {
            JSONObject userJsonObject = jsonObject.getJSONObject("user");
            user = decodeUser(userJsonObject);
        } catch (JSONException e) {
            // fail silently
        }

        String option = jsonObject.optString("option");
        // A missing "updated_at" passes "" to the date parser.
        Date updatedAt = InternalUtils.parseServerDateTime(jsonObject.optString("updated_at"));
        Interaction interaction = new Interaction(user, option, updatedAt);

        JSONObject jsonLoc = jsonObject.optJSONObject("location");
        if (jsonLoc != null) {
            // optDouble gives NaN for a missing coordinate. setLocation takes latitude first,
            // which is the reverse of the read order.
            double longitude = jsonLoc.optDouble("longitude");
            double latitude = jsonLoc.optDouble("latitude");

            interaction.setLocation(latitude, longitude);
        }
        return interaction;
    }
}
