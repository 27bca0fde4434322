/*
 * Derives file names from URLs and builds absolute paths under the app's external files directory.
 * Both the manager and the downloader use these helpers to agree on the temp and final locations.
 */
package com.galrodex.cdn;

import android.content.Context;

import java.io.File;

public class CdnDownUtil {
    public static String GetUrlFileName(String url)
    {
        int lastSlashIdx = url.lastIndexOf("/");
        if (lastSlashIdx <= 0)
        {
            return null;
        }

        return url.substring(lastSlashIdx + 1);
    }

    public static String GetUrlDownloadTempFileName(String fileName)
    {
        return fileName + "_temp";
    }

    /**
     * Returns null when external storage is unavailable; callers then skip the file.
     */
    public static String GetCdnDownFullFilePath(Context ctx, String relativePath)
    {
        String ret = null;
        File extFilesDir = ctx.getExternalFilesDir(null);
        if (extFilesDir != null)
        {
            String extFilesRootDir = extFilesDir.getAbsolutePath();
            if (extFilesRootDir != null)
            {
                ret = extFilesRootDir + "/" + relativePath;
            }
        }

        return ret;
    }
}
