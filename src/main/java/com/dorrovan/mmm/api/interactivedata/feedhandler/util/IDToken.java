package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

	/*** Interactive Data Tokens ***/

public enum IDToken
{
	Username(5028),
	Password(5029),

	/**
	 * Values are the feed's numeric token ids and must be unique and below 80000 so the lookup
	 * table in the static block can hold them.
	 */
	QueryCommand(5022),
	QueryTag(5026),
	QueryStatus(5001),
	CompressedData(13265),
	SrcID(4),
	Symbol(5),
	ISIN(3125),
	Strike(423),
	ExpirationDate(292),
	ExpirationDate2(67),
	MarketPeriodCode(350),				//IB
	MarketPhase(351),
	InstrumentLocalType(3042),
	TradePrice(8),
	TradeSize(9),						//IB
	TotalVolume(22),
	IndicativeVolume(43),
	AggressorSide(63),
	TradeCondition(2500),
	LSETradeTimeInd(691),	                    // 1=auction 2=intraday
	CurrentPrice(14),				//IB
	TradeOpen(400),
	YestTradeClosePrice(407),			//IB
	IndicativePrice(331),		//IB
	SettlePrice(418),			//IB
	AskL1(10),									//IB
	AskAmountL1(11),			//IB
	BidL1(12),									//IB
	BidAmountL1(13), 			//IB
	AskCount(211),
	BidCount(225),
	OrderPosition(378),                 // used for OrderBased SIX & Euronext (both Liffe & Equity)
	AskL2(614),                         // 60 string
	AskAmountL2(613),                   // 61 string
	BidL2(612),                         // 58 string
	BidAmountL2(609),                   // 59 string
	QuoteTime(20),              //IB	// HH:mm:ss
	LastActionTime(27),         //IB	// HH:mm:ss
	TradeHigh(388),
	TradeLow(394),
	FeedType(9999),
	ProductStatus(703),
	InstrumentStatus(705),			// Instrument Status
	ControlMsgType(856),				// Control MsgType(740603/740615- start/end delay, 740600/694600- system on/off, 740610/740628- start/end delay)
	LSEIndicativePrice(986),			// Indicative Price
	LSEIndicativeVolume(985),			// Indicative Volume
	LSEExMarkerCode(51),			// Ex Marker Code
	StatusStartDate(274),			// Status Start Date ( yyyyMMdd ) 
	StatusEndDate(275),			// status end date ( yyyyMMdd )
	DivDate(40),				// Dividend Date ( yyyyMMdd ) - at index
	DivRecordDate(606),			// Dividend Record Date ( yyyyMMdd ) - record date
	AnnouncementDividendDate(803),	// Announcement Dividend Date ( yyyyMMdd ) - at index
	ExDividendDay(3031),			// Ex Dividend Day  ( yyyyMMdd )
	DivPrice(3039),			// Dividend Price -- partial payment yyyyMMdd. optional
	AuctionPrice(624),			// Auction Price (for new listings)
	AuctionVol(645),				// Auction Volume (for new listings)
	TradeStatus(457),
	TradeCondPrice(447),
	TradeCondSize(448),
	OrderBasedAskL2(60),				// 60 string /* xetra order-based */ 
	OrderBasedAskAmountL2(61),			// 61 string	
	OrderBasedBidL2(58),				// 58 string
	OrderBasedBidAmountL2(59),			// 59 string
	OrderBasedOrderId(308),
	OrderBasedRecordReset(416),
	OrderBasedBidDepthCond(1165),
	OrderBasedAskDepthCond(1166),
	OrderBasedOrderDelete(5069),
	OrderBasedRefreshInd(24),        	    // 0=end of refresh message(FR)
	OrderBasedNextOrderId(376),
	OrderBasedPrevOrderId(377),
	OrderBasedTopBookMarker(439), 		// =Y (market book or high level book)

	VWAP(474),
	TradeAutoVWAP(597),
	CurrentDateTime(437),
	Permission(3),			// permission indicator
	IdleCount(5065),
	MsgCount(13193),
	LostBlockCount(5067),
	OutbufUsagePercent(13268),
	ExerciseType(3902),			// 1 A option type(American) ; 2 E option type(European)
	TheoreticalOpen(430),		// optional token to receive theoretical Open
	TheoreticalOpenCloseVolume(850) // Theoretical Open/Close Volume
	;

	public final int id;

	IDToken(int id)
	{
		this.id = id;
	}

	/**
	 * Yields the numeric id rather than the constant name, so string concatenation puts the wire
	 * id into the text.
	 */
	public String toString()
	{
		return String.valueOf(id);       //toString() will get id's string value			
	}

	/**
	 * Gives null for ids that are negative, 80000 or above, or not defined here.
	 */
	public static IDToken translate(int token)
	{
		if (token >= 0 && token < tokenMappings.length)
			return tokenMappings[token];
		return null;
	}

	private static final IDToken[] tokenMappings;

	static
	{
		// An array indexed directly by id gives constant-time lookup. The largest id used here is
		// 13268, well within the size.
		tokenMappings = new IDToken[80000];
		// A new array is already null-filled, so this loop has no effect on the contents.
		for (int i = 0; i < tokenMappings.length; i++)
		{
			tokenMappings[i] = null;
		}

		for (IDToken token : IDToken.values())
		{
			// If two constants ever share an id, the later one declared wins. An id of 80000 or
			// more would make class initialization fail.
			tokenMappings[token.id] = token;
		}
	}
}
