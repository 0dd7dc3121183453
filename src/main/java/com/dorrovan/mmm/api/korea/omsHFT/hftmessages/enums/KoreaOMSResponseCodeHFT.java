/*
 * Lists the four-character response codes and maps each one back to its constant. getByType does
 * an exact string lookup in a map built when the enum loads. It returns null for a code not
 * listed, and KoreaLoginResponseOrOrderRejectHFTMessage reports such a code as unknown.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.enums;

import java.util.HashMap;
import java.util.Map;

public enum KoreaOMSResponseCodeHFT {
    //sessionLevelToClient
    OK("0000"),
    USER_VALIDATION_ERROR("0001"),
    SESSION_MSG_SEQUENCE_ERROR("0002"),
    MEMBER_ID_ERROR("0003"),
    DATA_SEQUENCE_NUMBER_ERROR("0004"),
    DATA_COUNT_ERROR("0005"),
    SESSION_MSG_TYPE_ERROR("0008"),
    MESSAGE_LENGTH_ERROR("0010"),
    ENCRYPTION_OR_DECRYPTION_ERROR("0011"),
    NULL_DATA_IN_MESSAGE_ERROR("0012"),
    ORDER_IS_NOT_ALLOWED("0013"),
    INCORRECT_MESSAGE_LENGTH("0014"),
    WARNING_FOR_SESSION_LEVEL_MESSAGING_CONTROL("0015"),
    WARNING_IS_DEACTIVATED("0016"),
    ORDER_REJECTION_DUE_TO_SESSION_LEVEL_MESSAGING_CONTROL("0017"),

    //interfaceLevelToClient
    BEFORE_TRADING_HOURS("0101"),
    AFTER_TRADING_HOURS("0102"),
    INVALID_INTERFACE_SEQUENCE("E001"),
    INVALID_ID_OR_PASSWORD("E002"),
    UNREGISTERED_MAC_ADDRESS("E003"),
    MESSAGE_SIZE_ERROR("E004"),
    H_OR_D_MSG_TYPES_WITHOUT_L_TYPE("E005"),
    MSG_TYPE_ERROR("E006"),
    EXCESSIVE_QUANTITIES_AMOUNTS_OR_TICKS("W001"),
    DELTA_POSITION_LIMIT_EXCEEDED("W002"),

    INVALID_ORDER_ID_RANGE("E101"),
    DUPLICATE_ORDER_ID("E102"),
    INVALID_ORIGINAL_ORDER_ID("E103"),
    NOT_FOUND_QUANTITY_OF_ORIGINAL_ORDER_ID("E104"),
    NOT_AMEND_SAME_ORDER_PRICE("E105"),
    INVALID_CONTRACT_CODE("E106"),
    ASK_OR_BID_TYPE_CODE_ERROR("E107"),
    ORDER_KIND_ERROR("E108"),
    ACCOUNT_INFORMATION_ERROR("E109"),
    INVALID_QUANTITY_UNIT("E110"),
    ORDER_QUANTITY_LIMIT_EXCEEDED("E111"),
    INVALID_PRICE_UNIT("E112"),
    ORDER_TYPE_ERROR("E113"),
    IOC_OR_FOK_ORDER_CONDITION_ERROR("E114"),
    UPPER_OR_LOWER_LIMIT_ORDER_ERROR("E115"),
    CONDITIONAL_LIMIT_ORDER_ERROR("E116"),
    INSTITUTIONAL_TRADING_REJECT("E117"),
    ORDER_REJECTION_DUE_TO_EXPIRY("E118"),
    KRX_CONNECTION_LOSS_DUE_TO_HARDWARE_OR_NETWORK_ERROR("E119"),
    ADDITIONAL_MARGIN_NEEDED("E120"),
    END_OF_THE_MARKET("E121"),
    UNKNOWN_ERROR("E999");

    private String id;

    /**
     * Keyed by id; every id listed is distinct, so no constant overwrites another while the map is
     * filled.
     */
    private static Map<String, KoreaOMSResponseCodeHFT> msgTypeMap = new HashMap<String, KoreaOMSResponseCodeHFT>();

    KoreaOMSResponseCodeHFT(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Matches on the full, case-sensitive string, so "e101" or "E1" returns null rather than a
     * near match.
     */
    public static KoreaOMSResponseCodeHFT getByType(String typeCode) {
        return msgTypeMap.get(typeCode);
    }

    static {
        // The block sits after the map's initializer, so the map exists before it is filled.
        for (KoreaOMSResponseCodeHFT messageTypeHFT : values()) {
            msgTypeMap.put(messageTypeHFT.getId(), messageTypeHFT);
        }
    }
}
