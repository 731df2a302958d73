/*
 * Receives autocomplete results, place details, the current place with other candidates, and
 * connection attempt outcomes.
 */
package com.dorvania.app.location;

import java.util.List;

public interface IPlacesManagerCallback {
    void onAutoCompleteResults(List<AutoCompletePlace> results);
    void onPlaceDetails(AutoCompletePlace place);
    void onGetCurrentPlace(AutoCompletePlace place, List<AutoCompletePlace> otherCandidates);
    void onConnectionAttempted(boolean connected);
}
