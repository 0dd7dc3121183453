package com.dorrovan.mmm.api.xetra.ets.parsers;

import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.xetra.ets.XETSOMS;
import com.dorrovan.mmm.api.xetra.ets.feed.XETSFeed;
import com.dorrovan.mmm.api.xetra.ets.feed.XETS_GW;
import com.dorrovan.mmm.api.xetra.ets.feed.XETS_SessionSettings;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_NOT_Error;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_NOT_InstrumentData;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_NOT_OrderStatus;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_NOT_SessionLogon;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_NOT_TraderLogon;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_Notification;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_EventNotifHeaderGrp;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_ExecGrp;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_GatewayIpGrp;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_InfoNotifHeaderGrp;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_RespNotifHeaderGrp;
import com.dorrovan.mmm.api.xetra.ets.util.XETSInstrumentExt;
import com.dorrovan.mmm.api.xetra.ets.util.XETSProperties;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_Account;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_MID;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.guards.outstanding.StockOutStandingPositionGuard;

import java.util.Collection;

import org.apache.log4j.Logger;

public class XETSFeedParser {
    
    private static final Logger log = Logger.getLogger(XETSFeedParser.class);
    
    private final XETSOMS oms;
    
    public XETSFeedParser(XETSOMS oms) {
        this.oms = oms;
    }
    
