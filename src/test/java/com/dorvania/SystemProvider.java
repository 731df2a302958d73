package com.dorvania;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A system content provider the app only reads (the address book, the media store): a test gives its query. */
public abstract class SystemProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
