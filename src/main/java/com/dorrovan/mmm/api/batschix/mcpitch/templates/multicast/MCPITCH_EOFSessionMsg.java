package com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

/**
 * The only field is the 4-byte time offset.
 */
public class MCPITCH_EOFSessionMsg implements MCPITCH_MCMsg {

    public long timeOffset;

    /**
     * A value of -1 means no record has been read yet.
     */
    public MCPITCH_EOFSessionMsg() {
        timeOffset = -1L;
    }

    public MCPITCH_EOFSessionMsg(final MCPITCH_EOFSessionMsg msgToClone) {
        timeOffset = msgToClone.timeOffset;
    }

    /**
     * Read one record of this type at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void read(final ByteBuffer bb) {
        timeOffset = MCPITCHTypes.uint32_readAndDecode(bb);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_EOFSessionMsg(this);
    }

}
