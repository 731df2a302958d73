/*
 * Holds one yubl's interactive state as an immutable value: a map from element id to element type,
 * and a map from element id to a selected flag and a count. A static newInstance fills both maps
 * from the yubl's elements and can overlay counts and votes from a MetadataResponse. Callers read
 * values through the getters, which look ids up in the state map or search the yubl's element
 * tree. To change state, a caller takes a Builder from modify(), calls setCount or setSelected,
 * and builds a new instance. Changes reach a view either in full through updateView or as a diff
 * against a new state through updateViewToState.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.dorvania.app.data.api.json.AutoGson;
import com.dorvania.app.feature.yubl.api.model.Metadata;
import com.dorvania.app.feature.yubl.api.model.MetadataResponse;
import com.dorvania.app.views.yubl.model.Button;
import com.dorvania.app.views.yubl.model.Element;
import com.dorvania.app.views.yubl.model.RadioGroupElement;
import com.dorvania.app.views.yubl.model.RadioOptionElement;
import com.dorvania.app.views.yubl.model.SimpleLocationElement;
import com.dorvania.app.views.yubl.model.StickerElement;
import com.dorvania.app.views.yubl.model.Text;
import com.dorvania.app.views.yubl.model.WebLinkElement;
import com.dorvania.app.views.yubl.model.Yubl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import rx.Observable;

/**
 * The abstract properties are filled in through the Builder below, whose concrete subclass
 * AutoValue_YublState.Builder is created in builder().
 */
@AutoGson
public abstract class YublState {

    @NonNull
    public abstract String channel();

    @NonNull
    public abstract Map<String, YublElementType> elementToType();

    /**
     * Holds entries only for buttons, radio options and ids taken from metadata. A lookup of any
     * other id through getState throws NoSuchElementException.
     */
    @NonNull
    protected abstract Map<String, ElementState> elementToState();

    @NonNull
    protected abstract Yubl yubl();

    @NonNull
    public String yubId() {
        return yubl().id();
    }

    /**
     * Searches top-level elements and the children of radio groups. It throws
     * NoSuchElementException when the id is absent and IllegalStateException when the element is
     * not a sticker.
     */
    @NonNull
    public String getAssetId(String elementId) {
        final Element element = findElementWithId(yubl().elements(), elementId);
        if (element == null) {
            throw new NoSuchElementException("Element not found: " + elementId);
        }
        if (!(element instanceof StickerElement)) {
            throw new IllegalStateException("Not a sticker element: " + elementId);
        }
        return ((StickerElement) element).assetId();
    }

    @NonNull
    static YublState newInstance(@NonNull final String channel,
                                 @NonNull final Yubl yubl) {
        // The two maps are built independently. The type map also covers stickers and web links,
        // but the state map covers only buttons and radio options.
        final Map<String, YublElementType> elementToType = mapIdToType(yubl);
        final Map<String, ElementState> elementToState = mapIdToState(yubl);

        return builder(elementToState)
                .channel(channel)
                .yubl(yubl)
                .elementToType(elementToType)
                .build();
    }

    @NonNull
    static YublState newInstance(@NonNull final String channel,
                                 @NonNull final Yubl yubl,
                                 @NonNull final MetadataResponse metadata) {
        final Map<String, YublElementType> elementToType = mapIdToType(yubl);
        // The putAll below writes into this map, so metadata entries replace yubl entries with the
        // same id. Metadata ids that are absent from the yubl are added as new entries.
        final Map<String, ElementState> elementToState = mapIdToState(yubl);

        // NOTE: Make sure metadata elements overwrite button elements
        elementToState.putAll(mapMetadataToState(metadata));

        return builder(elementToState)
                .channel(channel)
                .yubl(yubl)
                .elementToType(elementToType)
                .build();
    }

    boolean isSelected(@NonNull String elementId) {
        return getState(elementId).selected();
    }

    int getCount(@NonNull String elementId) {
        return getState(elementId).count();
    }

