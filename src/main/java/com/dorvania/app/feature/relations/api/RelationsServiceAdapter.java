/*
 * Paging contract for relationship lists: firstPage starts a listing, and nextPage continues it
 * while hasNextPage reports more.
 */
package com.dorvania.app.feature.relations.api;

import android.support.annotation.NonNull;

import java.util.List;

import rx.Observable;

public interface RelationsServiceAdapter {

    boolean hasNextPage();

    @NonNull
    Observable<List<UserRelationship>> firstPage();

    @NonNull
    Observable<List<UserRelationship>> nextPage();
}
