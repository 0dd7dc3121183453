/*
 * Defines the fixed-width layout of a futures trade message for the inherited trade parsing, with
 * no repeating groups, and takes the symbol from the futures position in the body.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedFutureTradeMessageParser extends MXHSVFeedTradeMessageParser {
	
	/**
	 * Order matters: the base constructor gives each field an offset equal to the summed lengths
	 * before it, so Exchange is at 0, Root Symbol at 1 to 4, Delivery Month at 4 and Delivery Year
	 * at 5.
	 */
	static MessageField[] staticFields = {
		new MessageField( 1, 'A', "Exchange" ),
		new MessageField( 3, 'A', "Root Symbol" ),
		new MessageField( 1, 'A', "Delivery Month" ),
		new MessageField( 1, 'N', "Delivery Year" ),
		new MessageField( 8, 'N', "Volume" ),
		new MessageField( 6, 'N', "Trade Price" ),
		new MessageField( 1, 'X', "Trade Price Fraction Indicator" ),
		new MessageField( 1, 'A', "Change Sign" ),
		new MessageField( 6, 'N', "Net Change" ),
		new MessageField( 1, 'X', "Net Change Fraction Indicator" ),
		new MessageField( 6, 'N', " Filler" ),
		new MessageField( 6, 'N', "Stamp Time" ),
		new MessageField( 1, 'A', "Price Indicator Marker" )
	};
	
	static MessageField[] dynamicFields = {};

	public MXHSVFeedFutureTradeMessageParser()
	{
		super( staticFields, dynamicFields );
	}
	
	/**
	 * Takes the five characters after the exchange byte, which are the root symbol, delivery month
	 * and delivery year in the layout above.
	 */
	@Override protected String getSymbol( String message ) {
		return getFutureSymbol( message );
	}
}