    /**
     * Sums the counts of every option in the element's radio group, including the element itself.
     * For example, options with counts 2, 0 and 5 give 7. It throws if the element is in no group
     * or if any option has no state entry.
     */
    int getSiblingCountTotal(@NonNull String elementId) {
        final RadioGroupElement parent = findRadioGroupElementWithChildId(yubl().elements(), elementId);
        if (parent == null) {
            throw new NoSuchElementException("Element not found with child with id: " + elementId);
        }

        return Observable.from(parent.elements())
                .map((optionElement) -> optionElement.elementId())
                .map((siblingId) -> getCount(siblingId))
                .reduce(0, (count, accumulator) -> count + accumulator)
                .toBlocking()
                .first();
    }

    /**
     * Returns true only when the element's group has at least two options.
     */
    boolean hasSiblingOptions(@NonNull String elementId) {
        final RadioGroupElement parent = findRadioGroupElementWithChildId(yubl().elements(), elementId);
        if (parent == null) {
            throw new NoSuchElementException("Element not found with child with id: " + elementId);
        }

        return parent.elements().size() > 1;
    }

    @NonNull
    String getParent(@NonNull String elementId) {
        final RadioGroupElement parent = findRadioGroupElementWithChildId(yubl().elements(), elementId);
        if (parent == null) {
            throw new NoSuchElementException("Element not found with child with id: " + elementId);
        }
        return parent.elementId();
    }

    /**
     * Returns the first selected option in the element's group, which may be the element itself.
     * It returns null when the element is in no group or when no option is selected.
     */
    @Nullable
    String getSelectedSibling(@NonNull String elementId) {
        final RadioGroupElement parent = findRadioGroupElementWithChildId(yubl().elements(), elementId);
        if (parent != null) {
            final RadioOptionElement selectedOption = findSelectedRadioOption(parent.elements());
            if (selectedOption != null) {
                return selectedOption.elementId();
            }
        }
        return null;
    }

    /**
     * Seeds a new builder with a copy of the current state entries, so later setCount and
     * setSelected calls change only the builder's map.
     */
    @NonNull
    Builder modify() {
        return builder(elementToState())
                .channel(channel())
                .yubl(yubl())
                .elementToType(elementToType());
    }

    @NonNull
    YublElementType getType(@NonNull String elementId) {
        final YublElementType type = elementToType().get(elementId);
        if (type == null) {
            throw new NoSuchElementException("Element not found: " + elementId);
        }
        return type;
    }

    /**
     * Only SimpleLocationElement has coordinates. Any other element type throws
     * IllegalStateException.
     */
    LatLng getLocation(@NonNull String elementId) {
        final Element element = findElementWithId(yubl().elements(), elementId);
        if (element == null) {
            throw new NoSuchElementException("Element not found: " + elementId);
        }
        if (!(element instanceof SimpleLocationElement)) {
            throw new IllegalStateException("Not a web link element: " + elementId);
        }
        SimpleLocationElement webLinkElement = (SimpleLocationElement)element;
        return new LatLng(webLinkElement.latitude(), webLinkElement.longitude());
    }

    @NonNull
    String getLink(@NonNull String elementId) {
        final Element element = findElementWithId(yubl().elements(), elementId);
        if (element == null) {
            throw new NoSuchElementException("Element not found: " + elementId);
        }
        if (!(element instanceof WebLinkElement)) {
            throw new IllegalStateException("Not a web link element: " + elementId);
        }
        return ((WebLinkElement) element).address();
    }

    @NonNull
    String getText(@NonNull String elementId) {
        final Element element = findElementWithId(yubl().elements(), elementId);
        if (element == null) {
            throw new NoSuchElementException("Element not found: " + elementId);
        }
        if (!(element instanceof Text)) {
            throw new IllegalStateException("Not a web link element: " + elementId);
        }
        return ((Text) element).text();
    }

    /**
     * Pushes the selected flag and count for every entry in the state map, whether or not it
     * changed. Ids outside the state map are never touched.
     */
    void updateView(@NonNull final YublViewContract view) {
        for(Map.Entry<String, ElementState> entry : elementToState().entrySet()) {
            String elementId = entry.getKey();
            ElementState elementState = entry.getValue();

            view.setSelected(elementId, elementState.selected());
            view.setCount(elementId, elementState.count());
        }
    }

