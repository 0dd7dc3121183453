/*
 * Builds a comma-separated audit trail of order and quote traffic for one trading session, writing
 * one row per outbound request, inbound response or fill. Each row writer first loads the session
 * identity values from the OMS settings once, then joins thirty columns in the order fixed by
 * getHeadlines and passes the text to the inherited appendLineToFile. Each row's number comes from
 * the inherited transactionNum counter. Two-sided quotes, quote fills and mass quotes are split
 * into synthetic per-side orders or deals and sent through the same order writers, so each quote
 * side gets its own row. The identity fields and their latch flag are shared by every writer and
 * by the file name built in getAuditTrailFilePathSuffix.
 */
package com.dorrovan.mmm.api.ice.oms;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAuditTrail;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Overrides the OMSAuditTrail hooks with this venue's file name, header line, settings loading and
 * row layout; the row counter and appendLineToFile are inherited rather than defined here.
 */
public class ICEAuditTrail extends OMSAuditTrail {
	/**
	 * Row-writing failures are reported here at error level and settings-loading failures at info
	 * level; the catch blocks in this class do not rethrow either kind.
	 */
	private static final Logger log = Logger.getLogger(ICEAuditTrail.class);
	
	/**
	 * Fixed segments of the audit file name. In the path they appear as ECID, market code and
	 * platform code, then the loaded user name, then the client name and trader id; nothing in
	 * this class changes them at runtime.
	 */
	private static final String ECID = "9648418";
	private static final String marketCode = "iepa";
	private static final String platformCode = "prop";
	private static final String clientName = "acmetrading";
	
	/**
	 * Session identity values filled by initOmsSettings. They stay empty strings until the first
	 * successful load, and a row is still written when loading fails, so such rows carry blank
	 * identity columns.
	 */
	protected String userName = "";
	protected String senderCompID = "";
	protected String traderUserID = "";
	protected String clearingFirmID = "";
	
	/**
	 * Latch that makes initOmsSettings read the settings once. After it is set, the OMS passed to
	 * later calls is ignored for these four values, even if it is a different instance.
	 */
	protected boolean omsSettingsInitialized = false;
	
	@Override
	protected String getTransactionFileName() {
		return "ICEAuditTrailTransaction.save";
	}
	
	/**
	 * Joins the date (formatted yyyyMMdd) and the fixed and loaded segments with underscores under
	 * a fixed directory prefix, ending in the fixed audit-trail suffix. If userName or
	 * traderUserID is still empty when this runs, its position collapses to two adjacent
	 * underscores in the name.
	 */
	@Override
	protected String getAuditTrailFilePathSuffix(Date date) {
		return "/ICE/" + DateUtils.dateToString(date, "yyyyMMdd") + 
				"_" + ECID + "_" + marketCode + "_" + platformCode + "_" + 
				userName + "_" + clientName + "_" + traderUserID + "_" + "audittrail.ice.csv";
	}

	/**
	 * Entry point through the base type for plain orders; it forwards to the four-argument writer
	 * that the quote methods also use.
	 */
	@Override
	public void logOrderSend(Order newOrder, OMS oms) {
		logOrderSend(newOrder, oms, false); //defaulting the isQuote param to false
	}
	
