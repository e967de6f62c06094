package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;

import java.io.File;

/** Helpers of the magic video screens. The folder getters create the folder and end with a separator. */
public class Utils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 4 dp at density 2.625 is 10.5, which gives 11 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active. A network that is still connecting counts as
        // false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** The last segment of a path or URL, without its extension: ".../files/magic/two_photos.zip" gives "two_photos". */
    public static String getFileNameFromPath(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name with only a leading dot whole, so ".nomedia" stays ".nomedia". A
        // path with no '/' is taken whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The private folder of the unzipped templates, one sub-folder each. */
    public static String getDataDirectoryPath(Context context) {
        return folder(new File(context.getFilesDir(), "data"));
    }

    /** The private folder where a template's zip is downloaded before it is unzipped. */
    public static String getDownloadDirectoryPath(Context context) {
        return folder(new File(context.getFilesDir(), "download"));
    }

    /** The shared folder of the downloaded sample videos (covered by the FileProvider's paths). */
    public static String getExternalDirectoryPath(Context context) {
        return folder(new File(FileUtils.APP_DIRECTORY, "Magic"));
    }

    public static void broadcastForFileSave(Context context, File file) {
        // No MIME type and no callback are given, so the scanner infers the type from the
        // extension.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    private static String folder(File dir) {
        // The result is ignored, because mkdirs() also returns false when the folder already
        // exists.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
