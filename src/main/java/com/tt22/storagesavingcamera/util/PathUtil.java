/*
 * Resolves a picked URI to a file-system path. File URIs give their own path. Documents from the
 * external-storage provider map onto the primary storage root. Documents from the media provider,
 * and plain media-store URIs, are looked up in the media store's data column. Every other case
 * gives null.
 */
package com.tt22.storagesavingcamera.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Finds the file behind a URI that the picker hands back; null when there is none to be found.
 */
public class PathUtil {

    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:rest, such as primary:DCIM/a.jpg or image:42. An id
            // without a colon is rejected.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length < 2) {
                return null;
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps onto a known folder. For example,
                // primary:DCIM/a.jpg gives the external storage root followed by /DCIM/a.jpg.
                return "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                Uri table = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : null;
                // The part after the colon is the row's _id in the images or videos table; any
                // other media type gives null.
                return table == null ? null : queryData(context, table, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        return MediaStore.AUTHORITY.equals(uri.getAuthority()) ? queryData(context, uri, null, null) : null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and an empty result gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
