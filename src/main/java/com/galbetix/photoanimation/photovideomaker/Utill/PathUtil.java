/*
 * Turns a Uri into a file-system path. A file Uri gives its own path, a content Uri is looked up
 * in the content resolver's data column, and any other scheme gives null.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class PathUtil {

    /** The file-system path of a file or content Uri, or null when it has none. */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        // The scheme test ignores case, so "FILE" matches too.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // try-with-resources closes the cursor on every exit, including the return inside it,
            // and accepts a null cursor.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first row is read. getColumnIndexOrThrow throws
                    // IllegalArgumentException when the provider has no such column.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
        }
        // Reached for other schemes and for a null or empty cursor.
        return null;
    }
}
