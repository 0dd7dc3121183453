package com.dorrovan.mmm.api.cme.oms;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAuditTrail;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Writes one CSV row per order, quote-side or fill event. Every row must keep the same column
 * order as getHeadlines(), because the file is read by position and the header is the only label
 * for each field.
 */
public class CMEAuditTrail extends OMSAuditTrail {
	
	private static final Logger log = Logger.getLogger(CMEAuditTrail.class);

	/**
	 * These defaults stay in effect until initOmsSettings() succeeds. A row written before then
	 * carries "N" here, "IL" as country of origin and empty ids.
	 */
	protected String autoOrManualStr = "N";	
	protected String senderSubID    = "";
	protected String sessionId      = "";
	protected String executingFirmId = "";
	protected String senderCompID   = "";
	protected String senderLocationID = "IL";
	protected String SMPId          = "";

	/**
	 * Set only after every setting has been read. A failed read leaves it false, so the next log
	 * call tries again.
	 */
	protected boolean omsSettingsInitialized = false;

	
	@Override
	protected String getTransactionFileName() {
		return "CMEAuditTrailTransaction.save";
	}
	
	@Override
	protected String getAuditTrailFilePathSuffix(Date date) {
		// The file name is the date as yyyyMMdd followed by these fixed parts, the SenderCompID
		// and the suffix, all joined by underscores. senderCompID is empty until initOmsSettings()
		// has run, so the name depends on whether a log call came first.
		String ECID 		= "0000000";
		String marketCode 	= "glbx";
		String platformCode = "prop";
		String clientName 	= "exampleclient";
		return "/CME/" + DateUtils.dateToString(date,"yyyyMMdd")+"_"+ECID+"_"+marketCode+"_"+platformCode+"_"+senderCompID+"_"+clientName+"_"+"audittrail.globex.csv";
	}
	
	@Override
	public void logOrderSend(Order newOrder, OMS oms) {
		logOrderSend( newOrder,  oms,  false);		
	}

	/**
	 * isQuote does not change the row. Quote sides are written exactly like plain orders.
	 */
	public void logOrderSend(Order newOrder, OMS oms, boolean isQuote) {
		try {
			initOmsSettings(oms);
			CMETradableExt tradableExt = null;
			// If the tradable carries no CME extension, the security desc and market segment
			// columns are written empty rather than failing.
			if (newOrder.getTradable().ext instanceof CMETradableExt) {
				tradableExt = (CMETradableExt)newOrder.getTradable().ext;
			}
			// Outgoing rows fill the first column (sending timestamp) and leave the second
			// (receiving timestamp) empty. Incoming rows below do the opposite.
			appendLineToFile(DateUtils.dateToString(new Date(),"yyyyMMdd-HH:mm:ss.SSS") + "," + 
					        "," + 									//receiving timestamp
					        "TO CME,"+ 								//message direction
					        senderSubID+","+ 						//operator id
					        SMPId+","+								//smp id
					        newOrder.getAccountString()+","+ 		//account number
					        sessionId+","+							//session id
					        executingFirmId+","+					//executing firm id
					        autoOrManualStr+","+					//manual order indicator
					        "D,"+ 									//message type - new order
					        1+","+									//customer order type
					        0+","+									//origin
					        ","+ 									//cme globex message id
					        transactionNum++ + ","+					//message link id
					        newOrder.getOriginalID()+","+			//order flow id
					        ","+									//spread leg link id
					        ((tradableExt!=null)?tradableExt.securityDesc:"")+","+  			//security desc
					        ((tradableExt!=null)?tradableExt.marketSegmentID:"")+","+  			//market segment id
					        newOrder.getUserReference() + ","+			//clientOrderId
					        ","+									//CME Globex Order Id
					        ((newOrder.getBuySell().isBuy())?"1":"2") + "," + 	//buy-sell
					        newOrder.getAmount() + ","+ 			//order quantity
					        newOrder.getPrice() + ","+ 				//limit price
					        "," + 									//stop price
					        "2," + 									//order type - limit
					        getTimeInForce(newOrder) + "," + 		//time in force
					        "," + 									//IFM indicator
					        ((newOrder.getIcebergAmount()!=0)?newOrder.getIcebergAmount():"") + ","+ //display quantity
					        "," + 									//minimum quantity
					        senderLocationID + "," + 				//Country of Origin
					        "," +									//fill price
					        "," +									//fill quantity
					        "," +									//cumulative quantity
					        "," +									//remaining quantity
					        "," +									//aggressor flag   				
					        "," +									//source of cancellation
					        "," +									//reject reason
					        "," +									//processed Quotes
					        "," +									//cross id
					        "," +									//quote req id
					        "," +									//message quote id
					        "," +									//quote entry id
					        "," +									//bid px
					        "," +									//bid size
					        "," +									//offer px
					        "," +									//offer size
					        "\n");
					        
		}
		catch (Exception e) {
			log.error("Could not write orderSend to AuditTrail "+e);			
		}
	}

