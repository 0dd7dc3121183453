/*
 * Maps a native record of seven integer members onto a JNIWrapper Structure so it can be passed to
 * and read from native code. Both constructors build the seven member objects and then call
 * initComplete, which registers them with init in the order that sets the native layout. clone,
 * equals and hashCode all work over those same seven members, and equals and hashCode both start
 * from the Structure base class result.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;
import com.dorrovan.mmm.api.omnet.common.JNIWrapperHelper;

public class OmnetSeries extends Structure {
	public UInt8 country;
	public UInt8 market;
	public UInt8 instrumentGroup;
	public UInt8 modifier;
	public UInt16 commodity;
	public UInt16 expirationDate;
	public Int32 strikePrice;

	/**
	 * Takes wider Java types than the members hold so unsigned values can be passed: short covers
	 * the 0–255 range of each UInt8 and int covers the 0–65535 range of each UInt16.
	 */
	public OmnetSeries(short country, short market, short instrumentGroup,
			short modifier, int commodity, int expirationDate, int strikePrice) {
		this.country = new UInt8(country);
		this.market = new UInt8(market);
		this.instrumentGroup = new UInt8(instrumentGroup);
		this.modifier = new UInt8(modifier);
		this.commodity = new UInt16(commodity);
		this.expirationDate = new UInt16(expirationDate);
		this.strikePrice = new Int32(strikePrice);
		initComplete();
	}

	public OmnetSeries() {
		country = new UInt8();
		market = new UInt8();
		instrumentGroup = new UInt8();
		modifier = new UInt8();
		commodity = new UInt16();
		expirationDate = new UInt16();
		strikePrice = new Int32();
		initComplete();
	}

	/**
	 * Must run after every member is assigned, because init registers these exact objects. A
	 * member reassigned later would not be the one laid out in the structure.
	 */
	private void initComplete() {
		init(new Parameter[] { country, market, instrumentGroup, modifier,
				commodity, expirationDate, strikePrice });
	}

	/**
	 * @see com.jniwrapper.Structure#clone()
	 */
	public Object clone() {
		// The no-arg constructor returns an already registered instance, and initFrom then copies
		// this one's contents into it.
		OmnetSeries se = new OmnetSeries();
		se.initFrom(this);
		return se;
	}

	/**
	 * @see com.jniwrapper.Structure#toString()
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OmnetSeries{");
		sb.append("country=").append(country.getValue());
		sb.append(", market=").append(market.getValue());
		sb.append(", instrumentGroup=").append(instrumentGroup.getValue());
		sb.append(", modifier=").append(modifier.getValue());
		sb.append(", commodity=").append(commodity.getValue());
		sb.append(", expirationDate=").append(expirationDate.getValue());
		sb.append(", strikePrice=").append(strikePrice.getValue());
		sb.append('}');
		// The trailing newline also appears inside any enclosing toString that appends this
		// series, such as OmnetSgxPriceSnapshot's.
		sb.append('\n');
		return sb.toString();
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// Structure-level equality must hold before the members are compared one by one. The first
		// member that differs returns false.
		if (!super.equals(o))
			return false;

		OmnetSeries that = (OmnetSeries) o;

		// fields are compared by their integer values
		if (!JNIWrapperHelper.areIntegerParamsEqual(commodity, that.commodity)) {
			return false;
		}
		if (!JNIWrapperHelper.areIntegerParamsEqual(country, that.country)) {
			return false;
		}
		if (!JNIWrapperHelper.areIntegerParamsEqual(expirationDate, that.expirationDate)) {
			return false;
		}
		if (!JNIWrapperHelper.areIntegerParamsEqual(instrumentGroup, that.instrumentGroup)) {
			return false;
		}
		if (!JNIWrapperHelper.areIntegerParamsEqual(market, that.market)) {
			return false;
		}
		if (!JNIWrapperHelper.areIntegerParamsEqual(modifier, that.modifier)) {
			return false;
		}
		if (!JNIWrapperHelper.areIntegerParamsEqual(strikePrice, that.strikePrice)) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		// Seeds from the Structure hash and folds in each member with the 31 multiplier, in
		// declaration order. A null member adds 0. With seed s and country hash c, the first step
		// gives 31*s + c.
		int result = super.hashCode();
		result = 31 * result + (country != null ? country.hashCode() : 0);
		result = 31 * result + (market != null ? market.hashCode() : 0);
		result = 31
				* result
				+ (instrumentGroup != null ? instrumentGroup.hashCode() : 0);
		result = 31 * result + (modifier != null ? modifier.hashCode() : 0);
		result = 31 * result + (commodity != null ? commodity.hashCode() : 0);
		result = 31 * result
				+ (expirationDate != null ? expirationDate.hashCode() : 0);
		result = 31 * result + (strikePrice != null ? strikePrice.hashCode() : 0);
		return result;
	}
}
