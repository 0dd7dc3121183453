/*
 * Parses US morning execution reports into orders much like the regular US parser, except that a
 * reject status is handled first. For a reject, the sent order is looked up by user ref across
 * every OMS account and passed to the OMS as rejected, and no order is built. Other reports
 * resolve the tradable and account, average the fill price against the registered order and
 * produce a limit order holding the unfilled remainder. Replace, full-fill and time-in-force
 * handling follow ClOrdID, OrigClOrdID and tag 59.
 */
package com.dorrovan.mmm.api.baml;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42ExecutionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.field.Side;
import quickfix.field.TimeInForce;
import quickfix.fix42.ExecutionReport;

public class BAMLUSMorningExecutionReportParser extends Fix42ExecutionReportParser {

    private static final Logger log = Logger.getLogger(BAMLUSMorningExecutionReportParser.class);

    public BAMLUSMorningExecutionReportParser(JpOms oms) {
        super(oms);
    }

    @Override
    protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {
    	// Status and user ref are read before OrderQty, CumQty and Side, so a reject never depends
    	// on those fields.
    	OrderStatus status = getOrderStatus(executionReport);
    	String userRef = getUserRef(executionReport, status);
    	if (status.isRejected()) {
        	// Text is optional on a reject report, so an empty reason is used when it is missing.
        	String rejectionReason = executionReport.isSetText() ? executionReport.getText().getValue() : "";
    		rejectOrder(userRef, rejectionReason);
    		// A reject never yields an Order; its effect goes through oms.orderRejected instead.
    		return null;
    	}
        String orderId = getOrderId(executionReport);
        int orderQuantity = (int) Math.round(executionReport.getOrderQty().getValue());

        //getting the tradable
        String symbol = getInstrumentSymbol(executionReport);
        Tradable tradable = retrieveTradable(symbol);
        if (tradable == null) {
        	// The report is handed to tryToParseLater only while no tradable is registered at all;
        	// otherwise the miss is just logged.
        	if (!oms.isAnyTradableRegistered()) {
        		tryToParseLater(executionReport);
        	}
            log.error("Could not find tradable for symbol "+symbol);
            return null;
        }

        //getting the account
        String account = getAccountNum(executionReport);
        OMSAccount omsAccount = oms.getAccount(account);
        if (omsAccount==null){
            log.error("Could not find account for "+account);
            return null;
        }

        //executed amount and avg. price
        int cumulativeExecutedAmount = (int) Math.round(executionReport.getCumQty().getValue());
        // A missing LastShares counts as zero, which leaves the earlier average fill price
        // unchanged.
        int lastShares = (int) Math.round(executionReport.isSetLastShares()?executionReport.getLastShares().getValue():0.);
        // With nothing filled, the average is 0 and calcAvgPrice is not called, so its division by
        // cumulativeExecutedAmount never sees zero.
        float avgPrice = cumulativeExecutedAmount>0?calcAvgPrice(executionReport, omsAccount, orderId, lastShares, cumulativeExecutedAmount):0;

        BuySell buySell = executionReport.getSide().getValue() == Side.BUY ? BuySell.buy : BuySell.sell;
        // getDefaultPrice covers reports without a Price tag.
        float price = executionReport.isSetPrice() ? getPrice(executionReport, tradable) : getDefaultPrice(executionReport);

        ExecutionType executionType = getExecutionType(executionReport);
        OrderType orderType = OrderType.LMT;	

        //amount - the remaining only
        int amount = orderQuantity - cumulativeExecutedAmount;
        Order order = new Order(orderId, tradable, System.currentTimeMillis(), amount, price, status, buySell, omsAccount.getAccount(), executionType, userRef, orderType,
        		orderQuantity, cumulativeExecutedAmount, avgPrice);
        order.orderExt = omsAccount;

        return order;
    }

	@Override
	protected boolean shouldSendDeleteOnUpdate(ExecutionReport executionReport) throws FieldNotFound {
		// When either ID is missing, a delete is still requested. When both are present, equal IDs
		// mean no delete.
		boolean shouldSendDelete = true;
		if (executionReport.isSetClOrdID() && executionReport.isSetOrigClOrdID()) {
			shouldSendDelete = !executionReport.getClOrdID().getValue().equals(executionReport.getOrigClOrdID().getValue());
		}
		return shouldSendDelete;
	}

