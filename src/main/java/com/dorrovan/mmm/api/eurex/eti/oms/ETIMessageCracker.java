/*
 * Turns incoming Eurex ETI binary messages, held as Group objects, into order, quote and deal
 * events on the owning JpOms. crack picks a handler by message type and each handler reads fields
 * by name through the FieldFactory ff. Handlers match reports to orders and quotes kept in the
 * account's OrderRegistry, then report results back through oms calls such as orderApproved,
 * quoteCancelled or quoteDealHappened. Rejects and mass-cancel responses find the request they
 * answer by fetching the sent message with oms.getMessage(MsgSeqNum). Order reports that arrive
 * before any tradable is registered are parsed again later on a shared single-thread scheduler.
 */
package com.dorrovan.mmm.api.eurex.eti.oms;

import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers.EMDIParsersUtil;
import com.dorrovan.mmm.api.eurex.eti.util.ETIMessageType;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.fix50.MessageCracker;

public class ETIMessageCracker extends MessageCracker implements MyMessageCracker {

	/**
	 * Returned by getFixVersion as the protocol name of this cracker.
	 */
	public static final String ETI_VERSION = "ETI";
	
	/**
	 * Shared static scheduler with one thread, used by every instance, so deferred reparses of
	 * early execution reports run one at a time and off the session thread.
	 */
	private static final Logger log = Logger.getLogger(ETIMessageCracker.class);

	//ETI parse messages
	private static final ScheduledExecutorService parseEarlyMessagesTPExecutor = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Session setting key whose value is the file path of the ETI data dictionary that the
	 * FieldFactory is built from.
	 */
	private static final String appDataDictionarySettingName = "AppDataDictionary";	
	
	//parent
	private JpOms oms;
	
	//order Info
	private OMSAccount omsAccount;
	/**
	 * Lazily cached by getOrderRegistry; handleQuote reads this field directly, so it must already
	 * be set by an earlier getOrderRegistry call.
	 */
	private OrderRegistry orderRegistry;
	
	//utils
	private FieldFactory ff;

	/**
	 * Builds the field factory only for ETI OMS types, reading the dictionary path from the active
	 * session's settings. ff stays unset when the OMS is not ETI, the setting or file is missing,
	 * or loading throws; in the last case the exception is logged as fatal and not rethrown. Every
	 * field read in this class goes through ff.
	 */
	public ETIMessageCracker(JpOms oms) {
		this.oms = oms;
		if (ETIOms.isETIOMS(oms.getOMSType())) {
	    	try {
	    		SessionID activeSession = oms.getActiveSession();
	    		if (oms.getSettings().isSetting(activeSession, appDataDictionarySettingName)) {
	    			String location = oms.getSettings().getString(activeSession, appDataDictionarySettingName);
	    			if (new File(location).exists()) {
	    				ff = new FieldFactory(new Dictionary(location));
	    			}
	    			else {
	    				log.error("Could not find file " + location);
	    			}
	    		}
	    		else {
	    			log.error("Could not find " + appDataDictionarySettingName +" setting");
	    		}
	    	}
	    	catch(Exception e) {
	    		log.fatal("ETI couldn't find dictionary file location", e);
	    	}
		}
    }
	
	@Override
	public String getFixVersion() {
	    return ETI_VERSION;
	}
    
    /**
     * Takes the first account from oms.getAccounts() on the first call and caches it, so later
     * changes to the account collection are not seen.
     */
    protected OMSAccount getOmsAccount() {
    	if (null  == this.omsAccount) {
    		this.omsAccount = oms.getAccounts().iterator().next();
    	}
		return this.omsAccount;
    }
    
    /**
     * Caches the registry of the cached account; both caches are filled on first use rather than
     * in the constructor.
     */
    protected OrderRegistry getOrderRegistry() {
    	if (null == this.orderRegistry) {
			this.orderRegistry = getOmsAccount().getOrderRegistry();
		}
    	return this.orderRegistry;
    }
    
	/**
	 * ETI has no admin messages on this path, so any that arrive are only logged.
	 */
	@Override
	public void crackAdminMessage(Message message) throws FieldNotFound {
    	log.error("ETI received unexpected admin message " + message);
	}

    /**
     * Only Group messages are handled; the group's key is translated to an ETIMessageType and
     * anything that fails either check is logged and dropped. A logout notification marks the OMS
     * disconnected and then throws, so the caller sees the logout as an exception. All order
     * response kinds share one path: parseOrder builds an Order and handleOrder applies its
     * status.
     */
    @Override
    public void crack(Message message,SessionID sessionID) throws UnsupportedMessageType, FieldNotFound, IncorrectTagValue {

        if (!(message instanceof Group)) {
        	log.error("ETI received unexpected message class " + message);
        	return;
        }
        
        Group msg = (Group) message;
        
    	ETIMessageType type = ETIMessageType.translate(msg.getKey());
    	if (null == type) {
    		log.error("ETI received unrecognized message id: " + msg.getKey() + ", ignoring");
    		return;
    	}

    	switch (type) {
    	case SESSION_LOGOUT_RESPONSE:
        	log.error("ETI received session logout response from Eurex " + message);
    		break;
    	case SESSION_LOGOUT_NOTIFICATION:
    		((ETIOms)oms).disconnected(true);
        	log.error("ETI received session logout notification " + message);
    		throw new RuntimeException("Session logged out, reconnect");
    	case HEARTBEAT_NOTIFICATION:
        	log.debug("ETI received heartbeat notification " + message);
    		break;
    	case NEW_LEAN_ORDER_RESPONSE:
    	case ORDER_IMMI_EXEC_RESPONSE:
    	case ORDER_EXEC_RESPONSE:
    	case REPLACE_LEAN_ORDER_RESPONSE:
    	case CANCEL_LEAN_ORDER_RESPONSE: 
    	case CANCEL_ORDER_NOTIFICATION:
    	case EXTENDED_ORDER_INFORMATION:
    		Order order = parseOrder(msg);
    		if (order != null) {
    			handleOrder(msg, order);
    		}
    		
    		break;
    	case MASS_CANCEL_ORDER_RESPONSE:
    	case MASS_CANCEL_ORDER_NO_HITS:
    	case MASS_CANCEL_ORDER_NOTIFICATION:
    		parseOrderMassCancelResponse(msg);
    		break;
    	case CANCEL_QUOTE_RESPONSE:
    	case CANCEL_QUOTE_NOTIFICATION:
    		parseQuotesMassCancelNotification(msg);
    		break;
    	case MASS_CANCEL_NOTIFICATION:
    		parseOrdersAndQuotesMassCancelNotification(msg);
    		break;
    	case QUOTE_RESPONSE:
    		parseMassQuoteResponse(msg);
    		break;
    	case QUOTE_EXEC_NOTIFICATION:
    		parseQuoteExecutionReport(msg);
    		break;
    	case REJECT:
    		parseReject(msg);
    		break;
    	case QUOTE_ACTIVATION_RESPONSE:
    	case QUOTE_ACTIVATION_NOTIFICATION:
    		parseQuoteActivationResponse(msg);
    		break;
    	case MARKET_MAKER_PARAMETERS_DEFINITION_RESPONSE:
    		PlatformUIUtils.reportInfoMsg("Market Maker Parameters were set to Eurex");
    		break;
    	default:
    		log.error("Received unexpected message type: " + type + ", ignoring");
    	}
    }
    
