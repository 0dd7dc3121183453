/*
 * Runs an order-management session against an exchange gateway over a binary FIX protocol.
 * tryToConnect performs a fixed handshake. A connection request on a first socket yields the
 * session gateway address, then session logon and user logon go over a second socket. After that
 * one parser thread passes incoming messages to the application and a scheduler sends heartbeats.
 * The sequence counter, connected flag, sockets and codecs are shared by the caller's thread, the
 * parser, the heartbeat and the reconnect timer. When the parser stops it disconnects, and unless
 * a stop was requested, ReconnectManager retries the handshake.
 */
package com.dorrovan.mmm.api.eurex.eti.oms;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;
import com.dorrovan.mmm.api.eurex.eti.util.ETIAbstractOms;
import com.dorrovan.mmm.api.eurex.eti.util.ETIBinaryFixMessageDecoder;
import com.dorrovan.mmm.api.eurex.eti.util.ETIBinaryFixMessageEncoder;
import com.dorrovan.mmm.api.eurex.eti.util.ETIMessageType;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import quickfix.FieldNotFound;

public class ETIOms extends FixOms {
  /**
   * Prefixed with "fix", this gives the OMSType name that isETIOMS matches; it is also passed as
   * the suffix to the parent constructor.
   */
  public static String suffix = "ETI";

  /**
   * msgSeq is reset to this value at each connect, and numbers are taken with incrementAndGet, so
   * the first number this class assigns (to the user logon) is 2.
   */
  protected static final long INITIAL_MSG_SEQ = 1;

  protected final Dictionary dictionary;
  private final ETIAbstractOms abstractOms;
  protected FieldFactory ff;
  protected ReconnectManager reconnectManager;

  /**
   * The session socket carries all traffic after the gateway handshake. It is set to null when
   * closed, and tryToConnect's finally block closes it whenever a connect does not end connected.
   */
  protected SocketChannel gwSocket;

  protected ETIBinaryFixMessageEncoder fixOut;
  protected ETIBinaryFixMessageDecoder fixIn;

  /**
   * incrementAndGet gives each caller a distinct number even when the connecting thread and the
   * parser thread both send.
   */
  protected AtomicLong msgSeq = new AtomicLong(INITIAL_MSG_SEQ);

  protected ExecutorService exec;
  protected ScheduledExecutorService heartbeat;
  /**
   * The task records its own thread so disconnect can tell whether it is running on the parser.
   */
  protected ParserTask parserTask;

  protected long userId;

  /**
   * Changed only through notifyQuotesActivation, which acts only on a real change of value.
   */
  protected boolean quotesActive = true;
  protected Header<ValueChangeListener<Boolean>> quoteActivationChangedListeners = new Header<ValueChangeListener<Boolean>>();

  /**
   * Loads the dictionary named by the session's AppDataDictionary setting and builds the field
   * factory, message helper and reconnect manager from it; any failure becomes a RuntimeException.
   * The registered listener applies market maker protection parameters whenever the feed handler
   * calls connected() on it.
   */
  public ETIOms(FeedHandler... feedHandler) {
    super(suffix, feedHandler);
    try {
      String dictionaryFile = settings.getString(activeSession, "AppDataDictionary");
      dictionary = new Dictionary(dictionaryFile);
      ff = new FieldFactory(dictionary);
      abstractOms = new ETIAbstractOms(ff, settings);
      reconnectManager = new ReconnectManager();
    } catch (Exception e) {
      throw new RuntimeException("Can't create binary fix dictionary", e);
    }
    
    // when connects, set MM protection parameters if needed
    this.feedHandler.registerConnectionListener(new ConnectionListener() {
      @Override
      public void connected() {
        setMarketMakerProtectionParametersIfNeeded();        
      }
    });

  }

  /**
   * True only for the type whose name is "fix" followed by suffix.
   */
  public static boolean isETIOMS(OMSType type) {
    return type.name().equals("fix" + suffix);
  }

