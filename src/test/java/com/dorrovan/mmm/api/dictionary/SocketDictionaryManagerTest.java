/*
 * Drives a SocketDictionaryManager over loopback sockets to check that, when messages must be
 * acknowledged, an ack from one client releases the next message to that same client. A
 * SequentialPlayBack is created without running its constructor and given only the fields set
 * here. Two clients each open a read socket and a write socket. The read and send helpers frame
 * messages, and set writes private fields.
 */
package com.dorrovan.mmm.api.dictionary;

import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SocketDictionaryManagerTest {

	/**
	 * Looks the field up only on the object's own class, not its superclasses, and turns off
	 * access checks before writing it.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static String read(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// Each frame starts with a 40-byte ASCII header holding the body length in decimal. Trim
		// removes the padding, whether spaces or zero bytes, so a header of 12 followed by padding
		// means a 12-byte UTF-8 body.
		byte[] header = new byte[40];
		in.readFully(header);
		byte[] body = new byte[Integer.parseInt(new String(header, StandardCharsets.US_ASCII).trim())];
		in.readFully(body);
		return new String(body, StandardCharsets.UTF_8);
	}

	private static void send(Socket socket, String message) throws Exception {
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		// The new array is zero-filled, so the length digits are followed by zero bytes up to byte
		// 40, which the trim in read strips.
		byte[] frame = new byte[40 + body.length];
		byte[] size = String.valueOf(body.length).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(size, 0, frame, 0, size.length);
		System.arraycopy(body, 0, frame, 40, body.length);
		socket.getOutputStream().write(frame);
		socket.getOutputStream().flush();
	}

	@Test(timeout = 30000)
	public void ackReleasesTheNextMessageOfItsOwnClient() throws Exception {
		// the playback singleton opens a window and reads its settings file, so it is made bare
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		SequentialPlayBack playBack = (SequentialPlayBack) unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), SequentialPlayBack.class);
		set(playBack, "threadsToKeepAlive", new ArrayList<Long>());
		PlayBackMetaData metaData = new PlayBackMetaData();
		metaData.setSyncMsgsWithAcks(true);
		set(playBack, "recordingsMetaData", metaData);
		// Binding a server socket to port 0 and closing it picks a free port for the manager to
		// listen on.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final SocketDictionaryManager manager = new SocketDictionaryManager("127.0.0.1", port, playBack);

		// each client opens its read connection, then its write connection
		InetAddress localhost = InetAddress.getByName("127.0.0.1");
		Socket firstIn = new Socket(localhost, port);
		Socket firstOut = new Socket(localhost, port);
		Socket secondIn = new Socket(localhost, port);
		Socket secondOut = new Socket(localhost, port);
		Field conversations = SocketDictionaryManager.class.getDeclaredField("conversations");
		conversations.setAccessible(true);
		// Polling the private conversations list until it holds two entries ensures both clients
		// are accepted before any message is sent.
		while (((List<?>) conversations.get(manager)).size() < 2) {
			Thread.sleep(50);
		}

		// Both clients receive the first message, but only the first client acks it. That is why
		// finished("second") runs on a daemon thread below: if it blocks waiting on the second
		// client, it cannot hang the test or keep the JVM alive.
		manager.finished("first");
		read(firstIn);
		read(secondIn);
		send(firstOut, "messageType=ack");
		Thread sender = new Thread() {
			@Override
			public void run() {
				manager.finished("second");
			}
		};
		sender.setDaemon(true);
		sender.start();

		// With the timeout set, a first client that never receives the second message fails the
		// read instead of hanging the test.
		firstIn.setSoTimeout(5000);
		assertTrue(read(firstIn).contains("second"));
	}
}