    /**
     * Re-runs parseOrder and handleOrder for the report one second later on the shared scheduler.
     * While no tradable is registered yet, the task reschedules itself, so it keeps retrying every
     * second until tradables appear. A FieldNotFound during the deferred parse is swallowed.
     */
    protected void tryToParseLater(final Group executionReport) {
		parseEarlyMessagesTPExecutor.schedule(new Runnable() {
			
			@Override
			public void run() {
				if (!oms.isAnyTradableRegistered()) {
					tryToParseLater(executionReport);
				}
				else {
					try {
						Order order =  parseOrder(executionReport);
			    		if (order != null) {
			    			handleOrder(executionReport, order);
			    		}
					}
					catch (FieldNotFound fnf) {
					}
				}
			}
		},1000,TimeUnit.MILLISECONDS);
    }
  	
	/**
	 * Applies the order's status to the OMS; a null status, which is what getOrderStatus gives for
	 * any unmapped OrdStatus, does nothing. An approval that carries OrigClOrdID answers a
	 * replace, so the original order is removed from the OMS first.
	 */
	protected void handleOrder(Group executionReport, Order order) throws FieldNotFound {
		OMSAccount omsAccount =  (OMSAccount)order.orderExt;
		
		OrderStatus orderStatus = order.getOrderStatus();
		if (orderStatus == null) return; 

		if (orderStatus.isApproved()) {
			String origClOrdID = getUserRef(executionReport, "OrigClOrdID");
			if (null != origClOrdID) {
				Order origOrder = oms.removeOrder(origClOrdID);
				if (origOrder != null) {
					// Same user reference and a pending replacement on the original means this
					// approval is for the old order, not the replacement.
					boolean approveForOldOrder = origOrder.getUserReference().equals(order.getUserReference()) && origOrder.orderToBeReplacedWith != null;
					if (approveForOldOrder) { //approve for old order, must keep old order
						log.error("Received approve for old order (id=" + origOrder.getId() + ") - will no send delete");
						// The old order is registered again only when the report still shows a
						// remaining amount; with zero left it stays removed.
						if (order.getAmount() > 0) {
							oms.registerOrder(origOrder);
						}
					}
					else { //approve for new order, must remove old
						oms.orderDeleted(origOrder, omsAccount);
					}
				}
			}
			// Runs for every approval, after any handling of the replaced order.
			oms.orderApproved(order, omsAccount);
		}
		else if (orderStatus.isCanceled()) {
			oms.orderDeleted(order, omsAccount);
		}
		else if (orderStatus.isConditionalyCanceled()) {
			oms.orderConditionallyCancelled(order, omsAccount);
		}
	}
	
	/**
	 * Maps the ETI OrdStatus character: '0', '1' and '2' give Approved, '4' Canceled, '6'
	 * ConditionalyCanceled; any other character gives null.
	 */
	public static OrderStatus getOrderStatus(char ordStatus) throws FieldNotFound {
		OrderStatus status = null;
		switch (ordStatus) {
		case '0': case '1': case '2': status = OrderStatus.Approved; break;
		case '4': status = OrderStatus.Canceled; break;
		case '6': status = OrderStatus.ConditionalyCanceled; break;
		}
		return status;
	}
	
