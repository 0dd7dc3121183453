package com.dorrovan.mmm.utils.saver;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File name and listing helpers of the savers.
 */
public class FileUtils {

    /**
     * The name stamped with today's date, and the time too if withTime, ending ".txt":
     * "name_yyyyMMdd[_HHmmss].txt".
     */
    public static String getFileName(String name, boolean withTime) {
        String pattern = withTime ? "yyyyMMdd_HHmmss" : "yyyyMMdd";
        // A new format is made on each call, since SimpleDateFormat is not thread-safe. The stamp
        // uses the default time zone.
        return name + "_" + new SimpleDateFormat(pattern).format(new Date()) + ".txt";
    }

    /**
     * The files of the directory whose names end with the extension (an empty array if it is no
     * directory).
     */
    public static File[] getRelevantExtensionFiles(File directory, final String extension) {
        File[] files = directory.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(extension);
            }
        });
        // listFiles answers null when the file is no directory or cannot be read.
        return files == null ? new File[0] : files;
    }
}