    /**
     * Calls the view only for fields that differ between the two states. newState is expected to
     * hold every id that this state holds; ids found only in newState are not pushed.
     */
    void updateViewToState(@NonNull final YublViewContract view,
                           @NonNull final YublState newState) {
        for(Map.Entry<String, ElementState> entry : elementToState().entrySet()) {
            String elementId = entry.getKey();
            ElementState oldElementState = entry.getValue();
            ElementState newElementState = newState.elementToState().get(elementId);

            if (oldElementState.selected() != newElementState.selected()) {
                view.setSelected(elementId, newElementState.selected());
            }
            if (oldElementState.count() != newElementState.count()) {
                view.setCount(elementId, newElementState.count());
            }
        }
    }

    @NonNull
    private static Builder builder(@NonNull final Map<String, ElementState> elementToState) {
        // Copies the entries into the builder's own stateMap rather than keeping the caller's map.
        // build() passes stateMap to elementToState.
        Builder builder = new AutoValue_YublState.Builder();
        builder.stateMap.putAll(elementToState);
        return builder;
    }

    @NonNull
    private ElementState getState(@NonNull final String elementId) {
        final ElementState elementState = elementToState().get(elementId);
        if (elementState == null) {
            throw new NoSuchElementException("Element not found: " + elementId);
        }
        return elementState;
    }

    /**
     * Depth-first search that tests each element before descending into a radio group's children.
     * The first match in list order wins.
     */
    @Nullable
    private Element findElementWithId(@NonNull final List<? extends Element> elements,
                                      @NonNull final String elementId) {
        for (Element element : elements) {
            if (elementId.equals(element.elementId())) {
                return element;
            }
            if (element instanceof RadioGroupElement) {
                final Element childElement = findElementWithId(((RadioGroupElement) element).elements(),
                        elementId);
                if (childElement != null) {
                    return childElement;
                }
            }
        }
        return null;
    }

    /**
     * Checks only radio groups at the given level and returns the first one whose subtree contains
     * childId.
     */
    @Nullable
    private RadioGroupElement findRadioGroupElementWithChildId(@NonNull final List<Element> elements,
                                                               @NonNull final String childId) {
        for (Element element : elements) {
            if (element instanceof RadioGroupElement) {
                RadioGroupElement radioGroupElement = (RadioGroupElement) element;
                final Element childElement = findElementWithId(radioGroupElement.elements(), childId);
                if (childElement != null) {
                    return radioGroupElement;
                }
            }
        }
        return null;
    }

    /**
     * Uses getState, so an option with no state entry throws instead of counting as unselected.
     */
    @Nullable
    private RadioOptionElement findSelectedRadioOption(@NonNull final List<RadioOptionElement> elements) {
        for (RadioOptionElement element : elements) {
            final ElementState elementState = getState(element.elementId());

            if (elementState.selected()) {
                return element;
            }
        }
        return null;
    }

    /**
     * Registers top-level buttons, stickers and web links plus every option of each top-level
     * radio group. Text and location elements get no type entry, so getType throws for them. If
     * two elements share an id, the one emitted later replaces the earlier one in toMap.
     */
    private static Map<String, YublElementType> mapIdToType(@NonNull final Yubl yubl) {
        return Observable.merge(
                Observable.from(yubl.elements())
                        .filter((element) ->
                                (element instanceof Button)
                                || (element instanceof StickerElement)
                                || (element instanceof WebLinkElement)),
                Observable.from(yubl.elements())
                        .filter((element) -> element instanceof RadioGroupElement)
                        .cast(RadioGroupElement.class)
                        .flatMapIterable((radioGroup) -> radioGroup.elements()))
                .toMap(
                        (element) -> element.elementId(),
                        (element) -> YublElementType.fromElementType(element.elementType()))
                .toBlocking()
                .first();
    }

