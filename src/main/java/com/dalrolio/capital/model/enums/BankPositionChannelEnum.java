/*
 * Position channels, each with a numeric channel code and a Hebrew label. The codes are not
 * contiguous: the current account is 999, while the others run from 0 to 4.
 */
package com.dalrolio.capital.model.enums;

public enum BankPositionChannelEnum {
	Unknown(0, "ניירות לא מוגדרים"),
	Stock(1, "מניות"),
	BondIndex(2, "אג\"ח (צמוד מדד)"),
	ForeignCurrency(3, "מ.ט.ח"),
	BondShekel(4, "אג\"ח (צמוד שקל)"),
	CurrentAccount(999, "עו\"ש+פחק"),
	;

	private final int channelCode;
	private final String hebrewName;

	BankPositionChannelEnum(int channelCode, String hebrewName) {
		this.channelCode = channelCode;
		this.hebrewName = hebrewName;
	}

	public int getChannelCode() {
		return channelCode;
	}

	public String getHebrewName() {
		return hebrewName;
	}
}
