/*
 * Lists message kinds, each pairing a one-byte type id with a fixed message length.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.util;

public enum MCPITCHMsgType
{
	Login(							0x01, 22),
	LoginResp(						0x02, 3),
	GapReq(							0x03, 9),
	GapResp(						0x04, 10),
	
	SpinImgAvail(					0x80, 6),
	SpinReq(						0x81, 6),
	SpinResp(						0x82, 11),
	SpinFin(						0x82, 6),
	
	Time(							0x20, 6),
	AddOrderL(						0x21, 33),
	AddOrderS(						0x22, 25),
	OrderExec(						0x23, 26),
	OrderExecAtPrcSz(				0x24, 38),
	ReduceSizeL(					0x25, 18),
	ReduceSizeS(					0x26, 16),
	ModifyOrderL(					0x27, 26),
	ModifyOrderS(					0x28, 18),
	DeleteOrder(					0x29, 14),
	TradeL(							0x2A, 41),
	TradeS(							0x2B, 33),
	TradeBreak(						0x2C, 14),
	EOFSession(						0x2D, 6);
	
	public final int id;
	/**
	 * For the spin messages this equals the two id and length bytes plus the fields their classes
	 * read, e.g. SpinResp is 2 + 4 + 4 + 1 = 11.
	 */
	public final int len;
	
	private MCPITCHMsgType(int id, int len)
	{
		this.id = id;
		this.len = len;
	}
}
