/*
 * Carries a single sequence number: read takes it as four little-endian bytes from the buffer's
 * current position, and cloneMsg copies the message through the copy constructor.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.templates.spin;

import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.types.MCPITCHTypes;

import java.nio.ByteBuffer;

public class MCPITCH_SpinImgAvailMsg implements MCPITCH_MCMsg
{

	public MCPITCH_SpinImgAvailMsg()
	{
		// -1 marks an unread message; a decoded value always lies from 0 to 4294967295.
		seq = -1;
	}
	
	public MCPITCH_SpinImgAvailMsg(MCPITCH_SpinImgAvailMsg other)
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
		return new MCPITCH_SpinImgAvailMsg(this);
	}
	
	public long seq;

}
