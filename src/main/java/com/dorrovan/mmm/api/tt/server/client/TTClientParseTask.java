/*
 * Runs the socket read loop for one client and serialises outgoing messages onto the same channel.
 * Each pass reads the header for the body length, then exactly that many body bytes, and passes
 * the text to the client. Any failure ends the loop and disconnects. It then triggers the client's
 * reconnect, unless the client had already been told to stop. Writes are handed to a single-worker
 * executor, so callers never block on the socket.
 */
package com.dorrovan.mmm.api.tt.server.client;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.tt.server.TTSubscriptionServerProperties;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.charset.Charset;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**	
 * Reads and writes messages on the client's channel.	<br>
 * Each message is a 10 byte header holding the body size (space padded), followed by the body.	<br>
 * 
 */
public class TTClientParseTask implements Runnable {

	private static final Logger log = Logger.getLogger(TTClientParseTask.class);
	
	private static final int headerSize = 10;
	/**
	 * Caps both the largest body that can be received and the largest frame, header included, that
	 * can be sent.
	 */
	private static final int maxBufferSize = TTSubscriptionServerProperties.getInstance().getTTServerMaxBufferSize();
	
	private final TTAbstractClient client;
	/**
	 * At most one worker runs, so queued writes go out in submission order and the shared bbw
	 * buffer is used by one thread at a time. The worker ends after 60 s idle. Once 100,000 writes
	 * are waiting, further submits are rejected with RejectedExecutionException.
	 */
	private final ThreadPoolExecutor sendMsgToClientThread = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100000));
	private final ByteBufferWrapper bbw = new ByteBufferWrapper(maxBufferSize);	
	
	
	public TTClientParseTask(final TTAbstractClient client){
		this.client = client;
	}
	

	@Override
	public void run() {
		// Set here, when the loop starts, because disconnect acts only while reading is true.
		client.reading = true; 

		try{
			log.info("Starting to listen to TT, client " + client.getAddress());

			ByteBufferWrapper msgHeader = new ByteBufferWrapper(headerSize);
			ByteBufferWrapper msgBody = new ByteBufferWrapper(maxBufferSize);
			
			while (client.reading && client.channel.isOpen()) {
				int size = readMessageSize(msgHeader);
				handleMessageBody(msgBody, size);				
			}
		} catch ( Exception e) {
			// The return does not skip the finally block, so the disconnect and possible reconnect
			// below still happen.
			PlatformUIUtils.reportErrorMsg("TT : Exception in parse caused client " + client.getAddress() + " to disconnect. See log for details", e);
			return;
		} finally {
			// Read before disconnect, which clears the flag. True means the loop ended without a
			// requested disconnect, so a reconnect is wanted.
			boolean wanted2KeepReading = client.reading;
			try {
				client.disconnect();
			} catch ( Exception e) {
				log.error(e, e);
			}
	    	if (wanted2KeepReading){
	    		reconnect(); 
	    	}
		}
	}

	
	private int readMessageSize(final ByteBufferWrapper msgHeader) throws IOException {
		// read message header & calculate expected size
		msgHeader.bb.clear();
		msgHeader.bb.limit(headerSize);
		int attempts = 0;
		int headerActualSize = 0;
		do {
			// Up to 5 reads are made to gather the header. Any total other than exactly headerSize
			// bytes ends the loop with an exception.
			headerActualSize += client.channel.read(msgHeader.bb);
			attempts ++;
		} 
		while ( headerActualSize < headerSize && headerActualSize > 0 && attempts < 5);
		
		if (headerActualSize != headerSize){
			throw new PlatformException("Could not read message header, size is " + headerActualSize);
		}
		
		msgHeader.bb.flip();

		// trim removes the space padding, so a header holding 123 plus seven spaces yields 123. A
		// non-numeric header throws NumberFormatException.
		return Integer.parseInt((new String(msgHeader.bb.array(), Charset.forName("UTF-8"))).trim());
	}

	
	private void handleMessageBody(final ByteBufferWrapper msgBody, final int size) throws IOException {
		msgBody.bb.clear();
		msgBody.bb.limit(size);
		int readSize =0;
		int read;
		do {
			read = client.channel.read(msgBody.bb);
			readSize += read;
		} 
		while ( readSize < size && read > 0);

		// Reads go on until the whole body is in, so a body is short only when the stream ended;
		// it is logged and ends the read loop.
		if (readSize < size){
			log.error("Could not read message, size is smaller than expected, readSize=" + readSize +", size="+size );			
			throw new PlatformException("Could not read message body, readSize=" + readSize + ", size=" + size);
		}
		else {
			// The body is decoded with the platform default charset, the same one getBytes() uses
			// on the sending side.
			String message = new String(msgBody.ba, 0, size);
			client.handleMessage(message);
		}
	}

	
	private void reconnect(){
		client.reconnect();
	}
	
	
	public void sendMessageToClient(final String msgBody){
		final byte[] bytes = msgBody.getBytes();
		final int		size = bytes.length;
		final String sizeStr = StringUtils.padWithSpaces(String.valueOf(size), headerSize);
		
		// With the default buffer size of 200000, the largest body that is sent is 199,990 bytes;
		// anything larger is logged and dropped.
		if (size + headerSize > maxBufferSize){
			log.error("Could not send message, size is greater than buffer size, size=" + size);
		}
		else {
			sendMsgToClientThread.submit(new Runnable() {
				
				@Override
				public void run() {
					try {
						byte[] toSend = new byte[size + headerSize];
						System.arraycopy(sizeStr.getBytes(Charset.forName("UTF-8")), 0, toSend, 0, headerSize);
						System.arraycopy(bytes, 0, toSend, headerSize, size);
						bbw.bb.clear();
						bbw.bb.put(toSend, 0, size + headerSize);
						bbw.bb.flip();
						// If the channel is not connected, the frame is discarded without any log
						// entry.
						if (client.channel.isConnected()){
							client.channel.write(bbw.bb);
						}
					} catch (BufferOverflowException e) {
						log.error("BufferOverflowException, size=" + size + ", msg=" + msgBody, e);
					} catch (Exception e) {
						log.error("Could not send message to client", e);
					}
				}
			});
		}
	}
}
