package com.dorvania.app.data.api.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dorvania.app.views.yubl.model.BroadcastLocationElement;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.app.views.yubl.model.RadioGroupElement;
import com.dorvania.app.views.yubl.model.RadioOptionElement;
import com.dorvania.app.views.yubl.model.SimpleLocationElement;
import com.dorvania.app.views.yubl.model.StickerElement;
import com.dorvania.app.views.yubl.model.TextElement;
import com.dorvania.app.views.yubl.model.VideoElement;
import com.dorvania.app.views.yubl.model.WebLinkElement;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks the element class from the elementType string of a yubl element, e.g.
 * {"elementType":"sticker",...}, and parses the whole object into that class. Elements are written
 * back with all the fields of their concrete class, so a written yubl can be read again.
 */
public class YublElementDeserializer implements JsonDeserializer<Element>, JsonSerializer<Element> {

    /**
     * Keys are the Element.TYPE_ values.
     */
    private static final Map<String, JsonDeserializer<? extends Element>> typeToDeserializer = new HashMap<>();

    static {
        typeToDeserializer.put(Element.TYPE_STICKER, StickerElement.getDeserializer());
        typeToDeserializer.put(Element.TYPE_TEXT, TextElement.getDeserializer());
        typeToDeserializer.put(Element.TYPE_RADIO_GROUP, RadioGroupElement.getDeserializer());
        // RadioOptionElement is AutoGson, so the context reads it through AutoValueAdapterFactory.
        typeToDeserializer.put(Element.TYPE_RADIO_OPTION,
                (json, typeOfT, context) -> context.deserialize(json, RadioOptionElement.class));
        typeToDeserializer.put(Element.TYPE_WHERE_YOU_ARE_BUTTON, BroadcastLocationElement.getDeserializer());
        typeToDeserializer.put(Element.TYPE_SIMPLE_LOCATION_BUTTON, SimpleLocationElement.getDeserializer());
        typeToDeserializer.put(Element.TYPE_WEB_LINK_BUTTON, WebLinkElement.getDeserializer());
        typeToDeserializer.put(Element.TYPE_VIDEO, VideoElement.getDeserializer());
    }

    @Override
    public Element deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String elementType = json.getAsJsonObject().get("elementType").getAsString();
        final JsonDeserializer<? extends Element> jsonDeserializer = typeToDeserializer.get(elementType);
        if (jsonDeserializer == null) {
            throw new JsonParseException("Unknown element type " + elementType);
        }
        return jsonDeserializer.deserialize(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Element src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src, src.getClass());
    }
}
