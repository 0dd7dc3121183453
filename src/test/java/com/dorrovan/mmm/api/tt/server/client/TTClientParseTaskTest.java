/*
 * Connects a TTAbstractClient to a loopback server channel, runs its parse task on a thread of its
 * own, and sends two framed messages, each a 10-byte size header followed by the body. The first
 * body is 168 bytes and is written one byte at a time with 2 ms pauses, so the parse task sees it
 * in many partial reads. The test expects its 150-character text field to arrive whole and the
 * next message to still be parsed on its own.
 */
package com.dorrovan.mmm.api.tt.server.client;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TTClientParseTaskTest {

	@Test(timeout = 20000)
	public void bodyArrivingInManyPiecesIsReadWhole() throws Exception {
		ServerSocketChannel server = ServerSocketChannel.open();
		server.bind(new InetSocketAddress("127.0.0.1", 0));
		SocketChannel sender = null;
		final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<Map<String, String>>();
		// The client connects before accept is called; the connection waits in the server's
		// backlog until then.
		TTAbstractClient client = new TTAbstractClient(SocketChannel.open(server.getLocalAddress())) {
			@Override
			protected void handleMessage(Map<String, String> fieldsMap) {
				received.add(fieldsMap);
			}

			@Override
			public void reconnect() {
			}
		};
		try {
			sender = server.accept();
			new Thread(client.getParseFeedTask()).start();

			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 150; i++) {
				text.append('x');
			}
			String body = "symbol=SXF@1@text=" + text;
			sender.write(ByteBuffer.wrap(header(body)));
			// the body comes one byte at a time, as a slow link delivers it
			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			for (byte b : bodyBytes) {
				sender.write(ByteBuffer.wrap(new byte[] { b }));
				Thread.sleep(2);
			}
			sender.write(ByteBuffer.wrap(header("symbol=SXH")));
			sender.write(ByteBuffer.wrap("symbol=SXH".getBytes(StandardCharsets.UTF_8)));

			// poll returns null after 10 seconds, and the null check turns that into an assertion
			// failure rather than a NullPointerException.
			Map<String, String> first = received.poll(10, TimeUnit.SECONDS);
			assertEquals(text.toString(), first == null ? null : first.get("text"));
			Map<String, String> second = received.poll(10, TimeUnit.SECONDS);
			assertEquals("SXH", second == null ? null : second.get("symbol"));
		} finally {
			client.disconnect();
			if (sender != null) {
				sender.close();
			}
			server.close();
		}
	}

	/** The 10-byte header: the body size in bytes, padded with spaces. */
	private static byte[] header(String body) {
		byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
		// %-10d left-justifies the byte count: 168 becomes "168" followed by seven spaces.
		return String.format("%-10d", bodyBytes.length).getBytes(StandardCharsets.UTF_8);
	}
}
