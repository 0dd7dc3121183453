/*
 * Checks that disconnecting closes the socket and clears the connected flag. The order manager is
 * allocated without running its constructor. The test then sets three fields by reflection: a
 * sequence counter, a channel connected to a loopback server, and the connected flag.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext;

import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class EuronextOMSTest {

	@Test(timeout = 30000)
	public void disconnectClosesTheConnectionAndClearsTheConnectedFlag() throws Exception {
		// A backlog of 1 is enough for the single connection the manager makes.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// the OMS is made bare, as its constructor needs a running feed handler
			Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
			Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			// allocateInstance leaves every field at its default value, which is why the fields
			// below are set by hand.
			EuronextOMS oms = (EuronextOMS) unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), EuronextOMS.class);
			set(oms, "sequenceGenerator", new AtomicInteger(0));
			set(oms, "channel", SocketChannel.open(new InetSocketAddress("127.0.0.1", server.getLocalPort())));
			set(oms, "connected", true);

			try (Socket socket = server.accept()) {
				oms.disconnect();

				assertFalse(oms.isConnected());
				// the logout is read up to the end of the stream; an open connection times out here
				socket.setSoTimeout(5000);
				InputStream in = socket.getInputStream();
				// This loop only ends if the manager closed its side; otherwise the five-second
				// timeout throws and fails the test.
				while (in.read() >= 0) {
				}
			}
		}
	}

	/**
	 * Sets a declared field of the manager by name, whatever its access modifier.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field field = EuronextOMS.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
