package com.tt22.storagesavingcamera.util;

import java.io.File;
import java.util.Locale;

public class AppUtil {

    private static final String FILE_SCHEME = "file://";

    /**
     * Sizes as people read them: si uses powers of 1000 (kB, MB), else of 1024 (KiB, MiB).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        long abs = Math.abs(bytes);
        if (abs < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(abs) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * uri false gives the plain file path, true the file:// URI of it.
     */
    public static String getQualifiedFileName(String url, boolean uri) {
        String path = url.startsWith(FILE_SCHEME) ? url.substring(FILE_SCHEME.length()) : url;
        return uri ? FILE_SCHEME + path : path;
    }

    /**
     * The file's name without its folder and extension.
     */
    public static String getTitle(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
