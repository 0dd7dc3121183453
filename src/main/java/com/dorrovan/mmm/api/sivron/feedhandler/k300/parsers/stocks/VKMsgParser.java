/*
 * Reads a fixed-width index-value record: bytes 0–2 hold the numeric index code, byte 10 the
 * record type and bytes 15–21 the value. The code is resolved to base assets through
 * SivronBaseAssetsDecorator. For each asset, the value is then either pushed into the shared
 * IndexesAndWeights or set as the base of its existing Index.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks;

import com.dalrolio.capital.model.entity.Index;
import com.dorrovan.mmm.api.sivron.SivronBaseAssetsDecorator;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.K300MsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.List;

/**
 * This class handles the values of TA-indices.<br>
 * Continuous (T) & final (E) values update the index, base (B) values set the index base value.
 */
public class VKMsgParser extends K300MsgParser {

	private final transient IndexesAndWeights indexesAndWeights;

	public VKMsgParser(int msgLength, IndexesAndWeights indexesAndWeights) {
		super(msgLength, ParserType.IndexData);
		this.indexesAndWeights = indexesAndWeights;
	}

	@Override
	public void parseMsg() {
		String indexCode = new String(msgBA, 0, 3).trim();
		String msgType = new String(msgBA, 10, 1).trim();
		String indexVal = new String(msgBA, 15, 7).trim();
		
		boolean isContinuous = msgType.equals("T");
		boolean isBase		 = msgType.equals("B");
		boolean isFinal		 = msgType.equals("E");
		// Any other type byte ends the call before the code or the value is parsed.
		if (isContinuous || isBase || isFinal) {
			List<BaseAsset> baseAssets = SivronBaseAssetsDecorator.getBaseAssetListBySivronId(Integer.parseInt(indexCode));
			if (baseAssets == null) { return; }	// index not mapped to any base asset
			
			for (BaseAsset baseAsset : baseAssets) {
				// Float.parseFloat throws on a blank value, so the value field must be filled for
				// the three handled types.
				float value = Float.parseFloat(indexVal);
				
				if (isContinuous || isFinal) {
					indexesAndWeights.updateIndex(baseAsset,value);
				}
				else if (isBase) {
					// A base value for an asset that has no Index yet is dropped and not kept for
					// later.
					Index index = indexesAndWeights.getIndex(baseAsset);
					if (index != null) {
						index.setBaseValue(value);
					}
				}
			}
		}
	}
	
	/**
	 * Lets a caller test a record's type without a parser instance; a startInd of 10 reads the
	 * same byte that parseMsg uses.
	 */
	public static boolean isIndexBasePrice(byte[] msgBA, int startInd) {
		String msgType = new String(msgBA, startInd, 1).trim();
		return msgType.equals("B");
	}

	
}
