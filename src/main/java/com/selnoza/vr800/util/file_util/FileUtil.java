package com.selnoza.vr800.util.file_util;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded videos are kept.
 */
public class FileUtil {

    /** The video cache folder on external storage, created if missing. */
    public static String getCachePath() {
        String path = Environment.getExternalStorageDirectory() + "/vr800/cache";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
