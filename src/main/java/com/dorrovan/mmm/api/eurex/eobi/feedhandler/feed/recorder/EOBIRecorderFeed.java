/*
 * Records raw datagrams from one feed group to a file, writing an encoded timestamp header in
 * front of each one. The constructor sets the EOBI task as the feed's recordFeedTask. It then
 * loads FAST templates from ./EOBIRecFastTemplate.xml and registers each with one FastEncoder
 * under its numeric id. For each received packet, the task resets the encoder and encodes a
 * SendingTime header from the first template. It writes that header and then the packet bytes
 * through bfw.bc. If the loop ends while still connected, the task disconnects and hands the feed
 * to FeedReconnect.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.recorder;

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

public class EOBIRecorderFeed extends RecorderFeed
  {

  protected static final Logger log = Logger.getLogger(EOBIRecorderFeed.class);
  
  /**
   * The templates are loaded once per feed instance, and element 0 is always used as the timestamp
   * header template.
   */
  private final MessageTemplate[] templates;
  private final FastEncoder fastEncoder ;

    public EOBIRecorderFeed(final String name, final FeedProperties prop,
        final FeedDesc feed, final String network)
    {      
      super(name, prop, feed, network);
      this.recordFeedTask = new EOBIRecordFeedTask(name);
      this.templates = loadTemplates();
      this.fastEncoder = new FastEncoder(new Context());
      for (MessageTemplate template : this.templates) {
        // Each template id must parse as an integer. Otherwise NumberFormatException aborts
        // construction.
        this.fastEncoder.registerTemplate(Integer.parseInt(template.getId()), template);
      }
    }

    protected class EOBIRecordFeedTask extends RecordFeedTask
    {
      public EOBIRecordFeedTask(String name)
      {
        super(name);

      }
      @Override
      public void run()
      {
        // Created before the try block so the finally block can use it to reconnect.
        FeedReconnect reconnectManager = new FeedReconnect(prop);
        // The loop runs while this stays true and the socket is open. The finally block reads it
        // again to decide whether to reconnect.
        connected = true;
        try {
          log.info("Starting to listen to " + name + " - " + group.getHostName() + " / " + group.getPort() + " / " + network);
          // Nano timestamps are used only on Delta feeds, and only when the global property asks
          // for them. Fixed-data feeds always get millisecond timestamps.
          boolean useNanoTime = FeedType.Delta.equals(feed.type) && GlobalProperties.getInstance().useServerTimeNano();
          if(useNanoTime){
        	saveNanosAndMillisToFile();
          } else {
            log.info("Initializing recording of " + name + " - " + group.getHostName() + " / " + group.getPort() + " / " + network + " at milli time " + System.currentTimeMillis());
          }
          // 256*1024 = 262144 bytes. The packet shares the buffer's backing array, so receive
          // fills the buffer directly. By DatagramPacket rules, any datagram bytes beyond this
          // size are discarded.
          ByteBuffer buffer = ByteBuffer.allocate(256*1024);
          DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
          // run for as long as we are "in business"
          while(connected && !socket.isClosed() )
          {
            // Receive the packet from the wire. Caller will be blocked until packet is received.
            buffer.clear();
            socket.receive(packet);
            // Clearing sets position to 0. Setting the limit to the received length means only
            // that datagram's bytes are written, not leftovers from a longer earlier packet.
            buffer.limit(packet.getLength());
            // Resetting the encoder each time keeps the header from being encoded against values
            // from the previous packet's header.
            fastEncoder.reset();
            // each packet is written prefixed by an encoded timestamp header
            Message message = encodeTimeStampHeader(useNanoTime);            
            ByteBuffer buf = ByteBuffer.wrap(fastEncoder.encode(message));
            bfw.bc.write(buf);
            bfw.bc.write(buffer);
          }
        } catch(Exception e) {
          log.error(e,e);
          PlatformEnvironment.getInstance().dispatchRecoverableMessage(EOBIRecorderFeed.this.getName() + " - " + group.getHostName() + " / " + group.getPort() + " : Exception in parse caused it to disconnect. See log for details.");
        } finally {
          // If connected is still true, the loop was not asked to stop, so the feed is
          // disconnected and reconnected. If it is false, the task just ends. A failure in
          // disconnect is logged, so the reconnect still runs.
          boolean wanted2KeepReading = connected;
          if(wanted2KeepReading) 
          {
            try {
              disconnect();
            } catch(Exception ee) {
              log.error(ee,ee);
            }
            reconnectManager.reconnect(EOBIRecorderFeed.this);
          }
        }
      }	    
    }

    /**
     * The path is relative to the working directory. Any failure, whether a missing file or bad
     * XML, is rethrown as a fatal PlatformException that names the path.
     */
    private static MessageTemplate[] loadTemplates() {
      String templatesFilePath = null;
      try{
        templatesFilePath ="./EOBIRecFastTemplate.xml"; 
        InputStream templateSource = new FileInputStream("./EOBIRecFastTemplate.xml");
        MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
        return templateLoader.load(templateSource);
      }catch(Exception ex){
        throw new PlatformException("Error loading templates file from: " + templatesFilePath, ExceptionSeverity.fatal, ex);
      }
    }

    /**
     * The timestamp is stored as 8 big-endian bytes, ByteBuffer's default order. For example, 1000
     * milliseconds becomes 00 00 00 00 00 00 03 E8 in SendingTime.
     */
    private Message encodeTimeStampHeader(boolean useNanoTime){
      MessageTemplate template = this.templates[0];
      Message msg = new Message(template);
      long timestamp = (useNanoTime) ? System.nanoTime() : System.currentTimeMillis();
      byte[] now = ByteBuffer.allocate(8).putLong(timestamp).array();
      msg.setByteVector("SendingTime", now);
      return msg;
    }    
    
  }