    /**
     * Dispatches a response notification on its message id; an id with no matching branch is
     * silently ignored, and the cast assumes the template matches the id.
     */
    public void parseTMRespAM(XETSS_RespNotifHeaderGrp header, XETSAM_Notification am, int mid) {
        if (mid == XETS_MID.NOT_OrderStatus.id) {
            parseTMRespOrderStatus(header, (XETSAM_NOT_OrderStatus)am);
        } else if (mid == XETS_MID.NOT_Error.id) {
            parseTMRespError(header, (XETSAM_NOT_Error)am);
        } else if (mid == XETS_MID.NOT_SessionLogon.id) {
            parseTMRespSessionLogon(header, (XETSAM_NOT_SessionLogon)am);
        } else if (mid == XETS_MID.NOT_TraderLogon.id) {
            parseTMRespTraderLogon(header, (XETSAM_NOT_TraderLogon)am);
        } else if (mid == XETS_MID.NOT_InstrumentData.id) {
            parseTMRespInstrumentData(header, (XETSAM_NOT_InstrumentData)am);
        }
    }
    private void parseTMRespOrderStatus(XETSS_RespNotifHeaderGrp header, XETSAM_NOT_OrderStatus orderStatus) {
        int reqSeqNo = header.reqSeqNo.value;
        ETST_AsciiString trnTypeCodeAS = orderStatus.trnTypeCode;
        // The string is built from the buffer between pos and limit, with limit passed as the
        // character count.
        String trnTypeCode = new String(trnTypeCodeAS.bb.buff, trnTypeCodeAS.bb.pos, trnTypeCodeAS.bb.limit);
        if ("ADD".equals(trnTypeCode)) {
            // 1. get Request from request registry. 
            // 2. Set the system order id
            // 3. fire callback to skeleton defined
            Order order = oms.requests[reqSeqNo % 10000];
            if (order == null) {
                log.error("xetsFeedParser_parseTMRespOrderStatus - received Order Status (ADD) Notification In TMResp for unregistered request.");
                return;
            }
            order.setId(String.valueOf(orderStatus.systemOrderId.value));
            order.setOrderStatus(OrderStatus.Approved);
            // An IOC order is resolved within this response: it is either cancelled outright or
            // shrunk to the quantity executed immediately.
            if (order.getExecutionType() != ExecutionType.IOC) {
                oms.orderApproved(order, (OMSAccount) order.orderExt);
            } else {
                // The executed quantity arrives as a float and is rounded, so 99.6 counts as 100.
                int immediateExecQty = Math.round(orderStatus.cumExecutedQty.value);
	            if (immediateExecQty == 0) { // immediately cancelled order
	                // The approve callback runs before the cancel, so listeners see the order
	                // accepted first and then deleted.
	                oms.orderApproved(order, (OMSAccount) order.orderExt);
	                order.setOrderStatus(OrderStatus.Canceled);
	                oms.orderDeleted(order, (OMSAccount) order.orderExt);
	            } else { // immediately partially executed order. We assume OMS will be notified of the executions later through the OrdStatus (MTC) Info Notifications.
	                // IMPORTANT NOTE: Here we are assuming that the immediately executed quantity is reported in the OrdStatus (ADD) Resp Notification in the same round, without us
	                // having to follow up an OrdStatus (ADD) Resp Notification with an OrdStatus (STA) Info Notification (which is the normal way of doing things in XETSOMS).
	                int amountDecrease = order.getAmount() - immediateExecQty;
	                if (amountDecrease > 0) { // part of the order was not executed
	                    order.setAmount(immediateExecQty);
	                    // Calling updateOutStandingPosition is not strictly neccesary. But if given that the order is implicitly modified here, a modification of the outstanding
	                    // position after acknowledgement would be expected. We must also have into account, if order.price is modified here, OutStandingPositionGuard will have
	                    // to modify the order logical balance accordingly. This is why we use the isModification = false (explicitly non-modification argument) here.
	                    // Note that internal counters of outstanding positions for the order will be updated here regardless of isModification.
                        Stock stock = (Stock)order.getTradable();
                        StockOutStandingPositionGuard stockOSPGuard = GuardManager.getInstance().getStockOutStandingPositionGuard();
                        // The -1 direction takes the unexecuted quantity out of the outstanding
                        // position at the current order price.
                        stockOSPGuard.updateOutStandingPosition(stock, amountDecrease, order.getPrice(), -1, order.getBuySell(), false);
	                }
	                oms.orderApproved(order, (OMSAccount) order.orderExt);
	            }
            }
        } else if ("MOD".equals(trnTypeCode)) {
            // 1. get Request from request registry. 
            // 2. Do nothing
            // 3. fire callback to skeleton defined
            Order order = oms.requests[reqSeqNo % 10000];
            if (order == null) {
                log.error("xetsFeedParser_parseTMRespOrderStatus - received Order Status (MOD) Notification In TMResp for unregistered request.");
                return;
            }
            order.setOrderStatus(OrderStatus.Approved);
            oms.orderModified(order, (OMSAccount) order.orderExt);
        } else if ("DEL".equals(trnTypeCode)) {
            // 1. get Request from request registry. 
            // 2. Do nothing
            // 3. fire callback to skeleton defined
            Order order = oms.requests[reqSeqNo % 10000];
            if (order == null) {
                log.error("xetsFeedParser_parseTMRespOrderStatus - received Order Status (DEL) Notification In TMResp for unregistered request.");
                return;
            }
            order.setOrderStatus(OrderStatus.Canceled);
            oms.orderDeleted(order, (OMSAccount) order.orderExt);
        }
    }
    private void parseTMRespError(XETSS_RespNotifHeaderGrp header, XETSAM_NOT_Error error) {
        int reqSeqNo = header.reqSeqNo.value;
        // The slot may hold an order from a different request, since reqSeqNo is reduced modulo
        // 10000.
        Order order = oms.requests[reqSeqNo % 10000];
        ETST_AsciiString errorTextAS = error.errorText;
        String errorText = new String(errorTextAS.bb.buff, errorTextAS.bb.pos, errorTextAS.bb.limit);
        if (order == null) { 
            PlatformUIUtils.reportErrorMsg("xetsFeedParser_parseTMRespError - received Error notification for non order request. Error is: " + errorText);
            return;
        } else if ((order.getOrderStatus() == OrderStatus.Sent) || (order.orderToReplace != null)) {// either a new order or a replace. OMS should remove orders it received error notification to. 
	        order.setOrderStatus(OrderStatus.Rejected);
	        oms.orderRejected(order, (OMSAccount) order.orderExt, errorText);
        }
    }
    private void parseTMRespSessionLogon(XETSS_RespNotifHeaderGrp header, XETSAM_NOT_SessionLogon sessionLogon) {
        XETSFeed feed = oms.feed;
        // Later session logon responses are ignored, so the settings, the keep-alive thread and
        // the trader logon are set up only once.
        if (feed.sessionLoggedIn) return;
        feed.sessionLoggedIn = true;
        XETS_SessionSettings sesSettings = feed.sessionSettings;
        sesSettings.connId = sessionLogon.connId.value;
        sesSettings.heartbeatIntvl = sessionLogon.heartbeatIntvl.value;
        sesSettings.lastEventSeqNo = sessionLogon.lastEventSeqNo.value;
        // Parsing gateway IPs
        sesSettings.gateways_len = sessionLogon.gatewayIpGrps_len; // We just count as received, even which may be greater than what we actually parse (because we have only 4 spaces).
        // We allocate 4 spaces for gateways.
        for (int i = 0; i < sesSettings.gateways_len && i < sesSettings.gateways.length; i++) {
            XETSS_GatewayIpGrp gwIPGrp = sessionLogon.gatewayIpGrps[i];
            sesSettings.gateways[i] = new XETS_GW();
            XETS_GW gw = sesSettings.gateways[i];
            ETST_AsciiString gatewayAddressAS = gwIPGrp.gatewayIp;
            gw.gatewayAddress = new String(gatewayAddressAS.bb.buff, gatewayAddressAS.bb.pos, gatewayAddressAS.bb.limit);
        }
        // Keep-Alive pulse task
        feed.reqSeq = 1; // reset sequence number
        // Each logon that gets past the guard above starts one more keep-alive thread.
        new Thread(feed.keepAliveTask, "XETSKeepAlive").start();
        // Trader logon
        try {
            feed.traderLogon();
        } catch (Exception ex) {
            PlatformUIUtils.reportErrorMsg("xetsFeedParser_parseTMRespSessionLogon - error trying to logon trader");
        }
    }
    private void parseTMRespTraderLogon(XETSS_RespNotifHeaderGrp header, XETSAM_NOT_TraderLogon traderLogon) {
        XETSFeed feed = oms.feed;
        // The flag is set before the inquiries are sent, so if the loop fails part way,
        // instruments not yet inquired are never requested again.
        if (feed.traderLoggedIn) return;
        feed.traderLoggedIn = true;
        feed.userLoginId = traderLogon.userLoginId.value;
        // Instrument Features Inquiry for every known instrument
        MarketsManager marketsManager = oms.getMarketsManager();
        StockMarket stockMarket = marketsManager.getStockMarket();
        try {
            Collection<Stock> stocks = stockMarket.getAllTradables();
            for (Stock stock:stocks) {
                // Stocks with an empty ISIN are skipped, and those never get etsExt, which keeps
                // stocksInitialized false.
                if (!stock.getIsin().isEmpty()) {
                    feed.inquireInstruments(stock.getIsin(), "XETR");
                }
            }
        } catch (Exception ex) {
            PlatformUIUtils.reportErrorMsg("xetsFeedParser_parseTMRespTraderLogon - error trying to inquireInstruments");
        }
    }
    private void parseTMRespInstrumentData(XETSS_RespNotifHeaderGrp header, XETSAM_NOT_InstrumentData instrumentData) {
        XETSFeed feed = oms.feed;
        // Once every stock is initialized, later instrument data responses are dropped entirely.
        if (feed.fixedDataProcessed) return;
        // extract relevant information from the message
        ETST_AsciiString isinCode = instrumentData.isinCode;
        String isinCodeStr = new String(isinCode.bb.buff, isinCode.bb.pos, isinCode.bb.limit);
        // -    map isin code to instrument until (some) ETSExt properties
        // are initialized for all getMarketsManager().getStockMarket().getAllTradables(). 
        // Generate error notification for unknown isin code, not fatal error
        Stock stock = findStockByIsin(oms.getMarketsManager().getStockMarket(), isinCodeStr);
        if (stock == null) {
            log.error("xetsFeedParser_parseTMRespInstrumentData - received instrument with an unknown isin: " + isinCodeStr);
            return;
        }
        // retrieve registered accounts (at this moment only one is correct isntead of an Order Book is used. It should work anyway).
        // -   we need to pick a valid AccountNumber (it is used to generate OrdrNo aside 
        // from the actual Etex account number). Generate error notification for not valid account number.  
        Collection<OMSAccount> accounts = oms.getAccounts();
        XETS_Account etsAccount = null;
        if (!accounts.isEmpty()) {
            // Only the first account the collection yields is used to build the instrument
            // extension.
            OMSAccount defaultOMSAccount = accounts.iterator().next();
            etsAccount = XETS_Account.translate(defaultOMSAccount.getAccount().getAccountNumber());     
        }
        if (etsAccount == null) {
            log.error("xetsFeedParser_parseTMRespInstrumentData - no registered accounts, or account is not XETS verified. Check GP vs XETS_Account enum.");
            return;
        }
        // - create new ETSinstrumentProperties with fixed attributes, due to some of them being
        // known only now in instrumentData Notification message. And initialize stock.etsExt with thois new object
        // including the Optigateway location id  
        stock.etsExt = new XETSInstrumentExt(   XETSProperties.instance.getSesId(), feed.userLoginId, etsAccount,
                                                instrumentData.isix.value, 
                                                (char)instrumentData.optiGatewayLocId.bb.buff[instrumentData.optiGatewayLocId.bb.pos], 
                                                XETSProperties.instance.getClearingAccount());
        // Only the minimum order amount is taken from the instrument data.
        stock.setMinimumAmount( Math.round(instrumentData.minOrderSize.value) );
        
        // Assuming that stock orderBooks already has only objects of type StockOrderBook. Thus no creation/initialization is done here
        // Notify succesful connection to the listeners 
        if (stocksInitialized()) {
            feed.fixedDataProcessed = true;
            log.info("Xetra ETS OMS is connected (finished ets fixed data processing). Notifying listeners.");
            oms.notifyConnected();
        }
    }
    /**
     * A linear scan with exact, case-sensitive ISIN matching; returns null when no stock matches.
     */
    private Stock findStockByIsin(StockMarket stockMarket, String isinCodeStr) {
        Collection<Stock> stocks = stockMarket.getAllTradables();
        for (Stock stock:stocks) {
            if ( isinCodeStr.equals(stock.getIsin()) ) {
                return stock;
            }
        }
        return null;
    }
    /**
     * Returns true only when every tradable has etsExt; with no tradables at all it returns true.
     */
    private boolean stocksInitialized() {
        // Checks if all previous time stock enhancement assignments performed in callback function for instrument data. 
        StockMarket stockMarket = oms.getMarketsManager().getStockMarket();
        Collection<Stock> stocks = stockMarket.getAllTradables();
        for (Stock stock:stocks) {
            if ( stock.etsExt == null ) {
                return false;
            }
        }
        return true;
    }