	/**
	 * Writes one outbound NEW ORDER row for newOrder. Order Status, Fill Price, Deal
	 * Identification and Rejection Reason are left empty in this row, and every order column is
	 * read from newOrder.
	 */
	public void logOrderSend(Order newOrder, OMS oms, boolean isQuote) {
		try {
			// Runs before the row is built so the identity columns hold the session values; if
			// loading fails, execution still continues and the row is written with whatever
			// identity values are present.
			initOmsSettings(oms);
			
			// Contract Description and Strategy Type come from the ICETradableExt extension; when
			// ext is null or of another class, instanceof is false and both columns are written as
			// empty strings.
			ICETradableExt tradableExt = null;
			if (newOrder.getTradable().ext instanceof ICETradableExt) {
				tradableExt = (ICETradableExt) newOrder.getTradable().ext;
	        }
			
			// Only a Future supplies a maturity date here; for any other tradable class the
			// Maturity date column is written empty.
			Future future = null;
			if (newOrder.getTradable() instanceof Future) {
				future = (Future) newOrder.getTradable();
	        }
			
			// transactionNum++ is evaluated before the other operands, so the row carries the
			// counter's current value and the counter advances by one; for example a counter at 41
			// gives row 41 and leaves 42. If a later operand throws, that number is already used
			// and no row is written, leaving a gap. Thirty values follow, each with a trailing
			// comma, in getHeadlines order.
			String line = transactionNum++ +  //Transaction Number
						  "," + DateUtils.dateToString(new Date(), "yyyyMMdd-HH:mm:ss.SSS") + //Timestamp
						  "," + "TO ICE" + //Message Direction 
						  "," + userName + //Member Identification 
						  "," + traderUserID + //Order Submitter 
						  "," + traderUserID + //Order Complete 
						  "," + senderCompID + //Client Identification 
						  "," + "NEW ORDER" + //Message Type
						  "," + "" + //Order Status 
						  "," + newOrder.getBuySell().getChar() + //Buy/Sell
						  "," + newOrder.getAmount() + //Volume
						  "," + (tradableExt != null ? tradableExt.securityDesc : "") + //Contract Description 
						  "," + newOrder.getTradable().getId() + //Contract Code 
						  "," + "" + //Put/Call
						  "," + (future != null ? future.getMonthSettings().getExpirationDate() : "") + //Maturity date
						  "," + newOrder.getPrice() + //Price
						  "," + "" + //Fill Price
						  "," + newOrder.getOrderType().getValue() + //Order Type
						  "," + (tradableExt != null ? tradableExt.strategyType : "") + //Strategy Type
						  "," + "" + //Special Instructions
						  "," + clearingFirmID + //Clearing Member
						  "," + newOrder.getTradable().getType().toString() + //Future/Option
						  "," + newOrder.getUserReference() + //Order Identification
						  "," + "" + //Deal Identification
						  "," + "Acme Trading|Acme Trading" + //OnBehalfOfCompID-Tag 115 
						  "," + traderUserID + "|" + traderUserID + //OnBehalfOfSubID-Tag 116 
						  "," + "DAU|Pegasus ICE" + //OnBehalfOfLocationID-Tag 144 
						  "," + "" + //Reserve Quantity 
						  "," + "" + //Memo Field
						  "," + "" + //Rejection Reason
						  "," + "\n";
			
			// Appends the finished line through the inherited writer; an exception from this call
			// or from building the line lands in the catch below.
			this.appendLineToFile(line);
		} catch (Exception e) {
			// The failure is only logged; the caller gets no signal that this row was not written.
			log.error("Could not write orderSend to AuditTrail " + e);
		}
	}

	/**
	 * Entry point through the base type for cancel requests; forwards to the four-argument writer.
	 */
	@Override
	public void logOrderDeletionSend(Order orderToDelete, OMS oms) {
		logOrderDeletionSend(orderToDelete, oms, false); //defaulting the isQuote param to false
	}
	
	/**
	 * Writes one outbound CANCEL row; every column, including Volume and Price, comes from
	 * orderToDelete as it stands when the cancel is logged.
	 */
	public void logOrderDeletionSend(Order orderToDelete, OMS oms, boolean isQuote) {
		try {
			initOmsSettings(oms);
			
			ICETradableExt tradableExt = null;
			if (orderToDelete.getTradable().ext instanceof ICETradableExt) {
				tradableExt = (ICETradableExt) orderToDelete.getTradable().ext;
	        }
			
			Future future = null;
			if (orderToDelete.getTradable() instanceof Future) {
				future = (Future) orderToDelete.getTradable();
	        }
			
			// Same thirty-column layout as logOrderSend with only the Message Type value changed.
			// A column change must be made in every row writer and in getHeadlines together, or
			// rows and header drift apart.
			String line = transactionNum++ +  //Transaction Number
						  "," + DateUtils.dateToString(new Date(), "yyyyMMdd-HH:mm:ss.SSS") + //Timestamp
						  "," + "TO ICE" + //Message Direction 
						  "," + userName + //Member Identification 
						  "," + traderUserID + //Order Submitter 
						  "," + traderUserID + //Order Complete 
						  "," + senderCompID + //Client Identification 
						  "," + "CANCEL" + //Message Type
						  "," + "" + //Order Status 
						  "," + orderToDelete.getBuySell().getChar() + //Buy/Sell
						  "," + orderToDelete.getAmount() + //Volume
						  "," + (tradableExt != null ? tradableExt.securityDesc : "") + //Contract Description 
						  "," + orderToDelete.getTradable().getId() + //Contract Code 
						  "," + "" + //Put/Call
						  "," + (future != null ? future.getMonthSettings().getExpirationDate() : "") + //Maturity date
						  "," + orderToDelete.getPrice() + //Price
						  "," + "" + //Fill Price
						  "," + orderToDelete.getOrderType().getValue() + //Order Type
						  "," + (tradableExt != null ? tradableExt.strategyType : "") + //Strategy Type
						  "," + "" + //Special Instructions
						  "," + clearingFirmID + //Clearing Member
						  "," + orderToDelete.getTradable().getType().toString() + //Future/Option
						  "," + orderToDelete.getUserReference() + //Order Identification
						  "," + "" + //Deal Identification
						  "," + "Acme Trading|Acme Trading" + //OnBehalfOfCompID-Tag 115 
						  "," + traderUserID + "|" + traderUserID + //OnBehalfOfSubID-Tag 116 
						  "," + "DAU|Pegasus ICE" + //OnBehalfOfLocationID-Tag 144 
						  "," + "" + //Reserve Quantity 
						  "," + "" + //Memo Field
						  "," + "" + //Rejection Reason
						  "," + "\n";
			
			this.appendLineToFile(line);
		} catch (Exception e) {
			// Each writer logs its own message text, so the log line shows which kind of event
			// lost its row.
			log.error("Could not write orderDeletionSend to AuditTrail " + e);
		}
	}

