/*
 * Abstract base that gives each beginning-summary parser the same layout. That layout is a single
 * 'A'-typed ExchangeID static field and no dynamic fields, both passed to the superclass
 * constructor.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public abstract class MXHSVFeedBeginningSummaryMessageParser extends MXHSVFeedInstrumentKeyMessageParser {
	
	static MessageField[] staticFields = {
		new MessageField(1, 'A', "ExchangeID")
	};

	static MessageField[] dynamicFields = {
	};	

	public MXHSVFeedBeginningSummaryMessageParser() {
		super(staticFields, dynamicFields);
	}

}
