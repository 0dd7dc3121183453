/*
 * Reads a framed key/value byte stream from a channel on a worker task and turns each frame into a
 * CSMessage for subclasses. The parse task loops: it reads a 6-byte header, takes the body length
 * from it, reads that body plus one byte, tokenizes it and passes the result to handleMsg. The
 * reading flag is shared between that loop and disconnect. When the loop ends, the task
 * disconnects and then either asks a reconnect manager to retry or tells listeners that
 * reconnection is exhausted.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.ExtendedConnectionListeners;
import com.dorrovan.mmm.api.gen.ReconnectManager;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public abstract class CSAbstractFeed<E extends ReadableByteChannel> implements CSFeed {

    protected static final Logger log = Logger.getLogger(CSAbstractFeed.class);
    
    /**
     * Public and not final; the parse loop reads this field on every pass, so it reads whichever
     * channel is stored here at that moment.
     */
    public E channel;
    /**
     * Initialized before the constructor body runs, so createReconnectionManager, called from the
     * constructor, already receives a non-null task.
     */
    private final ParseFeedTask parseFeedTask = new ParseFeedTask();
    /**
     * True while the parse loop should keep going; the task sets it at start and only disconnect
     * clears it, which also keeps disconnect from acting twice.
     */
    protected boolean reading;
    /**
     * Pending query-reply listeners, matched by query tag and removed in CSClientFeed.handleMsg.
     */
    protected final Header<CSQueryReplyListenerMD> qrListeners = new Header<CSQueryReplyListenerMD>();

    
    public final ReconnectManager reconnectManager;
    public final ExtendedConnectionListeners exdConnListeners = new ExtendedConnectionListeners();
    
    public CSAbstractFeed(E channel) {
        this.channel = channel;
        // Called from the constructor, so an override runs before the subclass's own fields are
        // assigned and must not rely on them.
        this.reconnectManager = createReconnectionManager();
    }
    
    @Override
    public Runnable getParseFeedTask() {
        return parseFeedTask;
    }

    @Override
    public boolean autoInit() {
        return true;
    }

    @Override
    public boolean shouldReconnect() {
        // isLoggedIn is left to subclasses; a feed that is not logged in is not reconnected after
        // the loop ends.
        return isLoggedIn();
    }

    @Override
    public void disconnect() {
        // Clearing reading first makes a second call a no-op and stops the parse loop at its next
        // check; close failures are only logged, so listeners are still told of the disconnect.
        if(reading) {
            reading = false;
            if(channel != null) {
                try {
                    channel.close();
                } catch (Exception e) {
                    log.error("Error trying to disconnect CSFeed.", e);
                }
            }
            exdConnListeners.disconnected();
        }
    }
    
    protected ReconnectManager createReconnectionManager() {
        // Each manager is given this feed's own parse task, so a successful reconnect restarts the
        // same loop on a new thread.
        return new CSReconnectManagerImpl(this, parseFeedTask);
    }
    
    private class ParseFeedTask implements Runnable {
        
        // Header and body buffers have fixed sizes; the body size is read from offset 2 of the header.
        @Override
        public void run() {    			
            CSMessage msg;			
            ReconnectManager reconnectManager = createReconnectionManager();
            reading = true;
            try {
            	log.info("Starting to listen to CS Connection");
                ByteBufferWrapper msgHeader = new ByteBufferWrapper(8);
                
                ByteBufferWrapper msgBody = new ByteBufferWrapper(4096);
                // Ends quietly when disconnect clears reading or the channel closes; header and
                // size errors leave the loop by exception instead.
                while (reading && channel.isOpen()) {
                    readNextMsgHeader(channel, msgHeader.bb);
                    msgHeader.bb.flip();
                    // getInt with an index is absolute, so it reads bytes 2 to 5 whatever the
                    // position; after the flip the limit is 6, which is exactly enough.
                    int msgSize = msgHeader.bb.getInt(2);
                    if((msg = parseMsgBody(channel, msgBody, msgSize )) != null){
                    	
                    	handleMsg(msg);
                    
                    }
                }
            } catch (Exception e) {
                log.error(e,e);
                PlatformEnvironment.getInstance().dispatchRecoverableMessage("CS Conn : Exception in parse caused it to disconnect. See log for details.");
            } finally {
                // Captured before disconnect clears the flag. True means the loop ended on its
                // own, by an error or a closed channel, rather than by an explicit disconnect, and
                // only then is a reconnect considered.
                boolean wanted2KeepReading = reading;
                disconnect();
                if(wanted2KeepReading && shouldReconnect()) {
                    reconnectManager.reconnect();
                } else {
                    // Reached both after an explicit disconnect and when reconnecting is not
                    // allowed, so listeners see the same event in either case.
                    exdConnListeners.reconnectExhausted();
                }
            }
        }
    }

    protected final void readNextMsgHeader(ReadableByteChannel channel, ByteBuffer msgHeaderBB) throws IOException {
        readNextMsgHeader(channel, msgHeaderBB, true);
    }
    
    protected void readNextMsgHeader(ReadableByteChannel channel, ByteBuffer msgHeaderBB, boolean reportErrors) throws IOException {
        // Only 6 of the 8 bytes are filled, and the limit keeps a read from taking bytes that
        // belong to the body.
        msgHeaderBB.clear();
        int headerActualSize;    
        msgHeaderBB.limit(6);
        
        // Retry partial reads a few times before giving up
        int trys = 0;
        headerActualSize = 0;
        // channel.read returns -1 at end of stream, so an EOF on the first read leaves -1 here; a
        // read of 0 bytes also ends the loop at once.
        do {
        	headerActualSize += channel.read(msgHeaderBB);
            trys++;
        }
        while(headerActualSize < 6 && headerActualSize > 0 && trys < 5);
        
        if(headerActualSize != 6)
        {
            if(reportErrors)
                reportErrorOnHeaderSize(headerActualSize, 6); 
            throw new PlatformException("CS Feed Header smaller than expected headerActualSize. See log.");
        }
    }
 
	protected final CSMessage parseMsgBody(ReadableByteChannel channel, ByteBufferWrapper msgBody, int msgSize) throws IOException {
        final ByteBuffer msgBB = msgBody.bb;
        // Valid sizes run from 0 to capacity minus 1 because one extra byte is read below; with
        // the 4096-byte body buffer, 4095 is the largest size accepted.
        if(msgSize < 0 || msgSize >= msgBB.capacity())
        {
            String errMsg = "CS Feed : Body size out of range. Size was : " + msgSize + ", Capacity : " + msgBB.capacity() + '.';
            log.error(errMsg);
            PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
            throw new PlatformException("CS Feed Body size out of range. See log.");
        }
        // The body is read one byte past the header's size; for a size of 100, 101 bytes are
        // needed before parsing.
        int actualMsgSize = msgSize+1;
        msgBB.clear();
        msgBB.limit(actualMsgSize);
       
        // Keep reading partial chunks until the body is complete or the stream ends
        int trys = 0, size, n;
        size = 0;
        do {
           // Only end of stream (-1) stops this loop early; reads of 0 bytes keep it looping until
           // more data arrives.
           n = channel.read(msgBB);
           size += n;
           trys++;
        }
        while(size < actualMsgSize && n >= 0);
     
        if(size < actualMsgSize)
        {
            reportErrorOnInsufficientBodySize(msgBody, actualMsgSize, size);
            // A short body means the stream ended. The caller skips it and the next header read
            // fails.
            return null; 
        }
       
        // Here size equals actualMsgSize, because the limit caps the reads at that many bytes.
        return readMsgBody(msgBody, size);
    }  
	
	/**
	 * No-op hook, called on the parse thread for each complete message; CSClientFeed overrides it
	 * to route replies.
	 */
	protected void handleMsg(CSMessage msg) {
	}
	
    /**
     * Splits the body into key=value pairs, each ended by '|' or 0x03; for "12=AB|x=1|" it stores
     * token 12 with value "AB" and drops x because its key is not numeric.
     */
    private static CSMessage readMsgBody(ByteBufferWrapper msgBody, int size) {
        Header<CSKeyVal> msgData = new Header<CSKeyVal>();
        final byte [] ba = msgBody.ba;
        int keyStart=0;
        int valStart=0;
        String keyStr = null;
        // Scans the wrapper's array directly rather than the ByteBuffer, from index 0 up to the
        // byte count read.
        for(int i=0; i<size; i++) {
            switch(ba[i]) {
            case '=':
                // Bytes become strings using the platform default charset.
                keyStr = new String(ba, keyStart, i-keyStart);
                valStart=i+1;
                break;
            case 0x03:
            case '|':
                // Only numeric keys are stored as tokens
                final int tokenFirstChar = keyStr.charAt(0);
                if(tokenFirstChar >= '0' && tokenFirstChar <= '9') {
                    int token = TypeFormat.parseInt(keyStr);
                    msgData.addLast(new CSKeyVal(token, new String(ba, valStart, i-valStart)));
                }
                
                // The next key starts right after the delimiter, so pairs follow each other with
                // no separator other than '|' or 0x03.
                keyStart = i+1;
                break;
            }
        }
        // The message holds the same array, not a copy, and the parse task passes one wrapper for
        // every message.
        return new CSMessage(ba,size,msgData);
    }

    private void reportErrorOnHeaderSize(int headerActualSize, int headerExpectedSize) {
		// -1 comes from an end of stream on the first header read, so it is reported as a
		// disconnect.
		String errMsg  = 
		    (headerActualSize == -1)?
		        "CS Feed : EOF - Disconnected" :
		        "CS Feed : Header is less than expected SIZE. Size was : " + headerActualSize + ", Expected : " + headerExpectedSize + '.'; 
		log.error(errMsg);
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);
    }
    
    private void reportErrorOnInsufficientBodySize(ByteBufferWrapper msgBody, int expected, int size) {
        String errMsg = "CS Feed : Body is less than expected size. Size was : " + size + ", Expected : " + expected 
                + ", body buffer is : |" + new String(msgBody.ba) + '|';
        log.error(errMsg);
        PlatformEnvironment.getInstance().dispatchRecoverableMessage(errMsg);    
    }
}