	/**
	 * Entry point through the base type for amendments; forwards to the four-argument writer.
	 */
	@Override
	public void logOrderUpdateSend(Order orderToUpdate, Order newOrder, OMS oms) {
		logOrderUpdateSend(orderToUpdate, newOrder, oms, false); //defaulting the isQuote param to false
	}
	
	/**
	 * Writes one "TO ICE" / "MODIFY" row. Every order-derived column is read from orderToUpdate,
	 * except volume and price, which are the new values taken from newOrder.
	 */
	public void logOrderUpdateSend(Order orderToUpdate, Order newOrder, OMS oms, boolean isQuote) {
		try {
			// The settings load is attempted here as well, so an amendment logged before any other
			// event still triggers the one-time load.
			initOmsSettings(oms);
			
			ICETradableExt tradableExt = null;
			if (orderToUpdate.getTradable().ext instanceof ICETradableExt) {
				tradableExt = (ICETradableExt) orderToUpdate.getTradable().ext;
	        }
			
			Future future = null;
			if (orderToUpdate.getTradable() instanceof Future) {
				future = (Future) orderToUpdate.getTradable();
	        }
			
			// Side, contract, order type and identification describe the resting order, while
			// Volume and Price show the requested replacement; for example, amending 10 at 99.5 to
			// 15 at 100.0 writes Volume 15 and Price 100.0 next to the old order's reference.
			String line = transactionNum++ +  //Transaction Number
						  "," + DateUtils.dateToString(new Date(), "yyyyMMdd-HH:mm:ss.SSS") + //Timestamp
						  "," + "TO ICE" + //Message Direction 
						  "," + userName + //Member Identification 
						  "," + traderUserID + //Order Submitter 
						  "," + traderUserID + //Order Complete 
						  "," + senderCompID + //Client Identification 
						  "," + "MODIFY" + //Message Type
						  "," + "" + //Order Status 
						  "," + orderToUpdate.getBuySell().getChar() + //Buy/Sell
						  "," + newOrder.getAmount() + //Volume
						  "," + (tradableExt != null ? tradableExt.securityDesc : "") + //Contract Description 
						  "," + orderToUpdate.getTradable().getId() + //Contract Code 
						  "," + "" + //Put/Call
						  "," + (future != null ? future.getMonthSettings().getExpirationDate() : "") + //Maturity date
						  "," + newOrder.getPrice() + //Price
						  "," + "" + //Fill Price
						  "," + orderToUpdate.getOrderType().getValue() + //Order Type
						  "," + (tradableExt != null ? tradableExt.strategyType : "") + //Strategy Type
						  "," + "" + //Special Instructions
						  "," + clearingFirmID + //Clearing Member
						  "," + orderToUpdate.getTradable().getType().toString() + //Future/Option
						  "," + orderToUpdate.getUserReference() + //Order Identification
						  "," + "" + //Deal Identification
						  "," + "Acme Trading|Acme Trading" + //OnBehalfOfCompID-Tag 115 
						  "," + traderUserID + "|" + traderUserID + //OnBehalfOfSubID-Tag 116 
						  "," + "DAU|Pegasus ICE" + //OnBehalfOfLocationID-Tag 144 
						  "," + "" + //Reserve Quantity 
						  "," + "" + //Memo Field
						  "," + "" + //Rejection Reason
						  "," + "\n";
			
			this.appendLineToFile(line);
		} catch (Exception e) {
			log.error("Could not write orderUpdateSend to AuditTrail " + e);
		}
	}

	/**
	 * Entry point through the base type for order acknowledgments; forwards to the four-argument
	 * writer.
	 */
	@Override
	public void logOrderApproved(Order approvedOrder, OMS oms) {
		logOrderApproved(approvedOrder, oms, false); //defaulting the isQuote param to false
	}
	