	@Override
	protected void handleFillOnUpdate(Order order, ExecutionReport executionReport) throws FieldNotFound {
		// With nothing left to fill, the order is removed under OrigClOrdID, which must be present
		// or FieldNotFound is thrown.
		if (order.getAmount()==0){
			oms.removeOrder(executionReport.getOrigClOrdID().getValue());
		}
	}

	@Override
	protected Tradable retrieveTradable(String symbol) {
		// If the base lookup misses, every stock in the stock market is checked against the symbol
		// provider. The first match is registered with the OMS and returned.
		Tradable tradable = super.retrieveTradable(symbol);
		if (tradable == null) {
			StockMarket stockMarket = oms.getFeedHandler().getMarketsManager().getStockMarket();
			if (stockMarket!=null) {
				for (Stock stock : stockMarket.getAllTradables()) {
					String stockSymbol = oms.symbolProvider.getSymbol(stock);
					if (symbol.equals(stockSymbol)) {
						oms.registerTradable(stockSymbol, stock);
						return stock;
					}
				}
			}
		}
		return tradable;
	}

	/**
	 * For example, a prior average of 20.0 over 150 shares plus LastShares 50 at LastPx 22.0 with
	 * CumQty 200 gives (20.0*150 + 22.0*50)/200 = 20.5. The open order's average is preferred over
	 * a pending-cancel order's, and 0 is used if neither exists.
	 */
	protected float calcAvgPrice(ExecutionReport executionReport, OMSAccount omsAccount, String orderId, float lastQty, int cumulativeExecutedAmount) throws FieldNotFound {
		float origFillPrice = 0;
		float origFillAmount = cumulativeExecutedAmount - lastQty;

		float lastDealPrice = executionReport.isSetLastPx()?(float)executionReport.getLastPx().getValue():0;
		Order openOrder = omsAccount.getOrderRegistry().getOrderByID(orderId);
		Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
		if(openOrder!=null){
			origFillPrice = openOrder.getAverageFillPrice();
		} else if (deletePendingOrder!=null){
			origFillPrice = deletePendingOrder.getAverageFillPrice();
		}
		return (origFillPrice*origFillAmount + lastDealPrice*lastQty)/(cumulativeExecutedAmount);
	}

	@Override
	protected ExecutionType getExecutionType(ExecutionReport executionReport) throws FieldNotFound {
        // The blank value only appears in the log line when tag 59 is missing.
        char value = ' ';
        if (executionReport.isSetField(59)) {
            value = executionReport.getTimeInForce().getValue();
            switch (value) {
                case TimeInForce.DAY:
                    return ExecutionType.LMT;
                case TimeInForce.FILL_OR_KILL:
                    return ExecutionType.FOK;
                case TimeInForce.GOOD_TILL_CANCEL:
                    return ExecutionType.GTC;
                case TimeInForce.IMMEDIATE_OR_CANCEL:
                    return ExecutionType.IOC;
                case TimeInForce.AT_THE_CLOSE:
                    // AT_THE_CLOSE is treated the same as DAY; unmatched values fall through to
                    // the LMT default below.
                    return ExecutionType.LMT;
                
            }

        }
        log.info("Received unknown time in force ("+value+"), using LMT as default");
        return ExecutionType.LMT;
	}
	
	private void rejectOrder(String refId, String rejectionReason) {
		// Looks the reject up in every account of the OMS until the sent order is found.
		OMSAccount account = null;
		Order order = null;
		// Entries from getAccounts are cast to OMSAccount, so any other element type would throw
		// ClassCastException.
		for (Object candidate : oms.getAccounts()) {
			account = (OMSAccount) candidate;
			order = account.getOrderRegistry().getSentOrderByUserRef(refId);
			if (order != null) {
				break;
			}
		}
		 // The match on refId is exact. Without a match, the reject only produces an error message
		 // in the UI, and the account left over from the loop is not used.
		 if (order!=null) {
			 oms.orderRejected(order, account, rejectionReason);
		 } else {
			 PlatformUIUtils.reportErrorMsg("Did not find order for reject message with user ref "+refId+" rejection: "+rejectionReason);
		 }
		
		
	}

}
