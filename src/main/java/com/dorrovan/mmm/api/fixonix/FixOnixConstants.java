/*
 * Collects the FIX string codes this package writes and matches: MsgType values, then field values
 * for side, order type, handling instruction, security type, time in force and put or call.
 */
package com.dorrovan.mmm.api.fixonix;

public interface FixOnixConstants {
    /**
     * MsgType codes for requests; values are case-sensitive, so "F" and "f" are different
     * messages.
     */
    public String NEW_ORDER_SINGLE = "D";
    public String ORDER_CANCEL_REPLACE_REQUEST = "G";
    public String ORDER_CANCEL_REQUEST = "F";
    public String ORDER_MASS_STATUS_REQUEST = "AF";
    public String ORDER_MASS_CANCEL_REQUEST = "q";
    public String TRADER_LOGIN = "CH";
    public String TRADER_LOGOUT = "CG";
    public String QUOTE = "S";
    public String QUOTE_REQUEST = "R";
    public String SECURITY_LIST_REQUEST = "x";
    public String SECURITY_STATUS_REQUEST = "e";
    public String MARKET_DATA_REQUEST = "V";
    public String NETWORK_COUNTERPARTY_SYSTEM_STATUS_REQUEST = "BC";
    public String TRADING_SESSION_STATUS_REQUEST = "g";
    public String REGISTRATION_INSTRUCTIONS = "o";

    /**
     * MsgType codes for reports and replies to the requests above.
     */
    public String EXECUTION_REPORT = "8";
    public String ORDER_CANCEL_REJECT = "9";
    public String BUSINESS_MESSAGE_REJECT = "j";
    public String NEWS = "B";
    public String ORDER_MASS_CANCEL_REPORT = "r";
    public String QUOTE_STATUS_REPORT = "AI";
    public String TRADE_CAPTURE_REPORT = "AE";
    public String MASS_QUOTE_ACK = "b";

    public String NETWORK_COUNTERPARTY_SYSTEM_STATUS_RESPONSE = "BD";
    public String SECURITY_LIST = "y";
    public String SECURITY_STATUS = "f";
    public String SECURITY_LIST_UPDATE_REPORT = "BK";
    public String MARKET_DATA_REQUEST_REJECT = "Y";
    public String MARKET_DATA_SNAPSHOT_FULL_REFRESH = "W";
    public String MARKET_DATA_INCREMENTAL_REFRESH = "X";
    public String TRADING_SESSION_STATUS = "h";
    public String SECURITY_DEFINITION = "d";
    public String TRADING_SESSION_LIST = "BJ";
    public String SECURITY_DEFINITION_UPDATE_REPORT = "BP";

    public String IOI = "6";

    /**
     * Field values below are only meaningful within their own tag: "2" is a sell side, a limit
     * order type or a public automated HandlInst, depending on where it is written.
     */
    public String BUY_SIDE = "1";
    public String SELL_SIDE = "2";
    public String LIMIT_ORDER_TYPE = "2";
    public String MARKET_ORDER_TYPE = "1";
    public String AUTOMATED_EXECUTION_ORDER_PUBLIC = "2";
    /**
     * AbstractFixOnixProtocol uses the private value by default and the public one only for
     * non-FOK, non-IOC orders sent with a DeliverToCompID.
     */
    public String AUTOMATED_EXECUTION_ORDER_PRIVATE = "1";
    public String COMMON_STOCK_SECURITY_TYPE = "CS";
    public String FUTURE_SECURITY_TYPE = "FUT";
    public String OPTION_SECURITY_TYPE = "OPT";
    public String DAY_TIME_IN_FORCE = "0";
    public String IOC_TIME_IN_FORCE = "3";
    public String FOK_TIME_IN_FORCE = "4";
    public String GTC_TIME_IN_FORCE = "1";
    public String PUT = "0";
    public String CALL = "1";
    public String STATUS_FOR_ALL_ORDERS = "7";
}