	@Override
	public void logOrderDeletionSend(Order orderToDelete, OMS oms) {
		logOrderDeletionSend(orderToDelete, oms, false);			
	}
	
	public void logOrderDeletionSend(Order orderToDelete, OMS oms, boolean isQuote) {
		try {
			initOmsSettings(oms);
			CMETradableExt tradableExt = null;
			if (orderToDelete.getTradable().ext instanceof CMETradableExt) {
				tradableExt = (CMETradableExt)orderToDelete.getTradable().ext;
			}
			// Same layout as logOrderSend, except that the exchange order id is filled in once the
			// order has one.
			appendLineToFile(DateUtils.dateToString(new Date(),"yyyyMMdd-HH:mm:ss.SSS") + "," + 
					        "," + 									// receiving timestamp
							"TO CME,"+ 								//message direction
					        senderSubID+","+						//operator id
					        SMPId+","+								//smp id
					        orderToDelete.getAccountString()+","+ 	//account number
					        sessionId+","+							//session id
					        executingFirmId+","+					//executing firm id
					        autoOrManualStr+","+					//manual order indicator
					        "F,"+ 									//message type - cancel order
					        1+","+									//customer order type
					        0+","+									//origin
					        ","+ 									//cme globex message id
					        transactionNum++ + ","+					//message link id
					        orderToDelete.getOriginalID()+","+		//order flow id
					        ","+									//spread leg link id
					        ((tradableExt!=null)?tradableExt.securityDesc:"")+","+  			//security desc
					        ((tradableExt!=null)?tradableExt.marketSegmentID:"")+","+  			//market segment id
					        orderToDelete.getUserReference() + ","+			//clientOrderId - use pub - original pub
					        ((orderToDelete.getId()!=null)?orderToDelete.getId():"")+","+ //CME Globex Order Id
					        ((orderToDelete.getBuySell().isBuy())?"1":"2") + "," + 		//buy-sell
					        orderToDelete.getAmount() + ","+ 		//order quantity
					        orderToDelete.getPrice() + ","+ 		//limit price
					        "," + 									//stop price
					        "2," + 									//order type - limit order
					        getTimeInForce(orderToDelete) + "," + 	//time in force
					        "," + 									//IFM indicator
					        ((orderToDelete.getIcebergAmount()!=0)?orderToDelete.getIcebergAmount():"") + ","+ //display quantity
					        "," + 									//minimum quantity
					        senderLocationID + "," +				//Country of Origin
					        "," +									//fill price
					        "," +									//fill quantity
					        "," +									//cumulative quantity
					        "," +									//remaining quantity
					        "," +									//aggressor flag   				
					        "," +									//source of cancellation
					        "," +									//reject reason
					        "," +									//processed Quotes
					        "," +									//cross id
					        "," +									//quote req id
					        "," +									//message quote id
					        "," +									//quote entry id
					        "," +									//bid px
					        "," +									//bid size
					        "," +									//offer px
					        "," +									//offer size
					        "\n");
					        
		}
		catch (Exception e) {
			log.error("Could not write orderDeletionSend to AuditTrail "+e);			
		}		
	}
	
	@Override
	public void logOrderUpdateSend(Order orderToUpdate, Order newOrder, OMS oms) {
		logOrderUpdateSend(orderToUpdate, newOrder, oms, false);			
	}

