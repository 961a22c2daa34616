/*
 * Measures a folder by summing file lengths recursively and formats a byte count as a readable
 * string in 1024-based units.
 */
package com.ralvalor.android.app.ridejoy.util;

import java.io.File;
import java.math.BigDecimal;

public final class FileSizeUtil {

    public static final FileSizeUtil instance = new FileSizeUtil();

    private FileSizeUtil() {
    }

    public final long getFolderSize(File file){
        File[] fileList = file.listFiles();
        long size = 0;
        // A folder that is missing or unreadable holds nothing to count.
        if (fileList == null) {
            return size;
        }

        // Subfolders recurse, so every nested file's length is added.
        for (File child : fileList) {
            size += child.isDirectory() ?
                    getFolderSize(child) : child.length();
        }

        return size;
    }

    public final String formatFileSize(double bytes ){
        double value = bytes;
        // Under 1024 the double is printed raw, so 512 gives "512.0Byte".
        if (value < 1024) {
            return value + "Byte";
        }

        value /= 1024;
        if (value < 1024) {
            // Each step divides by 1024 and rounds half-up to two places: 1536 bytes become 1.5
            // and print as "1.50KB"; going through Double.toString keeps BigDecimal from showing
            // the binary fraction digits.
            return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        value /= 1024;
        if (value < 1024) {
            return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        value /= 1024;
        if (value < 1024) {
            return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }

        value /= 1024;
        // Anything from 1024 GB upward is shown in TB, with no larger unit.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
