/*
 * Maps each message type to the one- or two-character code used in messages and turns a received
 * code back into its constant. Each constant keeps its code in id, and a static map built when the
 * enum class loads looks constants up by code. Codes are case-sensitive, so "a" and "A", or "d"
 * and "D", are different types.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages.util;

import java.util.HashMap;
import java.util.Map;

public enum EuronextMessageTypes {

    // Logon Messages
    Logon ("A"),
    LogonReject ("L"),
    Logout ("5"),
    Heartbeat ("0"),
    TestRequest ("1"),

    NewOrderSingle ("D"),
    OrderCancelRequest ("F"),
    MassCancelRequest("q"),
    OrderRevisionRequest ("G"),
    OrderMassStatusRequest ("AF"),
    SecurityDefinitionRequest ("c"),
    NewOrderCross ("s"),
    QuoteRequest ("R"),
    StockOrderRoutingRequest ("U9"),
    NewOrderList ("E"),
    OrderRevisionList ("UA"),
    OrderCancelList ("UB"),
    MassQuote ("I"),
    MMConfigStatusRequest ("U1"),
    SetMMProtection ("U2"),
    AdjustMMPosition ("U3"),
    GetMMProtectionSttus ("U4"),


    ExecutionReport("8"),
    OrderAck("a"),
    CancelNotificationList("UD"),
    OrderCancelReject("9"),
    OrderMassCancelReport("r"),
    SecurityDefinition("d"),
    QuoteRequestReject("AG"),
    UserNotification("CB"),
    ContractAvailability("UC"),
    StockOrderRoutingResponse("U0"),
    ListStatus("N"),
    MassQuoteAcknowledgement ("b"),

    MMConfigStatusRequestAck ("U5"),
    SetMMProtectionAck("U6"),
    AdjustMMPositionAck("U7"),
    GetMMProtectionStatusAck("U8")
    ;

    /**
     * Set only by the constructor; no two constants share a code, so no map entry is overwritten.
     */
    private String id;

    EuronextMessageTypes(final String typeCode)
    {
        this.id = typeCode;
    }

    public String getId()
    {
        return id;
    }

    /**
     * Filled in the static block, not the constructor, because an enum constructor may not read
     * the enum's own static fields.
     */
    private static Map<String, EuronextMessageTypes> msgTypeMap = new HashMap<String, EuronextMessageTypes>();

    static
    {
        for (EuronextMessageTypes iceMessageType : EuronextMessageTypes.values())
        {
            msgTypeMap.put(iceMessageType.getId(), iceMessageType);
        }
    }

    /**
     * Returns null for an unknown code, for example "ZZ"; a null code also gives null because no
     * null key is ever stored.
     */
    public static EuronextMessageTypes getByType(final String typeCode)
    {
        return msgTypeMap.containsKey(typeCode) ? msgTypeMap.get(typeCode) : null;
    }
}
