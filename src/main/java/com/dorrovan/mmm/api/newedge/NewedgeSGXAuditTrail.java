/*
 * Writes an audit trail of order, quote and deal events as comma-separated rows appended to one
 * dated file. Each public log method turns its event into one or more Order-shaped records. Plain
 * orders go straight to a private row builder, two-sided quotes are split into a buy and a sell
 * Order, and mass quotes are handled quote by quote. Every row builder reads the expiry details
 * from the tradable and the commodity and strike from its exchange series, then passes the
 * finished line to appendLineToFile. All writes go through one shared single-thread executor, so
 * lines land in submission order and callers never wait on the disk.
 */
package com.dorrovan.mmm.api.newedge;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.CallPut;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAuditTrailIfc;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtension;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

/**
 * Holds no instance state. The logger, executor and file path are all static, so every instance
 * writes to the same file through the same queue.
 */
public class NewedgeSGXAuditTrail implements OMSAuditTrailIfc {

	/**
	 * Used only to report write failures, which happen on the executor thread and are never passed
	 * back to callers.
	 */
	private static final Logger log = Logger.getLogger(NewedgeSGXAuditTrail.class);
	
	/**
	 * A single worker thread runs the queued writes one at a time, in the order they were
	 * submitted. Concurrent callers therefore never interleave partial lines. Within this class,
	 * the create-file-then-write-header step also cannot race with another write.
	 */
	private static ExecutorService saveDealToFileTPExecutor = Executors.newFixedThreadPool(1);

	/**
	 * Resolved against the process working directory. The date and the .csv extension are appended
	 * in the static block below.
	 */
	private static final String filePathPrefix = "./AuditTrail/ExampleTrading_AuditTrail_SGX_";
	/**
	 * Set once when the class loads. Every row this class writes therefore goes to the file named
	 * for that day, however long the process keeps running.
	 */
	private static final String filePath;

	static {
		// Takes the market time from the market time manager rather than the system clock, and
		// truncates it to midnight so only the day is left for the file name.
		Date date = new DateMidnight(MarketTimeManager.instance.getMarketTime()).toDate();
		// The date is rendered as eight digits (year, month, day), so the file name is the prefix,
		// then those digits, then .csv.
		filePath = filePathPrefix + DateUtils.dateToString(date, "yyyyMMdd") + ".csv";
	}

	/**
	 * Nothing to prepare, because the file path and executor are static. The OMS type argument is
	 * ignored.
	 */
	@Override
	public void init(OMSType omsType) {}


	// Order
    @Override
	public void logOrderSend(Order newOrder, OMS oms) {
    	// The public variant passes no comment, so the Comment column of the row is left empty.
    	logOrderSend(newOrder, oms, null);
	}
    /**
     * Builds a "Send order" row. Unlike the other order rows, it leaves the Order number column
     * empty instead of writing getId().
     */
    private void logOrderSend(Order newOrder, OMS oms, String comment) {
    	// Looked up first because the Commodity and Strike columns come from this series rather
    	// than from the tradable itself.
    	OmnetSeries series = getSeries(newOrder);

		// These stay null for a tradable that is neither an option nor a future. The row then
		// shows empty Month, Year and Call/Put fields.
		String expirationMonth = null;
		String expirationYear  = null;
		CallPut callPut        = null;

		// For an option, the month comes from the option itself but the year comes from its strike
		// group's month settings. Only options get a Call/Put value.
		if           (newOrder.getTradable().isOption()) {
			StockOption option = (StockOption) newOrder.getTradable();
			expirationMonth = option.getMonth();
			expirationYear  = option.getStrikeGroup().getMonthSettings().getYear();
			callPut         = option.isPut() ? CallPut.Put : CallPut.Call;
		} else if    (newOrder.getTradable().isFuture()) {
			Future future = (Future) newOrder.getTradable();
			expirationMonth = future.getMonthSettings().getMonth();
			expirationYear  = future.getMonthSettings().getYear();
		}
		
    	// The fields must follow getHeadlines column for column, because the file carries one
    	// header for every row type. Only the fields wrapped in a null check turn into empty text.
    	// Any other null value is concatenated as the literal text null. The approved trader,
    	// clearing member, order qualifier (day) and origin (Customer) columns get fixed text on
    	// every row. This call only queues the line; the write happens later on the executor
    	// thread.
    	appendLineToFile(
    			"Send order," +                                 // Description
    			getTimeInMilliseconds(newOrder) + "," +         // Order date
    			"," +                                           // Trade date
    			series.commodity.getValue() + "," +             // Commodity
    			(expirationMonth != null ? expirationMonth : "") + "," + // Month
    			(expirationYear  != null ? expirationYear  : "") + "," + // Year
    			(callPut         != null ? callPut    : "") + "," + // Call/Put
    			series.strikePrice + "," +                      // Strike
    			newOrder.getAmount() + "," +                    // Traded premium
    			newOrder.getOriginalAmount() + "," +            // Original quantity
    			newOrder.getAmount() + "," +                    // Transmitted quantity
    			newOrder.getFillAmount() + "," +                // Traded quantity
    			newOrder.getPrice() + "," +                     // Original price
    			"," +                                           // Original trigger price
    			"," +                                           // Traded price
    			"," +                                           // Trade type
    			"Jordan Blake," +                               // Approved trader
    			"," +                                           // Order number
    			"Newedge," +                                    // Clearing member
    			newOrder.getAccountString() + "," +             // Account
    			"," +                                           // Status
    			newOrder.getOrderType() + "," +                 // Order type
    			"," +                                           // Combined order type
    			"day," +                                        // TODO Order qualifier
    			newOrder.getBuySell() + "," +                   // buy/sell
    			"," +                                           // Time of entry
    			"," +                                           // Time of execution
    			"Customer," +                                   // TODO Origin
    			"," +                                           // Timestamp of changes
    			"," +                                           // Rejection Reason
    			(comment != null ? comment : "") + "," +
    			"\n");
	}


