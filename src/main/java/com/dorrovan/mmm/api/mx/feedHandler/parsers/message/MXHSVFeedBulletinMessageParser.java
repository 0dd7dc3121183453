/*
 * Rebuilds bulletins that the feed splits across several messages and reports each finished one as
 * an info message. Type 1 bulletins share one running buffer, while type 2 bulletins are buffered
 * per symbol, so parts for different symbols can interleave. A Continue Marker of 1 ends a
 * bulletin, and any other value keeps the text for the next part.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.HashMap;
import java.util.Map;

public class MXHSVFeedBulletinMessageParser extends MXHSVFeedEventMessageParser<String, Object> {

	/**
	 * Type 1 text gathered so far; it is reset to empty once a type 1 bulletin is reported.
	 */
	private String rollingBulletin = "";
	/**
	 * Unfinished type 2 text keyed by symbol; an entry is removed as soon as its bulletin is
	 * reported.
	 */
	private Map<String, String> bulletinBySymbol = new HashMap<String, String>();
	
	static MessageField[] staticFields = {
		new MessageField(1, 'X', "Reserved"),
		new MessageField(1, 'X', "Bulletin Type"),
		new MessageField(30, 'X', "Symbol"),
		new MessageField(49, 'X', "Bulletin Contents"),
		new MessageField(1, 'N', "Continue Marker")
	};

	static MessageField[] dynamicFields = {};	
	
	public MXHSVFeedBulletinMessageParser() {
		super(staticFields, dynamicFields);
	}
	
	@Override
	public String processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		String bulletin = "";
		Integer bulletinType = Integer.valueOf((String)getStaticField(message, "Bulletin Type"));
		switch (bulletinType) {
		case 1:
			// Type 1 puts the Symbol field inside the text itself, so an empty buffer plus "AB"
			// plus "text" gives "ABtext".
			bulletin = rollingBulletin + (String)getStaticField(message, "Symbol") + (String)getStaticField(message, "Bulletin Contents");
			Integer lastFlag = ((Integer)getStaticField(message, "Continue Marker")).intValue();
			if (lastFlag == 1) {
				PlatformUIUtils.reportInfoMsg(bulletin);
				rollingBulletin = "";
			} else {
				rollingBulletin = bulletin;
			}
			break;
			
		case 2:
			String symbol = (String)getStaticField(message, "Symbol");
			bulletin = bulletinBySymbol.containsKey(symbol) ? bulletinBySymbol.get(symbol) : "";
			bulletin += (String)getStaticField(message, "Bulletin Contents");
			lastFlag = ((Integer)getStaticField(message, "Continue Marker")).intValue();
			if (lastFlag == 1) {
				PlatformUIUtils.reportInfoMsg("Symbol: "+symbol+" - "+bulletin);
				bulletinBySymbol.remove(symbol);
			} else {
				bulletinBySymbol.put(symbol, bulletin);
			}
			break;
			
	}
	// Returns the text built so far even when the bulletin is unfinished; a type other than 1 or 2
	// returns an empty string.
	return bulletin;
	}
}
