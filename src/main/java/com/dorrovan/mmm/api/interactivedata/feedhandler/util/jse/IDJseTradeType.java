package com.dorrovan.mmm.api.interactivedata.feedhandler.util.jse;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

/**
 * Only AutomaticTrade and UncrossingTrade have useTrade set; all other types, including off-book,
 * block and late trades, report false.
 */
public enum IDJseTradeType implements IDTradeType {
	AutomaticTrade(0, true),	//The trade resulted from trading at a price order
	UncrossingTrade(1, true),	//The trades were triggered by the completion of an uncrossing at an open or reopen of a virtual exchange instrument
	NonPrintableExecution(2, false),	//Trade was not to be published in accordance with the Non-Published Executions trading schedule
	PostContraTradeOffBook(17, false),	//Off book trade posted by a member corresponding to a trade against his own proprietary securities
	PostContraTradeOnBook(24, false),	//On book trades posted by a member corresponding to a trade against his own proprietary securities
	/**
	 * Ids from 2001 upward share the map with the low ids, so each id must stay unique or a later
	 * put overwrites the earlier constant.
	 */
	BlockTrade(2001, false),	//For institutional investors trading in Listed Equity securities
	CorporateFinanceTradeTrade(2002, false),	//Arising from corporate finance activity e.g. re-organisation of assets, rights issue, takeover
	LateTrade(2003, false),	//Captured and published after the relevant trading session has closed
	OffOrderBookPrincipleTrade(2006, false),	//Arising from agreed transactions e.g. Italian Bond Auction Market
	PortfolioTrade(2009, false),	//For institutional investors trading in Listed Equity securities and ETFs
	BookBuildTrade(3001, false);	//Trade occurring against a contra during the Book Build Period
	
	public final int id;
	public final boolean useTrade;
	/**
	 * Keyed by the feed id rather than the ordinal; a lookup of an unknown id returns null.
	 */
	public static Map<Integer, IDJseTradeType> tradeTypes = new HashMap<>();
	static {
		for (IDJseTradeType idlseTradeType: IDJseTradeType.values()) {
			tradeTypes.put(idlseTradeType.id, idlseTradeType);
		}
	}
	
	public boolean isUseTrade(){
		return useTrade;
	}
	
	private IDJseTradeType (int id, boolean useTrade) {
		this.id = id;
		this.useTrade = useTrade;
	}
}
