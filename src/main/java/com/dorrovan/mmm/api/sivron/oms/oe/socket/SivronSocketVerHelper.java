package com.dorrovan.mmm.api.sivron.oms.oe.socket;

import com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.factory.OrderBytesWrapperFactory;
import com.dorrovan.mmm.utils.GlobalProperties;

/**
 * Layout of a Sivron order request for the configured socket version (sivronSocketVer: 2, 3 or
 * 4). Field positions are the same in every version; version 4 only lengthens the message. The
 * positions hold for a 3-character branch and account manager and an 11-character account, e.g.
 * "00190REQST    063805          MTF1001001TU1234  N06380501234567890081003444B000000000001...":
 * bank id at 30, action sign at 75, amount up to 88, price up to 101, order type at 105,
 * execution type at 108, order id from 111, session id at 141, order counter at 145, user
 * reference at 170.
 */
public class SivronSocketVerHelper {

	/**
	 * Read once, when the class loads; later changes to sivronSocketVer are not seen.
	 */
	private static final int version = GlobalProperties.getInstance().sivronSocketVer();

	public static OrderBytesWrapperFactory getOrderBytesWrapperFactory() {
		switch (version) {
			case 2: return OrderBytesWrapperFactory.version2Factory;
			case 4: return OrderBytesWrapperFactory.version4Factory;
			// Any version other than 2 or 4, not only 3, gets the version 3 factory.
			default: return OrderBytesWrapperFactory.version3Factory;
		}
	}

	/**
	 * The length the request header states: "00242" for version 4, "00190" before it.
	 */
	public static int getMessageSize() {
		// Any version above 4 also gets 242.
		return version >= 4 ? 242 : 190;
	}

	public static int getBankIdIndex() {
		return 30;
	}

	/**
	 * The buy/sell sign; the tradable id ends just before it.
	 */
	public static int getActionIndex() {
		return 75;
	}

	/**
	 * End (exclusive) of the 12-digit amount.
	 */
	public static int getAmountIndex() {
		return 88;
	}

	/**
	 * End (exclusive) of the 13-digit price in hundredths.
	 */
	public static int getPriceIndex() {
		return 101;
	}

	public static int getOrderTypeIndex() {
		return 105;
	}

	public static int getExecTypeIndex() {
		return 108;
	}

	public static int getOrderIdStartIndex() {
		return 111;
	}

	public static int getSessionIdIndex() {
		return 141;
	}

	public static int getOrderCounterIndex() {
		// SivronSocketChannel also uses this as the minimum read size before it looks for session
		// ids.
		return 145;
	}

	/**
	 * The one-character field before the option pricing, 'W' for an option write.
	 */
	public static int getOptionWriteIndex() {
		return 169;
	}

	public static int getUserRefIndex() {
		return 170;
	}
}
