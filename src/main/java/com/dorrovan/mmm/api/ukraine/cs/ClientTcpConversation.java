/*
 * Carries length-framed text messages over two sockets. A reader thread, started by activate(),
 * reads unsolicited messages from the read socket and hands each one to the ConversationHolder.
 * sendMessage writes a request on the write socket and then blocks for the framed reply on that
 * same socket. readFully and readMessage loop because one socket read may return fewer bytes than
 * asked for.
 */
package com.dorrovan.mmm.api.ukraine.cs;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

// Messages are framed by a 10-byte, space-padded decimal length prefix.
public class ClientTcpConversation extends Thread {
	private static final Logger log = Logger.getLogger(ClientTcpConversation.class);
	private Socket readSocket;
	private Socket writeSocket;
	private ConversationHolder conversationHolder;
	/**
	 * Held across both the write and the reply read, so one caller cannot consume another caller's
	 * reply.
	 */
	private ReentrantLock writeLock = new ReentrantLock();

	/**
	 * The parameter named writeThread is stored as the write socket.
	 */
	public ClientTcpConversation(Socket readSocket, Socket writeThread, ConversationHolder conversationHolder) {
		this.readSocket = readSocket;
		this.writeSocket = writeThread;
		this.conversationHolder = conversationHolder;
	}

	/**
	 * Runs run() on this thread; Thread.start may be called only once.
	 */
	public void activate() {
		start();
	}

	/**
	 * Reader loop. Each pass reads one framed message and passes it to the holder. EOF ends the
	 * thread. A RuntimeException is logged and rethrown, which also ends the thread. Other
	 * IOExceptions are logged and also end the thread.
	 */
	public void run() {
		while (true) {
			try {
				byte[] sizeArray = new byte[10];
				// Blocks until all 10 header bytes arrive; a closed stream here ends the loop
				// through EOFException.
				readFully(readSocket.getInputStream(), sizeArray);
				String sizeString = new String(sizeArray, Charset.forName("UTF-8"));

				try {
					byte[] array = readMessage(readSocket.getInputStream(), sizeString);

					// The body is decoded with the platform default charset, while the header is
					// decoded as UTF-8.
					String string = new String(array, 0, array.length);
					conversationHolder.handleMessage(string);
				} catch (RuntimeException e) {
					log.error("Error in clientTcpConversation read", e);
					throw e;
				}
			} catch (EOFException e) {
				log.error("Error in clientTcpConversation read", e);
				return;
			} catch (IOException e) {
				log.error("Error in clientTcpConversation read", e);
				return;
			}
		}
	}

	public String sendMessage(String s) {
		writeLock.lock();
		try {
			// The length is counted in UTF-8 bytes, not characters: "héllo" is 5 characters but 6
			// bytes.
			byte[] bytes = s.getBytes(Charset.forName("utf8"));
			int size = bytes.length;
			String sizeString = size + "";
			// Left-pads to width 10, so size 42 becomes eight spaces then "42". An int has at most
			// 10 digits, so copying exactly 10 bytes always fits.
			while (sizeString.length() < 10) {
				sizeString = " " + sizeString;
			}
			byte[] toSend = new byte[size + 10];
			System.arraycopy(sizeString.getBytes(Charset.forName("UTF-8")), 0, toSend, 0, 10);
			System.arraycopy(bytes, 0, toSend, 10, size);
			writeSocket.getOutputStream().write(toSend);
			writeSocket.getOutputStream().flush();

			byte[] sizeArray = new byte[10];
			readFully(writeSocket.getInputStream(), sizeArray);

			sizeString = new String(sizeArray, Charset.forName("UTF-8"));

			byte[] array = readMessage(writeSocket.getInputStream(), sizeString);

			return new String(array, 0, array.length);
		} catch (IOException e) {
			log.error("Error sending message to CS", e);
			// IO failures return null, so callers must check for it; a NumberFormatException
			// propagates, but finally still releases the lock.
			return null;
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Fills the whole buffer or throws EOFException when read returns -1.
	 */
	private static void readFully(InputStream in, byte[] buffer) throws IOException {
		int amount = 0;
		while (amount < buffer.length) {
			int read = in.read(buffer, amount, buffer.length - amount);
			if (read < 0) {
				throw new EOFException("Connection closed");
			}
			amount += read;
		}
	}

	private static byte[] readMessage(InputStream in, String sizeString) throws IOException {
		// trim strips the padding spaces; a non-numeric header throws NumberFormatException.
		int size = Integer.parseInt(sizeString.trim());
		if (size < 0) {
			throw new IOException("Invalid message length: " + size);
		}
		// Caps the chunk at 8192 so a large declared length is not allocated up front. Size 20000
		// reads at most 8192, 8192, then 3616 bytes; size 0 skips the loop and returns an empty
		// array.
		int chunkSize = Math.min(size, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = size;
		while (remaining > 0) {
			int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (read < 0) {
				throw new EOFException("Connection closed");
			}
			out.write(chunk, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}

}
