/*
 * Turns order-management calls into FIX messages and sends them on the single QuickFIX session
 * given at construction. Each operation asks the FixProtocol to build one or more messages and
 * skips sending when it gets null. Every message goes through sendMessage, which sends only while
 * the OMS reports it can send orders and then logs the message to the OMS. The constructor
 * registers the OMS and this executor with the protocol. The OMS account is supplied later through
 * setOMSAccount and must be set before getAccount or deleteOrder run.
 */
package com.dorrovan.mmm.api.fix.oms.oe;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.fix.FixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import quickfix.Message;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;

/**
 * This class describes how we execute orders on exchanges, using FIX connectivity
 *  
 */
public class FixOrderExecutor extends AbstractRealOrdersExecutor {
	
	private static final Logger log = Logger.getLogger(FixOrderExecutor.class);
	
	protected final FixProtocol fixProtocol;
	/**
	 * Every message from this executor goes to this session, whatever the account or order.
	 */
	private final SessionID activeSession;
	protected final JpOms oms;
	/**
	 * Null until setOMSAccount is called; getAccount dereferences it and deleteOrder passes it to
	 * the protocol.
	 */
	private OMSAccount omsAccount;
	
	public FixOrderExecutor (FixProtocol fixProtocol, SessionID activeSession, JpOms oms){
		this.fixProtocol = fixProtocol;
		this.activeSession = activeSession;
		this.oms = oms;
		// This runs after all three fields are assigned, so the protocol can call back into this
		// executor and the OMS immediately.
		fixProtocol.init(oms, this);
	}
	
	@Override
	public Account getAccount(){
		return omsAccount.getAccount();
	}
	
	@Override
	public void setOMSAccount(OMSAccount omsAcc){
		this.omsAccount = omsAcc;
	}
	
	/**
	 * This method is will send the message on this class FIX session (the one which it was initialized with)
	 */
	protected boolean sendMessage(Message msg){
		try{
			if (oms.canSendOrders()){
				Session.sendToTarget(msg, activeSession);
				if (log.isDebugEnabled()){
					log.debug(getClass().getSimpleName() +" sent: " + msg);
				}
				// The message is recorded with the OMS only after it has been handed to the
				// session.
				oms.logMessage(msg);
				return true;
			}else{
				PlatformUIUtils.reportErrorMsg("Error! Trying to send order on OMS " + oms.getOMSType().name() + " when it is not really connected");
			}
		}catch(SessionNotFound e){
			log.error("FIX session was not found.", e);
		}
		return false;
	}
		
	@Override
	public boolean newOrder(Order newOrder) {
		Message fixMsg = fixProtocol.newOrder(newOrder);
		
		// A null message means the protocol could not build one, so nothing is sent and the caller
		// gets false.
		if (null == fixMsg) {
			return false;
		}
		
		return sendMessage(fixMsg);
	}

	@Override
	public boolean deleteOrder(Order order) {
		Message fixMsg = fixProtocol.cancel(order, omsAccount);
		
		if (null != fixMsg) {
			
			return sendMessage(fixMsg);
		}
		
		return false;
	}
	
	@Override
	public boolean isDeleteAllOpenOrdersSupported(TradableType type){
		return fixProtocol.isDeleteAllOpenOrdersSupported(type);
	}
	
	@Override
	public boolean deleteAllOpenOrders(OMSAccount account, TradableType openOrdersToDelete) {
		// Callers get false here in every case, whatever sendMessage reports.
		Message msg = fixProtocol.deleteAllOpenOrders(account, openOrdersToDelete);

		if (null != msg) {
			sendMessage(msg);
		}
		return false;
	}

