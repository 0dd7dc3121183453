/*
 * Translates FIX 4.4 execution reports and order cancel rejects into calls on the shared JpOms.
 * For an execution report, parseOrder builds a fresh Order snapshot from the message and attaches
 * the resolved OMSAccount through orderExt. parse then reads the order back and reports it as
 * approved, deleted or rejected according to its mapped status. The protected helpers each read
 * one aspect of the report, so a subclass can change how accounts, tradables, statuses or user
 * references are found. Cancel rejects are dispatched by CxlRejResponseTo to
 * handleCancelReplaceReject or handleCancelReject.
 */
package com.dorrovan.mmm.api.fix.oms.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import quickfix.FieldNotFound;
import quickfix.field.CxlRejResponseTo;
import quickfix.field.OrdStatus;
import quickfix.field.Text;
import quickfix.fix44.ExecutionReport;
import quickfix.fix44.OrderCancelReject;
import quickfix.fix44.Quote;
import quickfix.fix44.QuoteRequestReject;

public class Fix44ExecutionReportParser
{
	protected final JpOms oms;

	public Fix44ExecutionReportParser(final JpOms oms)
	{
		this.oms = oms;
	}

	/**
	 * A report with no resolvable tradable or account, or with an OrdStatus outside the mapping,
	 * produces no callback.
	 */
	public void parse(final ExecutionReport executionReport) throws FieldNotFound
	{
		final Order order = parseOrder(executionReport);
		if (order == null)
			return;


		// parseOrder in this class always stores the OMSAccount in orderExt, which this cast
		// relies on.
		final OMSAccount omsAccount = (OMSAccount) order.orderExt;

		final OrderStatus orderStatus = order.getOrderStatus();
		if (orderStatus == null)
			return;


		if (orderStatus.isApproved())
		{
			// A report carrying OrigClOrdID is treated as replacing an earlier order. The order
			// under that id is removed and reported deleted before the new state is approved.
			final String origClOrdID = getOriginalClOrdID(omsAccount, executionReport);
			if (origClOrdID != null)
			{
				final Order origOrder = oms.removeOrder(origClOrdID);
				if (origOrder != null)
				{
					oms.orderDeleted(origOrder, omsAccount);
				}
			}
			oms.orderApproved(order, omsAccount);
		}
		else if (orderStatus.isCanceled())
		{
			oms.orderDeleted(order, omsAccount);
		}
		else if (orderStatus.isRejected())
		{
			// Text, when present, becomes the rejection reason and is also mapped to a rejection
			// enum via FixOms; otherwise the reason-less overload is used.
			if (executionReport.isSetField(Text.FIELD))
			{
				final String rejectReason = executionReport.getText().getValue();
				oms.orderRejected(order, omsAccount, rejectReason, FixOms.getRejectionEnum(rejectReason));
			}
			else
			{
				oms.orderRejected(order, omsAccount);
			}
		}
	}

	/**
	 * Returns null when OrigClOrdID is absent, which skips the removal step in parse.
	 */
	protected String getOriginalClOrdID(final OMSAccount omsAccount, final ExecutionReport executionReport) throws FieldNotFound
	{
		return executionReport.isSetOrigClOrdID() ? executionReport.getOrigClOrdID().getValue() : null;
	}

	protected Order parseOrder(final ExecutionReport executionReport) throws FieldNotFound
	{
		final String orderId = executionReport.getOrderID().getValue();
		final float avgPrice = (float) executionReport.getAvgPx().getValue();
		// Quantities arrive as doubles and are rounded to int, e.g. CumQty 39.6 becomes 40.
		final int cumulativeExecutedAmount = (int) Math.round(executionReport.getCumQty().getValue());
		final int orderQuantity = (int) Math.round(executionReport.getOrderQty().getValue());

		final Tradable tradable = getTradable(executionReport);
		if (tradable == null)
		{
			// An unknown symbol is retried only while no tradable is registered at all; once any
			// tradable exists, an unknown symbol drops the report. Each retry re-runs the whole
			// parse, so it schedules itself again if tradables are still missing.
			if (!oms.isAnyTradableRegistered())
			{
				// no tradables registered yet; retry the report later
				GlobalTimer.getInstance().scheduleTask(new ScheduledTask()
				{
					@Override
					public void onTimer()
					{
						try
						{
							parse(executionReport);
						}
						catch (FieldNotFound e)
						{
						}
					}
				}, 1000);
			}
			return null;
		}

		final OMSAccount omsAccount = getAccount(executionReport);
		if (omsAccount == null)
			return null;

		// Any side other than BUY, including the short-sell sides, is treated as sell.
		final BuySell buySell = executionReport.getSide().getValue() == quickfix.field.Side.BUY ? BuySell.buy : BuySell.sell;

		final OrderStatus status = getOrderStatus(executionReport);
		final String userRef = getUserRef(executionReport, status);

		// A missing Price tag yields 0.
		final float price = executionReport.isSetPrice() ? (float) executionReport.getPrice().getValue() : 0;
		// Order and execution type are fixed to limit regardless of the report's OrdType.
		final ExecutionType executionType = ExecutionType.LMT;
		final OrderType orderType = OrderType.LMT;

		// The amount is the open remainder: OrderQty 100 with CumQty 40 gives 60.
		final int amount = orderQuantity - cumulativeExecutedAmount;

		// The timestamp is local receipt time, not a time taken from the report.
		final Order order = new Order(orderId, tradable, System.currentTimeMillis(), amount, price, status, buySell, omsAccount.getAccount(), executionType, userRef, orderType, orderQuantity,
				cumulativeExecutedAmount, avgPrice);

		order.orderExt = omsAccount;

		return order;
	}

