/*
 * Maps a native record onto a JNIWrapper Structure: a nested OmnetSeries, a pointer and five Int
 * members. Unlike the other structures here, the instance initializer only creates default
 * members. Each constructor calls init itself, once the members it wants are in place.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Int;
import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

public class OmnetTwoSideQuote extends Structure {
	public OmnetSeries series;
	public Pointer quoteId;
	public Int bidPremium;
	public Int bidQuantity;
	public Int askPremium;
	public Int askQuantity;
	public Int orderType;

	{
		series = new OmnetSeries();
		// quoteId is a pointer to a 64-bit integer, so the structure holds an address rather than
		// the value itself.
		quoteId = new Pointer(Int64.class);
		bidPremium = new Int();
		bidQuantity = new Int();
		askPremium = new Int();
		askQuantity = new Int();
		orderType = new Int();
	}

	public OmnetTwoSideQuote() {
		init(new Parameter[] { series, quoteId, bidPremium, bidQuantity,
				askPremium, askQuantity, orderType });
	}

	public OmnetTwoSideQuote(OmnetSeries series, Pointer quoteId,
			Int bidPremium, Int bidQuantity, Int askPremium, Int askQuantity,
			Int orderType) {
		// When this body runs, the instance initializer has already built default members. The
		// assignments below replace them with the caller's own objects, not copies, and those
		// objects are what init then registers.
		super();
		this.series = series;
		this.quoteId = quoteId;
		this.bidPremium = bidPremium;
		this.bidQuantity = bidQuantity;
		this.askPremium = askPremium;
		this.askQuantity = askQuantity;
		this.orderType = orderType;
		init(new Parameter[] { series, quoteId, bidPremium, bidQuantity,
				askPremium, askQuantity, orderType });
	}

	/**
	 * @see com.jniwrapper.Structure#clone()
	 */
	public Object clone() {
		OmnetTwoSideQuote clone = new OmnetTwoSideQuote();
		clone.initFrom(this);
		return clone;
	}

	/**
	 * @see com.jniwrapper.Structure#toString()
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("OmnetTwoSideQuote");
		sb.append("{series=").append(series);
		sb.append(", quoteId=").append(quoteId);
		sb.append(", bidPremium=").append(bidPremium);
		sb.append(", bidQuantity=").append(bidQuantity);
		sb.append(", askPremium=").append(askPremium);
		sb.append(", askQuantity=").append(askQuantity);
		sb.append(", orderType=").append(orderType);
		sb.append('}');
		return sb.toString();
	}
}
