package com.dorrovan.mmm.api.xetra.enbs.util;

/**
 * Field keys for XENBS messages.
 */
public enum XENBSMessageFields {

	/**
	 * Enum names are used as message field keys, so renaming a constant changes the key.
	 */
	isix,
	SecListGroup,
	isin,
	instMnem,
	MDFeedTypes,
	streamType,
	streamService,
	inetAddr,
	port,
	mktDepth,
	mdBookType,
	instrStatus,
	moiInd,
	volInd,
	cmexInd,

	entryType,
	updateAction,
	entryPrc,
	entryPrcLvl,
	entryQty,
	totTrdQty,

	EntriesPrcQty,
	EntriesPrc,	// Just Price
	EntriesQty,	// Just Qty
	EntriesAtp,
	EntriesDepth,
	gapIndicator,

	// For Mkt data
	entryTime,
	referencePrice,
	timestamp,

}
