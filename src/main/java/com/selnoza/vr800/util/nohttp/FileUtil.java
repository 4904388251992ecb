package com.selnoza.vr800.util.nohttp;

import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.StaticConstantClass;

import java.io.File;

/**
 * File helpers for downloads.
 */
public class FileUtil {

    /** Renames from to to when from exists; returns whether it was renamed. */
    public static boolean renameFile(String from, String to) {
        File file = new File(from);
        if (!file.exists()) {
            return false;
        }
        boolean renamed = file.renameTo(new File(to));
        MyLog.d(StaticConstantClass.TAG, "renameFile " + from + " -> " + to + ": " + renamed);
        return renamed;
    }
}
