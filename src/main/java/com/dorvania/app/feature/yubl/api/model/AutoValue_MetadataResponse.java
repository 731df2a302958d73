/*
 * Immutable top-level body of the metadata endpoint, holding the ElementMetadata list for a yubl's
 * elements. The list must be non-null but may be empty.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import java.util.List;

final class AutoValue_MetadataResponse extends MetadataResponse {

    private final List<ElementMetadata> elements;

    AutoValue_MetadataResponse(
            List<ElementMetadata> elements) {
        if (elements == null) {
            throw new NullPointerException("Null elements");
        }
        // Stores the given list without copying, so mutating it later changes this value's equals
        // and hashCode.
        this.elements = elements;
    }

    @NonNull
    @Override
    public List<ElementMetadata> elements() {
        return elements;
    }

    @Override
    public String toString() {
        return "MetadataResponse{"
                + "elements=" + elements
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MetadataResponse) {
            MetadataResponse that = (MetadataResponse) o;
            // Equal only when both lists hold equal elements in the same order.
            return (this.elements.equals(that.elements()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.elements.hashCode();
        return h;
    }

}
