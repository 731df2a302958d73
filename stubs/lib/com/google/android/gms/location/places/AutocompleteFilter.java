// Stand-in for com.google.android.gms.location.places.AutocompleteFilter (play-services-places, not
// served by any registry): the place-type filter of an autocomplete request.
package com.google.android.gms.location.places;

import java.util.Collection;

public class AutocompleteFilter {

    private AutocompleteFilter() {
    }

    public static AutocompleteFilter create(Collection<Integer> placeTypes) {
        return new AutocompleteFilter();
    }
}
