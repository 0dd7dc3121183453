/*
 * Connects to an external FIX session through a native library and turns its callback messages
 * into order events for the platform's order model. Logon waits until both connect() has been
 * called and the feed handler reports a connection; the native library is loaded and initialised
 * on the first of these calls. Logon and logout requests go through a one-thread executor, which
 * is also handed to the orders executor. Data messages are split into the shared fixTags map and
 * dispatched by message type, and each handled message records its tag 34 sequence number. That
 * number is written to a file periodically and on disconnect, so a restart on the same market day
 * resumes from the next number.
 */
package com.dorrovan.mmm.api.sivron.algofix;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.agent.sml.PushPrivateMsgsHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.DealsChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.PositionChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.SivronFeedHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.fixdata.SivronSecFixData;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.sivron.oms.sml.OMSDealsChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.oms.sml.SivronOMSPositionChangedMsgHandler;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.guards.GWStateChangeListener;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jfree.util.Log;
import org.joda.time.DateMidnight;

public class SivronAlgoFixOMS extends OMS<SivronFeedHandler> {
	protected static final Logger log = Logger.getLogger(SivronAlgoFixOMS.class);

	/**
	 * Relative to the process working directory; holds "<marketTime>$$<lastSeqNum>" as written by
	 * dumpSequenceNumberToFile.
	 */
	private static final String AlgoFixLastSeqNumProcessed = ".\\AlgoFixLastSeqNumProcessed.txt";
	/**
	 * StringTokenizer treats each '$' as a separate delimiter, and consecutive delimiters are
	 * skipped, so the pair still yields exactly two tokens.
	 */
	private static final String SEQ_NUM_DELIM = "$$";

	/**
	 * Control requests and replies separate key=value pairs with the character with code 2; data
	 * messages use code 1.
	 */
	private static final String CTRL_DELIM	= "\2";
	private static final String DATA_DELIM	= "\1";

	/**
	 * Holds the tags of the message being handled; parseTags clears and refills it, and every
	 * parse method reads it afterwards, so its contents are valid only until the next parse.
	 */
	public HashMap<String, String> fixTags;

	protected boolean isConnected = false;
	protected boolean feedHandlerConnected = false;
	protected boolean omsShouldConnect = false;

	private SivronAlgoFixOrdersExecutor sivronOrdersExecutor;
	private PushPrivateMsgsHandler pushPrivate;
	private boolean firstConnect = true;
	/**
	 * Guards the one-time System.loadLibrary and AlgoFixInit, whichever connect path runs first.
	 */
	private boolean firstLoadDLL = true;

	/**
	 * One worker thread, so native control calls and order work run one at a time, in the order
	 * they were submitted.
	 */
	private ThreadPoolExecutor algoFixExecutor = null;

	private String sessionId;
	private String passwd;
	private String ipAddress;
	private String port;
	private String startSeqNumber;
	/**
	 * Updated from tag 34 after each data message and persisted by the timer and disconnect.
	 */
	private String lastProcessedSeqNum = "0";

	private boolean isLogonRequestOpened = false;
	/**
	 * Sends a control string to the native library and returns its textual reply.
	 */
	private native String			SendControl( String control );

