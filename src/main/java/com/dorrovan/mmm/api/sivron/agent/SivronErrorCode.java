/*
 * Lists agent error codes 0 to 16, each carrying a string id, an int id and display text. A static
 * map keyed by the string id is filled from values() when the class loads. fromId resolves an id
 * through that map, e.g. "13" gives NOT_EXIST, and any id not listed, such as "17", gives null.
 */
package com.dorrovan.mmm.api.sivron.agent;

import java.util.HashMap;

public enum SivronErrorCode {

    NO_ERROR("0", 0, "NO ERROR"),
    UNKNOWN_ERORR("1", 1, "UNKNOWN ERORR"),
    NO_ACTICE_CLIENT("2", 2, "NO ACTICE CLIENT"),
    NOT_SAME_ACTICE_CLIENT("3", 3, "NOT SAME ACTICE CLIENT"),
    UNKNOWN_ACCOUNT("4", 4, "UNKNOWN ACCOUNT"),
    INVALID_ASSET("5", 5, "INVALID ASSET"),
    INVALID_CATEGORY("6", 6, "INVALID CATEGORY"),
    DATA_ALREADY_EXIST("7", 7, "DATA ALREADY EXIST"),
    OUT_OF_MEMORY("8", 8, "OUT OF MEMORY"),
    BAD_PARAMETER("9", 9, "BAD PARAMETER"),
    DATA_MISSING("10", 10, "DATA MISSING"),
    SECURITY_CHECK("11", 11, "SECURITY CHECK"),
    SELF_DEAL("12", 12, "SELF DEAL"),
    NOT_EXIST("13", 13, "NOT EXIST"),
    COMMUNICATION_ERROR("14", 14, "COMMUNICATION ERROR"),
    PENDING("15", 15, "PENDING"),
    INVALID_REQUEST("16", 16, "INVALID REQUEST");

    private final String id;
    private final int intId;
    private final String Name;

    SivronErrorCode(String id, int intId, String name) {
        this.id = id;
        this.intId = intId;
        Name = name;
    }

    /**
     * Static fields of an enum are initialized after its constants, so values() is complete when
     * the block below fills this map.
     */
    private static final HashMap<String, SivronErrorCode> sivronErrorCodes = new HashMap<String, SivronErrorCode>();

    static {
        for (SivronErrorCode sivErrorCode : SivronErrorCode.values()) {
            sivronErrorCodes.put(sivErrorCode.id, sivErrorCode);
        }
    }

    /**
     * Callers pass String.valueOf of a numeric code, so the lookup depends on the string ids
     * staying plain decimal.
     */
    public static SivronErrorCode fromId(String id) {
        return sivronErrorCodes.get(id);
    }

    public int getIntId() {
        return intId;
    }
}