	@Override
	public void logOrderDeletionSend(Order orderToDelete, OMS oms) {
		// Passes no comment, so the Comment column is empty.
		logOrderDeletionSend(orderToDelete, oms, null);
	}
    /**
     * Builds a "Deletion request" row. The layout matches a sent order, except that the Order
     * number column is filled from getId().
     */
    private void logOrderDeletionSend(Order orderToDelete, OMS oms, String comment) {
		OmnetSeries series = getSeries(orderToDelete);

		String expirationMonth = null;
		String expirationYear  = null;
		CallPut callPut        = null;

		if           (orderToDelete.getTradable().isOption()) {
			StockOption option = (StockOption) orderToDelete.getTradable();
			expirationMonth = option.getMonth();
			expirationYear  = option.getStrikeGroup().getMonthSettings().getYear();
			callPut         = option.isPut() ? CallPut.Put : CallPut.Call;
		} else if    (orderToDelete.getTradable().isFuture()) {
			Future future = (Future) orderToDelete.getTradable();
			expirationMonth = future.getMonthSettings().getMonth();
			expirationYear  = future.getMonthSettings().getYear();
		}

		// The quantities and price are those the order object holds at the moment the request is
		// logged.
		appendLineToFile(
				"Deletion request," +                                 // Description
						getTimeInMilliseconds(orderToDelete) + "," +         // Order date
						"," +                                           // Trade date
						series.commodity.getValue() + "," +             // Commodity
						(expirationMonth != null ? expirationMonth : "") + "," + // Month
						(expirationYear  != null ? expirationYear  : "") + "," + // Year
						(callPut         != null ? callPut    : "") + "," + // Call/Put
						series.strikePrice + "," +                      // Strike
						orderToDelete.getAmount() + "," +                    // Traded premium
						orderToDelete.getOriginalAmount() + "," +            // Original quantity
						orderToDelete.getAmount() + "," +                    // Transmitted quantity
						orderToDelete.getFillAmount() + "," +                // Traded quantity
						orderToDelete.getPrice() + "," +                     // Original price
						"," +                                           // Original trigger price
						"," +                                           // Traded price
						"," +                                           // Trade type
						"Jordan Blake," +                               // Approved trader
						orderToDelete.getId() + "," +                        // Order number
						"Newedge," +                                    // Clearing member
						orderToDelete.getAccountString() + "," +             // Account
						"," +                                           // Status
						orderToDelete.getOrderType() + "," +                 // Order type
						"," +                                           // Combined order type
						"day," +                                        // TODO Order qualifier
						orderToDelete.getBuySell() + "," +                   // buy/sell
						"," +                                           // Time of entry
						"," +                                           // Time of execution
						"Customer," +                                   // TODO Origin
						"," +                                           // Timestamp of changes
						"," +                                           // Rejection Reason
						(comment != null ? comment : "") + "," +
						"\n");
	}