	public SivronAlgoFixOMS(SivronAgent agent, SivronFeedHandler feedHandler) {
		super(feedHandler);
		boolean notifyOnDeals = GlobalProperties.getInstance().sivronMsgListenerShouldNotifyOnDeals();
		pushPrivate = agent.sivronMessageListener.pushPrivateMsgsHandler;
		
		// selfManagedPosition comes from OMS; when it is set, position pushes are routed to a
		// handler that does nothing.
		pushPrivate.positionChangedMsgHandler = (!selfManagedPosition ?
				new SivronOMSPositionChangedMsgHandler(agent, getMarketsManager(), this, new HashMap<>())
				:
				new PositionChangedMsgHandler.EmptyPositionChangedMsgHandler()
				);
		
		pushPrivate.dealsChangedMsgHandler = notifyOnDeals ?
						new OMSDealsChangedMsgHandler(agent, getMarketsManager(), this)
						:
						new DealsChangedMsgHandler.EmptyDealsChangedMsgHandler();
		
		// One-shot listener: on the first gateway-open event, deal notifications are switched to
		// the empty handler and the listener unregisters itself.
		GuardManager.getInstance().registerGWListener(new GWStateChangeListener() {

			@Override
			public void gatewayStateChanged(boolean gwOpen) {
				try {
					if (gwOpen) {
						pushPrivate.dealsChangedMsgHandler = new DealsChangedMsgHandler.EmptyDealsChangedMsgHandler();
						GuardManager.getInstance().removeGWListener(this);
					}
				} catch (Exception e) {
					throw new PlatformException("gw open listener failed while trying to init itself " +
							" because of exception" + e.getMessage(), ExceptionSeverity.error, e);
				}
			}
		});
		
		// Connecting the feed is one of the two preconditions for logon; connect() supplies the
		// other, and whichever arrives second triggers connectInner.
		feedHandler.registerConnectionListener(new ConnectionListener() {
			
			public void connected() {
				feedHandlerConnected = true;
				connectAfterFeedIsConnected();
			}
		});

		ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder().
														setNameFormat("AlgoFixThread-%d").
														setPriority(Thread.NORM_PRIORITY + 5);
		algoFixExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1, threadFactoryBuilder.build());

		fixTags = new HashMap<String , String>();
		sessionId = GlobalProperties.getInstance().getSivronAlgoFixSessionID();
		passwd = GlobalProperties.getInstance().getSivronPassword().toUpperCase();
		ipAddress = GlobalProperties.getInstance().getSivronAlgoFixServerIP();
		port = GlobalProperties.getInstance().getSivronAlgoFixServerPort();
		// Default for a fresh session; replaced below only when the file is from the current
		// market day.
		startSeqNumber = "1";