	/**
	 * Writes one inbound row for an acknowledged new order. Message Type keeps the NEW ORDER value
	 * of the outbound request row, and Order Status carries the acknowledgment.
	 */
	public void logOrderApproved(Order approvedOrder, OMS oms, boolean isQuote) {
		try {
			initOmsSettings(oms);
			
			ICETradableExt tradableExt = null;
			if (approvedOrder.getTradable().ext instanceof ICETradableExt) {
				tradableExt = (ICETradableExt) approvedOrder.getTradable().ext;
	        }
			
			Future future = null;
			if (approvedOrder.getTradable() instanceof Future) {
				future = (Future) approvedOrder.getTradable();
	        }
			
			// Fill Price stays empty here; logDeal is the only writer that fills that column.
			String line = transactionNum++ +  //Transaction Number
						  "," + DateUtils.dateToString(new Date(), "yyyyMMdd-HH:mm:ss.SSS") + //Timestamp
						  "," + "FROM ICE" + //Message Direction 
						  "," + userName + //Member Identification 
						  "," + traderUserID + //Order Submitter 
						  "," + traderUserID + //Order Complete 
						  "," + senderCompID + //Client Identification 
						  "," + "NEW ORDER" + //Message Type
						  "," + "NEW ORDER ACK" + //Order Status 
						  "," + approvedOrder.getBuySell().getChar() + //Buy/Sell
						  "," + approvedOrder.getAmount() + //Volume
						  "," + (tradableExt != null ? tradableExt.securityDesc : "") + //Contract Description 
						  "," + approvedOrder.getTradable().getId() + //Contract Code 
						  "," + "" + //Put/Call
						  "," + (future != null ? future.getMonthSettings().getExpirationDate() : "") + //Maturity date
						  "," + approvedOrder.getPrice() + //Price
						  "," + "" + //Fill Price
						  "," + approvedOrder.getOrderType().getValue() + //Order Type
						  "," + (tradableExt != null ? tradableExt.strategyType : "") + //Strategy Type
						  "," + "" + //Special Instructions
						  "," + clearingFirmID + //Clearing Member
						  "," + approvedOrder.getTradable().getType().toString() + //Future/Option
						  "," + approvedOrder.getUserReference() + //Order Identification
						  "," + "" + //Deal Identification
						  "," + "Acme Trading|Acme Trading" + //OnBehalfOfCompID-Tag 115 
						  "," + traderUserID + "|" + traderUserID + //OnBehalfOfSubID-Tag 116 
						  "," + "DAU|Pegasus ICE" + //OnBehalfOfLocationID-Tag 144 
						  "," + "" + //Reserve Quantity 
						  "," + "" + //Memo Field
						  "," + "" + //Rejection Reason
						  "," + "\n";
			
			this.appendLineToFile(line);
		} catch (Exception e) {
			log.error("Could not write orderApproved to AuditTrail " + e);
		}
	}

	/**
	 * Entry point through the base type for cancel confirmations; forwards to the four-argument
	 * writer.
	 */
	@Override
	public void logOrderDeleted(Order deletedOrder, OMS oms) {
		logOrderDeleted(deletedOrder, oms, false); //defaulting the isQuote param to false
	}
	
	/**
	 * Inbound counterpart of logOrderDeletionSend: the order columns are read the same way, the
	 * direction is inbound, and the status column holds the cancel acknowledgment.
	 */
	public void logOrderDeleted(Order deletedOrder, OMS oms, boolean isQuote) {
		try {
			initOmsSettings(oms);
			
			ICETradableExt tradableExt = null;
			if (deletedOrder.getTradable().ext instanceof ICETradableExt) {
				tradableExt = (ICETradableExt) deletedOrder.getTradable().ext;
	        }
			
			Future future = null;
			if (deletedOrder.getTradable() instanceof Future) {
				future = (Future) deletedOrder.getTradable();
	        }
			
			String line = transactionNum++ +  //Transaction Number
						  "," + DateUtils.dateToString(new Date(), "yyyyMMdd-HH:mm:ss.SSS") + //Timestamp
						  "," + "FROM ICE" + //Message Direction 
						  "," + userName + //Member Identification 
						  "," + traderUserID + //Order Submitter 
						  "," + traderUserID + //Order Complete 
						  "," + senderCompID + //Client Identification 
						  "," + "CANCEL" + //Message Type
						  "," + "CANCEL ACK" + //Order Status 
						  "," + deletedOrder.getBuySell().getChar() + //Buy/Sell
						  "," + deletedOrder.getAmount() + //Volume
						  "," + (tradableExt != null ? tradableExt.securityDesc : "") + //Contract Description 
						  "," + deletedOrder.getTradable().getId() + //Contract Code 
						  "," + "" + //Put/Call
						  "," + (future != null ? future.getMonthSettings().getExpirationDate() : "") + //Maturity date
						  "," + deletedOrder.getPrice() + //Price
						  "," + "" + //Fill Price
						  "," + deletedOrder.getOrderType().getValue() + //Order Type
						  "," + (tradableExt != null ? tradableExt.strategyType : "") + //Strategy Type
						  "," + "" + //Special Instructions
						  "," + clearingFirmID + //Clearing Member
						  "," + deletedOrder.getTradable().getType().toString() + //Future/Option
						  "," + deletedOrder.getUserReference() + //Order Identification
						  "," + "" + //Deal Identification
						  "," + "Acme Trading|Acme Trading" + //OnBehalfOfCompID-Tag 115 
						  "," + traderUserID + "|" + traderUserID + //OnBehalfOfSubID-Tag 116 
						  "," + "DAU|Pegasus ICE" + //OnBehalfOfLocationID-Tag 144 
						  "," + "" + //Reserve Quantity 
						  "," + "" + //Memo Field
						  "," + "" + //Rejection Reason
						  "," + "\n";
			
			this.appendLineToFile(line);
		} catch (Exception e) {
			log.error("Could not write orderDeleted to AuditTrail " + e);
		}
	}

