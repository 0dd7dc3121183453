package com.dorrovan.mmm.api.batschix.mcpitch.util;

/**
 * Message id and total length in bytes for each message type.
 */
public enum MCPITCHMsgType
{
	Login(							(int) 0x01, 22),
	LoginResp(						(int) 0x02, 3),
	GapReq(							(int) 0x03, 9),
	GapResp(						(int) 0x04, 10),
	
	SpinImgAvail(					(int) 0x80, 6),
	SpinReq(						(int) 0x81, 6),
	/**
	 * SpinResp and SpinFin share id 0x82, so a lookup by id alone cannot tell them apart; only len
	 * differs.
	 */
	SpinResp(						(int) 0x82, 11),
	SpinFin(						(int) 0x82, 6),
	
	Time(							(int) 0x20, 6),
	AddOrderL(						(int) 0x21, 33),
	AddOrderS(						(int) 0x22, 25),
	OrderExec(						(int) 0x23, 26),
	OrderExecAtPrcSz(				(int) 0x24, 38),
	ReduceSizeL(					(int) 0x25, 18),
	ReduceSizeS(					(int) 0x26, 16),
	ModifyOrderL(					(int) 0x27, 26),
	ModifyOrderS(					(int) 0x28, 18),
	DeleteOrder(					(int) 0x29, 14),
	TradeL(							(int) 0x2A, 41),
	TradeS(							(int) 0x2B, 33),
	TradeBreak(						(int) 0x2C, 14),
	EOFSession(						(int) 0x2D, 6);
	
	public final int id;
	public final int len;
	
	private MCPITCHMsgType(int id, int len)
	{
		this.id = id;
		this.len = len;
	}
}
