/*
 * Generic engine for fixed-width feed messages made of named fields. The constructor lays out the
 * static fields and one repeating group by offset. handleMessage stamps a time, optionally records
 * the sequence, and stores the current message. It then runs processFixedPart, cuts the groups
 * that follow the static part into equal slices for processRepeatingPart, and hands everything to
 * processMessage. A null fixed result stops processing. currentMessage is set before parsing
 * begins and is read by subclasses while it runs.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class MXHSVFeedMessageParser<F, D> {
	
	protected static final Logger log = Logger.getLogger( MXHSVFeedMessageParser.class );
	
	/**
	 * Total character counts of the static part and of one repeating group.
	 */
	private int staticLength;
	private int dynamicLength;
	
	private Map<String,MessageField> staticFieldMapping = new HashMap<String,MessageField>();
	private Map<String,MessageField> dynamicFieldMapping = new HashMap<String,MessageField>();
	
	protected MXHSVMessage currentMessage;

	protected MXHSVFeedMessageParser( MessageField[] staticFields, MessageField[] dynamicFields ) {
		this.staticLength = mapFieldTags( staticFieldMapping, staticFields );
		this.dynamicLength = mapFieldTags( dynamicFieldMapping, dynamicFields );
	}
	
	/**
	 * With lengths 1, 3 and 1 the positions are 0, 1 and 4, and it returns 5. A null array gives
	 * 0. A repeated tag keeps the last field but still adds its length.
	 */
	private int mapFieldTags( Map<String,MessageField> mapping, MessageField[] messageFields ) {
		int position = 0;
		if( messageFields != null )
			for( MessageField field : messageFields ) {
				field.setPosition( position );
				mapping.put( field.getTag(), field );
				position += field.getLength();
			}
		return position;
	}

	public F handleMessage( MXHSVFeedHandler feedHandler, MXHSVMessage message, boolean assimilateSequence ) {
		// Carries the sequence number in the timestamp only when rawBidAskChange listeners exist.
		BarakTimestamp now = feedHandler.listeners.rawBidAskChange.isEmpty() ? BarakTimestamp.now() : BarakTimestamp.now( message.getSeqNumber(), null, null, null, null );
		// Records the sequence and time on the handler before parsing, so the record is kept even
		// when the parse yields null.
		if( assimilateSequence )
			feedHandler.setLastParsedMessage( message.getSeqNumber(), now );
		currentMessage = message;
		return handleMessage( feedHandler, message.getMessageBody(), message.getSeqNumber(), now );
	}
	
	private F handleMessage( MXHSVFeedHandler feedHandler, String message, int seqNumber, BarakTimestamp timeStamp ) {
		F fixed = processFixedPart( feedHandler, message, seqNumber, timeStamp );
		if( fixed != null ) {
			List<D> repeating = null;
			if( hasDynamicFields() ) {
				// Groups start right after the static part. With 20 static characters, a group
				// length of 29 and 2 groups, the slices are 20 to 49 and 49 to 78. A shorter body
				// makes substring throw.
				int lastIndex = getStaticLength();
				int gl = getGroupLength();
				int groups = getGroups( message );
				repeating = new ArrayList<D>( groups );
				for( int i = 0; i < groups; ++i )
					repeating.add( processRepeatingPart( feedHandler, message.substring( lastIndex, lastIndex += gl ) ) );
			}
			return processMessage( feedHandler, fixed, repeating, timeStamp );
		}
		return null;
	}
	
	protected abstract F processFixedPart( MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp timeStamp ); 

	protected D processRepeatingPart( MXHSVFeedHandler feedHandler, String message ) {
		return null;
	}

	protected abstract F processMessage( MXHSVFeedHandler feedHandler, F fixed, List<D> repeating, BarakTimestamp timeStamp );
	
	/**
	 * The default tag is null, and looking up a null tag finds no field, so parsers without a
	 * groups tag read 0 groups.
	 */
	public Integer getGroups( String messageBody ) {
		Integer levels = (Integer) getStaticField( messageBody, getGroupsTag() );
		return levels != null ? levels : 0;
	}
	
	public String getGroupsTag( )
	{
		return null;
	}
	
	public int getStaticLength() {
		return staticLength;
	}
	
	public int getGroupLength() {
		return dynamicLength;
	}
	
	public boolean hasDynamicFields() {
		return dynamicLength != 0;
	}
	
	public Object getStaticField( String message, String fieldTagName ) {
		return getField( staticFieldMapping, message, fieldTagName );
	}
	public Object getDynamicField( String message, String fieldTagName ) {
		return getField( dynamicFieldMapping, message, fieldTagName );
	}

	/**
	 * An unknown tag or an unhandled type gives null. For 'A' and 'X', one character becomes a
	 * Character, while a longer or empty value stays a String. For 'N', text that parseInt
	 * rejects, such as " 12" with its leading space, gives 0.
	 */
	public Object getField( Map<String,MessageField> fieldMap, String message, String fieldTagName ) {
		MessageField field = fieldMap.get( fieldTagName );
		if( field != null ) {
			String value = message.substring( field.getStartIndex(), field.getEndIndex() );
			switch( field.getType() ) {
			case 'A':
			case 'X':
				return (value.length() == 1) ? value.charAt( 0 ) : value;
				
			case 'N':
				try {
					return Integer.parseInt( value );
				} catch( NumberFormatException e ) {
					return 0;
				}
			}
		}
		return null;
	}
	
	protected Float getPrice( String message, String type ) {
		Integer price = (Integer) getStaticField( message, type );
		Character priceFractionIndicator = (Character) getStaticField( message, type + " Fraction Indicator" );
		// Null when either the price or its fraction indicator field is missing from the layout.
		return (price != null && priceFractionIndicator != null) ? MXHSVParsingUtils.getPrice( price, priceFractionIndicator ) : null;
	}
	
	protected Float getSignedPrice( String message, String type ) {
		Object signObj = getStaticField( message, type + " Sign" );
		// Any sign other than "-", including a missing sign field, keeps the price positive.
		final int sign = signObj != null && "-".equals(signObj.toString()) ? -1 : 1;
		return sign*getPrice( message, type );
	}

	protected Float getDynamicPrice( String message, String type ) {
		Integer price = (Integer) getDynamicField( message, type );
		Character priceFractionIndicator = (Character) getDynamicField( message, type + " Fraction Indicator" );
		return MXHSVParsingUtils.getPrice( price, priceFractionIndicator );
	}
	
	public abstract boolean isKeyDefinition();
	
	/**
	 * Symbols are fixed-width slices after the first character: 20 for options, 14 for future
	 * options, 5 for futures and 30 for strategies.
	 */
	protected String getOptionSymbol( String message )
	{
		return message.substring ( 1, 1+20 );
	}

	protected String getFutureOptionSymbol( String message )
	{
		return message.substring ( 1, 1+14 );
	}

	protected String getFutureSymbol( String message )
	{
		return message.substring ( 1, 1+ 5);
	}

	protected String getStrategySymbol( String message )
	{
		return message.substring ( 1, 1+30);
	}

	protected void setTradingPhase( Tradable tradable, TradingPhase phase, TradingStatus status ) {
		// Nothing changes until the tradable's ext reports a received snapshot; after that the
		// status is always set as given.
		if( tradable != null && ((MXHSVTradableExt)tradable.ext).receivedSnapshot() ) {
			// Moving straight from pre-trading into a normal phase is recorded as Auction instead.
			if( tradable.getTradingPhase().isPreTrading() && phase.isNormal() )
				tradable.setTradingPhase( TradingPhase.Auction );
			else
				tradable.setTradingPhase( phase );
			tradable.setTradingStatus( status );
		}
	}
}
