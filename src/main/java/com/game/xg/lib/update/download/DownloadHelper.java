/*
 * Derives a download's file name from its URL with Android's Uri parser, so the query and fragment
 * are dropped.
 */
package com.game.xg.lib.update.download;

import android.net.Uri;

public class DownloadHelper {

    /**
     * The file name at the end of the URL's path, e.g. "game.apk" for http://host/a/game.apk?v=2.
     */
    public static String getUrlFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
