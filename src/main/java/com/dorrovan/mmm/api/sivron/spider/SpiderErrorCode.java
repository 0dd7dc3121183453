/*
 * Maps the string ids "2" and "4" to enum constants through a static table, filled from values()
 * when the enum is initialised.
 */
package com.dorrovan.mmm.api.sivron.spider;

import java.util.HashMap;

public enum SpiderErrorCode {
    ERROR_MSG("2", 2),
    INFO_MSG("4", 4);

    private final String id;
    private final int intId;
    private final static HashMap<String, SpiderErrorCode> spiderErrorCodes = new HashMap<String, SpiderErrorCode>();

    static {
        for (final SpiderErrorCode spiderErrorCode : values()) {
            spiderErrorCodes.put(spiderErrorCode.id, spiderErrorCode);
        }
    }

    private SpiderErrorCode(final String id, final int intId) {
        this.id = id;
        this.intId = intId;
    }

    /**
     * Returns null for any other id, e.g. fromId("3"), and for null.
     */
    public static SpiderErrorCode fromId(final String id) {
        return spiderErrorCodes.get(id);
    }

    public int getIntId() {
        return intId;
    }
}
