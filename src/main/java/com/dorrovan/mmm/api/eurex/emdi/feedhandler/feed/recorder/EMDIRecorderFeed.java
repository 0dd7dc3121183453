/*
 * Records one EMDI multicast group, writing each UDP datagram after a FAST-encoded timestamp
 * header. The constructor loads the recording templates, registers them with a FAST encoder and
 * installs EMDIRecordFeedTask as the task the base RecorderFeed runs. The task receives datagrams
 * from the inherited socket into one reused buffer and writes header, then payload, to bfw.bc.
 * After the loop ends, it reconnects unless connected has been cleared.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.recorder;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;
import org.openfast.Context;
import org.openfast.Message;
import org.openfast.codec.FastEncoder;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class EMDIRecorderFeed extends RecorderFeed {

    protected static final Logger log = Logger.getLogger(EMDIRecorderFeed.class);

    private final MessageTemplate[] templates;
    private final FastEncoder fastEncoder;

    public EMDIRecorderFeed(String name, FeedProperties prop, FeedDesc feed, String network) {
        super(name, prop, feed, network);
        recordFeedTask = new EMDIRecordFeedTask(name);

        // prepare FAST encoder
        this.templates = loadTemplates();
        this.fastEncoder = new FastEncoder(new Context());
        for(MessageTemplate template : templates) {
            // Integer.parseInt needs a numeric id on every template in the file, or construction
            // fails.
            fastEncoder.registerTemplate(Integer.parseInt(template.getId()), template);
        }
    }

    protected class EMDIRecordFeedTask extends RecordFeedTask {

        public EMDIRecordFeedTask(String name) {
            super(name);
        }

        @Override
        public void run() {
            FeedReconnect reconnectManager = new FeedReconnect(prop);
            connected = true;
            try {
                log.info("Starting to listen to " + name + " - " + group.getHostName() + " / " + group.getPort() + " / " + network);

                // Nanosecond stamps are used only for Delta feeds with server nano time enabled,
                // and the reference times are saved before the first packet; all other feeds log
                // the start milli time instead.
                boolean useNanoTime = FeedType.Delta.equals(feed.type) && GlobalProperties.getInstance().useServerTimeNano();
                if(useNanoTime) {
                    // save reference nano and milli times to file
                    saveNanosAndMillisToFile();
                } else {
                    log.info("Initializing recording of " + name + " - " + group.getHostName() + " / " + group.getPort() + " / " + network + " at milli time " + System.currentTimeMillis());
                }

                // 256 KiB is more than the largest UDP payload, so no datagram is cut short; the
                // packet writes straight into the buffer's backing array.
                ByteBuffer buffer = ByteBuffer.allocate(262144);
                DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                while (connected && !socket.isClosed()) {
                    buffer.clear();
                    socket.receive(packet);
                    // limit buffer to the received length
                    buffer.limit(packet.getLength());

                    // encode time stamp message
                    fastEncoder.reset();
                    // The encoder was reset just above, so each header's bytes do not depend on
                    // the state left by the previous header.
                    Message message = encodeTimeStampHeader(useNanoTime);

                    // write to file
                    ByteBuffer buf = ByteBuffer.wrap(fastEncoder.encode(message));
                    // Header first, then payload, so on replay each packet follows the header that
                    // holds its receive time.
                    bfw.bc.write(buf); // write a header that will contain sending time
                    bfw.bc.write(buffer);
                }

            } catch (Exception e) {
                log.error(e, e);
                PlatformEnvironment.getInstance().dispatchRecoverableMessage(EMDIRecorderFeed.this.getName() + " - " + group.getHostName() + " / " + group.getPort() +  " : Exception in parse caused it to disconnect. See log for details.");
            } finally {
                // If connected is still true, the loop ended by an error rather than by a
                // requested stop. The feed then disconnects and reconnects through FeedReconnect;
                // a failed disconnect is logged, and reconnect still runs.
                boolean wanted2KeepReading = connected;
                if (wanted2KeepReading) {
                    try {
                        EMDIRecorderFeed.this.disconnect();
                    } catch (Exception e) {
                        log.error(e, e);
                    }
                    reconnectManager.reconnect(EMDIRecorderFeed.this);
                }
            }
        }
    }

    /* Just load list of templates from XML file. */
    private static MessageTemplate[] loadTemplates() {
        // EMDIPlayerFeed reads this same file for its header templates; a load failure is fatal.
        String templatesFilePath = "./EMDIRecFastTemplate.xml";
        // read templates from XML file
        try {
            InputStream templateSource = new FileInputStream(templatesFilePath);
            MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
            return templateLoader.load(templateSource);
        } catch (Exception ex) {
            throw new PlatformException("Error loading templates file from: " + templatesFilePath, ExceptionSeverity.fatal, ex);
        }
    }

    private Message encodeTimeStampHeader(boolean useNanoTime) {
        // The first template in the file serves as the header and must have a SendingTime
        // byte-vector field.
        MessageTemplate template = templates[0];
        Message msg = new Message(template);
        long timestamp = useNanoTime ? System.nanoTime() : System.currentTimeMillis();
        // The stamp is stored as eight big-endian bytes, either System.nanoTime or epoch
        // milliseconds, which EMDIPlayerFeed reads back with getLong.
        byte[] now = ByteBuffer.allocate(8).putLong(timestamp).array();
        msg.setByteVector("SendingTime", now);

        return msg;
    }
}