	/**
	 * Resolves the registry order, then builds a new Order with the quantities, fill average and
	 * status taken from the report. Returns null after reporting a rejection, an unknown order or
	 * an unknown tradable, so handleOrder is only called for orders that were built. Leg
	 * executions of a multi-leg tradable are sent to the OMS as separate approved leg orders
	 * before the parent order is returned.
	 */
	protected Order parseOrder(Group report) throws FieldNotFound {
		// ClOrdID is formatted as an 8-digit zero-padded string, the same form used for user
		// references elsewhere in this class.
		String userRef = getUserRef(report, "ClOrdID");
		String orderId = "" + ff.getLong(report, "OrderID");
		
		OrderRegistry orderRegistry = getOrderRegistry();
		Order sentOrder = orderRegistry.getSentOrderByUserRef(userRef);
		
		int counter = 0;
		
		// The fallback lookups run at most five times (counter 0 to 4), with no wait between
		// passes. Orders are tried by exchange order ID first (delete-pending, then any), then by
		// user reference (pending-cancel, then any).
		while (sentOrder == null && counter++ < 5) {
			if (!orderId.isEmpty()) {
				sentOrder = orderRegistry.getDeletePendingOrderByOrderId(orderId);
				if (sentOrder == null) {
					sentOrder  = orderRegistry.getOrderByID(orderId);
				}
			}
			if (sentOrder == null) {
				sentOrder = orderRegistry.getPendingCancelOrderByURef(userRef);
				if (sentOrder == null) {
					sentOrder = orderRegistry.getOrderByURef(userRef);
				}
			}
		}
		
		if (sentOrder == null) { //Print error on unknown order
			PlatformUIUtils.reportErrorMsg("Received execution report for unknown order (userRef=" + userRef + ", orderId=" + orderId + ") ignoring");
			return null;
		}
		
		OMSAccount omsAccount = getOmsAccount();
		
		OrderStatus status = getOrderStatus(ff.getChar(report, "OrdStatus"));

		if (status != null && status.isRejected()) {
			oms.orderRejected(sentOrder, omsAccount, "Unknown rejection reason");
			return null;
		}
		
		// Crossed equal to 1 with a restatement reason other than 103 rejects the order locally as
		// a self deal and stops parsing.
		Short crossed = ff.getShort(report, "Crossed");
		if (crossed != null && crossed == 1) { //we crossed someone - check reason
			Integer execRestatementReason = ff.getInt(report, "ExecRestatementReason");
			if (execRestatementReason != 103) { //SMP 
				oms.orderRejected(sentOrder, omsAccount, "SMP - Order will cause self deal");
				return null;
			}
		}

		Long securityId = ff.getLong(report, "SecurityID");
		Tradable tradable = oms.retrieveTradable("" + securityId);
		if (tradable == null) {
			// An unknown tradable before any tradable is registered means instruments are still
			// loading, so the report is deferred; once tradables exist it is reported as an error
			// and dropped.
			if (!oms.isAnyTradableRegistered()) {
				tryToParseLater(report);
			}
			else  {
				PlatformUIUtils.reportErrorMsg("Received execution report for unrecognized tradable " + securityId + " user ref  " + userRef);
			}
			return null;
		}
	
		// The transaction time of every order built here is read from the ExecID field.
		Date transTime = ff.getDate(report,"ExecID");
		int amount = sentOrder.getAmount();
		int origAmount = amount;
		int fillAmount = 0;
		float price = sentOrder.getPrice();
		BuySell buySell = sentOrder.getBuySell();
		ExecutionType execType = sentOrder.getExecutionType();
		OrderType ordType = sentOrder.getOrderType();
		
		// Without CumQty the sent order's amount is kept and the fill amount stays 0. With it, for
		// example LeavesQty 3 and CumQty 7 give amount 3, fillAmount 7 and origAmount 10; if
		// LeavesQty is absent, amount stays the sent amount.
		Integer cumQty = ff.getInt(report, "CumQty");
		if (null != cumQty) {
			Integer leavesQty = ff.getInt(report, "LeavesQty");
			if (null != leavesQty) {
				amount = leavesQty;
			}
			fillAmount = cumQty;
			origAmount = amount + fillAmount;
		}
		
		// The average starts from the sent order's own average and fill amount so that new fills
		// extend the running weighted average.
		double avgFillPrice = sentOrder.getAverageFillPrice();
		int fillAmountSoFar = sentOrder.getFillAmount();
		
		Sequence fills  = ff.getSequence(report, "NoFills");
		if (null != fills) {
			int numFills = ff.getShort(report, "NoFills");
			for(int i = 0; i < numFills; i++) {
				Group fill = (Group)fills.getGrp(i);
				float fillPrice = convertPrice(tradable, ff.getLong(fill, "FillPx"));
				Integer fillQty  =  ff.getInt(fill, "FillQty");
				//calculate avg price
				avgFillPrice = (avgFillPrice * fillAmountSoFar + fillPrice * fillQty) / (fillAmountSoFar + fillQty);
				fillAmountSoFar += fillQty;
			}
		}
		
		Sequence legExecs = ff.getSequence(report, "NoLegExecs");
		//Handle leg executions 
		if (null != legExecs) {
			int legsNum = ff.getInt(report, "NoLegExecs");
			for (int i = 0; i < legsNum; i++) {
				Group exec = (Group)legExecs.getGrp(i);
				Long legSymbol = ff.getLong(exec, "LegSecurityID");
				Tradable legTradable = oms.retrieveTradable("" + legSymbol);
				// A leg is only reported when the parent tradable is multi-leg and contains the
				// leg's tradable; other legs are skipped without a message.
				if (legTradable != null && tradable.isMultiLeg()) {
					MultiLeg multiLeg = (MultiLeg)tradable;
					if (multiLeg.contains(legTradable)) {
	
						BuySell legSide = "Buy".equals(ff.getEnum(exec,"LegSide")) ? BuySell.buy : BuySell.sell;
						// Leg sides are given for a buy of the strategy, so on a sell of the
						// parent each leg's side is reversed.
						BuySell legAction = buySell.isBuy() ? legSide : legSide.getOpposite();
	
						Integer legLastQty = ff.getInt(exec, "LegLastQty");
						float legPrice = convertPrice(tradable, ff.getLong(exec, "LegLastPx"));
	
						// Leg orders reuse the parent's order ID, user reference, amounts and
						// status, with the leg's last price used as both the price and the average
						// fill price.
						Order legOrder = new Order(orderId, legTradable, transTime.getTime(), amount, legPrice,  status, legAction,  omsAccount.getAccount(), execType, userRef, ordType, origAmount, fillAmount, legPrice);
						legOrder.setSingleLegOfSpread(true);
						legOrder.setSingleLegLastShares(legLastQty);
	
						oms.orderApproved(legOrder, omsAccount);
					}
				}
			}				
		}
		
		Order order = new Order(orderId, tradable, transTime.getTime(), amount, price, status, buySell, omsAccount.getAccount(), execType, userRef, ordType, origAmount, fillAmount, (float)avgFillPrice);
		// handleOrder reads the account back from orderExt, so it must be set before the order is
		// returned.
		order.orderExt  = omsAccount;
		
		return order;
	}
	
