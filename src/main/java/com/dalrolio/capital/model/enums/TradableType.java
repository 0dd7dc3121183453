/*
 * Lists tradable types, each carrying an English display name, a Hebrew name, an integer code and
 * an InstrumentClassification. fromString resolves a type by constant name and fromInt by code,
 * and each returns the first match in declaration order or null. Some predicates deliberately
 * group constants: bond also counts as stock, and spread also counts as multi-leg.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.entity.PositionPart;

public enum TradableType implements BarakModel, PositionPart {


	/**
	 * Codes are not unique: spread, multiLeg, forex, forward, otc, cash and currency all use 0.
	 */
	stock("Stock", "מניה",1, InstrumentClassification.Tradable),
    option("Option", "אופציה",2, InstrumentClassification.Tradable),
    future("Future", "Future",5, InstrumentClassification.Tradable),
    @Deprecated spread("Spread", "Spread",0, InstrumentClassification.Tradable),
    multiLeg("MultiLeg", "MultiLeg",0, InstrumentClassification.Tradable),
    bond("Bond", "אג\"ח",4, InstrumentClassification.Tradable),
    etf("etf", "etf",32, InstrumentClassification.Tradable),
    /**
     * forex and cash share the display name "Cash", so toString cannot tell them apart.
     */
    forex("Cash", "מט\"ח",0, InstrumentClassification.Tradable),
    forward("Forward", "Forward",0, InstrumentClassification.NonTradable),
    otc("OTC", "OTC",0, InstrumentClassification.NonTradable),
    cash("Cash", "יתרה",0, InstrumentClassification.Cash),
    currency("Currency", "Currency",0, InstrumentClassification.Tradable);

	@Display("שם")
	private final String theName;
    private final String hebrewName;
	private final int sivronTradableType;
    private InstrumentClassification instrumentClassification;

	TradableType(final String name, final String hebrewName, final int sivronTradableType, final InstrumentClassification instrumentClassification) {
		theName = name;
        this.hebrewName = hebrewName;
		this.sivronTradableType = sivronTradableType;
        this.instrumentClassification = instrumentClassification;
	}

	@Override
	public String toString() {
		return theName;
	}

	public int getSivronTradableType() {
		return sivronTradableType;
	}

	/**
	 * Matches the constant name, not theName, so "Cash" resolves to cash rather than forex; an
	 * unmatched or null name returns null.
	 */
	public static TradableType fromString(final String name) {
		for (final TradableType tt : values()) {
			if (tt.name().equalsIgnoreCase(name))
				return tt;
		}
		return null;
	}

	public String getTheName() {
		return theName;
	}

    public String getHebrewName() {
        return hebrewName;
    }

	/**
	 * Returns the first constant in declaration order with the code, so fromInt(0) gives spread,
	 * and the other zero-coded types can never be reached this way. fromInt(32) gives etf, and an
	 * unused code such as 3 returns null.
	 */
	public static TradableType fromInt(final int sivronTradableType) {
		for (final TradableType tt : values()) {
			if (tt.getSivronTradableType() == sivronTradableType)
				return tt;
		}
		return null;
	}

	/**
	 * bond also answers true here, so callers that branch on isStock first handle bonds as stocks.
	 */
	public boolean isStock() {
		return this == stock || this == bond;
	};

	public boolean isOption() {
		return this == option;
	};

	public boolean isFuture() {
		return this == future;
	};

	public boolean isBond() {
		return this == bond;
	};

	public boolean isEtf() {
		return this == etf;
	};

	public boolean isForex() {
		return this == forex;
	};

	public boolean isForward() {
		return this == forward;
	};

	public boolean isOTC() {
		return this == otc;
	};

    /**
     * Includes the deprecated spread, so both multi-leg constants take the same path.
     */
    public boolean isMultiLeg() {
        return this == multiLeg || this == spread;
    };

    public boolean isCurrency() {
        return this == currency;
    };

    /**
     * The array index matches each constant's ordinal, so names[0] is stock's Hebrew name.
     */
    public static String[] getTradablesTypesNames() {
        final TradableType[] values = values();
        final String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].getHebrewName();
        }
        return names;
    }

    public InstrumentClassification getInstrumentClassification() {
        return instrumentClassification;
    }
}