	@Override
	public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType type){
		return fixProtocol.isDeleteAllOpenOrdersForBaseAssetSupported(type);
	}
	
	@Override
	public boolean deleteAllOpenOrdersForBaseAsset(OMSAccount account, TradableType openOrdersToDelete, BaseAsset baseAsset) {
		// Each message is sent on its own, so one refused send does not stop the rest; the method
		// returns false in every case.
		List<Message> msgList = fixProtocol.deleteAllOpenOrdersForBaseAsset(account, openOrdersToDelete, baseAsset);

		if (null != msgList) {
			for (Message msg:msgList)
				sendMessage(msg);
		}
		return false;
	}

	@Override
	public boolean updateOrder(Order oldOrder, Order updatedOrder) {
		
		// The old order is registered with the OMS before the replace message is built, so it
		// stays registered even when the protocol returns null or sending fails.
		oms.registerOrder(oldOrder);
		// Only the price, amount and user reference of updatedOrder are carried into the replace;
		// its other fields are not used.
		OrderUpdateDetails orderUpdateDetails = new OrderUpdateDetails(updatedOrder.getPrice(), updatedOrder.getAmount(), updatedOrder.getUserReference());
		Message fixMsg = fixProtocol.replace(oldOrder, orderUpdateDetails);
		
		if (null != fixMsg) {
			
			return sendMessage(fixMsg);
		}
		
		return false;
	}

	@Override
	public boolean isTwoSideQuoteSupported() {
		return fixProtocol.isTwoSideQuoteSupported();
	}

	@Override
	public boolean newTwoSidedQuote(TwoSidedQuote quote) {
		
		Message fixMsg = fixProtocol.newTwoSidedQuote(quote);
		if (null != fixMsg) {
			// True is returned as soon as a message is built, even if sendMessage refuses it. By
			// contrast, modify and cancel below return false in every case.
			sendMessage(fixMsg);
			return true;
		}
		return false;
	}

	@Override
	public boolean modifyTwoSidedQuote(TwoSidedQuote quote, TwoSidedQuote newTwoSidedQuote) {
		Message fixMsg = fixProtocol.modifyTwoSidedQuote(quote, newTwoSidedQuote);
		
		if (null != fixMsg) {
			sendMessage(fixMsg);
		}
		
		return false;
	}

	@Override
	public boolean cancelTwoSidedQuote(TwoSidedQuote quote) {
		Message fixMsg = fixProtocol.cancelTwoSidedQuote(quote);
		
		if (null != fixMsg) {
			sendMessage(fixMsg);
		}		
		
		return false;
	}

	@Override
	public boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote twoSidedQuote, float newAskPrice, int newAskAmount,
			float newBidPrice, int newBidAmount) {
		
		// Decides through the protocol whether a quote modify needs a new user reference for these
		// prices and amounts.
		return fixProtocol.generateNewUserRefForTwoSidedQuoteModify(twoSidedQuote, newAskPrice, newAskAmount, newBidPrice, newBidAmount);
	}

	@Override
	public boolean canModifyTwoSidedQuote(TwoSidedQuote twoSidedQuote, float newAskPrice, int newAskAmount, float newBidPrice,
			int newBidAmount) {
		
		return fixProtocol.canModifyTwoSidedQuote(twoSidedQuote, newAskPrice, newAskAmount, newBidPrice, newBidAmount);
	}

	public void getPosition(OMSAccount account) {
		// A null collection sends nothing; otherwise every message is sent in iteration order.
		// getOpenOrders and registerForAccountData below follow the same pattern.
		Collection<Message> fixMsgs = fixProtocol.getPosition(account);
		
		if (null != fixMsgs) {
			
			for (Message msg:fixMsgs)
				sendMessage(msg);
		}
	}

	public void getOpenOrders(OMSAccount account) {
		Collection<Message> fixMsgs = fixProtocol.getOpenOrders(account);
		
		if (null != fixMsgs) {
			
			for (Message msg:fixMsgs)
				sendMessage(msg);
		}	
	}
	
	public void registerForAccountData(OMSAccount account) {
		Collection<Message> fixMsgs = fixProtocol.registerForAccountData(account);
		
		if (null != fixMsgs) {
			
			for (Message msg:fixMsgs)
				sendMessage(msg);
		}	
	}

	public void requestNetworkStatus() {
		Message fixMsg = fixProtocol.networkSystemStatusRequest();
		
		if (null != fixMsg)
			sendMessage(fixMsg);
	}
	
	public void newRegistrationInstructions(OMSAccount account, BaseAsset baseAsset, TradableType shortsTradableType) {
		Message fixMsg = null;
		// account.getAccount() is evaluated inside the try, so an exception there is logged
		// together with any failure to build the message, and nothing is sent.
		try {
			fixMsg = fixProtocol.newRegistrationInstructions(account.getAccount().getAccountNumber(), baseAsset, shortsTradableType);
		} catch (Exception e) {
			log.error("Could not create newRegistrationInstructions message", e);
		}
		
		if (null != fixMsg) {
			sendMessage(fixMsg);
		}
	}

	public void quoteRequest(Tradable tradable, int amount) {
		Message fixMsg = null;
		try {
			// Any exception while building the quote request is logged and leaves fixMsg null, so
			// no send is attempted.
			fixMsg = fixProtocol.quoteRequest(tradable, amount);
		} catch (Exception e) {
			log.error("Could not create quoteRequest message", e);
		}
		
		if (null != fixMsg) {
			sendMessage(fixMsg);
		}
		
	}

	public void readyToTrade(boolean ready) {
		Message fixMsg = null;
		try {
			fixMsg = fixProtocol.readyToTrade(ready);
		} catch (Exception e) {
			log.error("Could not create readyToTrade message", e);
		}
		
		if (null != fixMsg) {
			sendMessage(fixMsg);
		}
	}

	public Message sendSwapRequest(Currency leadCurr, Currency baseCurr, Date settlDate1, Date settlDate2, int swapAmount) {
		Message fixMsg = fixProtocol.swapRequest(leadCurr, baseCurr, settlDate1, settlDate2, swapAmount);
		
		if (null != fixMsg) {
			sendMessage(fixMsg);
		}
		// The built message, or null, is returned whether or not sendMessage accepted it.
		return fixMsg;
	}

	public void executeSwap(Currency leadCurr, Currency baseCurr, Date settlDate1, Date settlDate2, int swapAmount, String leadPrice, String baseprice, BuySell leadAction, String quoteID, String quoteRespID) {
		// Unlike quoteRequest, exceptions from building this message reach the caller.
		Message fixMsg = fixProtocol.executeSwap(leadCurr, baseCurr, settlDate1, settlDate2, swapAmount, leadPrice, baseprice, leadAction, quoteID, quoteRespID);
		
		if (null != fixMsg) {
			sendMessage(fixMsg);
		}
	}

	public void traderLogin(boolean systemReset) {
		// The systemReset flag is passed through to the protocol unchanged.
		Message fixMsg = fixProtocol.traderLogin(systemReset);
		
		if (null != fixMsg) {
			sendMessage(fixMsg);
		}
	}
	
	public void traderLogout() {
		Message fixMsg = fixProtocol.traderLogout();
		
		if (null != fixMsg) {
			sendMessage(fixMsg);
		}
	}
	
	@Override
	public boolean isIcebergSupported() {
		return fixProtocol.isIcebergSupported();
	}

}