	protected OMSAccount getAccount(final ExecutionReport executionReport) throws FieldNotFound
	{
		final String account = executionReport.getAccount().getValue();
		return oms.getAccount(account);
	}

	protected Tradable getTradable(final ExecutionReport executionReport) throws FieldNotFound
	{
		final String symbol = executionReport.getSymbol().getValue();

		return oms.retrieveTradable(symbol);
	}

	/**
	 * NEW, PARTIALLY_FILLED, FILLED and REPLACED all map to Approved. Any other OrdStatus, such as
	 * the pending states, returns null, and parse then ignores the report.
	 */
	protected OrderStatus getOrderStatus(final ExecutionReport executionReport) throws FieldNotFound
	{
		final char ordStatus = executionReport.getOrdStatus().getValue();

		OrderStatus status = null;

		switch (ordStatus)
		{
		case OrdStatus.NEW:
			status = OrderStatus.Approved;
			break;
		case OrdStatus.FILLED:
			status = OrderStatus.Approved;
			break;
		case OrdStatus.PARTIALLY_FILLED:
			status = OrderStatus.Approved;
			break;
		case OrdStatus.CANCELED:
			status = OrderStatus.Canceled;
			break;
		case OrdStatus.REPLACED:
			status = OrderStatus.Approved;
			break;

		case OrdStatus.REJECTED:
			status = OrderStatus.Rejected;
			break;
		}
		return status;
	}

	/**
	 * Cancellation statuses take the user reference from OrigClOrdID when present, since in a
	 * cancel the ClOrdID names the cancel request itself. Every other case, including a null
	 * status, keeps ClOrdID.
	 */
	protected String getUserRef(final ExecutionReport executionReport, final OrderStatus status) throws FieldNotFound
	{
		final String clientOrderId = executionReport.getClOrdID().getValue();
		String userRef = clientOrderId;

		if (status != null)
		{
			switch (status)
			{
			case Canceled:
				if (executionReport.isSetOrigClOrdID())
				{
					userRef = executionReport.getOrigClOrdID().getValue();
				}
				break;
			case Approved:
				userRef = clientOrderId;
				break;
			case Rejected:
				userRef = clientOrderId;
				break;
			case ConditionalyCanceled:
				if (executionReport.isSetOrigClOrdID())
				{
					userRef = executionReport.getOrigClOrdID().getValue();
				}
				break;
			default:
				break;
			}
		}
		return userRef;
	}

	public void parse(final Quote quote) throws FieldNotFound
	{}

	public void parse(final QuoteRequestReject quoteRequestReject) throws FieldNotFound
	{}

	/**
	 * Text becomes the reason, defaulting to "No reject reason"; CxlRejResponseTo values other
	 * than the two cases handled here are ignored.
	 */
	public void parse(final OrderCancelReject orderCancelReject) throws FieldNotFound
	{
		final String rejectReason = orderCancelReject.isSetText() ? orderCancelReject.getText().getValue() : "No reject reason";

		final char rejectResponseTo = orderCancelReject.getCxlRejResponseTo().getValue();

		switch (rejectResponseTo)
		{
		case CxlRejResponseTo.ORDER_CANCEL_REPLACE_REQUEST:
			handleCancelReplaceReject(orderCancelReject, rejectReason);
			break;
		case CxlRejResponseTo.ORDER_CANCEL_REQUEST:
			handleCancelReject(orderCancelReject, rejectReason);
		}
	}

	protected void handleCancelReplaceReject(final OrderCancelReject orderCancelReject, final String rejectReason) throws FieldNotFound
	{
		final String newUserRef = orderCancelReject.getClOrdID().getValue();

		final OMSAccount omsAccount;
		// With no Account tag the first account of getAccounts() is used; next() throws
		// NoSuchElementException if there is none.
		if (orderCancelReject.isSetAccount())
		{
			omsAccount = oms.getAccount(orderCancelReject.getAccount().getValue());
		}
		else
		{
			omsAccount = oms.getAccounts().iterator().next();
		}
		if (omsAccount == null)
			return;


		// The ClOrdID here identifies the replacement request, so it is looked up among sent
		// orders by user reference; no match reports nothing.
		final Order newRejectedOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(newUserRef);
		if (newRejectedOrder != null)
		{
			oms.orderRejected(newRejectedOrder, omsAccount, rejectReason, FixOms.getRejectionEnum(rejectReason));
		}
	}

	protected void handleCancelReject(final OrderCancelReject orderCancelReject, final String rejectReason) throws FieldNotFound
	{
		final String orderId = orderCancelReject.getOrderID().getValue();

		final OMSAccount omsAccount;


		if (orderCancelReject.isSetAccount())
		{
			omsAccount = oms.getAccount(orderCancelReject.getAccount().getValue());
		}
		else
		{
			omsAccount = oms.getAccounts().iterator().next();
		}
		if (omsAccount == null)
			return;


		// Only an order currently pending cancel is affected. The fatal message names the OrderID
		// from the reject rather than the registry order's id.
		final Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);

		if (deletePendingOrder != null)
		{
			PlatformUIUtils.reportFatalMsg("Could not delete order " + orderId + ", reason=" + rejectReason);
			oms.orderApproved(deletePendingOrder, omsAccount); // resurrect order
		}
	}
}
