/*
 * Extends FileWrapper with a BufferedByteChannel over its fc, built in an initializer that runs
 * after the superclass constructor.
 */
package com.dorrovan.mmm.utils;

import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;

public class BufferedFileWrapper extends FileWrapper {

    public final BufferedByteChannel bc;

    {
        bc = new BufferedByteChannel(fc);
    }

    public BufferedFileWrapper(String filename, boolean append) {
        super(filename, append);
    }

}
