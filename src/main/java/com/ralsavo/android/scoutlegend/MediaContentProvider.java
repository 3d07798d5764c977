package com.ralsavo.android.scoutlegend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaContentProvider extends ContentProvider {

    private static final String TAG = "MediaContentProvider";
    public static final String AUTHORITY = "com.ralsavo.android.scoutlegend.media";

    private UriMatcher uriMatcher;


    @Override
    public boolean onCreate() {
        uriMatcher =  new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "img/*", 1);
        return true;
    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // These checks look at the encoded URI string before any decoding. The decoded name is
        // checked again below.
        if ( uri.toString().contains("..")) {
            throw new IllegalArgumentException();
        }

        if ( !uri.toString().startsWith("content://" + AUTHORITY+"/img/")) {
            throw new IllegalArgumentException();
        }

        int match = uriMatcher.match(uri);
        switch ( match ) {
            case 1: {
                File cacheDir = getContext().getCacheDir();
                String fileName = uri.getLastPathSegment();
                // the decoded segment may still hold ".." or separators
                if ( fileName.contains("..") || fileName.contains("/") ) {
                    throw new IllegalArgumentException();
                }
                File requestedFile = new File(cacheDir, fileName);
                // The file opens read-only whatever mode the caller asked for. A missing file
                // makes open throw FileNotFoundException.
                return ParcelFileDescriptor.open(requestedFile, ParcelFileDescriptor.MODE_READ_ONLY);
            }
            default: {
                Log.d(TAG, "Unsupported uri: "+uri);
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }
        }
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // No table data is provided; clients can only read files through openFile.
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
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        return 0;
    }
}
