package com.dorrovan.mmm.utils;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the bytes of a {@link ByteBuffer} from its position to its limit. The buffer is read in
 * place, so a buffer refilled by its owner goes on being read.
 */
public class ByteBufferInputStream extends InputStream {

    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() {
        // Masking keeps bytes in 0 to 255: byte -1 reads as 255, not as the end marker -1.
        return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        // Zero length returns 0 even at the end, as InputStream requires.
        if (len == 0) {
            return 0;
        }
        if (!buffer.hasRemaining()) {
            return -1;
        }
        // May return fewer than len bytes.
        int n = Math.min(len, buffer.remaining());
        buffer.get(b, off, n);
        return n;
    }

    @Override
    public int available() {
        return buffer.remaining();
    }
}
