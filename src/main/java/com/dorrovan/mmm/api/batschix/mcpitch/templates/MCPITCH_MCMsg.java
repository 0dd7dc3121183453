package com.dorrovan.mmm.api.batschix.mcpitch.templates;

/**
 * Common type for decoded message templates, so a caller can keep a copy of any of them through
 * one call.
 */
public interface MCPITCH_MCMsg {

    /**
     * Clone a message.
     * @return message clone.
     */
    MCPITCH_MCMsg cloneMsg();

}
