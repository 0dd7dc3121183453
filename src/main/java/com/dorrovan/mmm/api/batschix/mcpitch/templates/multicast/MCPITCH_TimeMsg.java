package com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

/**
 * Holds an absolute time value; other messages carry only a time offset.
 */
public class MCPITCH_TimeMsg implements MCPITCH_MCMsg {

    public long time;

    public MCPITCH_TimeMsg() {
        time = -1L;
    }

    public MCPITCH_TimeMsg(final MCPITCH_TimeMsg msgToClone) {
        time = msgToClone.time;
    }

    /**
     * Read one record of this type at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void read(final ByteBuffer bb) {
        // The 4 unsigned bytes are kept in a long, so the value is never negative once read.
        time = MCPITCHTypes.uint32_readAndDecode(bb);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_TimeMsg(this);
    }

}