    /**
     * Collects top-level buttons and the options of top-level radio groups, keyed by element id.
     * The blocking call returns the finished map synchronously.
     */
    @NonNull
    private static Map<String, ElementState> mapIdToState(@NonNull final Yubl yubl) {
        //noinspection Convert2MethodRef
        return Observable.merge(
                Observable.from(yubl.elements())
                        .filter((element) -> (element instanceof Button)),
                Observable.from(yubl.elements())
                        .filter(element -> element instanceof RadioGroupElement)
                        .cast(RadioGroupElement.class)
                        .flatMap((radioGroup) -> Observable.from(radioGroup.elements())))
                .toMap(
                        (element) -> element.elementId(),
                        (element) -> {
                            // Radio options arrive here too and go through the same Button cast,
                            // so this map treats each option as a Button.
                            Button button = (Button) element;
                            final int count = button.count();
                            // A vote counts as a selection only when the count is positive.
                            // createElementState applies the same rule again.
                            return YublState.createElementState(button.votedByMe() && count > 0, count);
                        })
                .toBlocking()
                .first();
    }

    @NonNull
    private static Map<String, ElementState> mapMetadataToState(@NonNull final MetadataResponse metadataResponse) {
        // Each metadata element yields id and state pairs. Votes give one pair per option, keyed
        // by the option id and selected when it equals votedByMe. For example, votedByMe "b" with
        // votes a:3 and b:1 gives a unselected with 3 and b selected with 1. Locations or checkins
        // give one pair keyed by the element id, selected when votedByMe is "true". Votes are
        // checked first, then locations, then checkins, so only the first present kind is used.
        // With none of the three present, the element yields nothing.
        return Observable.from(metadataResponse.elements())
                .flatMap((element) -> {
                    final Metadata metadata = element.metadata();
                    if (metadata.votes() != null) {
                        return Observable.from(metadata.votes())
                                .map((voteMetadata) ->
                                    Pair.create(
                                        voteMetadata.option(),
                                        YublState.createElementState(
                                            voteMetadata.option().equals(element.votedByMe()),
                                            voteMetadata.count())));
                    } else if (metadata.locations() != null) {
                        return Observable.just(YublState.createElementState(
                                        element.votedByMe().equals("true"),
                                        metadata.locations().count()))
                                .map((elementState) -> Pair.create(
                                        element.id(),
                                        elementState));
                    } else if (metadata.checkins() != null) {
                        return Observable.just(YublState.createElementState(
                                        element.votedByMe().equals("true"),
                                        metadata.checkins().count()))
                                .map((elementState) -> Pair.create(
                                        element.id(),
                                        elementState));
                    } else {
                        return Observable.empty();
                    }
                })
                .toMap((pair) -> pair.first, (pair) -> pair.second)
                .toBlocking()
                .first();
    }

    @NonNull
    private static ElementState createElementState(boolean selected, int count) {
        // Clamps the count to zero or more and allows selection only with a positive count. For
        // example, (true, -3) becomes unselected with 0, and (true, 4) stays selected with 4.
        return ElementState.newInstance(selected && count > 0, Math.max(count, 0));
    }

    /**
     * stateMap is the working copy that builder() seeds. setCount and setSelected replace the
     * whole ElementState for an id and keep its other field, so the id must already have an entry
     * in stateMap.
     */
    abstract static class Builder {
        private final Map<String, ElementState> stateMap = new HashMap<>();

        @NonNull
        YublState build() {
            // Sets the accumulated stateMap as the elementToState property and then builds, so
            // whatever builder() seeded and the setters changed ends up in the new instance.
            return elementToState(stateMap).doBuild();
        }

        @NonNull
        Builder setCount(@NonNull final String elementId, final int count) {
            ElementState elementState = stateMap.get(elementId);
            stateMap.put(elementId, ElementState.newInstance(elementState.selected(), count));
            return this;
        }

        @NonNull
        Builder setSelected(@NonNull final String elementId, final boolean selected) {
            ElementState elementState = stateMap.get(elementId);
            stateMap.put(elementId, ElementState.newInstance(selected, elementState.count()));
            return this;
        }

        protected abstract Builder channel(String channel);

        protected abstract Builder elementToType(Map<String, YublElementType> elementToType);

        protected abstract Builder elementToState(Map<String, ElementState> elementToState);

        protected abstract Builder yubl(Yubl yubl);

        protected abstract YublState doBuild();
    }
}