	/**
	 * Formats the numeric field as 8 zero-padded digits, for example 1234 becomes "00001234"; an
	 * absent field gives an empty string.
	 */
	private String getUserRef(Group report, String name) {
		Long numUserRef = ff.getLong(report, name);
		return null == numUserRef ? "" : String.format("%08d", numUserRef); 
	}

	/**
	 * ETI prices are integers scaled by 10^8, so 123450000 becomes 1.2345 before being passed to
	 * Stuff.removeDoubleBullshit with the tradable's step at that price.
	 */
	private float convertPrice(Tradable tradable, long priceL) {
		double price = ((double)priceL) / 100000000; // prices are scaled by 10 ^ 8
		return (float)Stuff.removeDoubleBullshit(price, (float)tradable.getStep((float)price));
	}
	
	/**
	 * MsgSeqNum here identifies the sent request that was rejected and is passed to rejectMessage.
	 * Rejects that rejectMessage cannot match are shown as warnings. The logout check runs after
	 * the reject is handled, so the matched order or quote is updated before the exception is
	 * thrown.
	 */
	public void parseReject(Group rejectMessage) throws FieldNotFound {
		int seqNum = ff.getLong(rejectMessage,"MsgSeqNum").intValue();
		String reason = ff.getString(rejectMessage,"VarText");
		String sessionStatus = ff.getEnum(rejectMessage, "SessionStatus");
		if (!rejectMessage(seqNum, reason)) {
			PlatformUIUtils.reportWarningMsg("ETI received: " + ff.print(rejectMessage));
		}
		
		if ("Logout".equals(sessionStatus)) {
			((ETIOms)oms).disconnected(true);
        	log.error("ETI received session logout notification in message reject");
    		throw new RuntimeException("Session logged out, reconnect");
		}
	}
		
	/**
	 * Finds the rejected request among sent messages and applies the reject according to the
	 * request's type. Returns true only when something in the registry was updated or a
	 * mass-cancel failure was reported, so the caller knows whether to show the raw message.
	 */
	private boolean rejectMessage(int refSeqNum, String rejectionReason) {
		OMSAccount account = getOmsAccount();
		OrderRegistry reg = getOrderRegistry();
	
		Group sentMessage = (Group)oms.getMessage(refSeqNum);
		if (null == sentMessage) {
			log.error("ETI received reject on message #" + refSeqNum + " but couldn't find message in sent messages");
			return false;
		}
		
		ETIMessageType type = ETIMessageType.translate(sentMessage.getKey());
		if (null == type) {
			log.error("ETI received reject on message #" + refSeqNum + " but sent message's type is unrecognized: " + sentMessage.getKey());
			return false;
		}
		switch (type) {
		case NEW_SINGLE_ORDER:
		case NEW_COMPLEX_ORDER:
		case REPLACE_SINGLE_ORDER:	
		case REPLACE_COMPLEX_ORDER:
			String clOrdID = getUserRef(sentMessage, "ClOrdID");
			Order order = reg.getSentOrderByUserRef(clOrdID);
			if (null == order) {
				log.error("ETI received reject on order #" + clOrdID + " but couldn't find order in registry");
				return false;
			}
			oms.orderRejected(order, account, rejectionReason);
			return true;
		// A rejected cancel leaves the order live, so the delete-pending order is approved again
		// after a fatal message is shown.
		case CANCEL_SINGLE_ORDER:
		case CANCEL_COMPLEX_ORDER:
			String orderID = getUserRef(sentMessage, "OrderID");
			order = reg.getDeletePendingOrderByOrderId(orderID);
			if (null == order) {
				log.error("ETI received reject on order #" + orderID + " but couldn't find order in registry");
				return false;
			}
			PlatformUIUtils.reportFatalMsg("Could not delete order " + orderID + ", reason=" + rejectionReason);
			oms.orderApproved(order, account);
			return true;
		// A rejected quote request may cover new quotes and quote cancels sharing one QuoteID, so
		// both pending collections are checked and each quote found gets its own callback.
		case QUOTE_REQUEST:
			boolean ret = false;
			String userRef = getUserRef(sentMessage, "QuoteID");
			Collection<TwoSidedQuote> quotes = reg.getPendingQuotes(userRef);
			for (TwoSidedQuote quote : quotes) {
				ret = true;
				oms.quoteRejected(quote, account, rejectionReason);
			}

			quotes = reg.getPendingCancelQuotesByUserRef(userRef);
			for (TwoSidedQuote quote : quotes) {
				ret = true;
				oms.quoteCancelledFailure(quote, account, rejectionReason);
			}
			
			if (!ret) {
				log.error("ETI received reject on quote #" + userRef + " but couldn't find quote in registry");
				return false;
			}
			return ret;
		case MASS_CANCEL_ORDER_REQUEST:
			PlatformUIUtils.reportErrorMsg("Could not delete all orders , reason=" + rejectionReason);
			return true;
		default:
			log.error("ETI received reject on message #" + refSeqNum + " but sent message's type is unexpected: " + type);
			return false;
		}
	}
	
