/*
 * Template names that parsers compare with an incoming message's template name via name(), so
 * spelling must match the loaded templates exactly.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util;

public enum ENBSMessageTemplate {
	PacketHeader, FastReset, StartProductReferenceInformation, EndProductReferenceInformation, ProductReferenceInformation,
	StartSingleLegReferenceInformation, EndSingleLegReferenceInformation, SingleLegReferenceInformation,
	StartSingleLegSnapshotInformation, EndSingleLegSnapshotInformation, OrderBookSnapshotInformation,
	OrderBookDeltaInformation, TradeInformation
}
