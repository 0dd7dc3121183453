/*
 * Base parser for market depth messages. The fixed part resolves the tradable through the
 * subclass's getSymbol and applies the phase from the Status Marker field. Each repeating group,
 * counted by the Levels field, becomes a QuoteLayer. processMessage writes those layers into the
 * bid and ask books through QuotesManager and then dispatches events to the handler's listeners.
 * Subclasses supply the static fields, pick the strategy or plain dynamic layout, and implement
 * getSymbol.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManagerData;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.QuoteLayer;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class MXHSVFeedMarketDepthMessageParser extends MXHSVFeedEventMessageParser<Tradable, QuoteLayer> {
	
	protected static final Logger log = Logger.getLogger( MXHSVFeedMarketDepthMessageParser.class );
	
	/**
	 * Working data passed to every quote update in processMessage; one instance per parser, reused
	 * from message to message.
	 */
	protected QuotesManagerData qmd = new QuotesManagerData();
	
	/**
	 * Read once when the class loads, then passed to dispatchEventsAndReflectChanges as the layer
	 * counts.
	 */
	private static final int layersForTC = GlobalProperties.getInstance().getMXLayersForTradableChanged();
	private static final int layersForIC = GlobalProperties.getInstance().getMXLayersForImpliedChanged();

	/**
	 * For non-strategy layouts both sign fields have length 0, so they take no space: a group is
	 * 29 characters instead of 31. Reading a 0-length field yields an empty string, which
	 * applySign treats as positive.
	 */
	protected static MessageField[] createDynamicFields( boolean isStrategy )
	{
		return new MessageField[] {
			new MessageField( 1, 'X', "Level of Market Depth" ),
			new MessageField( isStrategy ? 1 : 0,'X', "Bid Price Sign" ), 
			new MessageField( 6, 'N', "Bid Price" ), 
			new MessageField( 1,'X', "Bid Price Fraction Indicator" ), 
			new MessageField( 5,'X', "Bid Size" ),
			new MessageField( 2, 'N', "Number of Bid orders" ),
			new MessageField( isStrategy ? 1 : 0,'X', "Ask Price Sign" ),
			new MessageField( 6, 'N', "Ask Price" ), 
			new MessageField( 1,'X', "Ask Price Fraction Indicator" ), 
			new MessageField( 5,'X', "Ask Size" ),
			new MessageField( 2, 'N', "Number of Ask orders" )
		};
	}

	@Override
	public String getGroupsTag()
	{
		return "Levels";
	}
	
	protected MXHSVFeedMarketDepthMessageParser( MessageField[] staticFields, MessageField[] dynamicFields ) {
		super( staticFields, dynamicFields );
	}

	@Override
	public Tradable processFixedPart( MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp )
	{
		Tradable tradable = getTradable( feedHandler, message );
		// When the tradable is unknown or its ext's receiveMessage rejects the current message,
		// null is returned and the levels are never parsed.
		if( tradable == null || !((MXHSVTradableExt)tradable.ext).receiveMessage( currentMessage ) )
			return null;

		TradingPhase tradingPhase =
				MXHSVParsingUtils.getTradingPhase( (Character) getStaticField( message, "Status Marker" ) );

		// The phase and status are set only when the marker maps to a phase; otherwise the
		// tradable keeps its current phase.
		if( tradingPhase!= null )
			setTradingPhase( tradable, tradingPhase, MXHSVParsingUtils.getTradingStatus( tradingPhase ) );
		return tradable;
	}

	@Override protected QuoteLayer processRepeatingPart( MXHSVFeedHandler feedHandler, String message ) {
		Character levelChar = (Character) getDynamicField( message, "Level of Market Depth" );
		// Character.getNumericValue('A') is 10, so 'A' is first turned into '0', giving level -1
		// below.
		if( levelChar == 'A' )
			levelChar = '0';
		
		int bidAmount = MXHSVParsingUtils.getVolume( (String) getDynamicField( message, "Bid Size" ) );
		
		final float bid = applySign( message, "Bid Price Sign", getDynamicPrice( message, "Bid Price" ) );
		int bidOrders = (Integer)getDynamicField( message, "Number of Bid orders" );
		
		final int askAmount = MXHSVParsingUtils.getVolume( (String) getDynamicField( message, "Ask Size" ) );
		final float ask = applySign( message, "Ask Price Sign", getDynamicPrice( message, "Ask Price" ) );
		int askOrders = (Integer)getDynamicField( message, "Number of Ask orders" );
		
		// Levels are made zero-based: '1' becomes 0 and '3' becomes 2.
		return new QuoteLayer( Character.getNumericValue( levelChar ) - 1, bid, bidAmount, bidOrders, ask, askAmount, askOrders );
	}
	
	@Override protected Tradable processMessage( MXHSVFeedHandler feedHandler, Tradable tradable, List<QuoteLayer> changedLayers, BarakTimestamp timestamp ) {
		// receiveMessage is checked again for the same current message before the books are
		// changed.
		if( tradable != null && ((MXHSVTradableExt)tradable.ext).receiveMessage( currentMessage ) ) {
			for( QuoteLayer changedLayer : changedLayers ) {
				// Implied layers always update position 0, and a side whose amount is 0 is cleared
				// rather than overlaid.
				if( changedLayer.isImplied() ) {
					QuotesManager.bidWrapper.updateImpliedQuotes( qmd, tradable, changedLayer.getBidAmount() == 0 ? UpdateAction.Clear : UpdateAction.Overlay, 0, changedLayer.getBid(), changedLayer.getBidAmount(), changedLayer.getBidOrders() );
					QuotesManager.askWrapper.updateImpliedQuotes( qmd, tradable, changedLayer.getAskAmount() == 0 ? UpdateAction.Clear : UpdateAction.Overlay, 0, changedLayer.getAsk(), changedLayer.getAskAmount(), changedLayer.getAskOrders() );
					// An implied cross on a tradable in a normal phase returns at once, which
					// skips the remaining layers and the event dispatch below.
					if( QuotesManager.isDirtyImpliedCross( tradable ) && tradable.getTradingPhase().isNormal() )
						return tradable;
				} else {
					// Regular layers overlay at their own level, and a side with amount 0 passes
					// -1 as its order count.
					QuotesManager.bidWrapper.updateQuotes( qmd, tradable, UpdateAction.Overlay, changedLayer.getLevel(), changedLayer.getBid(), changedLayer.getBidAmount(), changedLayer.getBidAmount() == 0 ? -1 : changedLayer.getBidOrders() );
					QuotesManager.askWrapper.updateQuotes( qmd, tradable, UpdateAction.Overlay, changedLayer.getLevel(), changedLayer.getAsk(), changedLayer.getAskAmount(), changedLayer.getAskAmount() == 0 ? -1 : changedLayer.getAskOrders() );
				}
			}
			// Events are dispatched once, after all layers of the message are applied.
			QuotesManager.dispatchEventsAndReflectChanges( feedHandler.listeners, tradable, timestamp, layersForTC, layersForIC );
			return tradable;
		}
		return null;
	}
	
	private float applySign( String message, String signField, float price ) {
		// String.valueOf accepts both a Character and an empty String, and only "-" negates the
		// price.
		return "-".equals( String.valueOf( getDynamicField( message, signField ) ) ) ? -price : price;
	}
	
	/**
	 * Returns null when the markets manager does not know the symbol.
	 */
	protected Tradable getTradable( MXHSVFeedHandler feedHandler, String message ) {
		return feedHandler.getMarketsManager().getTradable( getSymbol( message ) );
	}
	
	protected abstract String getSymbol( String message );
}
