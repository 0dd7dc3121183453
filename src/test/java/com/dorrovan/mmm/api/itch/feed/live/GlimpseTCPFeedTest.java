/*
 * Checks that readFromChannel gathers a 10-byte body from a channel that yields one byte per read.
 */
package com.dorrovan.mmm.api.itch.feed.live;

import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GlimpseTCPFeedTest {

    @Test
    public void readsABodyThatArrivesInManyReads() throws Exception {
        final ByteBuffer sent = ByteBuffer.wrap("0123456789".getBytes("US-ASCII"));
        // a socket may hand over a body in many small reads; here one byte per read
        ByteChannel channel = new ByteChannel() {
            @Override public int read(ByteBuffer dst) {
                // Returns -1 once all ten bytes are handed over, as a closed channel would.
                if (!sent.hasRemaining()) return -1;
                dst.put(sent.get());
                return 1;
            }
            @Override public int write(ByteBuffer src) { return 0; }
            @Override public boolean isOpen() { return true; }
            @Override public void close() { }
        };
        ByteBuffer body = ByteBuffer.allocate(64);

        // The returned count must be the full 10 even though each read gives one byte, so the
        // method has to keep reading.
        assertEquals(10, GlimpseTCPFeed.readFromChannel(channel, body, 10));
        // The flip sets the limit to the bytes written, so the string covers exactly those bytes.
        body.flip();
        assertEquals("0123456789", new String(body.array(), 0, body.limit(), "US-ASCII"));
    }
}
