/*
 * Serializes an Elements collection to a JSON array with one object per element. Each element's
 * property map is converted by JsonEncoderUtils, and child elements found under extras.elements
 * are serialized recursively in their place. The id, identifier and type are then written from the
 * element itself. Gson reaches this code through serialize, and YublElementsJsonEncoder calls
 * serializeElements directly.
 */
package com.dorvania.model.internal.adapter.encoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dorvania.model.Element;
import com.dorvania.model.Elements;
import com.dorvania.model.Property;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

class YublElementsSerializer implements JsonSerializer<Elements> {

    @Override
    public JsonElement serialize(Elements src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeElements(src);
    }

    protected JsonElement serializeElements(Elements elements) {
        JsonArray jsonArray = new JsonArray();
        for (Element element : elements) {
            Map<String, Property> properties = element.properties();
            JsonObject elementJson = JsonEncoderUtils.serializeMap(properties);

            /*
                Elements that hold child elements in their extras get those serialized as well.
             */
            Property extrasProp = properties.get("extras");
            Property elementsProp = null;
            if (extrasProp != null) {
                // asMap is called on extras without checking its kind, so an extras property is
                // expected to hold a map.
                elementsProp = extrasProp.asMap().get("elements");
            }

            if (elementsProp != null) {
                List<Property> childElementProps = elementsProp.asList();
                if (!childElementProps.isEmpty()) {
                    Property e = childElementProps.get(0);
                    // Only the first child is inspected. If it wraps an Element, every child is
                    // cast to Element; otherwise extras.elements keeps whatever serializeMap
                    // already wrote.
                    if (e.asObject() instanceof Element) {
                        Elements childElements = new Elements();
                        for (Property childElementProp : childElementProps) {
                            Element childElement = (Element) childElementProp.asObject();
                            childElements.add(childElement);
                        }
                        /*
                            Serialize the child elements and put them under extras.elements.
                         */
                        JsonElement childElementsJson = serializeElements(childElements);

                        if (!elementJson.has("extras")) {
                            elementJson.add("extras", new JsonObject());
                        }

                        // This replaces any extras.elements entry that serializeMap produced from
                        // the same properties.
                        elementJson.getAsJsonObject("extras").add("elements", childElementsJson);
                    }
                }
            }

            // These three keys are written last, so they override properties with the same names.
            // Both id and identifier carry the element id.
            elementJson.addProperty("id", element.getId());
            elementJson.addProperty("identifier", element.getId());
            elementJson.addProperty("type", element.getType());
            jsonArray.add(elementJson);
        }
        return jsonArray;
    }
}
