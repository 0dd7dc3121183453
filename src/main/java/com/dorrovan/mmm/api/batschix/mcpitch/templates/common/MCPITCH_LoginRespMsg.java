package com.dorrovan.mmm.api.batschix.mcpitch.templates.common;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

/**
 * The status is decoded from exactly one byte, so the field holds a one-character string after a
 * read.
 */
public class MCPITCH_LoginRespMsg implements MCPITCH_MCMsg {

    public String status;

    /**
     * Before any read the status is the empty string.
     */
    public MCPITCH_LoginRespMsg() {
        status = "";
    }

    /**
     * Copies the reference to the status string; Java strings are immutable, so the clone does not
     * change when the source is read again.
     */
    public MCPITCH_LoginRespMsg(final MCPITCH_LoginRespMsg msgToClone) {
        status = msgToClone.status;
    }

    /**
     * Read one record of this type at current buffer position, advancing the buffer position accordingly.
     * @param bb buffer to read from
     */
    public void read(final ByteBuffer bb) {
        status = MCPITCHTypes.ascii_readAndDecode(bb, 1);
    }

    @Override
    public MCPITCH_MCMsg cloneMsg() {
        return new MCPITCH_LoginRespMsg(this);
    }

}
