/*
 * Base for parsers of instrument-key definitions. It reports itself as a key definition, and its
 * final processing step returns the fixed-part result unchanged, ignoring any repeating groups.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.List;

public abstract class MXHSVFeedInstrumentKeyMessageParser<F, D> extends MXHSVFeedMessageParser<F, D> {
	
	protected MXHSVFeedInstrumentKeyMessageParser( MessageField[] staticFields, MessageField[] dynamicFields ) {
		super( staticFields, dynamicFields );
	}

	@Override 
	public boolean isKeyDefinition() {
		return true;
	}

	@Override protected F processMessage( MXHSVFeedHandler feedHandler, F fixed, List<D> repeating, BarakTimestamp timeStamp )
	{
		return fixed;
	}
}
