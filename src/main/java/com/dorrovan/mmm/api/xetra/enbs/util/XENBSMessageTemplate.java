/*
 * Names the FAST message templates, split into control messages and business messages.
 */
package com.dorrovan.mmm.api.xetra.enbs.util;

public enum XENBSMessageTemplate {
	// Control Messages
	FASTReset,
	StartRefData,
	EndRefData,

	// Business Messages.
	InstrumentReferenceData,
	InsideMarketSnapshotInformation,
	InsideMarketDeltaInformation,
	AllTradePrice,
	StateChangesMessage,

}