    public void parseTMInfoAM(XETSS_InfoNotifHeaderGrp header, XETSAM_Notification am, int mid) {
        if (mid == XETS_MID.NOT_OrderStatus.id) {
            XETSAM_NOT_OrderStatus orderStatus = (XETSAM_NOT_OrderStatus)am;
            ETST_AsciiString clientOrderId = orderStatus.clientOrderId;
            // Info notifications without a client order id cannot be matched to our orders, so
            // they are skipped.
            if (clientOrderId.isNull) return;
            ETST_AsciiString trnTypeCodeAS = orderStatus.trnTypeCode;
            String trnTypeCode = new String(trnTypeCodeAS.bb.buff, trnTypeCodeAS.bb.pos, trnTypeCodeAS.bb.limit);
            if ("MTC".equals(trnTypeCode)) {
                // Only orders whose orderQuoteCode starts with 'O' are handled; everything else is
                // dropped.
                if (orderStatus.orderQuoteCode.bb.buff[orderStatus.orderQuoteCode.bb.pos] != 'O') return; // Not a book order, we ignore it.
                Collection<OMSAccount> accounts = oms.getAccounts();
                OMSAccount omsAccount = accounts.isEmpty() ? null:accounts.iterator().next();
                if (omsAccount == null) return;
                String clientOrderIdStr = new String(clientOrderId.bb.buff, clientOrderId.bb.pos, clientOrderId.bb.limit);
                OrderRegistry orderRegistry = omsAccount.getOrderRegistry();
                Order order = orderRegistry.getOrderByURef(clientOrderIdStr);
                // The pending-cancel registry is checked too, so fills and changes still reach
                // orders that have a cancel in flight.
                if (order == null) order = orderRegistry.getPendingCancelOrderByURef(clientOrderIdStr);
                if (order == null) return;
                // At this point order != null
                // Loop for every execution group, create new order with instances of order received but with updated values (fill amount and fill price)
                // and call XETSOMS orderApproved callback.
                for (int i = 0; i<orderStatus.execGrps_len; i++) {
                    XETSS_ExecGrp execGrp = orderStatus.execGrps[i];
                    int matchQty = Math.round(execGrp.executedQty.value);
                    float matchPrice = execGrp.executedPrice.value;
                    // Update order attributes (note that these instances are copies) and call orderApproved callback with it     
                    int newFillAmount = order.getFillAmount() + matchQty;
                    // Weighted average fill price, for example 100 filled at 10 plus 50 at 11
                    // gives 1600 / 150, about 10.67. If the new fill amount is 0 the float
                    // division yields NaN.
                    float newAvgFillPrice = ((order.getFillAmount() * order.getAverageFillPrice()) + (matchQty * matchPrice)) / newFillAmount;
                    // The remaining amount is the original amount minus this match only, not minus
                    // earlier groups in the same message.
                    Order orderMTC = new Order( order.getId(), order.getTradable(), System.currentTimeMillis(), 
                                            order.getAmount() - matchQty, order.getPrice(), order.getOrderStatus(), order.getBuySell(),
                                            order.getAccount(), order.getExecutionType(), order.getUserReference(), order.getOrderType(),
                                            order.getOriginalAmount(), newFillAmount, newAvgFillPrice);
                    orderMTC.setPortfolio(order.getPortfolio());
                    // At this time the appropriate point to update the fill amount in outstanding positions would be here. 
                    // But if we do it now then we cannot send a copy of the order to orderApproved. The internal array of execution instances
                    // will receive orderMTC. In any case there is not guarantee that a given execution instance (execGrp.executedPrice) will 
                    // necessarily be involved in the next orderApproved event. Therefore we can only do it in the fill callback.
                    oms.orderApproved(orderMTC, omsAccount);                
                }
                // No guardManager.updateOutStandingPosition here. It will be called for the order later when the Fill message is received
                // and UI takes care of it. But note that OutStandingPositionGuard object will be corrupted if Fill is
                // not received for some filled child orders.
            } else if ("MOD".equals(trnTypeCode)) {
                if (orderStatus.orderQuoteCode.bb.buff[orderStatus.orderQuoteCode.bb.pos] != 'O') return; // Not a book order, we ignore it.
                Collection<OMSAccount> accounts = oms.getAccounts();
                OMSAccount omsAccount = accounts.isEmpty() ? null:accounts.iterator().next();
                if (omsAccount == null) return;
                String clientOrderIdStr = new String(clientOrderId.bb.buff, clientOrderId.bb.pos, clientOrderId.bb.limit);
                OrderRegistry orderRegistry = omsAccount.getOrderRegistry();
                Order order = orderRegistry.getOrderByURef(clientOrderIdStr);
                if (order == null) order = orderRegistry.getPendingCancelOrderByURef(clientOrderIdStr);
                if (order == null) return; 
                // At this point order != null
                // Note: In other OMSs, orderModified are called when replace request is received. However, we might want to wait until we receive information
                // from ETS that the order was modified. This is the way we implement it here.
                order.setPrice( orderStatus.limitPrice.value );
                int rmngQty = Math.round( orderStatus.rmngQty.value );
                // A remaining quantity of zero or less is treated as a cancellation.
                if (rmngQty <= 0) {
                    order.setOrderStatus(OrderStatus.Canceled);
                    oms.orderDeleted(order, omsAccount);
                } else {
                    // Example: remaining 70 against a current amount of 100 gives -30, which the
                    // +1 direction call below applies to the outstanding position.
                    int amountDiff = rmngQty - order.getAmount();
                    // For some reason ETS expects us to generate a cancel and a new order when trying to modify only the order qty (not the price)
                    // We mimic this behaviour here. This info notification may not be received, but just in case
                    // we take it into account. Although if it happens we may be in a buggy state when the outstanding positions record obtained previously is simply
                    // wrong, for example when we modify only qty and not price.
                    if (amountDiff != 0) {
                        Stock stock = (Stock)order.getTradable();
                        StockOutStandingPositionGuard stockOSPGuard = GuardManager.getInstance().getStockOutStandingPositionGuard();
                        stockOSPGuard.updateOutStandingPosition(stock, amountDiff, order.getPrice(), 1, order.getBuySell(), false);
                        // note that we updated the order object price attribute already. Therefore the order balance expectancies will be taking the new price into consideration, regardless
                        // of the modification. There will be an inexistent price which OutStandingPositionGuard will initialize on the fly, it will not suppose something changed due
                        // to the modification. But again, this is a wrong record, and there will be improper modification of balance expectancies.
                        // However, this is just for safety
                    }
                    order.setAmount(rmngQty);
                    oms.orderApproved(order, omsAccount);
                }
                
            } else if ("DEL".equals(trnTypeCode)) {
                if (orderStatus.orderQuoteCode.bb.buff[orderStatus.orderQuoteCode.bb.pos] != 'O') return; // Not a book order, we ignore it.
                Collection<OMSAccount> accounts = oms.getAccounts();
                OMSAccount omsAccount = accounts.isEmpty() ? null:accounts.iterator().next();
                if (omsAccount == null) return;
                String clientOrderIdStr = new String(clientOrderId.bb.buff, clientOrderId.bb.pos, clientOrderId.bb.limit);
                OrderRegistry orderRegistry = omsAccount.getOrderRegistry();
                Order order = orderRegistry.getOrderByURef(clientOrderIdStr);
                if (order == null) order = orderRegistry.getPendingCancelOrderByURef(clientOrderIdStr);
                if (order == null) return;
                // At this point order != null
                order.setOrderStatus(OrderStatus.Canceled);
                oms.orderDeleted(order, omsAccount);
            }
        } else if (mid == XETS_MID.NOT_Error.id) {
            // Info errors are only reported to the UI; no order state changes.
            XETSAM_NOT_Error error = (XETSAM_NOT_Error)am;
            ETST_AsciiString errorTextAS = error.errorText;
            String errorText = new String(errorTextAS.bb.buff, errorTextAS.bb.pos, errorTextAS.bb.limit);
            // At this time we take no action besides reporting the error. It may be necessary to take further action in the future
            PlatformUIUtils.reportErrorMsg("xetsFeedParser_parseTMInfoAM - received Error Notification. Error is: " + errorText);
        }
    }

    /**
     * Event notifications are accepted and ignored.
     */
    public void parseTMEventAM(XETSS_EventNotifHeaderGrp header, XETSAM_Notification am, int mid) {
        // Nothing to do here
    }
}