  @Override
  protected RealOrdersExecutor createRealOrdersExecutor(Account p_dedicatedAccount) {
    return new ETIOrderExecutor(activeProtocol, this);
  }

  @Override
  public void connect() {
    // The wish to connect is recorded first, so a connect deferred until the feed is up can still
    // happen later through connectAfterFeedIsConnected.
    this.omsShouldConnect = true;
    if (GlobalProperties.getInstance().fixWaitForFeedToConnect()) {
      this.connectAfterFeedIsConnected();
    } else {
      tryToConnect();
    }
  }
  
  @Override
  public void connectAfterFeedIsConnected() {
    // Both flags must be true; if the feed is not yet connected this returns without trying, and
    // the result of tryToConnect is not used.
    if (this.omsShouldConnect && this.feedHandlerConnected) {
      tryToConnect();
    }    
  }

  /**
   * Returns true only after user logon succeeds and the parser and heartbeat have been started; a
   * null message from the helper, a missing reply or a rejected reply returns false.
   */
  protected boolean tryToConnect() {
    SocketChannel connSocket = null;
    try {
      // Each new connection starts numbering afresh, so a reconnect does not continue the previous
      // session's numbers.
      msgSeq.set(INITIAL_MSG_SEQ);

      String host = settings.getString(activeSession, "SocketConnectHost");
      int port = Integer.parseInt(settings.getString(activeSession, "SocketConnectPort"));
    
      log.info("Connecting to gateway: " + host + " port " + port);
      InetSocketAddress address = new InetSocketAddress(host, port);
      connSocket = SocketChannel.open();
      connSocket.connect(address);
      if (GlobalProperties.getInstance().setTcpNoDelay()) {
        connSocket.socket().setTcpNoDelay(true);
      }
    
      // The encoder and decoder start on the first socket and are switched to the session socket
      // below, so the same codec objects serve both handshake stages.
      fixOut = new ETIBinaryFixMessageEncoder("out", dictionary, connSocket);
      fixIn = new ETIBinaryFixMessageDecoder("in", dictionary, connSocket);

      Group connReq = abstractOms.createConnectionRequest();
      if (null == connReq) {
        return false;
      }
      fixOut.send(connReq);
      // A null from read means no reply arrived and ends the attempt.
      Group connResp = fixIn.read(true);
      if (null == connResp) {
        log.error("ETI connect didn't receive gateway connection response");
        return false;
      }
      // The reply names the session gateway. The first socket serves only this exchange and is
      // closed in finally whether or not the connect succeeds.
      InetSocketAddress mainGW = abstractOms.processConnectionResponse(connResp);
      if (null == mainGW) {
        log.error("ETI connect received invalid gateway connection response");
        return false;
      }

      log.info("Connecting to session: " + mainGW.getHostName() + " port " + mainGW.getPort());
      gwSocket = SocketChannel.open();
      gwSocket.connect(mainGW);
      if (GlobalProperties.getInstance().setTcpNoDelay()) {
        gwSocket.socket().setTcpNoDelay(true);
      }

      fixOut.setSocket(gwSocket);
      fixIn.setSocket(gwSocket);
      Group sessionReq = abstractOms.createSessionRequest();
      if (null == sessionReq) {
        return false;
      }
      fixOut.send(sessionReq);
      Group sessionResp = fixIn.read(true);
      if (null == sessionResp) {
        log.error("ETI connect didn't receive session logon response");
        return false;
      }
      if (!abstractOms.processSessionResponse(sessionResp)) {
        log.error("ETI connect received invalid session logon response");
        return false;
      }
      // Marks the session as simulated only when the logon reply's TradSesMode enum reads
      // "Simulated".
      isSim = "Simulated".equals(ff.getEnum(sessionResp, "TradSesMode"));
        
      log.info("User logon " + mainGW.getHostName() + " port " + mainGW.getPort());
      // The user id comes from the SenderSubID setting read without the active session. It is
      // reused by setTraderId and by the user logout.
      userId = Long.parseLong(settings.getString("SenderSubID"));
      Group userLogon = abstractOms.createUserLogon(Long.valueOf(userId));
      if (null == userLogon) {
        return false;
      }
      // Only the user logon is numbered here; because the counter was just reset, it carries 2.
      userLogon.add(ff.createLong("MsgSeqNum", msgSeq.incrementAndGet()));
      fixOut.send(userLogon);
      Group userLogonResp = fixIn.read(true);
      if (null == userLogonResp) {
        log.error("ETI connect didn't receive user logon response");
        return false;
      }
      if (!abstractOms.processUserLogonResponse(userLogonResp)) {
        return false;
      }

      // A new executor is created on each connect because disconnected shuts down the previous one
      // and drops it.
      exec = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("ETI_OMSParser-%d").build());
      parserTask = new ParserTask();
      exec.execute(parserTask);

      heartbeat = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setNameFormat("ETIHeartBeat-%d").build());
      // Heartbeats go out every half interval, with the first after half an interval; a HeartBtInt
      // of 30 gives one message every 15 seconds. Integer division truncates odd values, so 31
      // also gives 15.
      long heartBtInt = Long.parseLong(settings.getString("HeartBtInt"));
      heartbeat.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          // Sending is skipped while the flag is false, which covers the moment before
          // setConnected below and any run after disconnect clears the flag.
          if (isConnected()) {
            sendHeartbeat();
          }
        }
      }, heartBtInt / 2, heartBtInt / 2, TimeUnit.SECONDS);

      // Set only after every stage has succeeded, so this is the one case in which finally keeps
      // gwSocket open.
      setConnected(true);
      application.onLogon(activeSession);
      return true;
    } catch (Exception e) {
      log.error("ETI connect threw exception", e);
      return false;
    } finally {
      // Runs on every exit path. An IOException here makes the method return false, which
      // overrides any value returned from the try block.
      try {
        if (null != connSocket) {
          connSocket.close();
        }
        if (!isConnected() && null != gwSocket) {
          gwSocket.close();
          gwSocket = null;
        }
      } catch (IOException e) {
        log.error("ETI failed closing sockets", e);
        return false;
      }
    }
  }

  /**
   * Exceptions are caught and logged here, because an exception escaping a scheduleAtFixedRate
   * task would cancel all later heartbeats.
   */
  public void sendHeartbeat() {
    try {
      fixOut.send(ff.createMessage(ETIMessageType.HEARTBEAT.name));
    } catch (Exception e) {
      log.error("Exception while sending heartbeat", e);
    }
  }

  @Override
  public synchronized boolean isConnected() {
    return isConnected;
  }

  public synchronized void setConnected(boolean isConnected) {
    this.isConnected = isConnected;
  }

  @Override
  public void disconnect() {
    try {
      if (!disconnected(false)) {
        return;
      }

      Group userLogout = abstractOms.createUserLogout(userId);
      if (null == userLogout) {
        return;
      }
      userLogout.add(ff.createLong("MsgSeqNum", msgSeq.incrementAndGet()));
      fixOut.send(userLogout);

      // Only the parser thread reads the decoder; from any other thread the parser is still reading.
      if (Thread.currentThread() == parserTask.thread) {
        // disconnected(false) has just cleared keepRunning, so the parser loop does not read again
        // and this call takes the reply instead.
        Group userLogoutResp = fixIn.read(true);
        if (null == userLogoutResp) {
          return;
        }
        abstractOms.processUserLogoutResponse(userLogoutResp);
      }

      Group sessionLogout = abstractOms.createSessionLogout();
      if (null == sessionLogout) {
        return;
      }
      sessionLogout.add(ff.createLong("MsgSeqNum", msgSeq.incrementAndGet()));
      fixOut.send(sessionLogout);

    } catch (Exception e) {
      log.error("Failed disconnecting", e);
    } finally {
      try {
        if (null != gwSocket) {
          gwSocket.close();
          gwSocket = null;
        }
      } catch (Exception e) {
        log.error("ETI failed closing socket", e);
      }
    }
  }

  /**
   * Does work only when connected and reports whether it did. keepRunning tells the parser whether
   * to ask for a reconnect after it stops. exec.shutdown does not interrupt the parser's current
   * read, while the heartbeat is stopped at once with shutdownNow.
   */
  public boolean disconnected(boolean keepRunning) {
    boolean wasConnected = isConnected();

    if (wasConnected) {
      setConnected(false);
      application.onLogout(activeSession);

      parserTask.setKeepRunning(keepRunning);
      exec.shutdown();
      exec = null;
      heartbeat.shutdownNow();
      heartbeat = null;
    }

    return wasConnected;
  }

  /**
   * Numbers continue from the counter shared with logon and logout; for example, after a user
   * logon carrying 2, the next call adds 3.
   */
  public void setNextMsgSeq(Group message) {
    message.add(ff.create("MsgSeqNum", msgSeq.incrementAndGet()));
  }

  public void setTraderId(Group message) {
    message.add(ff.create("SenderSubID", userId));
  }

  /**
   * Loops until keepRunning is cleared, handing every decoded message to the application. A null
   * read is skipped rather than treated as the end of the stream.
   */
  protected class ParserTask implements Runnable {
    protected boolean keepRunning = true;
    protected volatile Thread thread;

    public synchronized boolean isKeepRunning() {
      return keepRunning;
    }

    public synchronized void setKeepRunning(boolean keepRunning) {
      this.keepRunning = keepRunning;
    }

    @Override
    public void run() {
      // Recorded first, so disconnect can recognise calls made from this thread.
      thread = Thread.currentThread();
      try {
        while (isKeepRunning()) {
          Group msg = fixIn.read(true);
          if (null != msg) {
            application.fromApp(msg, activeSession);
          }
        }
      } catch (Exception e) {
        // if running while reading, log the error
        log.error("ETI exception while processing incoming messages, disconnecting ", e);
      } finally {
        // but always disconnect, this will also reconnect if needed
        boolean keepRunning = isKeepRunning();
        // keepRunning is captured before disconnect because disconnected(false) clears it. The
        // captured value is true only when the loop ended by an exception while no stop had been
        // requested.
        disconnect();
        if (keepRunning) {
          reconnectManager.reconnect();
        }
      }
    }
  }

  /**
   * Retries tryToConnect on the global timer one second after each call, and schedules itself
   * again after each failed attempt.
   */
  public class ReconnectManager {
    private static final int maxNoOfReconnects = 100;
    private static final long delayBetweenReconnectsMillis = 1000;
    /**
     * Starts at 1 and is incremented before the check, so the first 99 calls over this object's
     * lifetime schedule a try, and the 100th and later calls dispatch a fatal message instead.
     */
    private int noOfReconnects = 1;

    /**
     * @return true if will try to do reconnect
     */
    public boolean reconnect() {
      noOfReconnects++;
      if (noOfReconnects > maxNoOfReconnects) {
        String err = "ETI could not reconnect after " + maxNoOfReconnects + " tries. Close the application!";
        PlatformEnvironment.getInstance().dispatchFatalMessage(err);
        log.error(err);
        return false;
      } else {
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
          @Override
          public void onTimer() {
            boolean success;
            try {
              // Any exception from the attempt counts as a failure, which calls reconnect again
              // and uses up another count.
              success = tryToConnect();
            } catch (Exception ex) {
              success = false;
            }
            if (!success) {
              log.error("Error trying to reconnect to ETI Feed. Will Try again soon.");
              reconnect();
            }
          }
        }, delayBetweenReconnectsMillis);
        return true;
      }
    }
  }

  /**
   * Stores each sent message in sentMessageHistory under its sequence number, so a later message
   * with the same number replaces the earlier one; messages without the field are stored under -1.
   * Mass cancel and quote cancel sends are also logged at error level, and any failure is only
   * logged.
   */
  public void logMessage(Group msg) {
    try {
      int msgSeq = extractMsgNum(msg);
      sentMessageHistory.put(msgSeq, msg);

      if (msg.getKey() == ETIMessageType.MASS_CANCEL_ORDER_REQUEST.key) {
        log.error("Sent MASS_CANCEL_ORDER_REQUEST");
      } else if (msg.getKey() == ETIMessageType.CANCEL_QUOTE_REQUEST.key) {
        log.error("Sent CANCEL_QUOTE_REQUEST");
      }

    } catch (Exception e) {
      log.error("Error saving message sequence", e);
    }
  }

  public long getUserId() {
    return userId;
  }

  private int extractMsgNum(Group message) throws FieldNotFound {
    Field seqNum = message.get(quickfix.field.MsgSeqNum.FIELD);
    // The field's value is read as a Number and narrowed to int.
    return null != seqNum ? ((Number) seqNum.getValue()).intValue() : -1;
  }

  // Quotes ON/OFF
  public void activateQuotes(boolean quotesActive) {
    // Uses the single future account of each future market's base asset and casts its executor to
    // ETIOrderExecutor.
    for (FutureMarket futureMarket : this.getMarketsManager().getFutureMarkets()) {
      BaseAsset baseAsset = futureMarket.getBaseAsset();
      // every future is traded with one account dedicated for thot.
      OMSAccount omsAccount = this.getOMSAccount(TradableType.future, baseAsset, baseAsset.getExchange());
      ETIOrderExecutor realOrdersExecutor = (ETIOrderExecutor) omsAccount.getRealOrdersExecutor();
      realOrdersExecutor.activateQuotes(baseAsset, null, quotesActive);
    }
  }

  public boolean areQuotesActive() {
    return quotesActive;
  }

  public void addQuotesActivationChangedListener(ValueChangeListener<Boolean> listener) {
    quoteActivationChangedListeners.addLast(listener);
  }

  protected void notifyQuotesActivation(boolean quotesActive) {
    // A repeated notification with the same value does nothing, so listeners see only changes and
    // orders are deleted once per deactivation.
    if (this.quotesActive != quotesActive) {
      this.quotesActive = quotesActive;

      /*
       * when we deactivate quotes, the Orders executor deletes all existing quotes for all asset thot the oms is responsible for.
       */
      if (!quotesActive) {
        for (FutureMarket futureMarket : this.getMarketsManager().getFutureMarkets()) {
          OMSAccount omsAccount = getOMSAccount(TradableType.future, futureMarket.getBaseAsset(), futureMarket.getBaseAsset().getExchange());
          omsAccount.getRealOrdersExecutor().deleteAllOpenOrdersForBaseAsset(omsAccount, TradableType.future, futureMarket.getBaseAsset());
        }
      }

      // notify listeners Quotes Deactivation State Changed
      for (Node<ValueChangeListener<Boolean>> node = quoteActivationChangedListeners.next(); node.isNotHeader(); node = node.next()) {
        node.value.valueChanged(quotesActive);
      }

      log.error("Quotes active=" + quotesActive);
    }
  }

  // MM protection
  private void setMarketMakerProtectionParametersIfNeeded() {
    // Only assets with both a delta and a time window configured get parameters; an asset present
    // only in the time window map is never visited.
    if (GlobalProperties.getInstance().activateMMProtection()) {
      Map<BaseAsset, Integer> deltaByAsset = GlobalProperties.getInstance().getMMProtectionDeltaByAsset();
      Map<BaseAsset, Integer> timeWindowByAsset = GlobalProperties.getInstance().getMMProtectionTimeWindowByAsset();
      for (BaseAsset baseAsset : deltaByAsset.keySet()) {
        Integer delta = deltaByAsset.get(baseAsset);
        Integer timeWindow = timeWindowByAsset.get(baseAsset);
        if (delta != null && timeWindow != null) {
          OMSAccount omsAccount = this.getOMSAccount(TradableType.future, baseAsset, baseAsset.getExchange());
          ETIOrderExecutor realOrdersExecutor = (ETIOrderExecutor) omsAccount.getRealOrdersExecutor();
          realOrdersExecutor.setMarketProtectionParameters(baseAsset, null, timeWindow, delta);
        }
      }
    }
  }

}
