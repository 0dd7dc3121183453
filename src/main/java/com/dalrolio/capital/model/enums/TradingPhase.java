/*
 * Models market trading phases. Each constant has two names, a one-character code and an integer
 * id. translate maps a single code byte to a phase through a 256-slot table filled once in the
 * static block. A static flag chooses which name toString returns for every phase at once.
 * Predicates group phases for callers, and isAuction combines the opening, before-opening and
 * closing checks.
 */
package com.dalrolio.capital.model.enums;

public enum TradingPhase {
	/**
	 * Constants built with the three-argument constructor, such as Open with id 3, get '*' as
	 * their code and are therefore absent from the translate table.
	 */
	BeforePreTrade("Before Pre Trade","Before Pre Trade", ' ', 1), PreTrade("Pre Trading","Pre Trading",
			'P', 2), Open("Opening Auction","Opening Auction", 3), Normal("Continuous Trading", "Continuous Trading", 'T', 4), Closing("End Of Day Auction",
					"End Of Day Auction", 'C', 5), Birurim("Berurim","Berurim", 'R', 6), Closed("closed","closed",
							'E', 7), TradingBreak("tradingHalted","tradingHalted", 'H', 8), OtcOrMarketTrading("otc Or Market Trading","otc Or Market Trading", 9),
	Auction ("auction","auction", 10), Delete ("delete","delete", 11), BetweenAuction("between Auction","between Auction", 12), CallUnfreeze("call Unfreeze","call Unfreeze", 13), AuctionFreeze("auction Freeze","auction Freeze", 14),
	VolatilityInteruption("VolatilityInteruption","VolatilityInteruption",15),
	Start("Start","Start",16),
	EndOfPostClose("EndOfPostClose","EndOfPostClose",17),
	ClosingPriceCrossing("ClosingPriceCrossing","ClosingPriceCrossing",18),
	ClosingPricePublication("ClosingPricePublication","ClosingPricePublication",19)
	;

	private final String hebrewName;
	private final String englishName;
	public final char sivronChar;

	/**
	 * This is static, so setLocalIndex switches the output of toString for every phase and every
	 * caller. The Hebrew and English strings are identical for all constants here.
	 */
	private static boolean localIndex = true;
	private Integer tradingPhaseId;


	private TradingPhase(final String hebrewName, final String englishName) {
		this(hebrewName, englishName,'*', null);
	}

	TradingPhase(final String hebrewName, final String englishName, Integer marketDataId){
		this(hebrewName,englishName, '*', marketDataId);
	}

	private TradingPhase(final String hebrewName, final String englishName, final char sivronChar, Integer tradingPhaseId) {
		this.hebrewName = hebrewName;
		this.englishName = englishName;
		this.sivronChar = sivronChar;
		this.tradingPhaseId = tradingPhaseId;
	}

	/**
	 * Closed answers true as well as Normal.
	 */
	public boolean isNormal() {
		return this == Normal || this == Closed;
	}

	public boolean isClosing() {
		return this == Closing;
	}

	public boolean isClosed() {
		return this == Closed;
	}

	public boolean isPreTrading() {
		return this == PreTrade;
	}

	public boolean isForOpening() {
		return this == PreTrade || this == Open || this == Auction || this == VolatilityInteruption;
	}

	public boolean isForBeforeOpening() {
		return this == BeforePreTrade;
	}

	public boolean isForClosing() {
		return this == Closing;
	}

	public boolean isAuction(){
		return isForOpening() || isForBeforeOpening() || isForClosing() ;
	}

	@Override
	public String toString() {
		return localIndex ? hebrewName : englishName;
	}

	public String getEnglishName() {
		return englishName;
	}


	/**
	 * The table is indexed directly by character value; only seven slots are filled, and every
	 * other code yields null.
	 */
	private final static TradingPhase[] phaseMappings = new TradingPhase[256];

	static {
		phaseMappings[' '] = BeforePreTrade;
		phaseMappings['P'] = PreTrade;
		phaseMappings['T'] = Normal;
		phaseMappings['C'] = Closing;
		phaseMappings['R'] = Birurim;
		phaseMappings['E'] = Closed;
		phaseMappings['H'] = TradingBreak;

	}

	/**
	 * Java bytes are signed, so a code above 0x7F is a negative index and throws
	 * ArrayIndexOutOfBoundsException instead of returning null.
	 */
	public static TradingPhase translate(final byte k300Byte) {
		return phaseMappings[k300Byte];
	}

	public static void setLocalIndex(final boolean localIndex) {
		TradingPhase.localIndex = localIndex;
	}

	/**
	 * A null id is reported as 0.
	 */
	public int getTradingPhaseId() {
		return tradingPhaseId != null ? tradingPhaseId : 0;
	}
}
