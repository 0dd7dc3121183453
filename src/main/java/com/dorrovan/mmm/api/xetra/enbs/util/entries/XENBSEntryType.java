/*
 * Maps numeric entry-type codes to constants through a 100-slot table filled at class load, so
 * lookup is a single array index. translate returns null for an unassigned code, such as 17 to 19,
 * and for any code outside 0 to 99.
 */
package com.dorrovan.mmm.api.xetra.enbs.util.entries;

public enum XENBSEntryType {
	EmptyEntry( 0 ),
	AskPrc( 1 ),
	BidPrc( 2 ),
	EmptyBook( 3 ),
	LastTrdPrc( 4 ),
	OpeningPrc( 5 ),
	LastAucPrc( 6 ),
	ValPrc( 7 ),
	ClosePrc( 8 ),
	CrossedPrc( 9 ),
	BestPrc( 10 ),
	MPOPrc( 11 ),
	PtnlAuctPrc( 12 ),
	MtchRngAsk( 13 ),
	MtchRngBid( 14 ),
	SrpBid( 15 ),
	SrpAsk( 16 ),
	HighPrcEntry( 20 ),
	LowPrcEntry( 21 ),
	TotTrdQty( 22 ),
	AskPrcMarket( 23 ),
	BidPrcMarket( 24 ),;
	
	private static final XENBSEntryType[] mappings;
	static {
		mappings = new XENBSEntryType[100];
		for ( int i = 0; i < mappings.length; i++ )
			mappings[i] = null;
		for ( XENBSEntryType value : values() )
			mappings[value.index] = value;
	}
	
	public final int index;

	private XENBSEntryType( int index ) {
		this.index = index;
	}
	
	public static XENBSEntryType translate( int type ) {
		// An index below 0 or above 99 throws, and the catch turns that into null.
		try { return mappings[type]; }
		catch ( Exception ex ) { return null; }
	}
}
