/*
 * Builds the JSON body for posting a Yubl as {"data":{"yubl":...},"summary":{...}}. Gson
 * serializes the yubl by reflection and hands Elements and Background fields to the two custom
 * serializers. Field names are converted to lower case with underscores, and dates use the server
 * pattern. YublSummary derives a short preview from the yubl's type, background, thumbnail,
 * creation date, creator and first element.
 */
package com.dorvania.model.internal.adapter.encoder;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorvania.model.Background;
import com.dorvania.model.Element;
import com.dorvania.model.Elements;
import com.dorvania.model.Property;
import com.dorvania.model.User;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.InternalUtils;

import java.util.Date;
import java.util.Map;

public class YublJsonEncoder implements JsonEncoder<Yubl> {
    @Override
    public String encode(Yubl object) throws Exception {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Elements.class, new YublElementsSerializer())
                .registerTypeAdapter(Background.class, new YublBackgroundSerializer())
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat(InternalUtils.SERVER_DATE_FORMAT_PATTERN)
                .create();
        // Because of the underscore naming policy, summary fields come out as keys such as
        // background_color, thumb_url and created_at.
        PostYublRequest postYubl = new PostYublRequest(object);
        return gson.toJson(postYubl);
    }

    private class PostYublRequest {
        private Data data;
        private YublSummary summary;

        public PostYublRequest(Yubl yubl) {
            this.data = new Data(yubl);
            this.summary = new YublSummary(yubl);
        }

        private class Data {
            private Yubl yubl;
            public Data (Yubl yubl) {
                this.yubl = yubl;
            }
        }
    }

    private class YublSummary {
        private String type;
        private String value;
        private String element;
        private String backgroundColor;
        private String thumbUrl;
        private Date createdAt;
        private User creator;

        /**
         * backgroundColor stays null when there is no background, and Gson by default omits null
         * fields, so the key is then absent.
         */
        public YublSummary (Yubl yubl) {
            this.type = yubl.getType();

            Background background = yubl.getBackground();
            if (background != null) {
                this.backgroundColor = InternalUtils.hashColor(background.getColor());
            }

            this.thumbUrl = yubl.getThumbUrl();
            this.createdAt = yubl.getCreatedAt();
            this.creator = yubl.getCreator();

            // Only yubls of type "element" are summarized from their first element; other types
            // keep their own type and get no value.
            if ("element".equals(yubl.getType())) {
                elementSummary(yubl);
            }

        }

        private void elementSummary (Yubl yubl) {
            Elements elements = yubl.elements();
            if (elements != null && !elements.isEmpty()) {
                Element element = elements.get(0);
                Map<String, Property> properties = element.properties();
                // For "text", the value is the label string. For "sticker", the value is the
                // element id and element names its asset. Any other type puts its type name in
                // element, and all but "text" report the summary type as "element".
                switch (element.getType()) {
                    case "text":
                        this.type = "text";
                        this.value = properties.get("label").asString();
                        break;
                    case "sticker":
                        this.type = "element";
                        // A sticker needs an extras map that holds asset_identifier; otherwise get
                        // returns null and the following asMap or asString call throws a
                        // NullPointerException.
                        Map<String, Property> extras = properties.get("extras").asMap();
                        this.value = element.getId();
                        this.element = getAssetIdentifier(extras);
                        break;
                    default:
                        this.type = "element";
                        this.value = element.getId();
                        this.element = element.getType();
                        break;
                }
            }
        }

        private String getAssetIdentifier(Map<String, Property> extras) {
            Property packProp = extras.get("pack_id");
            // A missing pack_id becomes "none", so pack "p1" with asset "a9" gives "p1|a9", and a
            // sticker with no pack gives "none|a9".
            String packId = packProp == null ? "none" : packProp.asString();
            String assetId = extras.get("asset_identifier").asString();
            return packId + "|" + assetId;
        }
    }
}
