/*
 * Applies a group status message to a whole base asset. The status character is mapped to a
 * trading phase, and the root symbol is mapped to a base asset. The code then collects that
 * asset's futures, options and multi-leg tradables from the markets manager and sets the phase and
 * the derived status on each one. It returns the phase, or null when either mapping fails, and in
 * that case nothing is changed.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetDecorator;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Collection;
import java.util.HashSet;

public class MXHSVFeedGroupStatusMessageParser extends MXHSVFeedEventMessageParser<TradingPhase, Object> {
	
	static MessageField[] staticFields = {
		new MessageField( 1,'A', "Exchange" ),
		new MessageField( 6, 'X', "Root Symbol" ),
		new MessageField( 1,'A', "Group Status" )
	};
	
	static MessageField[] dynamicFields = {};

	public MXHSVFeedGroupStatusMessageParser()
	{
		super( staticFields, dynamicFields );
	}

	@Override
	public TradingPhase processFixedPart( MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp )
	{
		String rootSymbol = (String) getStaticField( message, "Root Symbol" );
		// Only the first three of the six root-symbol characters form the lookup key.
		BaseAsset baseAsset = MXBaseAssetDecorator.mxFutureMapping.get( rootSymbol.substring( 0, 3 ) );
		TradingPhase phase = MXHSVParsingUtils.getTradingPhase( (Character) getStaticField( message, "Group Status" ) );
		// Returning null here makes the base handler stop before any tradable is touched.
		if( baseAsset == null || phase == null )
			return null;
		
		TradingStatus status = MXHSVParsingUtils.getTradingStatus( phase );
		// A set, so a tradable reported by more than one market is updated only once.
		Collection<Tradable> tradablesInGroup = new HashSet<Tradable>();
		if( feedHandler.getMarketsManager().getFutureMarket( baseAsset ) != null )
			tradablesInGroup.addAll( feedHandler.getMarketsManager().getFutureMarket( baseAsset ).getFutures() );
		if( feedHandler.getMarketsManager().getOptionsMarket( baseAsset) != null )
			tradablesInGroup.addAll( feedHandler.getMarketsManager().getOptionsMarket( baseAsset ).getAllTradables() );
		if( feedHandler.getMarketsManager().getMultiLegMarket( baseAsset ) != null )
			tradablesInGroup.addAll( feedHandler.getMarketsManager().getMultiLegMarket( baseAsset ).getMultiLegs() );
		for( Tradable tradable : tradablesInGroup )
			setTradingPhase( tradable, phase, status );
		return phase;
	}
}