	/**
	 * Entry point through the base type for fills; forwards to the four-argument writer.
	 */
	@Override
	public void logDeal(Deal deal, OMS oms) {
		logDeal(deal, oms, false); //defaulting the isQuote param to false
	}
	
	/**
	 * Writes one inbound EXECUTION row for a fill. Unlike the order writers, Fill Price and Order
	 * Identification are read from deal.getOriginalOrder(); if that is null the exception is
	 * logged and no row is written.
	 */
	public void logDeal(Deal deal, OMS oms, boolean isQuote) {
		try {
			initOmsSettings(oms);
			
			ICETradableExt tradableExt = null;
			if (deal.getTradable().ext instanceof ICETradableExt) {
				tradableExt = (ICETradableExt) deal.getTradable().ext;
	        }
			
			Future future = null;
			if (deal.getTradable() instanceof Future) {
				future = (Future) deal.getTradable();
	        }
			
			// isFullDeal() chooses the status: true writes the complete-fill value, false the
			// partial-fill value. Volume and Price are this fill's own amount and price, Fill
			// Price is the original order's average fill price, and Deal Identification is
			// deal.getOrderID().
			String line = transactionNum++ +  //Transaction Number
						  "," + DateUtils.dateToString(new Date(), "yyyyMMdd-HH:mm:ss.SSS") + //Timestamp
						  "," + "FROM ICE" + //Message Direction 
						  "," + userName + //Member Identification 
						  "," + traderUserID + //Order Submitter 
						  "," + traderUserID + //Order Complete 
						  "," + senderCompID + //Client Identification 
						  "," + "EXECUTION" + //Message Type
						  "," + (deal.isFullDeal() ? "COMPLETE FILL" : "PARTIAL FILL") + //Order Status 
						  "," + deal.getBuySell().getChar() + //Buy/Sell
						  "," + deal.getAmount() + //Volume
						  "," + (tradableExt != null ? tradableExt.securityDesc : "") + //Contract Description 
						  "," + deal.getTradable().getId() + //Contract Code 
						  "," + "" + //Put/Call
						  "," + (future != null ? future.getMonthSettings().getExpirationDate() : "") + //Maturity date
						  "," + deal.getPrice() + //Price
						  "," + deal.getOriginalOrder().getAverageFillPrice() + //Fill Price
						  "," + deal.getOrderType().getValue() + //Order Type
						  "," + (tradableExt != null ? tradableExt.strategyType : "") + //Strategy Type
						  "," + "" + //Special Instructions
						  "," + clearingFirmID + //Clearing Member
						  "," + deal.getTradable().getType().toString() + //Future/Option
						  "," + deal.getOriginalOrder().getUserReference() + //Order Identification
						  "," + deal.getOrderID() + //Deal Identification
						  "," + "Acme Trading|Acme Trading" + //OnBehalfOfCompID-Tag 115 
						  "," + traderUserID + "|" + traderUserID + //OnBehalfOfSubID-Tag 116 
						  "," + "DAU|Pegasus ICE" + //OnBehalfOfLocationID-Tag 144 
						  "," + "" + //Reserve Quantity 
						  "," + "" + //Memo Field
						  "," + "" + //Rejection Reason
						  "," + "\n";
			
			this.appendLineToFile(line);
		} catch (Exception e) {
			log.error("Could not write deal to AuditTrail " + e);
		}
	}