	@Override
	public void logOrderUpdateSend(Order orderToUpdate, Order newOrder, OMS oms) {
		logOrderUpdateSend(orderToUpdate, newOrder, oms, null);
	}
	/**
	 * Combines two orders. The series, expiry, amounts, price, account, type and side come from
	 * newOrder, while Original quantity and Order number come from orderToUpdate. For example, an
	 * order placed for 10 and amended to 15 writes 10 as Original quantity and 15 as Transmitted
	 * quantity.
	 */
	private void logOrderUpdateSend(Order orderToUpdate, Order newOrder, OMS oms, String comment) {
		// The series is read from newOrder, so the Commodity and Strike columns describe the new
		// order's tradable.
		OmnetSeries series = getSeries(newOrder);

		String expirationMonth = null;
		String expirationYear  = null;
		CallPut callPut        = null;

		if           (newOrder.getTradable().isOption()) {
			StockOption option = (StockOption) newOrder.getTradable();
			expirationMonth = option.getMonth();
			expirationYear  = option.getStrikeGroup().getMonthSettings().getYear();
			callPut         = option.isPut() ? CallPut.Put : CallPut.Call;
		} else if    (newOrder.getTradable().isFuture()) {
			Future future = (Future) newOrder.getTradable();
			expirationMonth = future.getMonthSettings().getMonth();
			expirationYear  = future.getMonthSettings().getYear();
		}

		// The description is "Update request". The old order contributes only the Original
		// quantity and Order number fields.
		appendLineToFile(
				"Update request," +                           // Description
						getTimeInMilliseconds(newOrder) + "," +       // Order date
						"," +                                         // Trade date
						series.commodity.getValue() + "," +           // Commodity
						(expirationMonth != null ? expirationMonth : "") + "," + // Month
						(expirationYear  != null ? expirationYear  : "") + "," + // Year
						(callPut         != null ? callPut    : "") + "," + // Call/Put
						series.strikePrice + "," +                    // Strike
						newOrder.getAmount() + "," +                  // Traded premium
						orderToUpdate.getOriginalAmount() + "," +           // Original quantity
						newOrder.getAmount() + "," +                  // Transmitted quantity
						newOrder.getFillAmount() + "," +              // Traded quantity
						newOrder.getPrice() + "," +                   // Original price
						"," +                                         // Original trigger price
						"," +                                         // Traded price
						"," +                                         // Trade type
						"Jordan Blake," +                             // Approved trader
						orderToUpdate.getId() + "," +                 // Order number
						"Newedge," +                                  // Clearing member
						newOrder.getAccountString() + "," +           // Account
						"," +                                         // Status
						newOrder.getOrderType() + "," +               // Order type
						"," +                                         // Combined order type
						"day," +                                      // TODO Order qualifier
						newOrder.getBuySell() + "," +                 // buy/sell
						"," +                                         // Time of entry
						"," +                                         // Time of execution
						"Customer," +                                 // TODO Origin
						"," +                                         // Timestamp of changes
						"," +                                         // Rejection Reason
						(comment != null ? comment : "") + "," +
						"\n");
	}

	@Override
	public void logOrderApproved(Order approvedOrder, OMS oms) {
		// Passes no comment, so the Comment column is empty.
		logOrderApproved(approvedOrder, oms, null);
	}
	/**
	 * Builds an "Order Approved" row. Apart from the description, its fields are taken exactly as
	 * in the deletion-request row.
	 */
	private void logOrderApproved(Order approvedOrder, OMS oms, String comment) {
		OmnetSeries series = getSeries(approvedOrder);

		String expirationMonth = null;
		String expirationYear  = null;
		CallPut callPut        = null;

		if           (approvedOrder.getTradable().isOption()) {
			StockOption option = (StockOption) approvedOrder.getTradable();
			expirationMonth = option.getMonth();
			expirationYear  = option.getStrikeGroup().getMonthSettings().getYear();
			callPut         = option.isPut() ? CallPut.Put : CallPut.Call;
		} else if    (approvedOrder.getTradable().isFuture()) {
			Future future = (Future) approvedOrder.getTradable();
			expirationMonth = future.getMonthSettings().getMonth();
			expirationYear  = future.getMonthSettings().getYear();
		}

		// Amounts, price and id come from the approved order exactly as passed in. Nothing else
		// from the approval is added to the row.
		appendLineToFile(
				"Order Approved," +                         // Description
						getTimeInMilliseconds(approvedOrder) + "," +       // Order date
						"," +                                       // Trade date
						series.commodity.getValue() + "," +         // Commodity
						(expirationMonth != null ? expirationMonth : "") + "," + // Month
						(expirationYear  != null ? expirationYear  : "") + "," + // Year
						(callPut         != null ? callPut    : "") + "," + // Call/Put
						series.strikePrice + "," +                  // Strike
						approvedOrder.getAmount() + "," +                  // Traded premium
						approvedOrder.getOriginalAmount() + "," +          // Original quantity
						approvedOrder.getAmount() + "," +                  // Transmitted quantity
						approvedOrder.getFillAmount() + "," +              // Traded quantity
						approvedOrder.getPrice() + "," +                   // Original price
						"," +                                       // Original trigger price
						"," +                                       // Traded price
						"," +                                       // Trade type
						"Jordan Blake," +                           // Approved trader
						approvedOrder.getId() + "," +                      // Order number
						"Newedge," +                                // Clearing member
						approvedOrder.getAccountString() + "," +           // Account
						"," +                                       // Status
						approvedOrder.getOrderType() + "," +               // Order type
						"," +                                       //  Combined order type
						"day," +                                    // TODO Order qualifier
						approvedOrder.getBuySell() + "," +                 // buy/sell
						"," +                                       // Time of entry
						"," +                                       // Time of execution
						"Customer," +                               // TODO Origin
						"," +                                       // Timestamp of changes
						"," +                                       // Rejection Reason
						(comment != null ? comment : "") + "," +
						"\n");
	}