	/**
	 * Only acts when NoNotAffectedOrders is present. It deletes, or rejects if they have no
	 * exchange ID yet, every open, sent or delete-pending order on the tradables of the cancelled
	 * product, except the listed not-affected order IDs.
	 */
	public void parseOrderMassCancelResponse(Group message) throws FieldNotFound {
		
		Integer numNotAffectedOrders = ff.getInt(message, "NoNotAffectedOrders");
		if (null != numNotAffectedOrders) {
			Set<String> notAffectedOrders = new HashSet<String>();
			if (0 != numNotAffectedOrders) {
				Sequence notAffectedOrdersSeq = ff.getSequence(message, "NoNotAffectedOrders");
		
				for (int i = 0; i < numNotAffectedOrders; i++) {
					Group notAffectedOrder = (Group)notAffectedOrdersSeq.getGrp(i);
					notAffectedOrders.add("" + ff.getLong(notAffectedOrder, "NotAffectedOrderID"));
				}
			}
	
			
			// -1 marks a product that could not be resolved, in which case no orders are touched.
			// The product comes from the original request when MsgSeqNum is present and from the
			// response itself otherwise.
			int productNum = -1;
			Long seqNumL = ff.getLong(message, "MsgSeqNum");
			if (seqNumL != null) {
				int msgNum = seqNumL.intValue();
				Group sentMessage = (Group)oms.getMessage(msgNum);
				if (null != sentMessage) {
					productNum = ff.getInt(sentMessage, "MarketSegmentID");
				}
			}
			else {
				productNum = ff.getInt(message, "MarketSegmentID");
			}
		
			if (productNum != -1) {
			
				Set<Tradable> tradables = EMDIParsersUtil.getTradablesByProductNum(oms.getMarketsManager(), productNum);
				
				for (Tradable tradable : tradables) {
					List<Order> orders = getOrderRegistry().getOpenSentAndDeletePendingOrdersForTradable(tradable.getId());
					for (Order order : orders) {
						if (notAffectedOrders.contains(order.getId())) {//this order was not affected by the OMC
							continue;
						}
						// Orders without an ID were never acknowledged by the exchange, so they
						// are rejected rather than deleted.
						if (order.getId() != null) { //order is identified - consider it deleted
							oms.orderDeleted(order, getOmsAccount());
						}
						else { //throw it to rejected
							oms.orderRejected(order, getOmsAccount(), "OrderMassCancel");
						}
					}
				}
			}
		}
		
		// At info level the whole message is printed; otherwise a short note is still logged at
		// error level.
		if (log.isInfoEnabled()) {
			log.info("ETI received: " + ff.print(message));
		}
		else {
			log.error("ETI handled OrderMassCancelResponse");
		}
	}
	
	/**
	 * Cancels all active and pending-cancel quotes on every tradable of the product except the
	 * listed not-affected securities. The product is found in the same way as for order mass
	 * cancels, and -1 skips the cancelling step.
	 */
	public void parseQuotesMassCancelNotification(Group message) throws FieldNotFound {
		Integer numNotAffectedSecurities = ff.getInt(message, "NoNotAffectedSecurities");
		Set<String> notAffectedSecurities = new HashSet<String>();
		// A message without NoNotAffectedSecurities is treated as having no not-affected
		// securities.
		if (null != numNotAffectedSecurities && 0 != numNotAffectedSecurities) {
			Sequence notAffectedSecuritiesSeq = ff.getSequence(message, "NoNotAffectedSecurities");

			for (int i = 0; i < numNotAffectedSecurities; i++) {
				Group notAffectedSecurity = (Group)notAffectedSecuritiesSeq.getGrp(i);
				notAffectedSecurities.add("" + ff.getLong(notAffectedSecurity, "NotAffectedSecurityID"));
			}
		}

		int productNum = -1;
		Long seqNumL = ff.getLong(message, "MsgSeqNum");
		if (seqNumL != null) {
			int msgNum = seqNumL.intValue();
			Group sentMessage = (Group)oms.getMessage(msgNum);
			if (null != sentMessage) {
				productNum = ff.getInt(sentMessage, "MarketSegmentID");
			}
		}
		else {
			productNum = ff.getInt(message, "MarketSegmentID");
		}
	
		if (productNum != -1) {
			Set<Tradable> tradables = EMDIParsersUtil.getTradablesByProductNum(oms.getMarketsManager(), productNum);
			
			for (Tradable tradable : tradables) {
				// Tradable IDs are compared with the security IDs as decimal strings.
				if (notAffectedSecurities.contains(tradable.getId())) { //not affected, don't delete
						continue;
				}
				
				cancelQuotesForTradable(tradable);
			}
		}
		
		if (log.isInfoEnabled()) {
			log.info("ETI received: " + ff.print(message));
		}
		else {
			log.error("ETI handled QuotesMassCancelNotification");
		}
	}

	/**
	 * Pending-cancel quotes are also reported as cancelled, because the mass cancel removed them
	 * at the exchange as well.
	 */
	protected void cancelQuotesForTradable(Tradable tradable) {
		Collection<TwoSidedQuote> quotes = getOrderRegistry().getActiveQuotes(tradable);
		for (TwoSidedQuote quote : quotes) {
			oms.quoteCancelled(quote, getOmsAccount());
		}

		quotes = getOrderRegistry().getPendingCancelQuotes(tradable);
		for (TwoSidedQuote quote : quotes) { //Delete pending quotes as well
			oms.quoteCancelled(quote, getOmsAccount());
		}
	}

