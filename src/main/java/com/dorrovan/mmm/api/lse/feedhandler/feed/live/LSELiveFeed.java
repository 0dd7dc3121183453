/*
 * Reads the live stream of MXHSV messages from a main multicast channel, and from a backup channel
 * unless single-feed mode is set, each on its own listener thread. Each read raises the highest
 * sequence number seen. Each in-order message goes to an executor that parses it against the feed
 * handler. When sequence numbers jump, the parse task asks the feed handler to recover the missing
 * range and caches later messages. A timer task replays cached messages in order until the gap
 * closes or one second passes. lastPacketRead, shared by both threads, and lastPacketReceived
 * decide whether a gap is still open.
 */
package com.dorrovan.mmm.api.lse.feedhandler.feed.live;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.lse.feedhandler.LSEFeedHandler;
import com.dorrovan.mmm.api.lse.feedhandler.util.LSEProperties;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader.MXHSVFeedMulticastReader;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader.MXHSVFeedReader;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class LSELiveFeed extends AbstractFeed {

  protected static final Logger log = Logger.getLogger(LSELiveFeed.class);

  /**
   * Chooses the channel: with "A" the main task reads channel A and the backup task reads channel
   * B; any other value swaps them.
   */
  protected static final String mainFeed = LSEProperties.instance.getMainFeed();

  private final LSEFeedHandler feedHandler;
  protected boolean reading;
  /**
   * Passed to every readMessage call.
   */
  protected boolean reportErrors = LSEProperties.instance.reportErrors();

  /**
   * Cleared before connecting and set only after the listener threads start, so a
   * liveHelper.connect that throws leaves it false.
   */
  private boolean connected = false;
  private final LiveHelper liveHelper;
  private final String line;

  /**
   * Upper bound on how long recoverMissingPackets keeps reading and caching before it gives up on
   * the gap.
   */
  protected static final int MILLIS_TO_WAIT_FOR_MISSED_MSGS = 1000;
  /**
   * Period given to GlobalTimer for the recoverFromCache task.
   */
  protected static final int SLEEP_TIME_BETWEEN_RECOVERY_ATTEMPTS = 1;

  public LSELiveFeed (LSEFeedHandler feedHandler, Parser parser, FeedDesc feedDescA, FeedDesc feedDescB) {
    super(parser, feedHandler, LSEProperties.instance);
    this.feedHandler = feedHandler;
    this.liveHelper = new LiveHelper(this, LSEProperties.instance, feedDescA, feedDescB);
    this.line = LSEProperties.instance.getDefaultLine();

    // Both tasks are built here but run only once connect starts their threads.
    parseMainFeedTask = new LSELiveFeedParse(true);
    parseBackupFeedTask = new LSELiveFeedParse(false);
  }

  @Override
  public void connect () throws IOException {
    connected = false;
    liveHelper.connect();
    // In single-feed mode only the main listener thread is started.
    if(!LSEProperties.instance.isSingleFeed()) new Thread(parseBackupFeedTask, getName() + " backup listener").start();
    new Thread(parseMainFeedTask, getName() + " main listener").start();
    connected = true;
  }

  @Override
  public boolean isConnected () {
    return connected;
  }

  @Override
  public void disconnect () throws IOException {
    if (isConnected()) {
      connected = false;
      liveHelper.disconnect();
    }
  }

  /**
   * Stores a message in the gap cache under its own sequence number through the main task, so
   * tryToRecoverFromCache can replay it; the store runs asynchronously on saveToCache.
   */
  public void cacheMessage (MXHSVMessage message) {
    ((LSELiveFeedParse) parseMainFeedTask).saveMessageToCache(message.getSeqNumber(), message);
  }

  /**
   * Highest sequence number read by either listener. Updates take the feed's lock so the
   * compare-and-set stays atomic across both threads, and volatile lets missingMessages read it
   * without locking.
   */
  protected volatile int lastPacketRead = -1;

  private class LSELiveFeedParse extends ParseFeedTask {

    protected InputStream stream;
    protected MXHSVFeedReader feedReader;

    public LSELiveFeedParse (boolean isMain) {
      super(isMain);
      // Each task takes its address from the matching side of liveHelper.
      ipAndPort = isMain ? liveHelper.getMainIpAndPort() : liveHelper.getBackupIpAndPort();
    }

    @Override protected void initialize () {
      try {
        // Comparing isMain with the test result picks the stream: the main task with mainFeed "A"
        // reads channelAStream, and the backup task with "A" reads channelBStream.
        stream = isMain == "A".equals(mainFeed) ? channelAStream : channelBStream;
        feedReader = new MXHSVFeedMulticastReader(stream);
      } catch (Exception e) {
        // A failure here is reported as fatal.
        PlatformEnvironment.getInstance().handleException(new PlatformException(LSELiveFeed.this.getName() + " isMain " + isMain + " failed initializing parser", ExceptionSeverity.fatal, e));
      }
    }

    @Override protected void close () {
      try {
        stream.close();
      } catch (Exception e) {
        log.warn(LSELiveFeed.this.getName() + (isMain ? " Main" : " Backup") + " failed closing channel" ,e);
      }
    }

    /**
     * Every object counts as a packet, and as relevant below, so recoverMissingPackets never takes
     * its unexpected-message or skip branches.
     */
    @Override protected boolean isPacket (Object messsageType) {
      return true;
    }

    @Override protected boolean isPacketRelevant (Object packet) {
      return true;
    }

    /**
     * Nothing is done per packet here; parsing happens in handlePacketMessages.
     */
    @Override protected void handlePacket (Object senderId, String ipAndPort) {}

    /**
     * lastPacketRead only grows: reading 10 and then a late 8 leaves it at 10.
     */
    @Override protected Object readNext () throws IOException {
        MXHSVMessage message = feedReader.readMessage(reportErrors);
        int seqNumber = message.getSeqNumber();
        synchronized (LSELiveFeed.this) {
          if (seqNumber > lastPacketRead) lastPacketRead = seqNumber;
        }
        return message;
    }

    /**
     * Hands off the current message and returns the next one to the caller's read loop.
     */
    @Override protected Object readAndHandlePacketMessages(Object object) throws IOException {
        handlePacketMessages(object, null);
        return readNext();
    }

    /**
     * Parsing runs on exec so the listener thread keeps reading; missedMessages is ignored. A
     * parse failure is reported and may trigger a reconnect.
     */
    @Override protected void handlePacketMessages (Object packet, List<Object> missedMessages) {
        final MXHSVMessage message = (MXHSVMessage)packet;
        exec.execute(new Runnable() {
          @Override
          public void run() {
              try {
                  message.parseMessage(feedHandler);
          } catch (Exception e) {
              handleException(e);
              reconnectIfNeeded();
          }
        }});
    }

    /**
     * With lastPacketReceived at 100 and message 104 arriving, this logs the gap and recovers 101
     * through 103.
     */
    @Override protected Object handleMissingPackets(Object message, int sequenceNum) throws IOException {
        log.warn("Expecting message number " + (lastPacketReceived + 1) + " but " + sequenceNum + " arrived");
        return recoverMissingPackets(message, lastPacketReceived+1, sequenceNum-1);
    }

    /**
     * Runs repeatedly while a gap is open and releases itself once lastPacketReceived catches up
     * with lastPacketRead; recoverMissingPackets takes that release as the sign the gap is filled.
     */
    protected ScheduledTask recoverFromCache = new ScheduledTask() {
        @Override public void onTimer () {
            tryToRecoverFromCache();
            if(!missingMessages())
                GlobalTimer.getInstance().releaseIfTaskExist(this);
        }
    };

    /**
     * Replays consecutive cached packets by recursion: with lastPacketReceived at 100 and 101 and
     * 102 cached but not 103, it handles 101 and 102, sets lastPacketReceived to 102 and stops.
     */
    private void tryToRecoverFromCache () {
        int toRecover = lastPacketReceived+1;
        Object packet = getPacketFromCacheIfPresent(toRecover);
        List<Object> messages = getMessagesFromCacheIfPresent(toRecover);

        if(null != packet) {
            log.info("****Packet recovered from backup stream, seq="+toRecover);
            handlePacketMessages(packet, messages);
            lastPacketReceived = toRecover;
            tryToRecoverFromCache();
        }
    }

    /**
     * True while some packet read from a stream has a higher number than the last one handled in
     * order.
     */
    private boolean missingMessages () {
        return lastPacketReceived < lastPacketRead;
    }

      // Requests the gap from the exchange and keeps reading the live stream, caching ahead-of-sequence
      // messages, until the gap is filled from cache or the wait time runs out.
      @Override
    public Object recoverMissingPackets(Object message, int beginSeq, int endSeq) throws IOException {
      // Asks the feed handler for the gap first, then starts the cache poll with no delay.
      feedHandler.requestMessageRecovery(beginSeq, endSeq);
          long end = System.currentTimeMillis() + MILLIS_TO_WAIT_FOR_MISSED_MSGS;
          GlobalTimer.getInstance().scheduleTask(recoverFromCache, 0, SLEEP_TIME_BETWEEN_RECOVERY_ATTEMPTS);

          // Ends when the second runs out or the cache poll has released itself.
          while (System.currentTimeMillis() < end && GlobalTimer.getInstance().isAlive(recoverFromCache)) {
              if (!isPacket(message)) {
                  log.warn(LSELiveFeed.this.getName() + " : Unexpected message received in main stream " + message);
              } else if( isPacketRelevant(message) ) {
                  setMarketTimeIfNeeded(message);
                  int sequenceNum = getPacketSeqNum(message);

                  SeqOrder seqOrder = checkSequenceOrder(sequenceNum);

                  if(shouldCheckLatencyVsExchange(message, sequenceNum)) {
                      log.info(LSELiveFeed.this.getName() + " main handling packet #" + sequenceNum);
                      checkLatencyVsExchange(message, true);
                  }

                  switch (seqOrder) {
                      // Back in sequence: the cache poll stops, this message is handed off and the
                      // next one goes back to the normal read loop.
                      case OK: log.info("Live feed resumed"); GlobalTimer.getInstance().releaseIfTaskExist(recoverFromCache); return readAndHandlePacketMessages(message);
                      case MISSING:
                          // A later message widens the gap: with endSeq at 103 and 107 arriving,
                          // 104 through 106 are requested and endSeq becomes 107; a 104 only moves
                          // endSeq to 104, with no new request.
                          if (sequenceNum > endSeq) {
                              if (sequenceNum > endSeq+1)
                                  feedHandler.requestMessageRecovery(endSeq+1, sequenceNum - 1);
                              endSeq = sequenceNum;
                          }
                          log.info("Storing "+sequenceNum);
                          // The ahead-of-sequence message is cached, and the next message read
                          // becomes the one checked.
                          message = storePacketMessages(sequenceNum, message);
                          continue;
                      // Duplicates are dropped and the next message is read.
                      case DUPLICATE: message = skipPacketMessages(); continue;
                      default: continue;
                  }
              } else {
                  message = skipPacketMessages();
              }
          }

        // If the poll is still alive, time ran out before the cache closed the gap; any messages
        // still missing, from lastPacketReceived+1 through endSeq, go to
        // recoverAvailableMessagesAndContinue.
        if(GlobalTimer.getInstance().isAlive(recoverFromCache)) {
            GlobalTimer.getInstance().releaseIfTaskExist(recoverFromCache);
        if(missingMessages())
        {
              log.warn("Recovering available msgs and skipping");
            recoverAvailableMessagesAndContinue(lastPacketReceived + 1, endSeq);

        }
        }
          // The returned message has been read but not yet handled.
          return message;
      }

    @Override
    protected Object storePacketMessages(int sequenceNumber, Object packet) throws IOException {
      saveMessageToCache(sequenceNumber, packet);
      return readNext();
    }

    /**
     * Each entry is stored with an empty list of messages.
     */
    public void saveMessageToCache(final int sequenceNumber, final Object message) {
        saveToCache.execute(new Runnable() {
            @Override
            public void run() {
                storeInCache(sequenceNumber, message, new ArrayList<Object>());
            }
        });
    }
  }

  @Override
  protected FeedReconnect createReconnectionManager() {
      return new FeedReconnect(LSEProperties.instance);
  }

    @Override
    public boolean shouldReconnect()
    {
        return true;
    }

    @Override
  protected long getExchangeTime(Object object) {
    return feedHandler.getExchangeTime();
  }

  @Override
  protected long getExchangeTimeNanos(Object message) {
    return 0;
  }

  @Override
  protected int getPacketSeqNum (Object message) {
    return (message instanceof MXHSVMessage) ? ((MXHSVMessage)message).getSeqNumber() : -1;
  }

  /**
   * Reports the MXHSV type, not the LSE type that LSEFeedHandler reports.
   */
  public FeedHandlerType getFeedHandlerType() {
    return FeedHandlerType.FeedHandlerTypeEnum.MXHSV;
  }

  @Override
  public String getName() {
    return "MXHSVLiveFeed";
  }

    public String getLine()
    {
        return line;
    }

    @Override
  protected boolean shouldCheckLatencyVsExchange(Object message, int sequenceNum) {
    return ((message instanceof MXHSVMessage) && !((MXHSVMessage)message).isHeartbeat()) && super.shouldCheckLatencyVsExchange(message, sequenceNum);
  }
}