	public void logOrderUpdateSend(Order orderToUpdate, Order newOrder, OMS oms, boolean isQuote) {
		try {
			initOmsSettings(oms);
			CMETradableExt tradableExt = null;
			if (newOrder.getTradable().ext instanceof CMETradableExt) {
				tradableExt = (CMETradableExt)newOrder.getTradable().ext;
			}
			// Most fields come from orderToUpdate. newOrder supplies the tradable extension and
			// the logged quantity and price, which are the new values being sent.
			appendLineToFile(DateUtils.dateToString(new Date(),"yyyyMMdd-HH:mm:ss.SSS") + "," + 
					        "," + 									// receiving timestamp
							"TO CME,"+ 								//message direction
					        senderSubID+","+						//operator id
					        SMPId+","+								//smp id
					        orderToUpdate.getAccountString()+","+ 			//account number
					        sessionId+","+							//session id
					        executingFirmId+","+					//executing firm id
					        autoOrManualStr+","+					//manual order indicator
					        "G,"+ 									//message type - cancel/replace order
					        1+","+									//customer order type
					        0+","+									//origin
					        ","+ 									//cme globex message id
					        transactionNum++ + ","+					//message link id
					        orderToUpdate.getOriginalID()+","+		//order flow id
					        ","+									//spread leg link id
					        ((tradableExt!=null)?tradableExt.securityDesc:"")+","+  			//security desc
					        ((tradableExt!=null)?tradableExt.marketSegmentID:"")+","+  			//market segment id
					        orderToUpdate.getUserReference() + ","+			//clientOrderId - use pub - original pub
					        ((orderToUpdate.getId()!=null)?orderToUpdate.getId():"")+","+ //CME Globex Order Id
					        ((orderToUpdate.getBuySell().isBuy())?"1":"2") + "," + 		//buy-sell
					        newOrder.getAmount() + ","+ 			//order quantity
					        newOrder.getPrice() + ","+ 		//limit price
					        "," + 									//stop price
					        "2," + 									//order type - limit order
					        getTimeInForce(orderToUpdate) + "," + 					//time in force
					        "N" + "," + 							//IFM indicator
					        ((orderToUpdate.getIcebergAmount()!=0)?orderToUpdate.getIcebergAmount():"") + ","+ //display quantity
					        "," + 									//minimum quantity
					        senderLocationID + "," +				//Country of Origin
					        "," +									//fill price
					        "," +									//fill quantity
					        "," +									//cumulative quantity
					        "," +									//remaining quantity
					        "," +									//aggressor flag   				
					        "," +									//source of cancellation
					        "," +									//reject reason
					        "," +									//processed Quotes
					        "," +									//cross id
					        "," +									//quote req id
					        "," +									//message quote id
					        "," +									//quote entry id
					        "," +									//bid px
					        "," +									//bid size
					        "," +									//offer px
					        "," +									//offer size
					        "\n");
					        
		}
		catch (Exception e) {
			log.error("Could not write orderUpdateSend to AuditTrail "+e);			
		}				
	}

	@Override
	public void logOrderApproved(Order approvedOrder, OMS oms) {
		logOrderApproved(approvedOrder, oms, false);			
	}

	public void logOrderApproved(Order approvedOrder, OMS oms, boolean isQuote) {
		try {
			initOmsSettings(oms);
			CMETradableExt tradableExt = null;
			if (approvedOrder.getTradable().ext instanceof CMETradableExt) {
				tradableExt = (CMETradableExt)approvedOrder.getTradable().ext;
			}
			// Same layout as the outgoing rows, but with the timestamp moved to the receiving
			// column.
			appendLineToFile("," + 									// sending timestamp
							DateUtils.dateToString(new Date(),"yyyyMMdd-HH:mm:ss.SSS") + "," +  // receiving timestamp
					        "FROM CME,"+	 								// message direction
					        senderSubID+","+						//operator id
					        SMPId+","+								//smp id
					        approvedOrder.getAccountString()+","+ 			//account number
					        sessionId+","+							//session id
					        executingFirmId+","+					//executing firm id
					        autoOrManualStr+","+					//manual order indicator
					        ((approvedOrder.orderToReplace==null)?"8/0,":"8/5,")+ 	//message type
					        1+","+									//customer order type
					        0+","+									//origin
					        ","+ 									//cme globex message id
					        transactionNum++ + ","+					//message link id
					        approvedOrder.getOriginalID()+","+		//order flow id
					        ","+									//spread leg link id
					        ((tradableExt!=null)?tradableExt.securityDesc:"")+","+  			//security desc
					        ((tradableExt!=null)?tradableExt.marketSegmentID:"")+","+  			//market segment id
					        approvedOrder.getUserReference() + ","+			//clientOrderId - use pub - original pub
					        ((approvedOrder.getId()!=null)?approvedOrder.getId():"")+","+ //CME Globex Order Id
					        ((approvedOrder.getBuySell().isBuy())?"1":"2") + "," + 		//buy-sell
					        approvedOrder.getAmount() + ","+ 			//order quantity
					        approvedOrder.getPrice() + ","+ 		//limit price
					        "," + 									//stop price
					        "2," + 									//order type - limit order
					        getTimeInForce(approvedOrder) + "," + 					//time in force
					        "," + 									//IFM indicator
					        ((approvedOrder.getIcebergAmount()!=0)?approvedOrder.getIcebergAmount():"") + ","+ //display quantity
					        "," + 									//minimum quantity
					        senderLocationID + "," +				//Country of Origin
					        "," +									//fill price
					        "," +									//fill quantity
					        "," +									//cumulative quantity
					        "," +									//remaining quantity
					        "," +									//aggressor flag   				
					        "," +									//source of cancellation
					        "," +									//reject reason
					        "," +									//processed Quotes
					        "," +									//cross id
					        "," +									//quote req id
					        "," +									//message quote id
					        "," +									//quote entry id
					        "," +									//bid px
					        "," +									//bid size
					        "," +									//offer px
					        "," +									//offer size
					        "\n");
					        
		}
		catch (Exception e) {
			log.error("Could not write orderApproved to AuditTrail "+e);			
		}		
	}

