/*
 * Reads FAST-encoded messages over one TCP connection for a given feed type and feeds them to the
 * base feed's parsing task. The OpenFAST templates are loaded once per class from the file named
 * in the server properties and registered on each new message stream. connect opens the socket and
 * only then starts a thread running the inner task, whose initialize wraps that socket's input
 * stream. The base feed gets exchange time and packet sequence numbers through the overrides that
 * read the SendingTime and PacketSeqNum fields.
 */
package com.dorrovan.mmm.api.external.feed.client;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class ClientTCPFeed extends AbstractFeed {

    /**
     * Set while the class initialises; if loading throws, class initialisation fails and the class
     * cannot be used.
     */
    private static final MessageTemplate[] templates = loadTemplates();
    
    private static MessageTemplate[] loadTemplates() {
        final String templatesFilePath = FeedsServerProperties.instance.getTemplatesFilePath();
        
        try {
            // The path is used as given, so a relative path resolves against the working
            // directory. Any failure, such as a missing file or bad XML, becomes a fatal
            // PlatformException.
            InputStream templateSource = new FileInputStream(templatesFilePath);
            MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
            return templateLoader.load(templateSource);
        }
        catch (Exception ex) {
            throw new PlatformException("Error loading templates file from: " + templatesFilePath, ExceptionSeverity.fatal, ex);
        }
    }
    
    private final FeedDesc feedDesc;
    private final FeedType feedType;
    private Socket socket = null;
    /**
     * Set only after the socket opened and cleared on disconnect; isConnected returns it.
     */
    private boolean connected = false;

    public ClientTCPFeed(Parser snapshotParser, FeedDesc streamA, FeedType feedType) {
        super(snapshotParser, null, FeedsServerProperties.instance);
        this.feedDesc = streamA;
        this.feedType = feedType;
        // Installs the task that connect later runs on its own listener thread.
        this.parseMainFeedTask = new ClientParseFeedTask(true);
    }
    
    @Override
    protected FeedReconnect createReconnectionManager() {
        return new FeedReconnect(FeedsServerProperties.instance);
    }
    
    @Override
    protected long getExchangeTime(Object message) {
        byte[] millis = ((Message) message).getBytes("SendingTime");
        // SendingTime arrives as bytes read as a big-endian long of milliseconds, the ByteBuffer
        // default order; fewer than eight bytes throw BufferUnderflowException.
        return ByteBuffer.wrap(millis).getLong();
    }
    
    @Override
    protected long getExchangeTimeNanos(Object message) {
        // Only millisecond precision exists, e.g. 1500 ms becomes 1500000000 ns.
        return TimeUnit.MILLISECONDS.toNanos(getExchangeTime(message));
    }
    
    @Override
    protected int getPacketSeqNum(Object message) {
        // The field is read as a long and narrowed to int, keeping its low 32 bits.
        return (int) ((Message) message).getLong("PacketSeqNum");
    }

    @Override
    public void connect() throws IOException {
        // Cleared first so the flag stays false if the Socket constructor throws.
        connected = false;
        // Blocks until the TCP connection is made or fails with an IOException.
        socket = new Socket(feedDesc.address, feedDesc.port);
        log.info(getName() + " Connected TCP on " + feedDesc.address + " port " + feedDesc.port);
        connected = true;
        // Each successful connect starts one more listener thread named after this feed.
        new Thread(parseMainFeedTask, getName() + " main listener").start();
    }
    
    @Override
    public boolean shouldReconnect(){
        //TODO need to understand what I should check for. missing data?
        return true;
    }
    
    @Override
    public boolean isConnected() {
        return connected;
    }
    
    @Override
    public void disconnect() throws IOException {
        // Does nothing when not connected, so repeated calls only close once. Closing the socket
        // makes a read blocked on it fail with a SocketException.
        if(isConnected()) {
            connected = false;
            socket.close();
        }
    }

    
    @Override
    public String getName() {
        // Used in log lines and the listener thread name: "Client" followed by the feed type's
        // string form.
        return "Client" + feedType;
    }
    
    /**
     * Per-connection reader. initialize builds the message stream, readNext decodes one message
     * per call, and close releases the socket's input stream.
     */
    private class ClientParseFeedTask extends ParseFeedTask {

        protected InputStream channel;
        protected MessageInputStream messageIS;
        
        public ClientParseFeedTask(boolean isMain) {
            super(isMain);
        }
        
        @Override
        protected void initialize() {
            try {
                // Runs on the listener thread, after connect assigned the socket.
                channel = socket.getInputStream();
                messageIS = new MessageInputStream(channel);
                // Register templates
                for(MessageTemplate template : templates) {
                    // Templates without an id are skipped; the rest are registered under their id
                    // converted to an Integer.
                    if( template.getId() != null)
                        messageIS.registerTemplate(new Integer(template.getId()), template);
                }
            }
            catch (Exception e) {
                // Setup failures go to the platform as fatal rather than being thrown, so
                // messageIS can stay null.
                PlatformEnvironment.getInstance().handleException(
                    new PlatformException(ClientTCPFeed.this.getName() + " isMain " + isMain + " failed initializing parser", ExceptionSeverity.fatal, e));
            }
        }


        @Override
        protected Object readNext() throws IOException {
            // Blocks on the socket until the next full FAST message is decoded.
            return messageIS.readMessage();    
        }

        @Override
        protected void close() {
            try {
                // A failure on close is only logged as a warning.
                channel.close();
            }
            catch (Exception e) {
                log.warn(ClientTCPFeed.this.getName() + " isMain " + isMain + " failed closing channel", e);
            }
        }

        @Override
        protected boolean isPacket(Object msgObj) {
            Message message = (Message) msgObj;
            final String msgType = message.getTemplate().getName();
            // Only messages of the PacketHeader template count as packets; handlePacket below
            // ignores them and every packet counts as relevant.
            return "PacketHeader".equals(msgType);
        }

        @Override
        protected boolean isPacketRelevant(Object packet) {
            return true;
        }

        @Override
        protected void handlePacket(Object packet, String ipAndPort) {
            // DO NOTHING
        }
    }
}
