/*
 * Wraps a ByteChannel with optional direct buffers of a fixed size (1 MiB by default) on the read
 * side, the write side, or both. Reads fill the read buffer from the channel in large chunks and
 * copy from it until the caller's buffer is full or the stream ends. Writes collect bytes in the
 * write buffer and pass them to the channel only when it fills, on flush, or on close. A side that
 * is turned off sends its calls straight to the wrapped channel.
 */
package com.dorrovan.mmm.api.gen.util.feed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

public class BufferedByteChannel implements ByteChannel {
	private final ByteChannel channel;
	private final boolean buffRead;
	private final boolean buffWrite;
	private final int bufferSize;
	private final ByteBuffer readbuff;
	private final ByteBuffer writebuff;

	public static final int BUFFER_SIZE = 1024 * 1024;

	public BufferedByteChannel(final ByteChannel channel) {
		this(channel, true, true);
	}

	public BufferedByteChannel(final ByteChannel channel, final boolean buffRead, final boolean buffWrite) {
		this(channel, buffRead, buffWrite, BUFFER_SIZE);
	}

	public BufferedByteChannel(final ByteChannel channel, final boolean buffRead, final boolean buffWrite,
							   final int size) {
		this.channel = channel;
		this.buffRead = buffRead;
		this.buffWrite = buffWrite;
		bufferSize = size;
		readbuff = ByteBuffer.allocateDirect(bufferSize);
		// start with an empty read buffer so the first read pulls from the channel
		readbuff.position(readbuff.limit());

		writebuff = ByteBuffer.allocateDirect(bufferSize);
	}

	@Override
	public int read(final ByteBuffer dst) throws IOException {
		if (!buffRead) {
			return channel.read(dst);
		}
		int size = 0;
		// Keeps refilling until dst is full, so one call may issue several channel reads.
		while (dst.remaining() > 0) {
			if (readbuff.remaining() == 0) {
				readbuff.clear();
				int sizeFromChannel = channel.read(readbuff);
				readbuff.flip();
				// At end of stream the bytes already copied in this call are reported, and -1 only
				// when none were.
				if (sizeFromChannel < 0) {
					if (sizeFromChannel == -1) {
						System.out.print("");
					}
					return (size > 0 ? size : sizeFromChannel);        // break loop if end-of-stream reached
				}
			}
			size += readFromBuffer(readbuff, dst);
		}
		return size;
	}

	@Override
	public int write(final ByteBuffer src) throws IOException {
		if (!buffWrite) {
			return channel.write(src);
		}
		int size = 0;
		while (src.remaining() > 0) {
			size += readFromBuffer(src, writebuff);
			// Only a full buffer is pushed; compact moves any bytes the channel did not accept to
			// the front for the next round.
			if (writebuff.remaining() == 0) {
				writebuff.flip();
				int sizeFromChannel = channel.write(writebuff);
				writebuff.compact();
				if (sizeFromChannel < 0) {
					if (sizeFromChannel == -1) {
						System.out.print("");
					}
					return (size > 0 ? size : sizeFromChannel);
				}
			}
		}
		return size;
	}

	@Override
	public boolean isOpen() {
		return channel.isOpen();
	}

	@Override
	public void close() throws IOException {
		// The finally block closes the channel even if flushing throws.
		try {
			flush();
		} finally {
			channel.close();
		}
	}

	/**
	 * Sends whatever is buffered, repeating write calls until the channel has accepted all of it.
	 */
	public void flush() throws IOException {
		writebuff.flip();
		while (writebuff.hasRemaining()) {
			channel.write(writebuff);
		}
		writebuff.clear();
	}

	/**
	 * Copies the smaller of the two remaining counts and advances both positions; 10 bytes left in
	 * src and 4 free in dst moves 4.
	 */
	private static int readFromBuffer(final ByteBuffer src, final ByteBuffer dst) {
		final int n = Math.min(src.remaining(), dst.remaining());

		// copy byte by byte, never past the end of either buffer
		for (int i = 0; i < n; i++) {
			dst.put(src.get());
		}
		return n;
	}


	/**
	 * This is the offset within the chunk currently loaded, not a total of bytes read from the
	 * channel.
	 */
	public long getReadPosition() {
		return readbuff.position();
	}
}
