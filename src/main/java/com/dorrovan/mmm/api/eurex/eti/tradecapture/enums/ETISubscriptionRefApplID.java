package com.dorrovan.mmm.api.eurex.eti.tradecapture.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Broadcast types (RefApplID) the trade capture server subscribes to, with their ETI values.
 */
public enum ETISubscriptionRefApplID {
	Trade(1),
	News(2);

	public final int value;

	ETISubscriptionRefApplID(int value) {
		this.value = value;
	}

	/**
	 * Maps an ETI value to its constant; an unknown value finds nothing.
	 */
	public static final Map<Integer, ETISubscriptionRefApplID> valuesMap = new HashMap<Integer, ETISubscriptionRefApplID>();
	static {
		for (ETISubscriptionRefApplID refApplID : values()) {
			valuesMap.put(refApplID.value, refApplID);
		}
	}
}
