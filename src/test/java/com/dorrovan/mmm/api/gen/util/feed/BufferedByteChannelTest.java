/*
 * Checks that closing BufferedByteChannel passes bytes still held in its buffer on to the wrapped
 * file channel: one small record is written, the channel is closed with no explicit flush, and the
 * file's bytes are compared.
 */
package com.dorrovan.mmm.api.gen.util.feed;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class BufferedByteChannelTest {

	@Test
	public void closeWritesWhatIsStillBuffered() throws Exception {
		File file = File.createTempFile("buffered", ".rec");
		file.deleteOnExit();
		byte[] data = "one record".getBytes(StandardCharsets.US_ASCII);

		BufferedByteChannel channel = new BufferedByteChannel(new FileOutputStream(file).getChannel());
		channel.write(ByteBuffer.wrap(data));
		channel.close();

		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}
}