	@Override
	public void logOrderDeleted(Order deletedOrder, OMS oms) {
		// Passes no comment, so the Comment column is empty.
		logOrderDeleted(deletedOrder, oms, null);
	}
	/**
	 * Builds an "Order Deleted" row with the same layout as the approved row.
	 */
	private void logOrderDeleted(Order deletedOrder, OMS oms, String comment) {
		OmnetSeries series = getSeries(deletedOrder);

		String expirationMonth = null;
		String expirationYear  = null;
		CallPut callPut        = null;

		if           (deletedOrder.getTradable().isOption()) {
			StockOption option = (StockOption) deletedOrder.getTradable();
			expirationMonth = option.getMonth();
			expirationYear  = option.getStrikeGroup().getMonthSettings().getYear();
			callPut         = option.isPut() ? CallPut.Put : CallPut.Call;
		} else if    (deletedOrder.getTradable().isFuture()) {
			Future future = (Future) deletedOrder.getTradable();
			expirationMonth = future.getMonthSettings().getMonth();
			expirationYear  = future.getMonthSettings().getYear();
		}

		// Traded quantity comes from the order's fill amount. Trade date and Traded price stay
		// empty because there is no deal in this case.
		appendLineToFile(
				"Order Deleted," +                                 // Description
						getTimeInMilliseconds(deletedOrder) + "," +         // Order date
						"," +                                           // Trade date
						series.commodity.getValue() + "," +             // Commodity
						(expirationMonth != null ? expirationMonth : "") + "," + // Month
						(expirationYear  != null ? expirationYear  : "") + "," + // Year
						(callPut         != null ? callPut    : "") + "," + // Call/Put
						series.strikePrice + "," +                      // Strike
						deletedOrder.getAmount() + "," +                    // Traded premium
						deletedOrder.getOriginalAmount() + "," +            // Original quantity
						deletedOrder.getAmount() + "," +                    // Transmitted quantity
						deletedOrder.getFillAmount() + "," +                // Traded quantity
						deletedOrder.getPrice() + "," +                     // Original price
						"," +                                           // Original trigger price
						"," +                                           // Traded price
						"," +                                           // Trade type
						"Jordan Blake," +                               // Approved trader
						deletedOrder.getId() + "," +                        // Order number
						"Newedge," +                                    // Clearing member
						deletedOrder.getAccountString() + "," +             // Account
						"," +                                           // Status
						deletedOrder.getOrderType() + "," +                 // Order type
						"," +                                           // Combined order type
						"day," +                                        // TODO Order qualifier
						deletedOrder.getBuySell() + "," +                   // buy/sell
						"," +                                           // Time of entry
						"," +                                           // Time of execution
						"Customer," +                                   // TODO Origin
						"," +                                           // Timestamp of changes
						"," +                                           // Rejection Reason
						(comment != null ? comment : "") + "," +
						"\n");
	}