	@Override
	public void logOrderDeleted(Order deletedOrder, OMS oms) {
		logOrderDeleted(deletedOrder, oms, false);			
	}
	
	public void logOrderDeleted(Order deletedOrder, OMS oms, boolean isQuote) {
		try {		
			initOmsSettings(oms);
			CMETradableExt tradableExt = null;
			if (deletedOrder.getTradable().ext instanceof CMETradableExt) {
				tradableExt = (CMETradableExt)deletedOrder.getTradable().ext;
			}
			// Written for an order the exchange reports as cancelled. It uses the 8/4 message
			// type.
			appendLineToFile("," + 									// sending timestamp
							DateUtils.dateToString(new Date(),"yyyyMMdd-HH:mm:ss.SSS") + "," +  // receiving timestamp
					        "FROM CME,"+ //message direction
					        senderSubID+","+			 			//operator id
					        SMPId+","+								//smp id
					        deletedOrder.getAccountString()+","+ 			//account number
					        sessionId+","+							//session id
					        executingFirmId+","+					//executing firm id
					        autoOrManualStr+","+					//manual order indicator
					        "8/4,"+ 								//message type
					        1+","+									//customer order type
					        0+","+									//origin
					        ","+ 									//cme globex message id
					        transactionNum++ + ","+					//message link id
					        deletedOrder.getOriginalID()+","+		//order flow id
					        ","+									//spread leg link id
					        ((tradableExt!=null)?tradableExt.securityDesc:"")+","+  			//security desc
					        ((tradableExt!=null)?tradableExt.marketSegmentID:"")+","+  			//market segment id
					        deletedOrder.getUserReference() + ","+			//clientOrderId - use pub - original pub
					        ((deletedOrder.getId()!=null)?deletedOrder.getId():"")+","+ //CME Globex Order Id
					        ((deletedOrder.getBuySell().isBuy())?"1":"2") + "," + 		//buy-sell
					        deletedOrder.getAmount() + ","+ 			//order quantity
					        deletedOrder.getPrice() + ","+ 		//limit price
					        "," + 									//stop price
					        "2," + 									//order type
					        getTimeInForce(deletedOrder) + "," + 					//time in force
					        "," + 									//IFM indicator
					        ((deletedOrder.getIcebergAmount()!=0)?deletedOrder.getIcebergAmount():"") + ","+ //display quantity
					        "," + 									//minimum quantity
					        senderLocationID + "," +				//Country of Origin
					        "," +									//fill price
					        "," +									//fill quantity
					        "," +									//cumulative quantity
					        "," +									//remaining quantity
					        "," +									//aggressor flag   				
					        ((deletedOrder.cmeAuditTrailExt!=null && deletedOrder.cmeAuditTrailExt.execRestatementReason!=0)?deletedOrder.cmeAuditTrailExt.execRestatementReason:"") + "," +	//source of cancellation
					        "," +									//reject reason
					        "," +									//processed Quotes
					        "," +									//cross id
					        "," +									//quote req id
					        "," +									//message quote id
					        "," +									//quote entry id
					        "," +									//bid px
					        "," +									//bid size
					        "," +									//offer px
					        "," +									//offer size
					        "\n");
					        
		}
		catch (Exception e) {
			log.error("Could not write orderDeleted to AuditTrail "+e);			
		}				
	}

	@Override
	public void logDeal(Deal deal, OMS oms) {
		logDeal(deal, oms, false);		
	}