	/**
	 * Handles a combined mass cancel: open and sent orders first, then active and pending-cancel
	 * quotes. A SecurityID limits both steps to that one tradable; if it is unknown the set is
	 * empty and nothing is cancelled, with no fall back to the whole product.
	 */
	public void parseOrdersAndQuotesMassCancelNotification(Group message) throws FieldNotFound {

		String execInst = ff.getEnum(message, "ExecInst");
		Integer productNum = ff.getInt(message, "MarketSegmentID");
		Long securityId = ff.getLong(message, "SecurityID");   //This is orders only tag which is outside the sequence

		//Check that ExecInst != "Only CallAuction orders deleted" - i.e. we pass over it
		if (null != execInst && !execInst.equals("H")) {
			Set<Tradable> tradables;		
			if (null != securityId) {
				Tradable tradable = oms.retrieveTradable("" + securityId);
				if (null != tradable) {
					tradables = new HashSet<Tradable>();
					tradables.add(tradable);
				}
				else {
					tradables = new HashSet<Tradable>();
				}
			}
			else {
				tradables = EMDIParsersUtil.getTradablesByProductNum(oms.getMarketsManager(), productNum);
			}
			
			for (Tradable tradable : tradables) {
				List<Order> orders = getOrderRegistry().getOpenAndSentOrdersByTradable(tradable.getId());
				for (Order order : orders) {
					oms.orderDeleted(order, getOmsAccount());
				}
			}
		}
		
		//Handle quotes next
		Set<Tradable> tradables;		
		if (null != securityId) {
			Tradable tradable = oms.retrieveTradable("" + securityId);
			if (null != tradable) {
				tradables = new HashSet<Tradable>();
				tradables.add(tradable);
			}
			else {
				tradables = new HashSet<Tradable>();
			}
		}
		else {
			tradables = EMDIParsersUtil.getTradablesByProductNum(oms.getMarketsManager(), productNum);
		}
		
		for (Tradable tradable : tradables) {
			cancelQuotesForTradable(tradable);
		}
				
		log.info("ETI received: " + ff.print(message));
	}
	
	/**
	 * First maps each quote entry's tradable to its status, reject reason and cancelled sizes;
	 * entries for unknown tradables are skipped, and a later entry for the same tradable replaces
	 * an earlier one. Pending cancels for the QuoteID are then settled as DELETE, and pending
	 * quotes as UPDATE when they replace a quote or NEW otherwise. A quote whose tradable has no
	 * entry gets a null response, which handleQuote treats as accepted.
	 */
	public void parseMassQuoteResponse(Group message) throws FieldNotFound {
		String userRef = getUserRef(message, "QuoteID");
		
		Group ack;
		Map<Tradable,QuoteResponse> quoteResponses = new HashMap<Tradable,QuoteResponse>();

		String reason;
		int acksNum = ff.getShort(message, "NoQuoteEntries");
		Sequence seq = ff.getSequence(message, "NoQuoteEntries");
		for (int i = 0; i  < acksNum; i++) {
			ack = (Group)seq.getGrp(i);
			
			String securityId = "" + ff.getLong(ack,"SecurityID");
			Tradable tradable = oms.retrieveTradable(securityId);
			if (tradable == null) {
				PlatformUIUtils.reportErrorMsg("Received quote response for unrecognized tradable " + securityId + " user ref  " + userRef);
				continue;
			}
			
			QuoteResponse quoteResponse = new QuoteResponse();
			quoteResponse.status = ff.getShort(ack, "QuoteEntryStatus");
			quoteResponse.quoteId = userRef;
			reason = ff.getEnum(ack, "QuoteEntryRejectReason");
			quoteResponse.errorMsg =  null != reason ? reason : "Unknown rejection reason";
			quoteResponse.buyCancelled = ff.getInt(ack, "BidCxlSize");
			quoteResponse.sellCancelled = ff.getInt(ack, "OfferCxlSize");
			
			quoteResponses.put(tradable, quoteResponse);
		}

		// Calling the getter here also fills the orderRegistry field that handleQuote reads
		// directly.
		OrderRegistry orderRegistry = getOrderRegistry();
		boolean found = false;

		Collection<TwoSidedQuote> cancelQuotes = orderRegistry.getPendingCancelQuotesByUserRef(userRef);
		if (null != cancelQuotes) {
			for (TwoSidedQuote cancelQuote : cancelQuotes) {
				found = true;
				QuoteResponse response = quoteResponses.get(cancelQuote.getTradable());
				handleQuote(cancelQuote, QuoteState.DELETE, response);
			}
		}
		
		Collection<TwoSidedQuote> pendingQuotes = orderRegistry.getPendingQuotes(userRef);
		if (null != pendingQuotes) {
			for (TwoSidedQuote pendingQuote : pendingQuotes) {
				found = true;
				QuoteResponse response = quoteResponses.get(pendingQuote.getTradable());
				QuoteState state = null != pendingQuote.quoteToReplace ? QuoteState.UPDATE : QuoteState.NEW;
				handleQuote(pendingQuote, state, response);
			}
		}
		
		if (!found) {
			PlatformUIUtils.reportErrorMsg("Couldn't find any quotes for user ref " + userRef);
		}
	}
	
