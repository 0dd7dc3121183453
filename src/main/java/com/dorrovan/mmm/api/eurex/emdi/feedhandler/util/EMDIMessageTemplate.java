/*
 * Declares sixteen message and header kinds as bare constants with no fields or methods.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util;

public enum EMDIMessageTemplate {
	RDPacketHeader,
	EMDPacketHeader,
	PacketHeader,
	BlockHeader,
	Reset,
	Beacon,
	MarketDataReport,
	ProductSnapshot,
	InstrumentSnapshot,
	DepthSnapshot,
	DepthIncremental,
	MassInstrumentStateChange,
	InstrumentStateChange,
	ComplexInstrumentUpdate,
	Settlement,
	TimeStampHeader;
}
