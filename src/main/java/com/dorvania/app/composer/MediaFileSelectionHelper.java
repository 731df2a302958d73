/*
 * Turns a picked media Uri into a File by reading the path stored in the provider's _data column.
 * Before KitKat the Uri is queried directly. From KitKat on, non-document Uris are queried the
 * same way. Document Uris are tried against the external storage, downloads and media document
 * providers in that order, and the first non-null File wins. Each provider helper returns null for
 * a foreign authority, and a Uri that no step resolves gives null.
 */
package com.dorvania.app.composer;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for the handling of Media file selection
 * in particular for scenarios where receiving a content://
 * URL - particularly for post KitKat.
 */
public class MediaFileSelectionHelper {

    private static final String TAG = MediaFileSelectionHelper.class.getSimpleName();
    private static final String PRIMARY = "primary";
    private static final String IMAGE = "image";
    private static final String VIDEO = "video";
    private static final String AUDIO = "audio";

    /**
     * The name needs at least one character before the dot and must end in a listed extension,
     * case-insensitively because of (?i): "photo.JPG" matches, while ".png" and "photo.png.txt" do
     * not.
     */
    private static final Pattern IMAGE_PATTERN = Pattern.compile("(.+(\\.(?i)(jpg|jpeg|jpe|png|gif|bmp))$)");

    public static File lookupSelectedFile(Context context, Uri selectedMediaUri) {
        // DocumentsContract exists only from KitKat (API 19), which is why the document lookups
        // sit behind this check.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                ? lookupSelectedFilePreKitKat(context, selectedMediaUri)
                : lookupSelectedFilePostKitKat(context, selectedMediaUri);
    }

    @SuppressLint("NewApi")
    public static File getExternalStorageDocumentFile(Uri uri) {
        File file = null;
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            final String docId = DocumentsContract.getDocumentId(uri);
            // Example: the document id "primary:DCIM/a.jpg" gives type "primary" and path
            // "DCIM/a.jpg" under the external storage directory; any other volume type gives null.
            // The id must contain a colon, since split[1] is read unconditionally.
            final String[] split = docId.split(":");
            final String type = split[0];
            final String fileName = split[1];

            if (PRIMARY.equalsIgnoreCase(type)) {
                file = new File(Environment.getExternalStorageDirectory(), fileName);
            }
        }
        return file;
    }

    @SuppressLint("NewApi")
    public static File getDownloadsDocumentFile(Context context, Uri uri) {
        File file = null;
        if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
            final String id = DocumentsContract.getDocumentId(uri);
            // The downloads document id is usually a numeric row id. Long.valueOf throws
            // NumberFormatException if it is not a number, and such ids give null.
            try {
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                file = getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                file = null;
            }
        }
        return file;
    }

    @SuppressLint("NewApi")
    public static File getMediaDocumentFile(Context context, Uri uri) {
        File file = null;
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            final String docId = DocumentsContract.getDocumentId(uri);
            // Example: "image:35" selects the images table and queries _id=? with "35". A type
            // other than image, video or audio returns null.
            final String[] split = docId.split(":");
            final String type = split[0];
            final String id = split[1];

            Uri contentUri;
            String selection = "_id=?";

            if (IMAGE.equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (VIDEO.equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (AUDIO.equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                return file;
            }

            final String[] selectionArgs = new String[]{id};
            file = getDataColumn(context, contentUri, selection, selectionArgs);
        }
        return file;
    }

    public static boolean isImageFile(File file) {
        Matcher matcher = IMAGE_PATTERN.matcher(file.getName());
        // matches() must cover the whole file name, not just a suffix of it.
        return matcher.matches();
    }

    private static File lookupSelectedFilePreKitKat(Context context, Uri selectedMediaUri) {
        File selectedFile;
        selectedFile = getDataColumn(context, selectedMediaUri, null, null);
        return selectedFile;
    }

    @SuppressLint("NewApi")
    private static File lookupSelectedFilePostKitKat(Context context, Uri selectedMediaUri) {

        File selectedFile;

        // KitKat introduced several place for media files. 3 are included here.
        if (!DocumentsContract.isDocumentUri(context, selectedMediaUri)) {
            // Uris that aren't documents are queried directly, as before KitKat.
            selectedFile = lookupSelectedFilePreKitKat(context, selectedMediaUri);
        } else {
            // The three authorities differ, so at most one helper can return a File; the order
            // only decides which checks run first.
            selectedFile = getExternalStorageDocumentFile(selectedMediaUri);
            if( selectedFile == null ) {
                selectedFile = getDownloadsDocumentFile(context, selectedMediaUri);
            }
            if( selectedFile == null ) {
                selectedFile = getMediaDocumentFile(context, selectedMediaUri);
            }
        }
        return selectedFile;
    }

    private static File getDataColumn(Context context, Uri uri, String selection,
                                      String[] selectionArgs) {
        File selectedFile = null;
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        // Only the _data column is requested, and a null cursor gives null.
        cursor = context.getContentResolver().query(
                uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            // Only the first row is used; a missing column (index -1) or a null value leaves the
            // result null.
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                final int column_index = cursor.getColumnIndex(projection[0]);
                if( column_index >= 0 ) {
                    String path = cursor.getString(column_index);
                    if( path != null ) {
                        selectedFile = new File(path);
                    }
                }
            }
            cursor.close();
        }
        return selectedFile;
    }
}
