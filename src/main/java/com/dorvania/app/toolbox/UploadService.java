/*
 * RxJava contract keyed by yublId strings: three methods return Observables (of Void, String and
 * List of String), and thumbImage returns a String directly.
 */
package com.dorvania.app.toolbox;

import android.support.annotation.NonNull;

import java.util.List;

import rx.Observable;

public interface UploadService
{
    @NonNull
    Observable<Void> yublUploadObservable(@NonNull String yublId);

    @NonNull
    Observable<String> yublUploadComplete();

    @NonNull
    Observable<List<String>> pendingUploadsObservable();

    @NonNull
    String thumbImage(@NonNull String yublId);
}
