/*
 * Runs a framed text conversation over two sockets: this thread reads messages from one and hands
 * each to every ConversationListener, while sendMessage writes to the other. Every frame is a
 * 40-byte header holding the body length as decimal text, followed by that many UTF-8 bytes. An
 * IOException while reading or sending clears the active flag and is reported to every listener.
 * When the playback metadata asks to sync messages with acks, each send first takes the single
 * permit of msgsRegulator, so a second send blocks until that permit is released through
 * getMsgsRegulator.
 */
package com.dorrovan.mmm.api.dictionary;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

public class DictionaryConversation extends Thread {

	public static final String UTF_8 = "utf8";
	public static final Charset CHARSET = Charset.forName(UTF_8);
	private final Socket readSocket;
	private final Socket writeSocket;
	private final SequentialPlayBack sequentialPlayBack;
	private List<ConversationListener> conversationListeners = new ArrayList<>();
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * One permit: at most one synced message may be sent before a release.
	 */
	private final Semaphore msgsRegulator = new Semaphore(1);
	private boolean active = true; 

	public DictionaryConversation(final Socket read, final Socket write, final SequentialPlayBack sequentialPlayBack) throws SocketException {

		this.readSocket = read;
		this.writeSocket = write;
		this.sequentialPlayBack = sequentialPlayBack;
		// Requests a 65 MiB send buffer; the socket may apply a different size.
		this.writeSocket.setSendBufferSize(65*1024*1024);
	}

	public Semaphore getMsgsRegulator() {
		return this.msgsRegulator;
	}

	@Override
	public void run() {
		try {
			while (this.active) {

				// Header is always 40 bytes of decimal length, padded and trimmed; a closed
				// stream while reading it raises EOFException.
				byte[] sizeArray = new byte[40];
				// Reads the header byte by byte so a stream ending mid-header is reported with how
				// many bytes had arrived.
				for (int i = 0; i < 40; i++) {
					final int value = this.readSocket.getInputStream().read();
					if (value < 0) {
						throw new EOFException("Connection closed after " + i + " of 40 header bytes");
					}
					sizeArray[i] = (byte) value;
				}
				String sizeString = new String(sizeArray, Charset.forName("UTF-8")).trim();
				// trim removes surrounding whitespace and zero bytes; a header that is not a
				// number throws NumberFormatException, which is not an IOException, so it leaves
				// run without reaching the listeners.
				final int size = Integer.parseInt(sizeString.trim());
				if (size < 0) {
					throw new IOException("Invalid message size: " + size);
				}

				final InputStream inputStream = this.readSocket.getInputStream();
				// Initial capacity is capped at 64 KiB and the chunk holds at least one byte; a
				// size of 0 skips the loop and yields an empty message.
				final ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(size, 64 * 1024));
				final byte[] chunk = new byte[Math.min(Math.max(size, 1), 64 * 1024)];
				int amount = 0;
				while (amount < size) {
					// Never reads past size, so the next frame's header stays in the stream.
					final int read = inputStream.read(chunk, 0, Math.min(chunk.length, size - amount));
					if (read < 0) {
						throw new EOFException("Connection closed after " + amount + " of " + size + " bytes");
					}
					received.write(chunk, 0, read);
					amount += read;
				}
				String message = new String(received.toByteArray(), CHARSET);
				for (final ConversationListener conversationListener : this.conversationListeners) {
					conversationListener.messageArrived(message);
				}
			}
		} catch (final IOException e) {
			for (ConversationListener conversationListener : this.conversationListeners) {
				handleException(e, conversationListener);
			}
		}

	}

	private void handleException(final IOException e, final ConversationListener conversationListener) {
		this.active = false;
		conversationListener.handleException(this, e);

	}

	public void sendMessage(final String message) {

		PlayBackMetaData pbmd = this.sequentialPlayBack.getRecordingsMetaData();
		if (pbmd != null && pbmd.isSyncMsgsWithAcks()) {
			try {
				// An interrupt while waiting is swallowed and the send goes ahead without a
				// permit.
				this.msgsRegulator.acquire();
			} catch (final InterruptedException e) {
			}
		}
		// Taken after the permit so frames from concurrent callers are written whole, one after
		// another.
		this.lock.lock();
		try {

			// Ten '#' characters are appended to every message and counted in the size, so "abc"
			// is sent as 13 bytes.
			final byte[] bytes = (message+"##########").getBytes(Charset.forName("utf8"));

			final int size = bytes.length;
			String sizeString = "" + size;
			// Pads with leading zeros to at least ten digits; longer sizes keep all their digits.
			while (sizeString.length() < 10) {
				sizeString = "0" + sizeString;
			}
			byte[] toSend = new byte[size + 40];
			final byte[] temp = sizeString.getBytes(Charset.forName("utf8"));
			// Example: a 13-byte body gives header "0000000013" followed by 30 zero bytes, which
			// the reader trims back to 13.
			System.arraycopy(temp, 0, toSend, 0, temp.length);
			System.arraycopy(bytes, 0, toSend, 40, size);
			this.writeSocket.getOutputStream().write(toSend);
			this.writeSocket.getOutputStream().flush();


		} catch (final IOException e) {
			for (final ConversationListener conversationListener : this.conversationListeners) {
				handleException(e, conversationListener);
			}
			return;
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Package-private; listeners added while run is iterating are not guarded against concurrent
	 * change.
	 */
	void addConversationListener(final ConversationListener listener) {
		this.conversationListeners.add(listener);

	}
}