	/**
	 * Entry point through the base type for rejections; forwards to the four-argument writer.
	 */
	@Override
	public void logOrderRejected(Order rejectedOrder, String rejectionReason, OMS oms) {
		logOrderRejected(rejectedOrder, rejectionReason, oms, false); //defaulting the isQuote param to false
	}
	
	/**
	 * Writes one inbound rejection row; Message Type stays NEW ORDER, and this is the only writer
	 * that puts text in the Rejection Reason column.
	 */
	public void logOrderRejected(Order rejectedOrder, String rejectionReason, OMS oms, boolean isQuote) {
		try {
			initOmsSettings(oms);
			
			ICETradableExt tradableExt = null;
			if (rejectedOrder.getTradable().ext instanceof ICETradableExt) {
				tradableExt = (ICETradableExt) rejectedOrder.getTradable().ext;
	        }
			
			Future future = null;
			if (rejectedOrder.getTradable() instanceof Future) {
				future = (Future) rejectedOrder.getTradable();
	        }
			
			// A null rejectionReason appears as the text null through string concatenation.
			String line = transactionNum++ +  //Transaction Number
						  "," + DateUtils.dateToString(new Date(), "yyyyMMdd-HH:mm:ss.SSS") + //Timestamp
						  "," + "FROM ICE" + //Message Direction 
						  "," + userName + //Member Identification 
						  "," + traderUserID + //Order Submitter 
						  "," + traderUserID + //Order Complete 
						  "," + senderCompID + //Client Identification 
						  "," + "NEW ORDER" + //Message Type
						  "," + "ORDER REJECTED" + //Order Status 
						  "," + rejectedOrder.getBuySell().getChar() + //Buy/Sell
						  "," + rejectedOrder.getAmount() + //Volume
						  "," + (tradableExt != null ? tradableExt.securityDesc : "") + //Contract Description 
						  "," + rejectedOrder.getTradable().getId() + //Contract Code 
						  "," + "" + //Put/Call
						  "," + (future != null ? future.getMonthSettings().getExpirationDate() : "") + //Maturity date
						  "," + rejectedOrder.getPrice() + //Price
						  "," + "" + //Fill Price
						  "," + rejectedOrder.getOrderType().getValue() + //Order Type
						  "," + (tradableExt != null ? tradableExt.strategyType : "") + //Strategy Type
						  "," + "" + //Special Instructions
						  "," + clearingFirmID + //Clearing Member
						  "," + rejectedOrder.getTradable().getType().toString() + //Future/Option
						  "," + rejectedOrder.getUserReference() + //Order Identification
						  "," + "" + //Deal Identification
						  "," + "Acme Trading|Acme Trading" + //OnBehalfOfCompID-Tag 115 
						  "," + traderUserID + "|" + traderUserID + //OnBehalfOfSubID-Tag 116 
						  "," + "DAU|Pegasus ICE" + //OnBehalfOfLocationID-Tag 144 
						  "," + "" + //Reserve Quantity 
						  "," + "" + //Memo Field
						  "," + rejectionReason + //Rejection Reason
						  "," + "\n";
			
			this.appendLineToFile(line);
		} catch (Exception e) {
			log.error("Could not write orderRejected to AuditTrail " + e);
		}
	}
	
	/**
	 * Splits a two-sided quote into a buy and a sell limit Order sharing the quote id, tradable,
	 * status, account and user reference. Each is built from its side's amount, price and fill
	 * amount and is logged as its own NEW ORDER row, buy first.
	 */
	@Override
	public void logQuoteSend(TwoSidedQuote quote, OMS oms) {
		// System.currentTimeMillis() is read separately for each synthetic order; the row
		// timestamps are taken anew inside the row writer in any case.
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getBuyAmount(), quote.getBuyPrice(), quote.getStatus(), 
				BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getBuyAmount(), quote.getBuyFillAmount(), 0f);
		
