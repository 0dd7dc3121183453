/*
 * Holds one unsigned 32-bit sequence number taken from a wire buffer: read consumes four
 * little-endian bytes through MCPITCHTypes, and cloneMsg returns a separate copy made by the copy
 * constructor.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.templates.spin;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

public class MCPITCH_SpinFinMsg implements MCPITCH_MCMsg
{

	public MCPITCH_SpinFinMsg()
	{
		// -1 marks a message that has not been read, since a decoded unsigned 32-bit value is
		// never negative.
		seq = -1;
	}
	
	public MCPITCH_SpinFinMsg(MCPITCH_SpinFinMsg other)
	{
		seq = other.seq;
	}
	
	public void read(ByteBuffer bb)
	{
		seq = MCPITCHTypes.uint32_readAndDecode(bb);
	}

	@Override
	public MCPITCH_MCMsg cloneMsg()
	{
		return new MCPITCH_SpinFinMsg(this);
	}
	
	public long seq;

}
