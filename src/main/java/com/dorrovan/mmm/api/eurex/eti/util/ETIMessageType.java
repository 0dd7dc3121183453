/*
 * Maps between numeric ETI message ids, enum constants and the message names used for those ids.
 * Each constant carries an int key and a String name. A static block indexes every constant into
 * two hash maps, one by key and one by name, when the class loads. The two translate overloads
 * look a constant up in either map and return null when nothing matches.
 */
package com.dorrovan.mmm.api.eurex.eti.util;

import java.util.HashMap;
import java.util.Map;

public enum ETIMessageType {
	//ClassName(messageId, message name)
	GATEWAY_REQUEST							(10020, "GatewayRequest"),
	GATEWAY_RESPONSE						(10021, "GatewayResponse"),

	SESSION_LOGON_REQUEST					(10000, "LogonRequest"),
	SESSION_LOGON_RESPONSE					(10001, "LogonResponse"),
	SESSION_LOGOUT_REQUEST					(10002, "LogoutRequest"),
	SESSION_LOGOUT_RESPONSE					(10003, "LogoutResponse"),
	SESSION_LOGOUT_NOTIFICATION				(10012, "ForcedLogoutNotification"),
	HEARTBEAT								(10011, "Heartbeat"),
	HEARTBEAT_NOTIFICATION					(10023, "HeartbeatNotification"),

	USER_LOGON_REQUEST						(10018, "UserLoginRequest"),
	USER_LOGON_RESPONSE						(10019, "UserLoginResponse"),
	USER_LOGOUT_REQUEST						(10029, "UserLogoutRequest"),
	USER_LOGOUT_RESPONSE					(10024, "UserLogoutResponse"),
	REJECT									(10010, "Reject"),

	NEW_SINGLE_ORDER						(10100, "NewOrderSingleRequest"),
	NEW_COMPLEX_ORDER						(10113, "NewOrderComplexRequest"),
	NEW_LEAN_ORDER_RESPONSE					(10102, "NewOrderNRResponse"),
	ORDER_IMMI_EXEC_RESPONSE				(10103, "OrderExecResponse"),
	ORDER_EXEC_RESPONSE						(10104, "OrderExecNotification"),
	REPLACE_SINGLE_ORDER					(10106, "ModifyOrderSingleRequest"),
	REPLACE_COMPLEX_ORDER					(10114, "ModifyOrderComplexRequest"),
	REPLACE_LEAN_ORDER_RESPONSE				(10108, "ModifyOrderNRResponse"),
	CANCEL_SINGLE_ORDER						(10109, "DeleteOrderSingleRequest"),
	CANCEL_COMPLEX_ORDER					(10123, "DeleteOrderComplexRequest"),
	CANCEL_LEAN_ORDER_RESPONSE				(10111, "DeleteOrderNRResponse"),
	CANCEL_ORDER_NOTIFICATION				(10112, "DeleteOrderBroadcast"),
	MASS_CANCEL_ORDER_REQUEST				(10120, "DeleteAllOrderRequest"),
	MASS_CANCEL_ORDER_RESPONSE				(10121, "DeleteAllOrderResponse"),
	MASS_CANCEL_ORDER_NO_HITS				(10124, "DeleteAllOrderNRResponse"),
	MASS_CANCEL_ORDER_NOTIFICATION			(10122, "DeleteAllOrderBroadcast"),
	EXTENDED_ORDER_INFORMATION				(10117, "OrderExecReportBroadcast"),

	QUOTE_REQUEST							(10405, "MassQuoteRequest"),
	QUOTE_RESPONSE							(10406, "MassQuoteResponse"),
	QUOTE_EXEC_NOTIFICATION					(10407, "QuoteExecutionReport"),
	CANCEL_QUOTE_REQUEST					(10408, "DeleteAllQuoteRequest"),
	CANCEL_QUOTE_RESPONSE					(10409, "DeleteAllQuoteResponse"),
	CANCEL_QUOTE_NOTIFICATION				(10410, "DeleteAllQuoteBroadcast"),
	QUOTE_ACTIVATION_REQUEST				(10403, "QuoteActivationRequest"),
	QUOTE_ACTIVATION_RESPONSE				(10404, "QuoteActivationResponse"),
	QUOTE_ACTIVATION_NOTIFICATION			(10411, "QuoteActivationNotification"),
	INQUIRE_MARKET_MAKER_PARAMETERS			(10305, "InquireMMParameterRequest"),
	INQUIRE_MARKET_MAKER_PARAMETERS_RESPONSE(10306, "InquireMMParameterResponse"),
	MARKET_MAKER_PARAMETERS_DEFINITION		(10303, "MMParameterDefinitionRequest"),
	MARKET_MAKER_PARAMETERS_DEFINITION_RESPONSE(10304, "MMParameterDefinitionResponse"),
	MASS_CANCEL_NOTIFICATION				(10308, "DeleteAllOrderQuoteEventBroadcast"),

	SUBSCRIBE_REQUEST						(10025, "SubscribeRequest"),
	SUBSCRIBE_RESPONSE						(10005, "SubscribeResponse"),

	TRADE_NOTIFICATION						(10500, "TradeBroadcast"),
	TRADE_NOTIFICATION_STATUS				(10501, "TMTradingSessionStatusBroadcast"),

	TRADING_SESSION_EVENT					(10307, "TradingSessionStatusBroadcast"),
	NEWS									(10031, "NewsBroadcast"),
	/**
	 * The lone semicolon closes the constant list, so the last constant can keep its trailing
	 * comma.
	 */
	;

	public final int key;
	/**
	 * This field is the message name and differs from Enum.name(). For example,
	 * SESSION_LOGON_REQUEST.name is "LogonRequest", while name() returns "SESSION_LOGON_REQUEST".
	 */
	public final String name;
	ETIMessageType(int key, String name) {
		this.key = key;
		this.name = name;
	}

	/**
	 * Enum constants are built before static fields are initialised, so the constructor cannot
	 * register itself here. The maps are filled instead by the static block below, which runs
	 * after every constant exists.
	 */
	private static final Map<Integer, ETIMessageType> mappingsByKey = new HashMap<Integer, ETIMessageType>();
	private static final Map<String, ETIMessageType> mappingsByName = new HashMap<String, ETIMessageType>();
	static {
		for (ETIMessageType month : values()) {
			mappingsByKey.put(month.key, month);
			mappingsByName.put(month.name, month);
		}
	}

	/**
	 * The int key is autoboxed for the HashMap lookup. For example, translate(10011) returns
	 * HEARTBEAT, and an id absent from the list returns null.
	 */
	public static ETIMessageType translate(int key) {
		try {
			return mappingsByKey.get(key);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Matching is exact and case-sensitive on the message name. For example,
	 * translate("Heartbeat") gives HEARTBEAT, but "heartbeat" gives null.
	 */
	public static ETIMessageType translate(String name) {
		try {
			return mappingsByName.get(name);
		} catch (Exception ex) {
			return null;
		}
	}
}
