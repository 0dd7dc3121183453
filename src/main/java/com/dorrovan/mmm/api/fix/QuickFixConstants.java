/*
 * Shared, prebuilt QuickFIX/J field instances for sides, order statuses, order and execution
 * types, handling instructions, security types, CFI codes, time-in-force values and ID sources, so
 * message-building code can set these fields without constructing them each time.
 */
package com.dorrovan.mmm.api.fix;

import quickfix.field.CFICode;
import quickfix.field.ExecTransType;
import quickfix.field.ExecType;
import quickfix.field.HandlInst;
import quickfix.field.IDSource;
import quickfix.field.LegCFICode;
import quickfix.field.LegSecurityType;
import quickfix.field.LegSide;
import quickfix.field.OrdStatus;
import quickfix.field.OrdType;
import quickfix.field.SecurityType;
import quickfix.field.Side;
import quickfix.field.TimeInForce;

public interface QuickFixConstants {

    public static final Side BUY_SIDE = new Side(Side.BUY);
    public static final Side SELL_SIDE = new Side(Side.SELL);
    public static final Side SELL_SHORT_SIDE = new Side(Side.SELL_SHORT);

    /**
     * LegSide is built from Side's constants, so legs use the same side values as BUY_SIDE and
     * SELL_SIDE.
     */
    public static final LegSide LEG_BUY_SIDE = new LegSide(Side.BUY);
    public static final LegSide LEG_SELL_SIDE = new LegSide(Side.SELL);

    public static final OrdStatus NEW_ORDER_STATUS = new OrdStatus(OrdStatus.NEW);
    public static final OrdStatus FILLED_ORDER_STATUS = new OrdStatus(OrdStatus.FILLED);

    public static final ExecType FILL_EXEC_TYPE = new ExecType(ExecType.FILL);

    public static final ExecTransType NEW_EXEC_TRANS_TYPE = new ExecTransType(ExecTransType.NEW);

    public static final OrdType LIMIT_ORDER_TYPE = new OrdType(OrdType.LIMIT);

    public static final OrdType MARKET_ORDER_TYPE = new OrdType(OrdType.MARKET);

    /**
     * These three order types use literal characters rather than named OrdType constants, so their
     * meaning rests on the constant names alone.
     */
    public static final OrdType MARKET_ORDER_ON_OPEN = new OrdType('W');

    public static final OrdType MARKET_ORDER_ON_CLOSE = new OrdType('5');

    public static final OrdType AT_THE_OPENING_ORDER_TYPE = new OrdType('O');

    public static final OrdType PEGGED_ORDER_TYPE = new OrdType(OrdType.PEGGED);

    /**
     * Both handling instructions are literal characters; the public and private wording belongs to
     * this interface.
     */
    public static final HandlInst AUTOMATED_EXECUTION_ORDER_PUBLIC = new HandlInst('2');

    public static final HandlInst AUTOMATED_EXECUTION_ORDER_PRIVATE = new HandlInst('1');

    public static final SecurityType COMMON_STOCK_SECURITY_TYPE = new SecurityType(SecurityType.COMMON_STOCK);
    public static final SecurityType FUTURE_SECURITY_TYPE = new SecurityType(SecurityType.FUTURE);
    public static final SecurityType OPTION_SECURITY_TYPE = new SecurityType(SecurityType.OPTION);
    /**
     * STRATEGY uses the literal "STR", while MLEG uses the library's MULTI_LEG_INSTRUMENT
     * constant.
     */
    public static final SecurityType STRATEGY_SECURITY_TYPE = new SecurityType("STR");
    public static final SecurityType MLEG_SECURITY_TYPE = new SecurityType(SecurityType.MULTI_LEG_INSTRUMENT);

    /**
     * The leg security type and leg CFI code are plain strings that mirror the future security
     * type and CFI code for use on legs.
     */
    public static final LegSecurityType FUTURE_LEG_SECURITY_TYPE = new LegSecurityType("FUT");

    /**
     * Only the leading characters of each CFI code are given, for example "OC" and "OP" for call
     * and put by their names.
     */
    public static final CFICode FUTURE_CFI_CODE = new CFICode("F");
    public static final CFICode CALL_CFI_CODE = new CFICode("OC");
    public static final CFICode PUT_CFI_CODE = new CFICode("OP");
    public static final CFICode MLEG_CFI_CODE = new CFICode("M");


    public static final LegCFICode FUTURE_LEG_CFI_CODE = new LegCFICode("F");

    public static final TimeInForce DAY_TIME_IN_FORCE = new TimeInForce(TimeInForce.DAY);
    public static final TimeInForce IOC_TIME_IN_FORCE = new TimeInForce(TimeInForce.IMMEDIATE_OR_CANCEL);
    public static final TimeInForce FOK_TIME_IN_FORCE = new TimeInForce(TimeInForce.FILL_OR_KILL);
    public static final TimeInForce GTC_TIME_IN_FORCE = new TimeInForce(TimeInForce.GOOD_TILL_CANCEL);
    public static final TimeInForce OPENING_TIME_IN_FORCE = new TimeInForce(TimeInForce.AT_THE_OPENING);
    public static final TimeInForce CLOSING_TIME_IN_FORCE = new TimeInForce(TimeInForce.AT_THE_CLOSE);
    /**
     * 'W' is a literal rather than a TimeInForce constant.
     */
    public static final TimeInForce WHILE_CONNECTED_TIME_IN_FORCE = new TimeInForce('W');

    public static final IDSource RIC_CODE = new IDSource(IDSource.RIC_CODE);
    /**
     * BLOOMBERG_CODE uses the literal "1", while the other two use IDSource constants.
     */
    public static final IDSource BLOOMBERG_CODE = new IDSource("1");
    public static final IDSource ISIN_CODE = new IDSource(IDSource.ISIN_NUMBER);

}
