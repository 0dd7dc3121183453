package com.dorrovan.mmm.api.eurex.eti.tradecapture.enums;

/**
 * TradeReportType of an ETI trade broadcast, named as the dictionary's valid values.
 */
public enum ETITradeReportType {
	/**
	 * The names follow the dictionary's names; renaming one breaks that match.
	 */
	Submit,
	Alleged,
	No_Was_Replaced,
	Trade_Break
}
