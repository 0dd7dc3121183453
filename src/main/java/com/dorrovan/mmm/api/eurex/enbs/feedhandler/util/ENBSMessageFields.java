/*
 * Field names looked up in FAST messages through name(), so each constant must match a template
 * field name exactly, and renaming one breaks its lookups.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util;

public enum ENBSMessageFields {
	//    Streams
	prodId, streams, streamType, streamService, streamAddr, streamPort, mktDpth,
	//Instrument Instruments
	contractDescription, cntrId, cntrType, cntrExpMthYr, cntrExpDate, cntrExerPrc, instrStatus,
	//Market Data Group
	entries, entryType, entryPrc, entryQty, entryPrcLvl, entryPrcSrc, updateAction, totTrdQty,
	gapIndicator, entryTim, aggressorEntryTim, trdType,
	trdInd, aggressorSide, prevUndrClsPrc, prvSttlPrc, prvClsPrc,
	hiResTimestamp, packetSeqNum
}
