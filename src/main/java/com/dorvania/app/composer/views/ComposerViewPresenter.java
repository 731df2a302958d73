/*
 * Builds new composer Element models with default property sets and adds them to the conversation
 * wrapper taken from the IYublView. A pack element gets a fresh UUID and the common position,
 * scale and alpha values. It then gets its asset id, any count, scale or background colours from
 * the pack data, and type-specific defaults. A radio group also gets one child radioOption element
 * per counted button, spaced evenly across the width. Text elements get their own fixed defaults.
 * The context for colours comes from casting the IYublView to a View; without one, a radio group
 * gets no buttons and default colours resolve to 0.
 */
package com.dorvania.app.composer.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dorvania.framework.data.yubl.ConversationObjectWrapper;
import com.dorvania.framework.interfaces.IYublView;
import com.dorvania.framework.utils.YublUtils;
import com.dorvania.framework.views.yubl.wrappers.YublComposerView;
import com.dorvania.model.Element;
import com.dorvania.model.ModelConstants;
import com.dorvania.model.Property;
import com.dorvania.model.packs.PackElement;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.model.toolbox.Toolbox;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComposerViewPresenter {
    /**
     * Width and height that addDimensionsToElement gives each pack element and each radio button,
     * as transient properties.
     */
    public static final float YUBL_ELEMENT_SIZE = 50f;
    /**
     * Indexes into the R.array.tool_item_backgrounds colour array; getDefaultBackgroundColor falls
     * back to entry 0 when an index is past the end.
     */
    private static final int DEFAULT_BACKGROUND_COLOR_WEB_BUTTON_INDEX = 0;
    private static final int DEFAULT_BACKGROUND_COLOR_SINGLE_VOTE_BUTTON_INDEX = 1;
    private static final int DEFAULT_BACKGROUND_COLOR_FIRST_VOTE_BUTTON_INDEX = 22;
    private static final int DEFAULT_BACKGROUND_COLOR_SECOND_VOTE_BUTTON_INDEX = 25;

    private IYublView yublView;

    public ComposerViewPresenter(IYublView yublView) {
        this.yublView = yublView;
    }

    /**
     * Returns null and adds nothing when the view has no wrapper; otherwise the element is added
     * to the wrapper before it is returned.
     */
    @Nullable
    public Element addElementToYubl(@NonNull PackElement packElement,
                                    float scale,
                                    @NonNull String elementType) {
        ConversationObjectWrapper wrapper = yublView.getYublWrapper();
        if (wrapper == null) {
            return null;
        }

        Element emptyElement = new Element(Toolbox.UUID(), elementType);
        return addElementWithAssetId(wrapper, packElement, emptyElement, scale);
    }

    /**
     * Starts at scale 1 in the centre, with an empty label, white text and the default font.
     * Unlike pack elements, its width and height are not marked transient.
     */
    public Element addTextElement(@NonNull ConversationObjectWrapper wrapper) {
        Element element = new Element(Toolbox.UUID(), "text");
        populateCommonProperties(element, 1f);
        populateTextProperties(element);

        Map<String, Property> properties = element.properties();
        properties.put("justification", new Property("center"));

        // TODO do we need to set these in the model?
        properties.put("width", new Property(18f));
        properties.put("height", new Property(1f));

        wrapper.addElement(element);
        return element;
    }


    private Element addElementWithAssetId(@NonNull ConversationObjectWrapper wrapper,
                                          @NonNull PackElement sourcePackElement,
                                          @NonNull Element targetElement,
                                          float scale) {
        // The radio group itself always gets scale 1; the passed scale is kept for its buttons
        // instead.
        boolean isRadioGroup = "radioGroup".equals(sourcePackElement.getType());
        populateCommonProperties(targetElement, isRadioGroup ? 1f : scale);
        // Must run before the initial_count check and populateButtonProperties, because both read
        // the initial_count and initial_scale it copies from the pack data.
        setDataFromSourceElement(sourcePackElement, targetElement);
        addDimensionsToElement(targetElement);

        // radio groups with other than one button keep the default child scale
        if (isRadioGroup && PropertyUtils.asInt(targetElement.properties().get("initial_count"), 0) != 1) {
            // For a count of 1, the lone button's scale is the caller's scale times initial_scale,
            // e.g. 0.8 * 1.5 = 1.2.
            scale = 1;
        }

        populateButtonProperties(targetElement, scale);

        wrapper.addElement(targetElement);
        return targetElement;
    }

    private void addDimensionsToElement(Element targetElement) {
        Map<String, Property> properties = targetElement.properties();

        Property width = new Property(YUBL_ELEMENT_SIZE);
        width.setTransient();

        Property height = new Property(YUBL_ELEMENT_SIZE);
        height.setTransient();

        properties.put("width", width);
        properties.put("height", height);
    }

    /**
     * Each value is stored only when it differs from its default: count when non-zero, scale when
     * not 1.0 and colours when the list is non-empty. A missing key therefore leaves no property,
     * and each stored property is marked transient.
     */
    private void setDataFromSourceElement(PackElement sourcePackElement, Element targetElement) {
        String assetId = sourcePackElement.getId();
        setAssetId(targetElement, assetId);

        int initialCount = PropertyUtils.asInt(sourcePackElement.getData("count"), 0);
        if (initialCount != 0) {
            Property initialCountProperty = new Property(initialCount);
            initialCountProperty.setTransient();
            targetElement.properties().put("initial_count", initialCountProperty);
        }

        float scale = PropertyUtils.asFloat(sourcePackElement.getData("scale"), 1.0f);
        if (scale != 1.0f) {
            Property initialScaleProperty = new Property(scale);
            initialScaleProperty.setTransient();
            targetElement.properties().put("initial_scale", initialScaleProperty);
        }

        List<Property> backgroundColors = PropertyUtils.asList(sourcePackElement.getData("background_colors"));
        if (!backgroundColors.isEmpty()) {
            Property backgroundProperties = new Property(backgroundColors);
            backgroundProperties.setTransient();
            targetElement.properties().put("initial_bg_colors", backgroundProperties);
        }
    }

    /**
     * Replaces the element's whole extras map with a new one holding only asset_identifier, so it
     * must run before anything else is put in extras.
     */
    private void setAssetId(Element element, String assetId) {
        Map<String, Property> targetExtras = new HashMap<>();
        targetExtras.put("asset_identifier", new Property(assetId));
        element.properties().put("extras", new Property(targetExtras));
    }

    private void populateButtonProperties(Element element, float scale) {
        Map<String, Property> properties = element.properties();
        Context context;

        switch (element.getType()) {
            case "radioGroup":
                context = getContextFromYublView();
                if (context == null) {
                    break;
                }

                int buttonsCount = PropertyUtils.asInt(properties.get("initial_count"), 0);
                List<Property> buttons = new ArrayList<>(buttonsCount);

                String assetId = "button_vote";
                // For n buttons the spacing is 100 / (n + 1), and the offset centres the indices
                // on 50. For n = 3 the spacing is 25 and the offset -1, giving center_x 25, 50 and
                // 75. For n = 2 the values are about 33.3 and 66.7, and for n = 1 the button sits
                // at 50. A count of 0 adds no buttons.
                float indexOffset = -(buttonsCount - 1) / 2f;
                float buttonSpacing = 100f / (buttonsCount + 1);
                int textColor = ContextCompat.getColor(context, R.color.default_vote_button_text_color);
                String textColorStr = YublUtils.colourToHexString(textColor);

                for (int i = 0; i < buttonsCount; i++) {

                    int defaultColorIndex;
                    // A lone button uses colour index 1; with several buttons the second uses 25
                    // and every other one uses 22, so three buttons get 22, 25, 22.
                    if (buttonsCount == 1) {
                        defaultColorIndex = DEFAULT_BACKGROUND_COLOR_SINGLE_VOTE_BUTTON_INDEX;
                    } else if (i == 1) {
                        defaultColorIndex = DEFAULT_BACKGROUND_COLOR_SECOND_VOTE_BUTTON_INDEX;
                    }
                    else {
                        defaultColorIndex = DEFAULT_BACKGROUND_COLOR_FIRST_VOTE_BUTTON_INDEX;
                    }
                    int backgroundColorInt = getDefaultBackgroundColor(defaultColorIndex);
                    String backgroundColorStr = YublUtils.colourToHexString(backgroundColorInt);

                    Element button = new Element(Toolbox.UUID(), "radioOption");
                    Map<String, Property> buttonProperties = button.properties();

                    Property scaleProp = properties.get("initial_scale");
                    // The scale passed in times the group's initial_scale, or times 1 when the
                    // pack gave none.
                    float calculatedScale = scale * (scaleProp != null ? scaleProp.asFloat() : 1);
                    populateCommonProperties(button, calculatedScale);
                    addDimensionsToElement(button);

                    // The white text colour set here is overwritten by the vote text colour below,
                    // just as center_x from populateCommonProperties is replaced.
                    populateTextProperties(button);

                    PropertyUtils.setOrUpdate(buttonProperties, "background_color", backgroundColorStr);
                    float x = 50 + (i + indexOffset) * buttonSpacing;
                    PropertyUtils.setOrUpdate(buttonProperties, "center_x", x);
                    PropertyUtils.setOrUpdate(buttonProperties, "color", textColorStr);

                    setAssetId(button, assetId);

                    buttons.add(new Property(button));
                }

                // The group's 50 by 50 size from addDimensionsToElement becomes 100 by 100, and
                // both are marked transient after setOrUpdate.
                PropertyUtils.setOrUpdate(properties, "width", 100.0);
                PropertyUtils.setOrUpdate(properties, "height", 100.0);

                properties.get("width").setTransient();
                properties.get("height").setTransient();

                // The child button list goes into the group's extras under elements; each button
                // carries its own extras with the button_vote asset id.
                Map<String, Property> extras = PropertyUtils.getOrCreate(properties, "extras");
                extras.put("elements", new Property(buttons));

                break;

            // Web link buttons take colour index 0 and location buttons start with an empty
            // locations list; any other type gets nothing extra.
            case "webLinkButton":
                String color = YublUtils.colourToHexString(getDefaultBackgroundColor(DEFAULT_BACKGROUND_COLOR_WEB_BUTTON_INDEX));
                properties.put("background_color", new Property(color));
                break;

            case "simpleLocationButton":
            case "iAmHereWhereAreYouButton":
                properties.put("locations", new Property(new ArrayList<Property>()));
                break;
        }
    }

    private void populateTextProperties(Element element) {
        Map<String, Property> properties = element.properties();
        properties.put("label", new Property(""));

        Property textColorProperty = new Property(YublUtils.colourToHexString(Color.WHITE));
        properties.put("color", textColorProperty);

        properties.put("font_name", new Property(ModelConstants.DEFAULT_FONT));
    }

    private void populateCommonProperties(Element element, float scale) {
        Map<String, Property> properties = element.properties();
        properties.put("alpha", new Property(1f));
        properties.put("center_x", new Property(50f));
        properties.put("center_y", new Property(50f));
        properties.put("scale", new Property(scale));
        properties.put("rotation", new Property(0f));
    }

    /**
     * Returns 50 in the MINI_EXPANDED state, otherwise half the wrapper's height percent, e.g. 120
     * gives 60. The cast needs the IYublView to be a YublComposerView.
     */
    private float getElementYPercent(ConversationObjectWrapper wrapper) {
        return ((YublComposerView) yublView).getComposerViewState() == YublComposerView
                .ComposerViewState.MINI_EXPANDED ? 50 : wrapper.getHeightPercent() / 2f;
    }

    /**
     * Returns 0 when there is no context. An index past the end of the array falls back to the
     * first entry, e.g. index 25 on a 20-entry array returns entry 0.
     */
    private int getDefaultBackgroundColor(int defaultIndex) {
        Context context = getContextFromYublView();
        if (context != null) {
            int[] colorArray = context.getResources().getIntArray(R.array.tool_item_backgrounds);
            return defaultIndex < colorArray.length ? colorArray[defaultIndex] : colorArray[0];
        }
        return 0;
    }

    /**
     * The IYublView must also be a View for the cast to succeed; a null view gives a null context.
     */
    private Context getContextFromYublView() {
        return yublView == null ? null : ((View) yublView).getContext();
    }
}
