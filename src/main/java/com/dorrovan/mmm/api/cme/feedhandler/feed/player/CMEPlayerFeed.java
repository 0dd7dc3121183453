/*
 * Reads a CME channel as alternating reads: one call returns a packet header and the next decodes
 * a FAST message with the registered templates. Headers supply sequence numbers, and messages go
 * to the parser unless they fall outside the single security-definition loop kept from the stream.
 * Timestamps come from server time, from packet sequence numbers inside a fixed-data loop, or from
 * a message's SendingTime. A nonzero channelId marks a fixed-data feed whose parser placeholder is
 * checked for completion once the stream closes.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed.player;

import com.dorrovan.mmm.api.cme.feedhandler.parsers.CMEFixedDataParser;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.CMEParseUtils;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageFields;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageType;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.packets.CMEPacketHeader;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.MessageTemplate;

public class CMEPlayerFeed extends PlayerFeed {

  protected static final Logger log = Logger.getLogger(CMEPlayerFeed.class);

  public MessageInputStream mis = null;
  private CMETemplatesProvider templatesProvider;
  /**
   * False means the next read is a packet header; true means it is the message body of that
   * packet.
   */
  private boolean isHeaderParsed = false;
  private FeedType feedType;
		//<<< If channelId != 0 this is a fixed data playerfeed
  public int channelId = 0; 
	
  

	public CMEPlayerFeed(CMETemplatesProvider templatesProvider, String feedIPAndPort, Parser parser,
      FeedType feedType) {
    super(feedIPAndPort, parser);
    this.templatesProvider = templatesProvider;
    this.feedType = feedType;
  }

  @Override
  public void initInner() {
    // The decoder wraps channelIS, which the header reader also reads directly, so both share one
    // stream position.
    mis = new MessageInputStream(channelIS);

    // Templates with a null id are skipped; the rest are registered under their id as an Integer
    // key.
    for (MessageTemplate messageTemplate : templatesProvider.templates) {
      if (messageTemplate.getId() != null)
        mis.registerTemplate(new Integer(messageTemplate.getId()), messageTemplate);
    }
    // Server time stays on only if it was already on and the feed is Delta; a FixedData feed
    // always ends with it off.
    serverTimeNano &= FeedType.Delta.equals(feedType);
    if (serverTimeNano)
      initializeServerRecordingTimes();
  }

  @Override
  protected Object readNextMsgInner() throws Exception {
    if (!isHeaderParsed) {
      // The FAST decoder state is reset at the start of each packet, before the server time and
      // the header are read.
      mis.reset();
      readServerTime();
      CMEPacketHeader packetHeader = CMEParseUtils.readPacketHeader(channelIS);
      isHeaderParsed = true;
      return packetHeader;
    } else {
      Message message = mis.readMessage();
      // Flipping back means each packet is read as one header followed by exactly one message.
      isHeaderParsed = false;
      return message;
    }
  }

	@Override
	public void readNextMsg() {
		super.readNextMsg();
		
		//<<< Checks if Fixed data was parsed to the end normally
		if (!open && (parser instanceof CMEFixedDataParser)) {
			CMEFixedDataParser fixedDataParser = (CMEFixedDataParser) parser;
			CMEEmptyPlayerFeed feed = (CMEEmptyPlayerFeed) fixedDataParser.getFeedByChannelID(channelId);
			if (!feed.finishedFixedDataProcess)
				log.error("Fixed data loop for channel " + channelId 
						+ " was not completed but we reached the file end");
		}
	}
  
  @Override
  protected int extractSeqNumFromMessage(Object message) {
    // Messages carry no sequence number of their own, so they reuse the last packet header's
    // number.
    return message instanceof CMEPacketHeader ? ((CMEPacketHeader) message).seqNum : lastPacketReceived;
  }

  @Override
  protected long extractNanosSinceMidnight(Object message) {
    // Defaults to the current nanosSinceMidnight, which is also kept whenever server time is in
    // use.
    long time = nanosSinceMidnight;
    if (!useServerTime) {
      // For a fixed-data header, the time stays unchanged before the loop and is the sequence
      // number during it. After the loop, Integer.MAX_VALUE pushes it past every loop time.
      if (feedType.equals(FeedType.FixedData) && (message instanceof CMEPacketHeader)) {
        if (finishedDataLoop)
          time = Integer.MAX_VALUE;
        else
        if (startedDataLoop)
          time = ((CMEPacketHeader) message).seqNum;
      } else
      if (!feedType.equals(FeedType.FixedData) && !(message instanceof CMEPacketHeader)) {
        // For other feeds, the message's SendingTime is converted to epoch millis, then to nanos,
        // then to nanos since midnight.
        Message msg = (Message) message;
        String sendingTime = msg.getString(CMEMessageFields.SendingTime.name());
        long millis = CMEParseUtils.convertTime(sendingTime);
        long nanosSince1970 = TimeUnit.MILLISECONDS.toNanos(millis);
        time = convertNanosSince1970ToNanosSinceMidnight(nanosSince1970);
      }
    }
    return time;
  }

  @Override
  public void processMessageInner(Object message, String feedIPAndPort) {
    // Headers only advance the sequence number and time; they are never passed to the parser.
    if (!(message instanceof CMEPacketHeader)) {
      Message msg = (Message) message;
      if (checkFixedDataLoop(msg))
        parser.parse(message);
    }
  }
  
  private boolean startedDataLoop = false, finishedDataLoop;

  private boolean checkFixedDataLoop(Message message) {
    // A SecurityDefinition in packet 1 marks a loop boundary: the first starts the loop and the
    // second ends it. SecurityDefinitions pass only between those two boundaries, counting the
    // first one. Other message types always pass, for every feed type.
    if (message.getString(CMEMessageFields.MessageType.name()).equals(CMEMessageType.SecurityDefinition.getId())) {
      if (lastPacketReceived == 1) {
        if (!startedDataLoop)
          startedDataLoop = true;
        else
          finishedDataLoop = true;
      }
      return finishedDataLoop || !startedDataLoop ? false : true;
    } else
      return true;
  }

  @Override
  protected FeedType getFeedType() {
    return feedType;
  }

  @Override
  public String getName() {
    // The name is "CME" whatever the feed type, unlike the multi feed's name.
    return "CME";
  }
}