	/**
	 * Settles one quote from its state and response. A null response or status 0 means accepted, 5
	 * rejected, and 6 rejected with the existing quotes removed; DELETE also accepts 10, which is
	 * only logged. Any other status is shown as an error and the quote is left as it is.
	 */
	protected void handleQuote(TwoSidedQuote quote, QuoteState state, QuoteResponse response) {

		OMSAccount omsAccount =  getOmsAccount();
		Tradable tradable = quote.getTradable();
		
		switch (state) {
		case NEW:
			// The quote ID is set to the user reference before the outcome is reported, so later
			// executions and cancels can find the quote by it.
			quote.setQuoteId(quote.getUserReference());
			
			// An accepted new quote replaces whatever was active on the tradable, so existing
			// active quotes are cancelled before the new one is approved.
			if (null == response || 0 == response.status) { //quote approved - delete old quotes in case they exist
				Collection<TwoSidedQuote> activeQuotes = orderRegistry.getActiveQuotes(quote.getTradable());
				if (null != activeQuotes && 0 < activeQuotes.size()) {
					for (TwoSidedQuote activeQuote : activeQuotes) {
						oms.quoteCancelled(activeQuote, omsAccount);
					}
				}

				quote.setStatus(OrderStatus.Approved);
				oms.quoteApproved(quote, omsAccount);
				return;
			}
			
			switch (response.status) {
			case 5: //quote rejected
				oms.quoteRejected(quote, omsAccount, response.errorMsg);
				break;
			case 6: //quote rejected - delete existing quotes
				Collection<TwoSidedQuote> activeQuotes = orderRegistry.getActiveQuotes(quote.getTradable());
				if (null != activeQuotes && 0 < activeQuotes.size()) {
					for (TwoSidedQuote activeQuote : activeQuotes) {
						oms.quoteCancelled(activeQuote, omsAccount);
					}
				}
				oms.quoteRejected(quote, omsAccount, response.errorMsg);
				break;
			default:
            	PlatformUIUtils.reportErrorMsg("Received unrecognized quote status " + response.status +
            			" in state " + state +
            			" for tradable " + tradable.getName() +
            			" user ref  " + quote.getUserReference());
			}
			break;
		
		case UPDATE:
			// The quote ID is taken from the user reference here as well, before the result is
			// decided.
			quote.setQuoteId(quote.getUserReference());
			if (null == response) {//quote approved
				quote.setStatus(OrderStatus.Approved);
				oms.quoteModified(quote, omsAccount);
				break;
			}
			
			if (0 == response.status) {
				if ((response.buyCancelled != null && 0 == response.buyCancelled) && (response.sellCancelled != null && 0 == response.sellCancelled)) { //Replace is done in 2 steps: first delete old quote, after that add new one. We receive QuoteStatus="Accepted" but BidCxlSize and OfferCxlSize are 0
					TwoSidedQuote oldQuote = quote.quoteToReplace;
					oldQuote.setPending(false);
					oms.quoteCancelled(oldQuote, omsAccount); //Cancel old quote successfully
					oms.quoteRejected(quote, omsAccount, "BidCxlSize and askCxlSize are 0"); //Quote replace failed - some reject is required
					break;
				}
				else{
					quote.setStatus(OrderStatus.Approved);
					oms.quoteModified(quote, omsAccount);
					return;
				}
			}
			
			switch (response.status) {
			case 5:
				oms.quoteRejected(quote, omsAccount, response.errorMsg);
				break;
			case 6:
				// Status 6 means the exchange also dropped the quote being replaced, so the old
				// quote is cleared of its pending flag and cancelled before the new one is
				// rejected.
				TwoSidedQuote oldQuote = quote.quoteToReplace;
				oldQuote.setPending(false);
				oms.quoteCancelled(oldQuote, omsAccount);
				oms.quoteRejected(quote, omsAccount, response.errorMsg);
				break;
			default:
            	PlatformUIUtils.reportErrorMsg("Received unrecognized quote status " + response.status +
            			" in state " + state +
            			" for tradable " + tradable.getName() +
            			" user ref  " + quote.getUserReference());
			}
			break;
		case DELETE:
			if (null == response || 0 == response.status) { //quote deleted
				// The previous quote ID is passed along so the OMS can match the cancel to the
				// quote it was known by before the ID switch.
				String oldQuoteID = quote.getQuoteId();
				quote.setQuoteId(quote.getUserReference());
				oms.quoteCancelled(quote, omsAccount, oldQuoteID);
				break;
			}
			
			switch (response.status) {
			case 5: //no quote found
				String oldQuoteID = quote.getQuoteId();
				quote.setQuoteId(quote.getUserReference());
				oms.quoteCancelledFailure(quote, omsAccount, response.errorMsg, oldQuoteID);
				break;
				case 10:
					log.info("Received quote status " + response.status +
							" in state " + state +
							" for tradable " + tradable.getName() +
							" user ref  " + quote.getUserReference());
					break;
			default:
            	PlatformUIUtils.reportErrorMsg("Received unrecognized quote status " + response.status +
            			" in state " + state +
            			" for tradable " + tradable.getName() +
            			" user ref  " + quote.getUserReference());
			}
			break;
		default:
			PlatformUIUtils.reportErrorMsg("Unexpected quote state " + state);
		}
	}
	
	/**
	 * One quote entry's result. The cancelled sizes are boxed so an absent field (null) can be
	 * told apart from an explicit zero, which the UPDATE path depends on.
	 */
	private static class QuoteResponse {
		public Tradable tradable;
		public String quoteId;
		public int status;
		public String errorMsg;
		public Integer buyCancelled;
		public Integer sellCancelled;
	}
		
	/**
	 * How a pending quote relates to the response: a new quote, a replacement of an active quote,
	 * or a cancel.
	 */
	private static enum QuoteState {
		NEW,
		UPDATE,
		DELETE
	}
	