	/**
	 * Fill rows leave quantity and limit price empty and fill the fill-price, fill-quantity and
	 * cumulative columns instead.
	 */
	public void logDeal(Deal deal, OMS oms, boolean isQuote) {
		try {
			initOmsSettings(oms);
			CMETradableExt tradableExt = null;
			if (deal.getTradable().ext instanceof CMETradableExt) {
				tradableExt = (CMETradableExt)deal.getTradable().ext;
			}
			// The exchange-side ids (exec id, secondary exec id, aggressor flag) are read from
			// this order's cmeAuditTrailExt. Each is written empty when the ext or the field is
			// null.
			Order order = deal.getOriginalOrder();
			appendLineToFile("," + 									// sending timestamp
							DateUtils.dateToString(new Date(),"yyyyMMdd-HH:mm:ss.SSS") + "," +  // receiving timestamp
					        "FROM CME,"+	 							// message direction
					        senderSubID+","+			 			    //operator id
					        SMPId+","+								//smp id
					        deal.getAccountString()+","+ 				//account number
					        sessionId+","+							//session id
					        executingFirmId+","+					//executing firm id
					        autoOrManualStr+","+					//manual order indicator
					        ((deal.isFullDeal())?"8/2,":"8/1,")+ 	//message type
					        1+","+									//customer order type
					        0+","+									//origin
					        ((order.cmeAuditTrailExt!=null && order.cmeAuditTrailExt.execId!=null)?order.cmeAuditTrailExt.execId:"")+","+ 	//exec id
					        transactionNum++ + ","+					//message link id
					        ((order.getOriginalID()!=null)?order.getOriginalID():order.getUserReference())+","+		//order flow id
					        ((order.cmeAuditTrailExt!=null && order.cmeAuditTrailExt.secondaryExecId!=null)?order.cmeAuditTrailExt.secondaryExecId:"")+","+									//spread leg link id - secondary exec id
					        ((tradableExt!=null)?tradableExt.securityDesc:"")+","+															//security desc
					        ((tradableExt!=null)?tradableExt.marketSegmentID:"")+","+  														//market segment id
					        order.getUserReference() + ","+			//clientOrderId - use pub - original pub
					        ((order.getId()!=null)?order.getId():"")+","+ //CME Globex Order Id
					        ((deal.getBuySell().isBuy())?"1":"2") + "," + 	//buy-sell
					        "," + 									//order quantity
					        "," + 									//limit price
					        "," + 									//stop price
					        "2," + 									//order type	
					        getTimeInForce(order) + "," + 							//time in force
					        "," + 									//IFM indicator
					        ((order.getIcebergAmount()!=0)?order.getIcebergAmount():"") + ","+ //display quantity
					        "," + 									//minimum quantity
					        senderLocationID + "," +				//Country of Origin
					        deal.getPrice() + ","+					//fill price
					        deal.getAmount() + ","+					//fill quantity
					        deal.getOriginalOrder().getFillAmount() + ","+		//cumulative quantity
					        deal.getOriginalOrder().getAmount() + ","+			//remaining quantity
					        ((order.cmeAuditTrailExt!=null && order.cmeAuditTrailExt.aggressorIndicator!=null)?order.cmeAuditTrailExt.aggressorIndicator:"") + ","+							//aggressor flag   				
					        "," +									//source of cancellation
					        "," +									//reject reason
					        "," +									//processed Quotes
					        "," +									//cross id
					        "," +									//quote req id
					        "," +									//message quote id
					        "," +									//quote entry id
					        "," +									//bid px
					        "," +									//bid size
					        "," +									//offer px
					        "," +									//offer size
					        "\n");
					        
		}
		catch (Exception e) {
			log.error("Could not write deal to AuditTrail "+e);			
		}				
	}

	@Override
	public void logOrderRejected(Order rejectedOrder, String rejectionReason, OMS oms) {
		logOrderRejected(rejectedOrder, rejectionReason, oms, false);			
	}
	
