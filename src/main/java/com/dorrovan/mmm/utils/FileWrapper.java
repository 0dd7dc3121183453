/*
 * Opens a file for writing, truncating it or appending to it, and exposes the stream and its
 * FileChannel as public fields that callers write through and close.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Wraps a FileOutputStream and FileChannel around one another.
 * 
 */

public class FileWrapper {

    public final FileOutputStream fos;
    public final FileChannel fc;

    public FileWrapper(String filename, boolean append) {
        try {
            fos = new FileOutputStream(filename, append);
            // The channel shares the stream's position, and closing the stream closes it too.
            fc = fos.getChannel();
        } catch (IOException ex) {
            throw new PlatformException("Error opening file to record to.",
                                        ExceptionSeverity.fatal, ex);
        }
    }

}