	// Deal
    @Override
	public void logDeal(Deal deal, OMS oms) {
    	// Passes no comment. Quote deals reach the private method through logQuoteDeal, which
    	// passes the TwoSidedQuote tag instead.
    	logDeal(deal, oms, null);
	}
	/**
	 * The only row type that fills the Trade date and Traded price columns.
	 */
	private void logDeal(Deal deal, OMS oms, String comment) {
    	Order order = deal.getOriginalOrder();
		// A deal without an original order has no series or expiry to read. In that case nothing
		// is written and nothing is logged.
		if (order == null) return;
    	// The series, and with it the Commodity and Strike columns, belongs to the order that
    	// produced the deal, not to the deal itself.
    	OmnetSeries series = getSeries(order);

		String expirationMonth = null;
		String expirationYear  = null;
		CallPut callPut        = null;

		if           (order.getTradable().isOption()) {
			StockOption option = (StockOption) order.getTradable();
			expirationMonth = option.getMonth();
			expirationYear  = option.getStrikeGroup().getMonthSettings().getYear();
			callPut         = option.isPut() ? CallPut.Put : CallPut.Call;
		} else if    (order.getTradable().isFuture()) {
			Future future = (Future) order.getTradable();
			expirationMonth = future.getMonthSettings().getMonth();
			expirationYear  = future.getMonthSettings().getYear();
		}

		// Trade date repeats the order's own time rather than a time from the deal, so both date
		// columns hold the same text. Traded price takes the deal's price, while Original price
		// keeps the order's price.
		appendLineToFile(
				"Deal," + // Description
						getTimeInMilliseconds(order) + "," + // Order date
						getTimeInMilliseconds(order) + "," + // TODO Trade date
						series.commodity.getValue() + "," + // Commodity
						(expirationMonth != null ? expirationMonth : "") + "," + // Month
						(expirationYear  != null ? expirationYear  : "") + "," + // Year
						(callPut         != null ? callPut    : "") + "," + // Call/Put
						series.strikePrice + "," + // Strike
						order.getAmount() + "," +
						order.getOriginalAmount() + "," +
						order.getAmount() + "," +
						order.getFillAmount() + "," +
						order.getPrice() + "," + // Original price
						"," + // Original trigger price
						deal.getPrice() + "," + // Trade price
						"," + // Trade type
						"Jordan Blake," + // Approved trader
						order.getId() + "," + // Order number
						"Newedge," + // Clearing member
						order.getAccountString() + "," + // Account
						"," + // Status
						order.getOrderType() + "," + // Order type
						"," + // Combined order type
						"day," + // TODO Order qualifier
						order.getBuySell() + "," + // buy/sell
						"," + // Time of entry
						"," + // Time of execution
						"Customer," + // TODO Origin
						"," + // Timestamp of changes
						"," + // Rejection Reason
						(comment != null ? comment : "") + "," +
						"\n");
	}

	@Override
	public void logOrderRejected(Order rejectedOrder, String rejectionReason, OMS oms) {
		// Passes no comment, so only the Rejection Reason column carries text beyond the usual
		// order fields.
		logOrderRejected(rejectedOrder, rejectionReason, oms, null);
	}
	/**
	 * Builds an "Order Rejected" row, the only row type that fills the Rejection Reason column.
	 */
	private void logOrderRejected(Order rejectedOrder, String rejectionReason, OMS oms, String comment) {
		OmnetSeries series = getSeries(rejectedOrder);

		String expirationMonth = null;
		String expirationYear  = null;
		CallPut callPut        = null;

		if           (rejectedOrder.getTradable().isOption()) {
			StockOption option = (StockOption) rejectedOrder.getTradable();
			expirationMonth = option.getMonth();
			expirationYear  = option.getStrikeGroup().getMonthSettings().getYear();
			callPut         = option.isPut() ? CallPut.Put : CallPut.Call;
		} else if    (rejectedOrder.getTradable().isFuture()) {
			Future future = (Future) rejectedOrder.getTradable();
			expirationMonth = future.getMonthSettings().getMonth();
			expirationYear  = future.getMonthSettings().getYear();
		}

		// A null order id or null rejection reason is written as an empty field rather than the
		// text null.
		appendLineToFile(
				"Order Rejected," + // Description
						getTimeInMilliseconds(rejectedOrder) + "," + // Order date
						"," + // Trade date
						series.commodity.getValue() + "," + // Commodity
						(expirationMonth != null ? expirationMonth : "") + "," + // Month
						(expirationYear  != null ? expirationYear  : "") + "," + // Year
						(callPut         != null ? callPut    : "") + "," + // Call/Put
						series.strikePrice + "," + // Strike
						rejectedOrder.getAmount() + "," +
						rejectedOrder.getOriginalAmount() + "," +
						rejectedOrder.getAmount() + "," +
						rejectedOrder.getFillAmount() + "," +
						rejectedOrder.getPrice() + "," + // Original price
						"," + // Original trigger price
						"," + // Traded price
						"," + // Trade type
						"Jordan Blake," + // Approved trader
						(rejectedOrder.getId() != null ? rejectedOrder.getId() : "") + "," + // Order number
						"Newedge," + // Clearing member
						rejectedOrder.getAccountString() + "," + // Account
						"," + // Status
						rejectedOrder.getOrderType() + "," + // Order type
						"," + // Combined order type
						"day," + // TODO Order qualifier
						rejectedOrder.getBuySell() + "," + // buy/sell
						"," + // Time of entry
						"," + // Time of execution
						"Customer," + // TODO Origin
						"," + // Timestamp of changes
						(rejectionReason != null ? rejectionReason : "") + "," +
						(comment != null ? comment : "") + "," +
						"\n");
	}

