/*
 * Groups five nested structures into one composite JNIWrapper Structure, embedding each inline in
 * the order given to init. The instance initializer runs on every construction path. So every
 * instance, including the one clone builds before copying with initFrom, has its members created
 * and registered.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetSgxPriceSnapshot extends Structure {
	public OmnetSeries series;
	public OmnetMarketInfoBase marketInfoBase;
	public OmnetOrderBookLevelsClosing levelsClosing;
	public OmnetMarketInfoTrade marketInfoTrade;
	public OmnetMarketInfoIndex marketInfoIndex;

	{
		series = new OmnetSeries();
		marketInfoBase = new OmnetMarketInfoBase();
		levelsClosing = new OmnetOrderBookLevelsClosing();
		marketInfoTrade = new OmnetMarketInfoTrade();
		marketInfoIndex = new OmnetMarketInfoIndex();
		init(new Parameter[] { series, marketInfoBase, levelsClosing,
				marketInfoTrade, marketInfoIndex });
	}

	/**
	 * @see com.jniwrapper.Structure#clone()
	 */
	public Object clone() {
		OmnetSgxPriceSnapshot clone = new OmnetSgxPriceSnapshot();
		clone.initFrom(this);
		return clone;
	}

	/**
	 * @see com.jniwrapper.Structure#toString()
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("OmnetSgxPriceSnapshot");
		// OmnetSeries.toString ends in a newline, so the rendered text breaks right after the
		// series part.
		sb.append("{series=").append(series);
		sb.append(", marketInfoBase=").append(marketInfoBase);
		sb.append(", levelsClosing=").append(levelsClosing);
		sb.append(", marketInfoTrade=").append(marketInfoTrade);
		sb.append(", marketInfoIndex=").append(marketInfoIndex);
		sb.append('}');
		return sb.toString();
	}
}
