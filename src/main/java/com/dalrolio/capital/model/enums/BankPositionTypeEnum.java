/*
 * Classifies a bank position by testing each constant's match rule in declaration order and
 * returning the first that fits, or Unknown. Most constants match on an exact channel, sub-channel
 * and channel-code triple. The others override isMatchingType with a single-field test. Because
 * getType stops at the first match, the order of the constants decides which type wins when rules
 * overlap.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.entity.BankPosition;

@Deprecated
public enum BankPositionTypeEnum {
	CurrentAccount(999, 2, 3, "עו\\ש"),
	/**
	 * Matches any position on channel 999 except the exact 999/2/3 triple, which CurrentAccount
	 * claims first because getType tries it earlier.
	 */
	Pahak("פ.ח.ק") {
		@Override
		public boolean isMatchingType(BankPosition bankPosition) {
			return bankPosition.getChannel() == 999;
		}
	},
	/**
	 * Needs the default 0/0/1 triple and also one specific tradable id.
	 */
	OnCall(0, 0, 1, "אונקול") {
		@Override
		public boolean isMatchingType(BankPosition bankPosition) {
			return super.isMatchingType(bankPosition) && bankPosition.getTradableId() == 97424006;
		}
	},
	CurrentAccountDollar(3, 4, 1, "עו\"ש דולר ארה\"ב"),
	/**
	 * Matches on channel code alone, whatever the channel and sub-channel, as do InterestToGet
	 * with code 7 and PidayonToGet with code 6.
	 */
	DividendToGet("דיבידנד לקבל") {
		@Override
		public boolean isMatchingType(BankPosition bankPosition) {
			return bankPosition.getChannelCode() == 8;
		}
	},
	InterestToGet("ריבית לקבל") {
		@Override
		public boolean isMatchingType(BankPosition bankPosition) {
			return bankPosition.getChannelCode() == 7;
		}
	},
	ForeignStock(1, 6, 1, "מניות חו\"ל זרות"),
	Future(1, 4, 1, "Future"),
	OptionTA25(1, 7, 1, "אופציה ת\"א 25"),
	IsraeliForeignStock(1, 9, 1, "מניות ישראליות בחו\"ל"),
	BondForeign(3, 5, 1, "אג\"ח חו\"ל מט\"ח"),
	StockTA25(1, 1, 1, "מנייה ת\"א 25"),
	StockTA75(1, 2, 1, "מנייה ת\"א 75"),
	StockTAYeter(1, 3, 1, "מנייה ת\"א יתר"),
	CurrentAccountDollarInterestToGet(0, 0, 7, "עו\"ש דולר ארה\"ב (ריבית לקבל)"),
	PidayonToGet("פדיון לקבל") {
		@Override
		public boolean isMatchingType(BankPosition bankPosition) {
			return bankPosition.getChannelCode() == 6;
		}
	},
	/**
	 * Never matches, so it comes back only as getType's fallback.
	 */
	Unknown(-1, -1, -1, "לא ידוע") {
		@Override
		public boolean isMatchingType(BankPosition bankPosition) {
			return false;
		}
	};
	/**
	 * Stay 0 for the description-only constants, which all override isMatchingType and never read
	 * these fields.
	 */
	private int channel;
	private int subChannel;
	private int channelCode;
	private final String description;

	BankPositionTypeEnum(int channel, int subChannel, int channelCode, String description) {
		this.channel = channel;
		this.subChannel = subChannel;
		this.channelCode = channelCode;
		this.description = description;
	}

	BankPositionTypeEnum(String description) {
		this.description = description;
	}

	/**
	 * The default rule needs all three numbers to be equal; for example, ForeignStock matches only
	 * channel 1, sub-channel 6, code 1.
	 */
	public boolean isMatchingType(BankPosition bankPosition) {
		return this.channel == bankPosition.getChannel()
				&& this.subChannel == bankPosition.getSubChannel()
				&& this.channelCode == bankPosition.getChannelCode();
	}

	public String getDesciption() {
		return description;
	}

	public static BankPositionTypeEnum getType(BankPosition bankPosition) {
		for (BankPositionTypeEnum bankPositionTypeEnum : BankPositionTypeEnum.values()) {
			if (bankPositionTypeEnum.isMatchingType(bankPosition)) {
				return bankPositionTypeEnum;
			}
		}
		return BankPositionTypeEnum.Unknown;
	}

	/**
	 * True when this constant is any of the given ones; with no arguments it returns false.
	 */
	public boolean equalsEither(BankPositionTypeEnum... types) {
		for (BankPositionTypeEnum type : types) {
			if (this.equals(type)) {
				return true;
			}
		}
		return false;
	}

}