	// TwoSidedQuote
    @Override
	public void logQuoteSend(TwoSidedQuote quote, OMS oms) {
    	// Tags both rows with TwoSidedQuote in the Comment column. Mass quotes call the private
    	// method with MassQuote instead.
    	logQuoteSend(quote, oms, "TwoSidedQuote");
	}
	/**
	 * Splits the quote into two limit Orders that share the quote id, one per side. Each is logged
	 * as a sent order, so one quote gives two rows: buy first, then sell.
	 */
	private void logQuoteSend(TwoSidedQuote quote, OMS oms, String comment) {
		// The order time is the moment of logging, so the Order date column shows when this row
		// was built rather than a time taken from the quote. The remaining values come from the
		// quote's buy side and its status, account and user reference.
		Order buyOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getBuyAmount(),
				quote.getBuyPrice(),
				quote.getStatus(),
				BuySell.buy,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getBuyAmount(),
				quote.getBuyFillAmount(),
				0f);
		// Mirrors the buy side, using the sell amount, price and fill amount and BuySell.sell.
		Order sellOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getSellAmount(),
				quote.getSellPrice(),
				quote.getStatus(),
				BuySell.sell,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getSellAmount(),
				quote.getSellFillAmount(),
				0f);
    	// Both rows are queued in this order, and the single-thread executor keeps that order in
    	// the file.
    	logOrderSend(buyOrder, oms, comment);
    	logOrderSend(sellOrder, oms, comment);
	}

	/**
	 * Builds four Orders: buy and sell from the old quote, and buy and sell from the new one. Each
	 * side is logged as an update with the old side as orderToUpdate. Original quantity and Order
	 * number therefore come from the old quote, and the other fields come from the new one.
	 */
	@Override
	public void logTwoSidedQuoteModifySend(TwoSidedQuote quote, TwoSidedQuote newQuote, OMS oms) {
		Order buyOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getBuyAmount(),
				quote.getBuyPrice(),
				quote.getStatus(),
				BuySell.buy,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getBuyAmount(),
				quote.getBuyFillAmount(),
				0f);
		Order sellOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getSellAmount(),
				quote.getSellPrice(),
				quote.getStatus(),
				BuySell.sell,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getSellAmount(),
				quote.getSellFillAmount(),
				0f);
		// The new sides carry newQuote's id, but the Order number column is still filled from the
		// old quote's id.
		Order newBuyOrder = new Order(
				newQuote.getQuoteId(),
				newQuote.getTradable(),
				System.currentTimeMillis(),
				newQuote.getBuyAmount(),
				newQuote.getBuyPrice(),
				newQuote.getStatus(),
				BuySell.buy,
				newQuote.getAccount(),
				ExecutionType.LMT,
				newQuote.getUserReference(),
				OrderType.LMT,
				newQuote.getBuyAmount(),
				newQuote.getBuyFillAmount(),
				0f);
		Order newSellOrder = new Order(
				newQuote.getQuoteId(),
				newQuote.getTradable(),
				System.currentTimeMillis(),
				newQuote.getSellAmount(),
				newQuote.getSellPrice(),
				newQuote.getStatus(),
				BuySell.sell,
				newQuote.getAccount(),
				ExecutionType.LMT,
				newQuote.getUserReference(),
				OrderType.LMT,
				newQuote.getSellAmount(),
				newQuote.getSellFillAmount(),
				0f);
		// Buy then sell, each tagged TwoSidedQuote in the Comment column.
		logOrderUpdateSend(buyOrder, newBuyOrder, oms, "TwoSidedQuote");
		logOrderUpdateSend(sellOrder, newSellOrder, oms, "TwoSidedQuote");
	}

	/**
	 * A cancel request becomes two "Deletion request" rows, one per side.
	 */
	@Override
	public void logQuoteCancelSend(TwoSidedQuote quote, OMS oms) {
		Order buyOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getBuyAmount(),
				quote.getBuyPrice(),
				quote.getStatus(),
				BuySell.buy,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getBuyAmount(),
				quote.getBuyFillAmount(),
				0f);
		Order sellOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getSellAmount(),
				quote.getSellPrice(),
				quote.getStatus(),
				BuySell.sell,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getSellAmount(),
				quote.getSellFillAmount(),
				0f);
		// Because these Orders carry the quote id, the Order number column of both rows holds that
		// id.
		logOrderDeletionSend(buyOrder, oms, "TwoSidedQuote");
		logOrderDeletionSend(sellOrder, oms, "TwoSidedQuote");
	}

	/**
	 * An approved quote becomes two "Order Approved" rows, buy then sell.
	 */
	@Override
	public void logQuoteApproved(TwoSidedQuote quote, OMS oms) {
		Order buyOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getBuyAmount(),
				quote.getBuyPrice(),
				quote.getStatus(),
				BuySell.buy,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getBuyAmount(),
				quote.getBuyFillAmount(),
				0f);
		Order sellOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getSellAmount(),
				quote.getSellPrice(),
				quote.getStatus(),
				BuySell.sell,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getSellAmount(),
				quote.getSellFillAmount(),
				0f);
		logOrderApproved(buyOrder, oms, "TwoSidedQuote");
		logOrderApproved(sellOrder, oms, "TwoSidedQuote");
	}

	/**
	 * A cancelled quote is logged as two "Order Deleted" rows, buy then sell.
	 */
	@Override
	public void logQuoteCancelled(TwoSidedQuote quote, OMS oms) {
		Order buyOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getBuyAmount(),
				quote.getBuyPrice(),
				quote.getStatus(),
				BuySell.buy,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getBuyAmount(),
				quote.getBuyFillAmount(),
				0f);
		Order sellOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getSellAmount(),
				quote.getSellPrice(),
				quote.getStatus(),
				BuySell.sell,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getSellAmount(),
				quote.getSellFillAmount(),
				0f);
		logOrderDeleted(buyOrder, oms, "TwoSidedQuote");
		logOrderDeleted(sellOrder, oms, "TwoSidedQuote");
	}

	/**
	 * Handles the rejection of a single quote. The private method below also serves each quote of
	 * a rejected mass quote, with a different comment.
	 */
	@Override
	public void logQuoteRejected(TwoSidedQuote quote, String rejectionMessage, OMS oms) {
		logQuoteRejected(quote, rejectionMessage, oms, "TwoSidedQuote");
	}
	/**
	 * The same rejection message is written on both the buy row and the sell row.
	 */
	private void logQuoteRejected(TwoSidedQuote quote, String rejectionMessage, OMS oms, String comment) {
		Order buyOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getBuyAmount(),
				quote.getBuyPrice(),
				quote.getStatus(),
				BuySell.buy,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getBuyAmount(),
				quote.getBuyFillAmount(),
				0f);
		Order sellOrder = new Order(
				quote.getQuoteId(),
				quote.getTradable(),
				System.currentTimeMillis(),
				quote.getSellAmount(),
				quote.getSellPrice(),
				quote.getStatus(),
				BuySell.sell,
				quote.getAccount(),
				ExecutionType.LMT,
				quote.getUserReference(),
				OrderType.LMT,
				quote.getSellAmount(),
				quote.getSellFillAmount(),
				0f);
		logOrderRejected(buyOrder, rejectionMessage, oms, comment);
		logOrderRejected(sellOrder, rejectionMessage, oms, comment);
	}

	/**
	 * Logs only deals that came from a quote. A deal with no originating quote writes nothing.
	 */
	@Override
	public void logQuoteDeal(Deal deal, OMS oms) {
		TwoSidedQuote quote = deal.originalQuote;
		if (quote == null)
			return;

		// Only the side that traded is logged, so one quote deal gives one row. A buy deal
		// rebuilds the quote's buy side; any other deal rebuilds the sell side.
		if (deal.isBuy()) {
			Order buyOrder = new Order(
					quote.getQuoteId(),
					quote.getTradable(),
					System.currentTimeMillis(),
					quote.getBuyAmount(),
					quote.getBuyPrice(),
					quote.getStatus(),
					BuySell.buy,
					quote.getAccount(),
					ExecutionType.LMT,
					quote.getUserReference(),
					OrderType.LMT,
					quote.getBuyAmount(),
					quote.getBuyFillAmount(),
					0f);
			// The new Deal carries the quote id and the incoming deal's amount, price, side,
			// status, account and date, and is given the rebuilt buy Order as its last argument.
			// logDeal then reads the deal's original order and price to fill the row.
			Deal buyDeal = new Deal(
					quote.getQuoteId(),
					deal.getTradableId(),
					deal.getAmount(),
					deal.getPrice(),
					deal.getBuySell(),
					deal.getOrderStatus(),
					deal.getAccountString(),
					deal.getFullDate(),
					buyOrder);

			// The constructor received only the tradable id, so the tradable object itself is set
			// here.
			buyDeal.setTradable(quote.getTradable());
			logDeal(buyDeal, oms, "TwoSidedQuote");
		} else {
			// Mirrors the buy branch, rebuilding the quote's sell side instead.
			Order sellOrder = new Order(
					quote.getQuoteId(),
					quote.getTradable(),
					System.currentTimeMillis(),
					quote.getSellAmount(),
					quote.getSellPrice(),
					quote.getStatus(),
					BuySell.sell,
					quote.getAccount(),
					ExecutionType.LMT,
					quote.getUserReference(),
					OrderType.LMT,
					quote.getSellAmount(),
					quote.getSellFillAmount(),
					0f);
			// Built the same way as the buy deal, but around the rebuilt sell Order.
			Deal sellDeal = new Deal(
					quote.getQuoteId(),
					deal.getTradableId(),
					deal.getAmount(),
					deal.getPrice(),
					deal.getBuySell(),
					deal.getOrderStatus(),
					deal.getAccountString(),
					deal.getFullDate(),
					sellOrder);

			sellDeal.setTradable(quote.getTradable());
			logDeal(sellDeal, oms, "TwoSidedQuote");
		}
	}

	// MassQuote
    @Override
	public void logMassQuoteSend(MassQuote massQuote, OMS oms) {
		// Each quote in the mass quote is logged separately, giving two rows per quote, all tagged
		// MassQuote. An empty mass quote writes nothing.
		for (TwoSidedQuote quote : massQuote.getQuotes()) {
			// TODO: Should send a single message instead of multiple messages
			// signalling to logQuoteSend that this is a part of massQuote
			logQuoteSend(quote, oms, "MassQuote");
		}
	}

	@Override
	public void logMassQuoteRejected(MassQuote massQuote, String rejectionMessage, OMS oms) {
		// Every quote in the rejected mass quote gets a buy and a sell rejection row carrying the
		// same message and the MassQuote tag.
		for (TwoSidedQuote quote : massQuote.getQuotes()) {
			logQuoteRejected(quote, rejectionMessage, oms, "MassQuote");
		}
	}

    // Utility methods
	private OmnetSeries getSeries(Order order) {
    	// Requires the tradable's extension to be an OmnetTradableExtension. Any other extension
    	// type throws ClassCastException on the caller's thread, before any line is queued.
    	return ((OmnetTradableExtension)order.getTradable().ext).series;
	}
	
	/**
	 * Returns formatted text, not a number. The order's epoch-millisecond time is rendered as a
	 * date, a 24-hour time and a three-digit millisecond part, so 250 ms past a whole second ends
	 * in .250.
	 */
	private String getTimeInMilliseconds(Order order) {
    	return DateUtils.dateToString(new Date(order.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss.SSS");
	}
	
	private String getHeadlines() {
		// Lists the column names in the exact order every row builder writes its fields. Adding or
		// moving a column means changing this list and every row builder together.
		return "Description," + // Description
				"Order date," + // Order date
				"Trade date," + // Trade date
				"Commodity," + // Commodity
				"Month," + // Month
				"Year," + // Year
				"Call/Put," + // Call/Put
				"Strike," + // Strike
				"Traded premium," + // Traded premium
				"Original quantity," +
				"Transmitted quantity," +
				"Traded quantity," +
				"Original price," + // Original price
				"Original trigger price," + // Original trigger price
				"Traded price," + // Traded price
				"Trade type," + // Trade type
				"Approved trader," + // Approved trader
				"Order number," + // Order number
				"Clearing member," + // Clearing member
				"Account," + // Account
				"Status," + // Status
				"Order type," + // Order type
				"Combined order type," + // Combined order type
				"Order qualifier," +
				"buy/sell," + // buy/sell
				"Time of entry," + // Time of entry
				"Time of execution," + // Time of execution
				"Origin," + // Origin
				"Timestamp of changes," + // Timestamp of changes
				"Rejection Reason," +
				"Comment" +
				"\n";
	}
	
	/**
	 * Queues the write and returns at once, so the caller never sees an I/O error. Each task opens
	 * the file in append mode, writes one line and closes it, so nothing stays open between lines.
	 */
	private void appendLineToFile(String line) {
		saveDealToFileTPExecutor.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				try {
					// Built fresh on each write from the fixed path, so the target file never
					// changes while the class is loaded.
					File file = new File(filePath);
					// Creates the AuditTrail directory if it is missing. If that fails, the writer
					// below throws, and the catch block logs the error.
					file.getParentFile().mkdirs();
					// The header is written only when this task itself created the file. A file
					// that already exists, for example after a restart on the same market day,
					// gets no second header row.
					boolean appendHeadlines = false;
					if (!file.exists()) {
						appendHeadlines = file.createNewFile();
					}
					/* BufferedWriter for performance, true to set append to file flag */
					BufferedWriter fileWriter = new BufferedWriter(new FileWriter(file, true));
					// The header goes in first, so it sits above the first data line of a new
					// file.
					if (appendHeadlines)
						fileWriter.write(getHeadlines());
					fileWriter.write(line);
					// Closing flushes the buffered text. Without it, the line could stay in memory
					// and never reach the file.
					fileWriter.close();
				} catch (Exception e) {
					// On any failure the line is lost. The worker thread keeps running, so later
					// lines are still attempted.
					log.error("Could not save deal to local file", e);
				}
				// appendLineToFile discards the Future returned by submit, so this value is never
				// read.
				return null;
			}
		} );
	}
}