		try {
			File file = new File(AlgoFixLastSeqNumProcessed);
	        if (file.exists()) {
	            String snapshot = FileUtils.readFileToString(file);
	            StringTokenizer stGen = new StringTokenizer(snapshot,SEQ_NUM_DELIM);
	            if (stGen.hasMoreTokens()) {
	            	long fileTime = Long.parseLong(stGen.nextToken());
	    			// The saved timestamp counts as today when it is after the market day's
	    			// midnight; an older file leaves the start number at "1" and
	    			// lastProcessedSeqNum at "0".
	    			boolean fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).isBefore(fileTime);
	            	if (fromToday) {
	            		startSeqNumber = stGen.nextToken();
	            		int lastSeqNum = Integer.parseInt(startSeqNumber);
	            		lastProcessedSeqNum = String.valueOf(lastSeqNum);
	            		// Logon asks for the message after the last one handled: a file ending in
	            		// "$$41" gives lastProcessedSeqNum "41" and startSeqNumber "42".
	            		lastSeqNum = lastSeqNum + 1;
	            		startSeqNumber = String.valueOf(lastSeqNum);
	            		if (Log.isInfoEnabled()) {
		            		log.info("Algo fix before logon. Loaded from file last processed sequence number " + startSeqNumber);
	            		}
	            	}
	            }
	        }
		} catch (Exception e) {
			log.error("Could not load from file " + AlgoFixLastSeqNumProcessed, e);
		}

		// Persists the sequence number periodically, so a crash loses at most the messages since
		// the last write.
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				dumpSequenceNumberToFile();
			}
    	}, 60000, 60000);
	}

	private void submit(Executor executor, Runnable runnable) {
		executor.execute(runnable);
	}

	private void parseTags(String msg, String Delimeter) {
		fixTags.clear();
        String[] tokens = msg.split(Delimeter);

		// Every token is stored; a message ending with a delimiter leaves no empty trailing piece,
		// because split drops trailing empty strings. A
		// pair without "=" throws ArrayIndexOutOfBoundsException, and an empty value such as "58="
		// also throws, because split drops trailing empty strings.
		for (int i = 0;  i < tokens.length;) {
			String[] subTokens = tokens[i++].split("=");
			fixTags.put(subTokens[0], subTokens[1]);
		}
	}

	private native void AlgoFixInit(String workingDir);

	private void parseControl(String msg) {
		parseTags( msg, CTRL_DELIM);
		// Only code 100 (logon/logout) is acted on; a reply without "Code" throws
		// NullPointerException, which AlgoFixControlCallback catches.
		boolean isLogonLogout = fixTags.get("Code").equals("100");
		if (isLogonLogout) {
			final String state = fixTags.get("State");
			if (state.equals("1")) {
				// notifyConnected runs only on the first successful logon; later State=1 replies
				// only set isConnected.
				if (firstConnect) {					
					firstConnect = false;
					notifyConnected();
					isLogonRequestOpened = false;
				}
				isConnected = true;
			} else if (state.equals("0")) {
				isConnected = false;
			}
		}
	}
	
	/**
	 * Writes the current market time and last processed number, overwriting the file, in the
	 * format the constructor reads back.
	 */
	private void dumpSequenceNumberToFile() {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(MarketTimeManager.instance.getMarketTime());
			sb.append(SEQ_NUM_DELIM).append(lastProcessedSeqNum);
			FileUtils.writeStringToFile(new File(AlgoFixLastSeqNumProcessed), sb.toString());
		} catch (Exception e) {
			log.error("Algo fix Could not write last sequence number to a file " + e);
		}
	}

	private void processSequenceNumber() {
		// If tag 34 is absent the field becomes null, and the next dump writes the text "null".
		lastProcessedSeqNum = fixTags.get("34");
	}

	/**
	 * 
	 * @return 0 - success, -1 - failure do not flush, problem in message,
	 *         -2 - missing symbol or unknown symbol
	 */
	private int parseExecutionReport() {
		long startTime = System.nanoTime();
    	String symbol = fixTags.get("48");
    	// -2 means the symbol is missing or wholly unknown; parseData reports it to the UI rather
    	// than only logging it.
    	if (symbol == null) {
    		log.error("null symbol in execution report message.");
    		return -2;
    	}
    	
    	String origSymbol = symbol;
    	// Leading zeros are stripped before lookup, for example "000123" becomes "123"; the fix
    	// data map is still checked with the original text.
    	symbol = symbol.replaceFirst("^0*", "");
		Tradable tradable = feedHandler.getMarketsManager().getTradable(symbol);
    	if (tradable == null) {
    		log.error("null tradable in execution report message. symbol: " + symbol);
    		Map<String, SivronSecFixData> fixDataMap = feedHandler.getFixDataMap();
    		// A symbol known to the feed handler's fix data but with no tradable is treated as a
    		// recoverable message problem (-1).
    		if(fixDataMap.containsKey(origSymbol))
    			return -1;
    		else
    			return -2;
    	}

    	OrderStatus status = OrderStatus.Sent;
    	String statusField39 = fixTags.get("39");
    	if (statusField39 == null) {
    		log.error("null statusField39 in execution report message.");
    		return -1;
    	}
    	// Tag 39 values 0, 1 and 2 all mean Approved, 8 Rejected and 4 Canceled; any other value
    	// leaves Sent.
    	if (statusField39.equals("0")) {
    		status = OrderStatus.Approved;
    	} else if (statusField39.equals("8")) {
    		status = OrderStatus.Rejected;
    	} else if (statusField39.equals("4")) {
    		status = OrderStatus.Canceled;
    	} else if (statusField39.equals("1") || statusField39.equals("2")) {
    		status = OrderStatus.Approved;
    	}

    	float price = 0;
    	String tag44 = fixTags.get("44");
    	if (tag44 == null) {
    		log.error("null price tag 44 in execution report message. setting to 0");
    	} else {
    		price = Float.parseFloat(tag44);
    	}
    	
    	BuySell buySell = BuySell.buy;
    	String tag54 = fixTags.get("54");
    	if (tag54 == null) {
    		log.error("null side tag 54 in execution report message.");
    		return -1;
    	}
    	// Only "2" is a sell; every other side value is treated as a buy.
    	if (tag54.equals("2")) {
    		buySell = BuySell.sell;
    	}
    	
    	String account = fixTags.get("1");
    	if (account == null) {
    		log.error("null account tag 1 in execution report message.");
    		return -1;
    	}
    	
    	OMSAccount omsAccount = this.getAccount(account);
    	
		ExecutionType executionType = null;
		String TIF = fixTags.get("59");
		// Missing TIF and "0" both mean a limit order; an unrecognised value leaves executionType
		// null.
		if (TIF == null) { // null time in force - 59 tag
			executionType = ExecutionType.LMT;
		}
		else if (TIF.equals("0")) {
			executionType = ExecutionType.LMT;
		}
		else if (TIF.equals("2")) {
			executionType = ExecutionType.PRE_MKT;
		}
		else if (TIF.equals("3")) {
			executionType = ExecutionType.IOC;
		}
		else if (TIF.equals("4")) {
			executionType = ExecutionType.FOK;
		}

		String orderId = fixTags.get("37");
		String userRef = fixTags.get("11");
		
		if (orderId == null || userRef == null) {
    		log.error("null order id (37) or client order id (11) in execution report message.");
    		return -1;
   		}

		OrderType orderType = OrderType.LMT;
		String OT = fixTags.get("40");
		// Only "1" marks a market order; a missing or other value stays limit.
		if (OT != null && OT.equals("1")) {
				orderType = OrderType.MARKET;
		}
		
    	String tag6 = fixTags.get("6");
    	String tag38 = fixTags.get("38");
		String tag14 = fixTags.get("14");
    	String tag151 = fixTags.get("151");
		if (tag6 == null || tag38 == null || tag14 == null || tag151 == null) {
			log.error("error. one of the following mandatory tags is missing in execution report message 6, 38, 14, 151.");
			return -1;
		}
		
		float avgPrice = Float.parseFloat(tag6);
		int orderQuantity = Integer.parseInt(tag38);
		int cumulativeExecutedAmount = Integer.parseInt(tag14);
		// Tag 151 (leaves quantity) is the order amount while the order is live.
		int amount = Integer.parseInt(tag151);
		
		if (status.isCanceled() || status.isRejected()) {
			// For canceled or rejected orders the amount is recomputed as ordered minus filled:
			// 38=100 and 14=30 give 70.
			amount  = orderQuantity - cumulativeExecutedAmount;
		}
    	
		boolean isReplaced = false;
		String tag150 = fixTags.get("150");
		String tag6000 = fixTags.get("6000");
		String tag41 = null;
    	// A new-order report (150=0) carrying tag 6000 is treated as the acknowledgement of a
    	// replace; 6000 and 41 identify the order being replaced.
    	if (tag150 != null && tag150.equals("0")) {
    		if (tag6000 != null) {
    			isReplaced = true;
    			tag41 = fixTags.get("41");
    		}
    	}

		long executionReportGetTagsElapsedTime = System.nanoTime() - startTime;
		startTime = System.nanoTime();
    	Order tmpOrder = new Order(orderId, tradable, MarketTimeManager.instance.getMarketTime(), amount, price, status,
    			buySell, omsAccount.getAccount(), executionType, userRef, orderType, orderQuantity, cumulativeExecutedAmount, avgPrice);
		long executionReportCreateTempOrderElapsedTime = System.nanoTime() - startTime;
		startTime = System.nanoTime();

		if (status.isApproved()) {
			// The same temporary order first impersonates the replaced order (41/6000) so it can
			// be deleted, then gets its own id and client id back before approval; reversing these
			// steps would approve under the old identity.
			if(isReplaced) {
				tmpOrder.setUserReference(tag41);
				tmpOrder.setId(tag6000);
				orderDeleted(tmpOrder, omsAccount);
				tmpOrder.setUserReference(userRef);
				tmpOrder.setId(orderId);
			}
			orderApproved(tmpOrder, omsAccount);
        } else if (status.isCanceled()) {
			orderDeleted(tmpOrder, omsAccount);
		} else if (status.isRejected()) {
			// The text is built from tag 58 when present, then tags 5001 and 103 are appended with
			// labels.
			String rejectionMsg = "no error message came from algo fix api ";
			if (fixTags.containsKey("58")) {
				rejectionMsg = fixTags.get("58");
			}
			if (fixTags.containsKey("5001")) {
				rejectionMsg = rejectionMsg + " tag 5001: " + fixTags.get("5001");
			}
			if (fixTags.containsKey("103")) {
				rejectionMsg = rejectionMsg + " tag 103: " + fixTags.get("103");
			}
			orderRejected(tmpOrder, omsAccount, rejectionMsg);
		}

		long executionReportNotifyModelElapsedTime = System.nanoTime() - startTime;
		if (Log.isInfoEnabled()) {			
			log.info("AlgoFix StatTime execution report get tags: " + executionReportGetTagsElapsedTime);
			log.info("AlgoFix StatTime execution report create temp order: " + executionReportCreateTempOrderElapsedTime);
			log.info("AlgoFix StatTime execution report notify model: " + executionReportNotifyModelElapsedTime);
		}
		return 0;
	}

	private void parseCancelReplaceReject() {
		OrderStatus status = OrderStatus.Sent;
    	String statusField39 = fixTags.get("39");
    	// Unlike parseExecutionReport, a missing tag 39 throws NullPointerException here, which
    	// AlgoFixDataCallback catches.
    	if (statusField39.equals("0")) {
    		status = OrderStatus.Approved;
    	} else if (statusField39.equals("8")) {
    		status = OrderStatus.Rejected;
    	} else if (statusField39.equals("4")) {
    		status = OrderStatus.Canceled;
    	}

    	String userRef = fixTags.get("11");
    	String tag58 = fixTags.get("58");
    	String tag5000 = fixTags.get("5000");
    	String tag5001 = fixTags.get("5001");
		// The sent order is looked up in the first account only; with no accounts, next() throws
		// NoSuchElementException.
		OMSAccount omsAccount = getAccounts().iterator().next();
    	Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
    	// A reject for a client order id not in the sent registry is ignored without logging.
    	if (sentOrder == null) {
    		return;
    	}
		if (status.isRejected()) {
			if (tag58 == null) {
				tag58 = "no error came from exchange ";
			}
			// Tags 5000 and 5001 are appended directly to the text without a separator before the
			// rejection enum is derived from it.
			if(tag5000 != null)
				tag58 = tag58 + tag5000;
			if(tag5001 != null)
				tag58 = tag58 + tag5001;
    		orderRejected(sentOrder, omsAccount, tag58, FixOms.getRejectionEnum(tag58));
    	} else {
    		log.error("this is an unexpected state of the order. client order id: " + userRef + " status: " + statusField39 + " tag 58 " + tag58 + " tag 5000 " + tag5000);
    	}
	}

	private void parseData(String msg) {
		long startTime = System.nanoTime();
		parseTags( msg, DATA_DELIM);
		long elapsedTime = System.nanoTime() - startTime;

		String tag35 = fixTags.get("35");
		if (tag35 == null) {
			log.error("error. got a fix message without a message type tag 35 " + msg);
    		return;
		}

		// A non-numeric message type throws NumberFormatException; the callback wrapper reports
		// it, and the sequence number is then not updated.
		int messageType = Integer.parseInt(tag35);
		switch (messageType) {
			case 8:
			{
				// -2 goes to the UI as an error message, -1 only to the log; in both cases
				// processing continues to the sequence number update.
				int rc = parseExecutionReport();
				if (rc == -2) {
					PlatformUIUtils.reportErrorMsg("problem parsing message, call a programmer: " + msg);
				} else if (rc == -1) {
					log.error("problem parsing message some tags are missing or unknown symbol " + msg);
				}
				break;
			}
			case 9:
			{
				parseCancelReplaceReject();
				break;
			}
			case 3:
			{
				log.error("got a session reject from algo fix dll. msg: " + msg);
				break;
			}
			default:
				log.error("got an unsupported fix message " + msg);
				break;
		}

		if (Log.isInfoEnabled()) {
			log.info("AlgoFix StatTime parseTags: " + elapsedTime);
		}
		
		startTime = System.nanoTime();
		// Runs after every message that has a type tag, including unsupported types, session
		// rejects and failed parses, so they are not requested again on the next logon.
		processSequenceNumber();
		elapsedTime = System.nanoTime() - startTime;
		if (Log.isInfoEnabled()) {
			log.info("AlgoFix StatTime processSequenceNumber: " + elapsedTime);
		}
	}

	/**
	 * Entry point for control replies; any exception becomes a PlatformException given to the
	 * environment handler instead of propagating.
	 */
	public void AlgoFixControlCallback(String message) {
		try {
			long startTime = System.nanoTime();
			parseControl( message );
			long elapsedTime = System.nanoTime() - startTime;

			if (Log.isInfoEnabled()) {
				log.info("AlgoFix StatTime parse control: " + elapsedTime);
			}

		} catch (PlatformException e) {
			PlatformEnvironment.getInstance().handleException(e);
		} catch (Exception e) {
			PlatformEnvironment.getInstance().handleException(new PlatformException("Error in AlgoFixDataCallback", ExceptionSeverity.error,
					e));
		}
	}

	/**
	 * Entry point for data messages; errors are handled the same way as for control replies.
	 */
	public void AlgoFixDataCallback(String message) {
		try {
			long startTime = System.nanoTime();
			parseData( message );
			long elapsedTime = System.nanoTime() - startTime;

			if (Log.isInfoEnabled()) {
				log.info("AlgoFix StatTime parse data: " + elapsedTime);
			}
		} catch (PlatformException e) {
			PlatformEnvironment.getInstance().handleException(e);
		} catch (Exception e) {
			PlatformEnvironment.getInstance().handleException(new PlatformException("Error in AlgoFixDataCallback", ExceptionSeverity.error,
					e));
		}
	}

	public boolean isConnected() {
		return isConnected;
	}

	public OMSType getOMSType() {
		return OMSType.OMSTypeEnum.SivronAlgoFix;
	}

	public void connect() {
		omsShouldConnect = true;
		connectAfterFeedIsConnected();
	}

	public void disconnect() {
		// first dump last handled sequence number
		dumpSequenceNumberToFile();

		final String logout_request = "Req=Disconnect" + CTRL_DELIM;
		// Queued behind any pending work on the single executor thread, so earlier submissions
		// finish first.
		submit(algoFixExecutor, new Runnable() {
			public void run() {
				String response = SendControl( logout_request );
				if (Log.isInfoEnabled()) {
					log.info("Send logout request to algo fix agent. " + logout_request + " response from agent is " + response);
				}
			}
		});
	}

	protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
		this.sivronOrdersExecutor = new SivronAlgoFixOrdersExecutor(account, algoFixExecutor);
		return sivronOrdersExecutor;
	}

	protected void connectAfterFeedIsConnected() {
		if (firstLoadDLL) {
			System.loadLibrary("AlgoFixJNIWrapper");
			// The library is given the process working directory, the same directory the sequence
			// file path is relative to.
			AlgoFixInit(System.getProperty("user.dir"));
			firstLoadDLL = false;
		}

        // Each call repeats logon while both flags are set, always with the startSeqNumber
        // computed in the constructor.
        if (omsShouldConnect && feedHandlerConnected) {
			connectInner();
        }
    }
	
	protected void connectInner() {
		final String logon_request = "IP=" + ipAddress + CTRL_DELIM + 
										"Pass=" + passwd + CTRL_DELIM + 
										"Port=" + port + CTRL_DELIM + 
										"Req=Connect" + CTRL_DELIM + 
										"SeqIn=" + startSeqNumber + CTRL_DELIM + 
										"User=" + sessionId + CTRL_DELIM;
		// the password is masked in the log
		final String logged_request = logon_request.replace("Pass=" + passwd + CTRL_DELIM, "Pass=***" + CTRL_DELIM);
		
		// Cleared by parseControl only when the first logon succeeds.
		isLogonRequestOpened = true;
		submit(algoFixExecutor, new Runnable() {
			public void run() {
				String response = SendControl( logon_request );
				if (Log.isInfoEnabled()) {
					log.info("sent logon request to algofix api " + logged_request +
							" and got response from agent " + response);
				}
				// A reply beginning with "Ret=0" is logged as a failure to initialise the library;
				// no retry is made.
				if (response.startsWith("Ret=0")) {
					log.error("error initializing sivron algo fix dll");
				}
			}
		});
	}
}
