/*
 * Decodes a response holding a sequence number, an order count and a one-character status, read in
 * that fixed order from the buffer; cloneMsg copies all three fields into a new message.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.templates.spin;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

public class MCPITCH_SpinRespMsg implements MCPITCH_MCMsg
{

	public MCPITCH_SpinRespMsg()
	{
		seq = -1;
		orderCount = -1;
		status = "";
	}
	
	public MCPITCH_SpinRespMsg(MCPITCH_SpinRespMsg other)
	{
		seq = other.seq;
		orderCount = other.orderCount;
		status = other.status;
	}

	public void read(ByteBuffer bb)
	{
		seq = MCPITCHTypes.uint32_readAndDecode(bb);
		orderCount = MCPITCHTypes.uint32_readAndDecode(bb);
		// Takes exactly one byte, so read advances the buffer by 4 + 4 + 1 = 9 bytes; a space byte
		// trims to the empty string.
		status = MCPITCHTypes.ascii_readAndDecode(bb, 1);
	}

	@Override
	public MCPITCH_MCMsg cloneMsg()
	{
		return new MCPITCH_SpinRespMsg(this);
	}
	
	public long seq;
	public long orderCount;
	public String status;
}