		Order sellOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getSellAmount(), quote.getSellPrice(), quote.getStatus(), 
				BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getSellAmount(), quote.getSellFillAmount(), 0f);
		
		// Each call runs inside its own try block, so a failure on the buy row does not stop the
		// sell row from being attempted.
		logOrderSend(buyOrder, oms, true);
		logOrderSend(sellOrder, oms, true);
	}
	
	/**
	 * Builds old and new buy/sell pairs and writes two MODIFY rows, buy then sell. Each row takes
	 * side and identity from the old quote and Volume and Price from the matching side of
	 * newQuote.
	 */
	@Override
	public void logTwoSidedQuoteModifySend(TwoSidedQuote quote, TwoSidedQuote newQuote, OMS oms) {
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getBuyAmount(), quote.getBuyPrice(), quote.getStatus(), 
				BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getBuyAmount(), quote.getBuyFillAmount(), 0f);
		
		Order sellOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getSellAmount(), quote.getSellPrice(), quote.getStatus(), 
				BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getSellAmount(), quote.getSellFillAmount(), 0f);
		
		Order newBuyOrder = new Order(newQuote.getQuoteId(), newQuote.getTradable(), System.currentTimeMillis(), 
				newQuote.getBuyAmount(), newQuote.getBuyPrice(), newQuote.getStatus(), 
				BuySell.buy, newQuote.getAccount(), ExecutionType.LMT, newQuote.getUserReference(), 
				OrderType.LMT, newQuote.getBuyAmount(), newQuote.getBuyFillAmount(), 0f);
		
		Order newSellOrder = new Order(newQuote.getQuoteId(), newQuote.getTradable(), System.currentTimeMillis(), 
				newQuote.getSellAmount(), newQuote.getSellPrice(), newQuote.getStatus(), 
				BuySell.sell, newQuote.getAccount(), ExecutionType.LMT, newQuote.getUserReference(), 
				OrderType.LMT, newQuote.getSellAmount(), newQuote.getSellFillAmount(), 0f);
		
		logOrderUpdateSend(buyOrder, newBuyOrder, oms, true);
		logOrderUpdateSend(sellOrder, newSellOrder, oms, true);
	}

	/**
	 * Cancel request for both sides: two outbound CANCEL rows carrying the quote's current amounts
	 * and prices, buy first.
	 */
	@Override
	public void logQuoteCancelSend(TwoSidedQuote quote, OMS oms) {
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getBuyAmount(), quote.getBuyPrice(), quote.getStatus(), 
				BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getBuyAmount(), quote.getBuyFillAmount(), 0f);
		
		Order sellOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getSellAmount(), quote.getSellPrice(), quote.getStatus(), 
				BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getSellAmount(), quote.getSellFillAmount(), 0f);
		
		logOrderDeletionSend(buyOrder, oms, true);
		logOrderDeletionSend(sellOrder, oms, true);
	}

	/**
	 * Acknowledgment for both sides, written as two inbound rows through logOrderApproved, buy
	 * first.
	 */
	@Override
	public void logQuoteApproved(TwoSidedQuote quote, OMS oms) {
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getBuyAmount(), quote.getBuyPrice(), quote.getStatus(), 
				BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getBuyAmount(), quote.getBuyFillAmount(), 0f);
		
		Order sellOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getSellAmount(), quote.getSellPrice(), quote.getStatus(), 
				BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getSellAmount(), quote.getSellFillAmount(), 0f);
		
		logOrderApproved(buyOrder, oms, true);
		logOrderApproved(sellOrder, oms, true);
	}

	/**
	 * Cancel confirmation for both sides, written as two inbound rows through logOrderDeleted, buy
	 * first.
	 */
	@Override
	public void logQuoteCancelled(TwoSidedQuote quote, OMS oms) {
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getBuyAmount(), quote.getBuyPrice(), quote.getStatus(), 
				BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getBuyAmount(), quote.getBuyFillAmount(), 0f);
		
		Order sellOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getSellAmount(), quote.getSellPrice(), quote.getStatus(), 
				BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getSellAmount(), quote.getSellFillAmount(), 0f);
		
		logOrderDeleted(buyOrder, oms, true);
		logOrderDeleted(sellOrder, oms, true);
	}

	/**
	 * The same rejectionMessage goes into the Rejection Reason column of both the buy row and the
	 * sell row.
	 */
	@Override
	public void logQuoteRejected(TwoSidedQuote quote, String rejectionMessage, OMS oms) {
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getBuyAmount(), quote.getBuyPrice(), quote.getStatus(), 
				BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getBuyAmount(), quote.getBuyFillAmount(), 0f);
		
		Order sellOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
				quote.getSellAmount(), quote.getSellPrice(), quote.getStatus(), 
				BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
				OrderType.LMT, quote.getSellAmount(), quote.getSellFillAmount(), 0f);
		
		logOrderRejected(buyOrder, rejectionMessage, oms, true);
		logOrderRejected(sellOrder, rejectionMessage, oms, true);
	}

	/**
	 * Logs a fill on a quote as one EXECUTION row for the filled side only, built from that side
	 * of the originating quote.
	 */
	@Override
	public void logQuoteDeal(Deal deal, OMS oms) {
		TwoSidedQuote quote = deal.originalQuote;
		// A deal without an originating quote is skipped silently: no row is written and the
		// counter does not advance.
		if (quote == null) return;
		
		// isBuy() picks the side. The synthetic order is built from that side of the quote, and
		// the Deal is built from the incoming deal's amount, price, side, status, account and
		// time.
		if(deal.isBuy()) {
			Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
					quote.getBuyAmount(), quote.getBuyPrice(), quote.getStatus(), 
					BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
					OrderType.LMT, quote.getBuyAmount(), quote.getBuyFillAmount(), 0f);
			
			// The synthetic order is passed as the last argument; logDeal reads Fill Price and
			// Order Identification through getOriginalOrder(), so those columns depend on what
			// that order supplies.
			Deal buyDeal = new Deal(quote.getQuoteId(), deal.getTradableId(), deal.getAmount(), deal.getPrice(), 
					deal.getBuySell(), deal.getOrderStatus(), deal.getAccountString(), deal.getFullDate(), buyOrder);
			// logDeal reads getTradable() for the extension, maturity, contract code and
			// Future/Option columns, while the constructor received only the tradable id, so the
			// quote's tradable object is attached before the call.
			buyDeal.setTradable(quote.getTradable());
			
			logDeal(buyDeal, oms, true);
		} else {
			Order sellOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), 
					quote.getSellAmount(), quote.getSellPrice(), quote.getStatus(), 
					BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), 
					OrderType.LMT, quote.getSellAmount(), quote.getSellFillAmount(), 0f);
			
			Deal sellDeal = new Deal(quote.getQuoteId(), deal.getTradableId(), deal.getAmount(), deal.getPrice(), 
					deal.getBuySell(), deal.getOrderStatus(), deal.getAccountString(), deal.getFullDate(), sellOrder);
			sellDeal.setTradable(quote.getTradable());
			
			logDeal(sellDeal, oms, true);
		}
	}
	
	/**
	 * Two rows per quote in list order; for example a mass quote holding 3 quotes writes 6 NEW
	 * ORDER rows, and an empty one writes none.
	 */
	@Override
	public void logMassQuoteSend(MassQuote massQuote, OMS oms) {
		for (TwoSidedQuote quote : massQuote.getQuotes()) {
			logQuoteSend(quote, oms);
		}
	}

	/**
	 * Every quote in the mass quote gets the same rejectionMessage on both its rows, so 3 quotes
	 * give 6 rejection rows with identical reasons.
	 */
	@Override
	public void logMassQuoteRejected(MassQuote massQuote, String rejectionMessage, OMS oms) {
		for (TwoSidedQuote quote : massQuote.getQuotes()) {
			logQuoteRejected(quote, rejectionMessage, oms);
		}
	}
	
	/**
	 * Header row whose thirty names must stay in step with the concatenation order in every row
	 * writer; like each row, it ends with a trailing comma and a newline.
	 */
	@Override
	protected String getHeadlines() {
		return "Transaction Number,Timestamp,Message Direction,Member Identification,Order Submitter,Order Complete,Client Identification," + 
				"Message Type,Order Status,Buy/Sell,Volume,Contract Description,Contract Code,Put/Call,Maturity date,Price,Fill Price," + 
				"Order Type,Strategy Type,Special Instructions,Clearing Member,Future/Option,Order Identification, Deal Identification," + 
				"OnBehalfOfCompID-Tag 115,OnBehalfOfSubID-Tag 116,OnBehalfOfLocationID-Tag 144,Reserve Quantity,Memo Field,Rejection Reason,\n";
	}
	
	/**
	 * Loads the four identity values from the OMS settings, and sets the latch only when all four
	 * reads succeed.
	 */
	@Override
	protected void initOmsSettings(OMS oms) {
		try {
			if (!omsSettingsInitialized) {
				// The cast requires a JpOms; any other OMS type raises ClassCastException, which
				// is caught below with the flag still false, so the load is tried again on the
				// next row.
				JpOms fixOms = (JpOms) oms;
				
				userName = fixOms.getSettings().getString("Username");
				senderCompID = fixOms.getSettings().getString("SenderCompID");
				traderUserID = fixOms.getSettings().getString("TraderUserID");
				clearingFirmID = fixOms.getSettings().getString("ClearingFirmID");
				
				// Set only after all four reads complete; if any read throws, fields read before
				// it keep their new values and the whole load repeats on the next call.
				omsSettingsInitialized = true;
			}
		} catch (Exception ex) {
			// Logged at info level and swallowed; the calling writer carries on with whatever
			// identity values are present, possibly empty strings.
			log.info("Failed initializing oms settings for auditTrail: " + ex.getMessage());
		}
	}

}
