/*
 * Converts between QuickFIX field values and the platform's order enums, and keeps prebuilt FIX
 * field instances that are reused when building outgoing messages. Methods taking a FIX char
 * return null for any code they do not map, and the ones taking a platform enum return one of the
 * shared static fields, so every caller gets the same instance. Only limit orders and the DAY, IOC
 * and FOK time-in-force values have mappings.
 */
package com.dorrovan.mmm.api.external.oms.server.fix;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderType;

import quickfix.IntField;
import quickfix.field.CxlRejResponseTo;
import quickfix.field.ExecType;
import quickfix.field.OrdStatus;
import quickfix.field.OrdType;
import quickfix.field.PosReqResult;
import quickfix.field.PosReqStatus;
import quickfix.field.Side;
import quickfix.field.TimeInForce;

public class BarakOMSFixHelper {
	//Prepared static fix message fields

	//FIX fields
	private static final Side buy = new Side(Side.BUY);
	private static final Side sell = new Side(Side.SELL);
	/**
	 * Private fields are reached only through the conversion methods below.
	 */
	private static final OrdType limit = new OrdType(OrdType.LIMIT);
	private static final TimeInForce day = new TimeInForce(TimeInForce.DAY);
	private static final TimeInForce ioc = new TimeInForce(TimeInForce.IMMEDIATE_OR_CANCEL);
	private static final TimeInForce fok = new TimeInForce(TimeInForce.FILL_OR_KILL);

	/**
	 * Marks which request type an order cancel reject is answering.
	 */
	public static final CxlRejResponseTo responseToCancelRequest = new CxlRejResponseTo(CxlRejResponseTo.ORDER_CANCEL_REQUEST);
	public static final CxlRejResponseTo responseToReplaceRequest = new CxlRejResponseTo(CxlRejResponseTo.ORDER_CANCEL_REPLACE_REQUEST);

	/**
	 * Result and status values for answering position requests.
	 */
	public static final PosReqResult valid = new PosReqResult(PosReqResult.VALID_REQUEST);
	public static final PosReqResult invalid = new PosReqResult(PosReqResult.INVALID_OR_UNSUPPORTED_REQUEST);
	public static final PosReqResult noPositionsMatch = new PosReqResult(PosReqResult.NO_POSITIONS_FOUND_THAT_MATCH_CRITERIA);

	public static final PosReqStatus completed = new PosReqStatus(PosReqStatus.COMPLETED);
	public static final PosReqStatus rejected = new PosReqStatus(PosReqStatus.REJECTED);

	// custom FIX fields (non-standard fix extensions)
	public static final IntField ordReqValid = new IntField(7282, 0);
	/**
	 * Both fields use the same custom tag 7282 and differ only in value, 0 and 1; a message keeps
	 * one value per tag, so setting both leaves only the one set last.
	 */
	public static final IntField noOrdersMatch = new IntField(7282, 1);

	public static final ExecType newExecType = new ExecType(ExecType.NEW);
	public static final ExecType replacedExecType = new ExecType(ExecType.REPLACE);
	public static final ExecType canceledExecType = new ExecType(ExecType.CANCELED);
	public static final ExecType orderStatusExecType = new ExecType(ExecType.ORDER_STATUS);
	public static final ExecType tradeExecType = new ExecType(ExecType.TRADE);

	public static final OrdStatus newOrdStatus = new OrdStatus(OrdStatus.NEW);
	public static final OrdStatus replacedOrdStatus = new OrdStatus(OrdStatus.REPLACED);
	public static final OrdStatus canceledOrdStatus = new OrdStatus(OrdStatus.CANCELED);
	public static final OrdStatus partFillOrdStatus = new OrdStatus(OrdStatus.PARTIALLY_FILLED);
	public static final OrdStatus fillOrdStatus = new OrdStatus(OrdStatus.FILLED);

	/**
	 * Maps FIX Side to BuySell, e.g. '1' (BUY) gives BuySell.buy; any side other than BUY or SELL
	 * gives null.
	 */
	public static BuySell getBuySell(char actionChar) {
		switch (actionChar) {
		case Side.BUY:
			return BuySell.buy;
		case Side.SELL:
			return BuySell.sell;
		default:
			return null;
		}
	}

	public static Side getSide(BuySell buySell) {
		// buySell must not be null; anything not buy maps to the SELL field.
		return buySell.isBuy() ? buy : sell;
	}

	/**
	 * Only OrdType LIMIT maps, to OrderType.LMT; market and all other types give null.
	 */
	public static OrderType getOrderType(char orderTypeChar) {
		switch (orderTypeChar) {
		case OrdType.LIMIT:
			return OrderType.LMT;
		default:
			return null;
		}
	}

	public static OrdType getOrderType(OrderType orderType) {
		// Any OrderType other than LMT gives null.
		return orderType == OrderType.LMT ? limit : null;
	}

	/**
	 * Maps TimeInForce to ExecutionType: DAY '0' to LMT, IOC '3' to IOC, FOK '4' to FOK, anything
	 * else to null.
	 */
	public static ExecutionType getExecutionType(char executionTypeChar) {
		switch (executionTypeChar) {
		case TimeInForce.DAY:
			return ExecutionType.LMT;
		case TimeInForce.IMMEDIATE_OR_CANCEL:
			return ExecutionType.IOC;
		case TimeInForce.FILL_OR_KILL:
			return ExecutionType.FOK;
		default:
			return null;
		}
	}

	public static TimeInForce getExecutionType(ExecutionType executionType) {
		// Inverse of the method above; executionType must not be null, since switching on null
		// throws.
		switch (executionType) {
		case LMT:
			return day;
		case FOK:
			return fok;
		case IOC:
			return ioc;
		default:
			return null;
		}
	}

}