	public void logOrderRejected(Order rejectedOrder, String rejectionReason, OMS oms, boolean isQuote) {
		try {		
			initOmsSettings(oms);
			CMETradableExt tradableExt = null;
			if (rejectedOrder.getTradable().ext instanceof CMETradableExt) {
				tradableExt = (CMETradableExt)rejectedOrder.getTradable().ext;
			}
			appendLineToFile("," + 									// sending timestamp
							DateUtils.dateToString(new Date(),"yyyyMMdd-HH:mm:ss.SSS") + "," +  // receiving timestamp
					        "FROM CME,"+	 											//message direction
					        senderSubID+","+						//operator id
					        SMPId+","+								//smp id
					        rejectedOrder.getAccountString()+","+ 			//account number
					        sessionId+","+							//session id
					        executingFirmId+","+					//executing firm id
					        autoOrManualStr+","+					//manual order indicator
					        "8/8,"+									//message type
					        1+","+									//customer order type
					        0+","+									//origin
					        ","+ 									//cme globex message id
					        transactionNum++ + ","+					//message link id
					        rejectedOrder.getOriginalID()+","+		//order flow id
					        ","+									//spread leg link id
					        ((tradableExt!=null)?tradableExt.securityDesc:"")+","+  		//security desc
					        ((tradableExt!=null)?tradableExt.marketSegmentID:"")+","+  		//market segment id
					        rejectedOrder.getUserReference() + ","+			//clientOrderId
					        ((rejectedOrder.getId()!=null)?rejectedOrder.getId():"")+","+ 	//CME Globex Order Id
					        ((rejectedOrder.getBuySell().isBuy())?"1":"2") + "," + 			//buy-sell
					        rejectedOrder.getAmount() + ","+ 								//order quantity
					        rejectedOrder.getPrice() + ","+ 								//limit price
					        "," + 									//stop price
					        "2," + 									//order type - limit order
					        getTimeInForce(rejectedOrder) + "," + 					//time in force
					        "," + 									//IFM indicator
					        ((rejectedOrder.getIcebergAmount()!=0)?rejectedOrder.getIcebergAmount():"") + ","+ 	//display quantity
					        "," + 									//minimum quantity
					        senderLocationID + "," +				//Country of Origin
					        "," +									//fill price
					        "," +									//fill quantity
					        "," +									//cumulative quantity
					        "," +									//remaining quantity
					        "," +									//aggressor flag   				
					        "," +									//source of cancellation
					        rejectionReason + "," +					//reject reason
					        "," +									//processed Quotes
					        "," +									//cross id
					        "," +									//quote req id
					        "," +									//message quote id
					        "," +									//quote entry id
					        "," +									//bid px
					        "," +									//bid size
					        "," +									//offer px
					        "," +									//offer size
					        "\n");
					        
		}
		catch (Exception e) {
			log.error("Could not write orderRejected to AuditTrail "+e);			
		}				
	}

	/*
	 * TWO-SIDED-QUOTES 
	 */

