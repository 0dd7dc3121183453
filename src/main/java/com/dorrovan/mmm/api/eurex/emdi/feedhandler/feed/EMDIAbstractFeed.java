/*
 * Reads FAST-encoded EMDI messages from an A or a B input stream and supplies their packet
 * headers, sending times and packet sequence numbers to the generic feed logic of AbstractFeed.
 * The constructor builds a main and a backup parse task. When a task is initialized, it picks its
 * stream through getChannel, registers the provider's templates on an OpenFAST MessageInputStream,
 * and then returns messages one at a time through readNext. The feedType and mainFeed values
 * decide which stream counts as main, so anything that labels the tasks must use the same rule.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageFields;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageTemplate;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIProperties;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.Field;
import org.openfast.template.MessageTemplate;

public abstract class EMDIAbstractFeed extends AbstractFeed {

    protected static final Logger log = Logger.getLogger(EMDIAbstractFeed.class);
    /**
     * Read once when the class loads; the value "A" makes channel A main for non-delta feeds, and
     * any other value makes channel B main.
     */
    protected static final String mainFeed = EMDIProperties.instance.getMainFeed(); 
    private final EMDITemplatesProvider templatesProvider;
    protected FeedType feedType;
    protected FeedDesc feedA;
    protected FeedDesc feedB;
    
    public EMDIAbstractFeed(EMDITemplatesProvider templatesProvider, FeedType feedType, Parser parser, AbstractFeedHandler feedHandler, 
            FeedDesc feedA, FeedDesc feedB) {
        super(parser, feedHandler, EMDIProperties.instance);
        this.feedA = feedA;
        this.feedB = feedB;
        //initialize parse tasks
        parseMainFeedTask = createParseFeedTask(true);
        parseBackupFeedTask = createParseFeedTask(false);        
        this.templatesProvider = templatesProvider;
        this.feedType = feedType;
    }
    
    /**
     * Subclasses can override this to return their own task type; it is called from this
     * constructor, before any subclass field is set.
     */
    protected EMDIParseFeedTask createParseFeedTask(boolean isMain){
    	return(new EMDIParseFeedTask(isMain)); 
    }
    
    public FeedHandlerType getFeedHandlerType() {
    	return(FeedHandlerType.FeedHandlerTypeEnum.EurexEMDI); 
    }
        
    protected class EMDIParseFeedTask extends AbstractFeed.ParseFeedTask{

        protected InputStream channel;
        protected MessageInputStream messageIS;
        
        public EMDIParseFeedTask(boolean isMain) {
            super(isMain);
        }

        @Override
        protected void initialize() {            
            //override to use EMDI templates
            try {
                // The channel must be chosen before the stream is wrapped; any failure in this
                // block is passed to the platform as a fatal exception rather than thrown.
                channel = getChannel(isMain);
                messageIS = new MessageInputStream(channel);
                // Templates without an id are skipped, because the stream registers templates by
                // numeric id.
                for (MessageTemplate template : templatesProvider.templates)
                    if (template.getId() != null)
                        messageIS.registerTemplate(new Integer(template.getId()),
                                template);
                // For protocol versions above 2, id 120 is mapped to an empty Reset template so
                // that readNext can recognize it by name.
                if(EMDIProperties.instance.getVersion() > 2F){
                    messageIS.registerTemplate(120, //ResetSeqNumber
                            new MessageTemplate(EMDIMessageTemplate.Reset.name(), new Field[] {})); 
                }
            } catch (Exception e) {
                PlatformEnvironment
                        .getInstance()
                        .handleException(
                                new PlatformException(EMDIAbstractFeed.this.getName() + " isMain " + isMain + " failed initializing parser",
                                		ExceptionSeverity.fatal,e));                    
            }
        }
        
        @Override
        protected Object readNext() throws IOException {
            Message message = messageIS.readMessage();
            // A Reset message is never handed to the caller: the stream is reset, and the
            // following message is read and returned in its place, so only one Reset in a row is
            // absorbed.
            if (EMDIMessageTemplate.Reset.name().equals(message.getTemplate().getName())){
                messageIS.reset();
                message = messageIS.readMessage();
            }
            return(message);
        }

        @Override
        protected boolean isPacket(Object msgObj) {
            Message message = (Message) msgObj; 
            String msgType = message.getTemplate().getName();
            // Any of the four header templates counts as a packet; every other template is treated
            // as an ordinary message.
            return(EMDIMessageTemplate.EMDPacketHeader.name().equals(msgType) || EMDIMessageTemplate.RDPacketHeader.name().equals(msgType)
            		|| EMDIMessageTemplate.BlockHeader.name().equals(msgType) || EMDIMessageTemplate.PacketHeader.name().equals(msgType));
        }

        @Override
        protected boolean isPacketRelevant(Object packet) {
            // Applies to EMDI
            return (true);
        }
       
        @Override
        protected void handlePacket(Object packet, String ipAndPort) {
        }
        
        @Override
        protected void close() {
            try{
                 // A close failure is only logged as a warning, so closing the task never throws.
                 channel.close();
            }catch (Exception e) {
                log.warn(EMDIAbstractFeed.this.getName() + " isMain " + isMain + " failed closing channel",e);
            }         
        }     
        
    }
    
    /**
     * construct a feed-type (snapshot, fixed, settlement or delta) specific name
     */
    @Override
    public String getName(){
    	return("EMDI" + feedType); 
    }
    
    /**
     * This function return appropriate channel, A or B
     */
    private InputStream getChannel(boolean isMain) {
    	// Non-delta feeds follow the global mainFeed setting and delta feeds follow feedA.isMain;
    	// for example, with mainFeed "B" and isMain true, both sides of the condition are false,
    	// so the main task reads channelBStream and the backup task reads channelAStream.
    	if(!FeedType.Delta.equals(feedType)){
    		return((isMain && "A".equals(mainFeed) || (!isMain && !"A".equals(mainFeed))) ? channelAStream : channelBStream);
    	}else
    		return((isMain && feedA.isMain || (!isMain && !feedA.isMain)) ? channelAStream : channelBStream);
    }

    @Override
    protected long getExchangeTime(Object message) {
        // SendingTime's first 8 bytes are read as a big-endian long (fewer bytes throw
        // BufferUnderflowException) and truncated from nanoseconds to milliseconds, so
        // 1,500,000,999 becomes 1500.
        byte[] nanosSince1970 = ((Message)message).getBytes(EMDIMessageFields.SendingTime.name());
        return(TimeUnit.NANOSECONDS.toMillis(ByteBuffer.wrap(nanosSince1970).getLong()));
    }

    @Override
    protected long getExchangeTimeNanos(Object message) {
    	byte[] nanosSince1970 = ((Message)message).getBytes(EMDIMessageFields.SendingTime.name());
        // Uses the same decoding as getExchangeTime but skips the conversion, so the raw
        // nanosecond count is returned.
        return(ByteBuffer.wrap(nanosSince1970).getLong());
    }
   
    @Override
    protected int getPacketSeqNum(Object message) {
        // The first 4 bytes are read as a big-endian int; any further bytes are ignored.
        byte[] bytes = ((Message)message).getBytes(EMDIMessageFields.PacketSeqNum.name());
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return(buffer.getInt());
    }

    @Override
	protected FeedReconnect createReconnectionManager(){
		return(new FeedReconnect(EMDIProperties.instance)); 
	} // createReconnectionManager()

}
