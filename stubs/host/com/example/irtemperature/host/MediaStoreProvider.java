// Stand-in for the device's media store (the media provider, authority "media"), which Robolectric
// lacks. For an app that targets an SDK below 30, Android turns the file:// output of a camera
// intent into a media-store Uri by asking this provider to scan the file; this answers that scan
// call only, keeping each file it was asked to scan under a content Uri of its own.
package com.example.irtemperature.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    /** The paths of the scanned files; a file's Uri ends with its place here, counted from 1. */
    private final List<String> scanned = new ArrayList<>();

    /** Sets the stand-in up as the provider of the "media" authority for this run. */
    public static MediaStoreProvider setUp() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        if (!scanned.contains(arg)) {
            scanned.add(arg);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", scanned.indexOf(arg) + 1));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