	@Override
	public void logQuoteSend(TwoSidedQuote quote, OMS oms) {
		// A two-sided quote is logged as two synthetic limit orders, buy and then sell. Each gets
		// its own row and its own message link id, so one quote produces two consecutive ids.
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getBuyAmount(), quote.getBuyPrice(),
									quote.getStatus(), BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
									quote.getBuyAmount() , quote.getBuyFillAmount(), 0);
		Order sellOrder =  new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getSellAmount(), quote.getSellPrice(),
									quote.getStatus(), BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
									quote.getSellAmount() , quote.getSellFillAmount(), 0);
		logOrderSend(buyOrder,oms,true);
		logOrderSend(sellOrder,oms,true);
	}

	@Override
	public void logTwoSidedQuoteModifySend(TwoSidedQuote quote, TwoSidedQuote newQuote, OMS oms) {
		
		// Both the old and the new quote are split per side. The buy update row is always written
		// before the sell update row.
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getBuyAmount(), quote.getBuyPrice(),
									quote.getStatus(), BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
									quote.getBuyAmount() , quote.getBuyFillAmount(), 0);
		Order sellOrder =  new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getSellAmount(), quote.getSellPrice(),
									quote.getStatus(), BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
									quote.getSellAmount() , quote.getSellFillAmount(), 0);
		Order newBuyOrder = new Order(newQuote.getQuoteId(), newQuote.getTradable(), System.currentTimeMillis(), newQuote.getBuyAmount(), newQuote.getBuyPrice(),
									  newQuote.getStatus(), BuySell.buy, newQuote.getAccount(), ExecutionType.LMT, newQuote.getUserReference(), OrderType.LMT, 
									  newQuote.getBuyAmount() , newQuote.getBuyFillAmount(), 0);
		Order newSellOrder =  new Order(newQuote.getQuoteId(), newQuote.getTradable(), System.currentTimeMillis(), newQuote.getSellAmount(), newQuote.getSellPrice(),
									    newQuote.getStatus(), BuySell.sell, newQuote.getAccount(), ExecutionType.LMT, newQuote.getUserReference(), OrderType.LMT, 
									    newQuote.getSellAmount() , newQuote.getSellFillAmount(), 0);
		logOrderUpdateSend(buyOrder, newBuyOrder, oms, true);
		logOrderUpdateSend(sellOrder, newSellOrder, oms, true);
	}

	/**
	 * Each side of the quote gets its own cancel request row.
	 */
	@Override
	public void logQuoteCancelSend(TwoSidedQuote quote, OMS oms) {
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getBuyAmount(), quote.getBuyPrice(),
								    quote.getStatus(), BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
								    quote.getBuyAmount() , quote.getBuyFillAmount(), 0);
		Order sellOrder =  new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getSellAmount(), quote.getSellPrice(),
								    quote.getStatus(), BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
								    quote.getSellAmount() , quote.getSellFillAmount(), 0);
		logOrderDeletionSend(buyOrder,oms,true);
		logOrderDeletionSend(sellOrder,oms,true);
	}

	/**
	 * The approval writes two rows. orderToReplace is not set on these orders, so both are logged
	 * as new-order acks (8/0).
	 */
	@Override
	public void logQuoteApproved(TwoSidedQuote quote, OMS oms) {
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getBuyAmount(), quote.getBuyPrice(),
			    					quote.getStatus(), BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
			    					quote.getBuyAmount() , quote.getBuyFillAmount(), 0);
		Order sellOrder =  new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getSellAmount(), quote.getSellPrice(),
			    					quote.getStatus(), BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
			    					quote.getSellAmount() , quote.getSellFillAmount(), 0);
		logOrderApproved(buyOrder,oms,true);
		logOrderApproved(sellOrder,oms,true);
	}
	
	@Override
	public void logQuoteCancelled(TwoSidedQuote quote, OMS oms) {
		// The cancellation writes two rows using the 8/4 type. No restatement reason is set, so
		// source of cancellation stays empty.
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getBuyAmount(), quote.getBuyPrice(),
				quote.getStatus(), BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
				quote.getBuyAmount() , quote.getBuyFillAmount(), 0);
		Order sellOrder =  new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getSellAmount(), quote.getSellPrice(),
				quote.getStatus(), BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
				quote.getSellAmount() , quote.getSellFillAmount(), 0);
		logOrderDeleted(buyOrder,oms,true);
		logOrderDeleted(sellOrder,oms,true);
	}

	@Override
	public void logQuoteRejected(TwoSidedQuote quote, String rejectionMessage,
			OMS oms) {
		// The same rejection message is written as the reject reason on both the buy row and the
		// sell row.
		Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getBuyAmount(), quote.getBuyPrice(),
				quote.getStatus(), BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
				quote.getBuyAmount() , quote.getBuyFillAmount(), 0);
		Order sellOrder =  new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getSellAmount(), quote.getSellPrice(),
				quote.getStatus(), BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
				quote.getSellAmount() , quote.getSellFillAmount(), 0);
		logOrderRejected(buyOrder, rejectionMessage, oms,true);
		logOrderRejected(sellOrder, rejectionMessage, oms,true);
	}

	@Override
	public void logQuoteDeal(Deal deal, OMS oms) {
		// A deal with no originating quote writes nothing.
		TwoSidedQuote quote = deal.originalQuote;
		if (quote == null) {
			return;
		}
		// Only the side that traded is logged. The other side of the quote gets no row.
		if (deal.isBuy()){
			Order buyOrder = new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getBuyAmount(), quote.getBuyPrice(),
					quote.getStatus(), BuySell.buy, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
					quote.getBuyAmount() , quote.getBuyFillAmount(), 0);
			// The fill is rebuilt around a synthetic order for that side, so that logDeal can read
			// its id, user reference and fill amounts. The tradable is set explicitly so the CME
			// extension columns can be filled.
			Deal buyDeal = new Deal(quote.getQuoteId(), deal.getTradableId(), deal.getAmount(), deal.getPrice(), deal.getBuySell(), deal.getOrderStatus(),
					deal.getAccountString(), deal.getFullDate(), buyOrder);
			buyDeal.setTradable(quote.getTradable());
			logDeal(buyDeal, oms,true);
		}
		else{
			Order sellOrder =  new Order(quote.getQuoteId(), quote.getTradable(), System.currentTimeMillis(), quote.getSellAmount(), quote.getSellPrice(),
					quote.getStatus(), BuySell.sell, quote.getAccount(), ExecutionType.LMT, quote.getUserReference(), OrderType.LMT, 
					quote.getSellAmount() , quote.getSellFillAmount(), 0);
			Deal sellDeal = new Deal(quote.getQuoteId(), deal.getTradableId(), deal.getAmount(), deal.getPrice(), deal.getBuySell(), deal.getOrderStatus(),
					deal.getAccountString(), deal.getFullDate(), sellOrder);
			sellDeal.setTradable(quote.getTradable());
			logDeal(sellDeal, oms,true);
		}
		
	}

	@Override
	public void logMassQuoteSend(MassQuote massQuote, OMS oms) {
		// Each quote in the mass quote writes two rows, one per side, in the quote list order.
		for ( TwoSidedQuote quote : massQuote.getQuotes()){
			logQuoteSend(quote,oms);
		}
	}

	@Override
	public void logMassQuoteRejected(MassQuote massQuote, String rejectionMessage,
			OMS oms) {
		// Every quote in the mass quote receives the same rejection message.
		for ( TwoSidedQuote quote : massQuote.getQuotes()){
			logQuoteRejected(quote, rejectionMessage, oms);
		}
		
	}
	
	
	/*
	 * END OF TWO-SIDED-QUOTES
	 */

	
	
	@Override
	protected String getHeadlines() {
		// Column names in the order every row writes them. The "Order Qualifier" column holds the
		// time-in-force code from getTimeInForce(). Each row and this header end with a trailing
		// comma before the newline.
		return "Sending Timestamps,Receiving Timestamps,Message Direction,Operator ID,SMP ID,Account Number,Session ID,Executing Firm ID,Manual Order Identifier,Message Type,Customer Type Indicator,Origin,CME Globex Message ID,Message Link ID, Order Flow ID, Spread/Leg Link ID,Instrument Description,Market Segment ID,Client Order ID,CME Globex Order ID,Buy/Sell Indicator,Quantity,Limit Price,Stop Price,Order Type,Order Qualifier,IFM Flag,Display Quantity,Minimum Quantity,Country of Origin,Fill Price,Fill Quantity,Cumulative Quantity,Remaining Quantity,Aggressor Flag,Source of Cancellation,Reject Reason,Processed Quotes,Cross ID,Quote Request ID,Message Quote ID,Quote Entry ID,Bid Price,Bid Size,Offer Price,Offer Size,\n";
	}
	
	@Override
	protected void initOmsSettings(OMS oms) {
		try {
			
			if (!omsSettingsInitialized) {
		
				JpOms fixOms = (JpOms)oms;
				
				String autoOrManual = fixOms.getSettings().getString("AutoOrManual");
				// Only the exact value "Auto" gives "N" (not manual). Any other value gives "Y". A
				// missing setting throws, and the fields already assigned keep their new values.
				autoOrManualStr = ((autoOrManual.equals("Auto"))?"N":"Y");
				senderSubID   = fixOms.getSettings().getString("SenderSubID");
				senderCompID  = fixOms.getSettings().getString("SenderCompID");
				// The session id is the first three characters of SenderCompID and the firm id is
				// the next three. For example, "ABCDEFG" gives "ABC" and "DEF". SenderCompID must
				// be at least six characters long, or the substring throws and initialization is
				// retried on a later call.
				sessionId = senderCompID.substring(0, 3);
				executingFirmId = senderCompID.substring(3, 6);
				senderLocationID = fixOms.getSettings().getString("SenderLocationID");
				// SMPId is optional and is written empty when the setting is absent.
				SMPId = (fixOms.getSettings().isSetting("SMPId"))?fixOms.getSettings().getString("SMPId"):"";
		
				omsSettingsInitialized = true;
			}
		}
		catch (Exception ex) {
			log.info("Failed initializing oms settings for auditTrail: "+ ex.getMessage());
		}
	}

	/**
	 * Maps the execution type to a time-in-force code: LMT gives "0", GTC gives "1" and IOC gives
	 * "3". Every other type also gives "0". A null execution type makes the switch throw, which
	 * drops the row in the caller.
	 */
	private String getTimeInForce(Order order) {
		ExecutionType executionType = order.getExecutionType();
		switch (executionType) {
			case LMT: 	return "0";
			case GTC: 	return "1";
			case IOC: 	return "3";
			default: 	return "0";	
		}
	}
	
	/**
	 * Holds exchange report fields attached to an Order for later audit rows. A value of 0 or null
	 * means "not received" and is written as an empty column.
	 */
	public static class CMEAuditTrailExt {
		public int 	execRestatementReason  	= 0;
		public String execId 				= null;
		public String secondaryExecId		= null;
		public String aggressorIndicator 	= null;
	}

}