	/**
	 * Turns a quote execution notification into deals. The first pass handles quote events: a
	 * removed side cancels the quote, and any other event becomes a Deal at the event's price and
	 * quantity. Quotes and sides are stored under 1-based event indexes so the second pass can
	 * link leg executions to their event. An event skipped for an unknown tradable or quote leaves
	 * its index empty, and legs pointing to it are reported as having an illegal index.
	 */
	public void parseQuoteExecutionReport(Group report) throws FieldNotFound {
		Date timeStamp = ff.getDate(report,"ExecID");

		int eventsNum = ff.getShort(report, "NoQuoteEvents");
		Sequence quoteEvents = ff.getSequence(report, "NoQuoteEvents");

		//collect quotes
		Map<Integer, TwoSidedQuote> quotes = new HashMap<Integer, TwoSidedQuote>();
		Map<Integer, BuySell> quoteDealSides = new HashMap<Integer, BuySell>();

		OMSAccount omsAccount = getOmsAccount();
		Tradable tradable;
		
		for (int i = 0; i < eventsNum; i++) {
			Group quoteEvent = (Group)quoteEvents.getGrp(i);
			String securityId = "" + ff.getLong(quoteEvent, "SecurityID");
			tradable = oms.retrieveTradable(securityId);
			if (tradable == null) {
				PlatformUIUtils.reportErrorMsg("Received quote execution report for unrecognized tradable " + securityId);
				continue;
			}
			
			String quoteId = getUserRef(quoteEvent, "QuoteMsgID");

			TwoSidedQuote quote = getOrderRegistry().getActiveOrCancelPendingQuote(quoteId, tradable.getId());
			if (quote == null) {
				PlatformUIUtils.reportErrorMsg("Received quote execution report for unknown quote (tradable " + tradable.getName() + " quote ID " + quoteId + ") ignoring");
				continue;
			}
	
			// For example, the third event (i = 2) is stored under key 3, matching the
			// NoQuoteEventsIndex values in the legs.
			quotes.put(i+1, quote); //ETI index is 1 based
			
			BuySell side = "Buy".equals(ff.getEnum(quoteEvent, "QuoteEventSide")) ? BuySell.buy : BuySell.sell;
			
			boolean quoteSideRemoved = "Removed_quote_side".equals(ff.getEnum(quoteEvent, "QuoteEventType"));
			quoteDealSides.put(i+1, side);
			
			if (quoteSideRemoved) {
				oms.quoteCancelled(quote, omsAccount); 
			}
			else {
				float price = convertPrice(tradable, ff.getLong(quoteEvent, "QuoteEventPx"));
				int qty = ff.getInt(quoteEvent, "QuoteEventQty");
				
				// Deals carry the quote's current quote ID, which handleQuote set from the user
				// reference.
				Deal deal = new Deal(quote.getQuoteId(), tradable.getId(), qty, price, side, null, omsAccount.getAccount().getAccountNumber(), timeStamp, null);
				deal.setTradable(tradable);
				deal.originalQuote = quote;
				
				oms.quoteDealHappened(deal, omsAccount);
			}
		}
				
		//handle legs
		int legsNum = ff.getInt(report, "NoLegExecs");
		Sequence legEvents = ff.getSequence(report, "NoLegExecs");
		for (int i = 0; i < legsNum; i++) {
			Group leg = (Group)legEvents.getGrp(i);
			String securityId = "" + ff.getLong(leg, "LegSecurityID");
			tradable = oms.retrieveTradable(securityId);
			if (tradable == null) {
				PlatformUIUtils.reportErrorMsg("Received quote leg execution report for unrecognized tradable " + securityId);
				continue;
			}
			
			int quoteIndex = ff.getShort(leg, "NoQuoteEventsIndex");
			TwoSidedQuote quote = quotes.get(quoteIndex);
			if (null == quote) {
				PlatformUIUtils.reportErrorMsg("Received quote leg execution report for tradable " + tradable.getNameForDisplay() + " with illegal quote index " + quoteIndex);
				continue;
			}
	
			// A leg side is given for a buy of the strategy, so a leg Buy on a sell quote event
			// becomes a sell deal.
			BuySell side = "Buy".equals(ff.getEnum(leg, "LegSide")) ? BuySell.buy : BuySell.sell;
			BuySell quoteDealSide = quoteDealSides.get(quoteIndex);
			if (quoteDealSide != null && quoteDealSide.isSell()) {
				side = side.getOpposite();
			}
			
			float price = convertPrice(tradable, ff.getLong(leg, "LegLastPx"));
			int qty = ff.getInt(leg, "LegLastQty");

			Deal deal = new Deal(quote.getQuoteId(), tradable.getId(), qty, price, side, null, omsAccount.getAccount().getAccountNumber(), timeStamp, null);
			deal.setTradable(tradable);
			deal.originalQuote = quote;
			
			oms.quoteDealHappened(deal, omsAccount);
		}		
	}
	/**
	 * Only acts when NoNotAffectedSecurities is present. MassActionType, read from the original
	 * request when MsgSeqNum is present or otherwise from the message, decides the notification: 1
	 * deactivates quotes and 2 activates them. If the sent message cannot be found the type stays
	 * 0 and is reported as unknown. Each not-affected security that maps to a known tradable is
	 * then reported as an error, since the activation change did not apply to it.
	 */
	private void parseQuoteActivationResponse(Group message) {

		Integer numNotAffectedSecurities = ff.getInt(message, "NoNotAffectedSecurities");

		if (null != numNotAffectedSecurities) {
			int massActionType = 0;
			Long seqNumL = ff.getLong(message, "MsgSeqNum");
			if (seqNumL != null) {
				int msgNum = seqNumL.intValue();
				Group sentMessage = (Group)oms.getMessage(msgNum);
				if (null != sentMessage) {
					massActionType = ff.getShort(sentMessage, "MassActionType");
				}
			}
			else {
				massActionType = ff.getShort(message, "MassActionType");
			}
			if (massActionType==1) {
				((ETIOms)oms).notifyQuotesActivation(false);
			}
			else if (massActionType==2) {
				((ETIOms)oms).notifyQuotesActivation(true);
			}
			else {
				PlatformUIUtils.reportErrorMsg("Unknown quote state "+massActionType);
			}

			if (0 != numNotAffectedSecurities) {
				Sequence notAffectedSecuritiesSeq = ff.getSequence(message, "NoNotAffectedSecurities");
				for (int i = 0; i < numNotAffectedSecurities; i++) {
					Group notAffectedSecurityGroup = (Group)notAffectedSecuritiesSeq.getGrp(i);
					Long notAffectedSecurityID = ff.getLong(notAffectedSecurityGroup, "NotAffectedSecurityID");
					Tradable tradable=oms.getMarketsManager().getTradable(""+notAffectedSecurityID);
					if (tradable !=null)
						PlatformUIUtils.reportErrorMsg("QuoteActivation was not applied for tradable "+tradable.getNameForDisplay());
				}
			}
		}
		
		// The message is logged the same way as in the mass-cancel handlers.
		if (log.isInfoEnabled()) {
			log.info("ETI received: " + ff.print(message));
		}
		else {
			log.error("ETI handled QuoteActivationResponse");
		}
	}
}
