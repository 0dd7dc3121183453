/*
 * Lists the topics a client can subscribe to, each carrying a subscription tag that is shared
 * across the whole process.
 */
package com.dorrovan.mmm.api.clientserver.protocol;

public enum CSTopic {
	
	PublicData, PrivateData, PropertyChange, 
	ModuleActivationStatus, GuardManagerStatus, PlatformMessages,
	AppGuardianKA,
	MTFTrades, MTFSaveSettings, MTFDumpTradesToLog, MTFDumpLatencyDataToLog,
	MTFForceExitTrade, MTFForceDestroyTrade, MTFDeleteAllOpenOrders,
	MTFBuyTradeSize, MTFSellTradeSize, MTFDumpTF7CompsStats,
	LTTestResults, LTStartBuyTest, LTStartSellTest, LTResetTest,
	LTDeleteAllOpenOrders, LTUpdateTickUp, LTUpdateTickDown, 
	LTUpdateLotUp, LTUpdateLotDown,
	BHRFutureBasketBalance,
	BHR_Quoter_Op_aquireDelta, BHR_Quoter_Op_sellBestHedge, 
	BHR_Quoter_Op_buyBestHedge,
	BHR_Hunter_Op_sellBasketBuyHedge, BHR_Hunter_Op_buyBasketSellHedge,
	BHR_OpeningClosing_Op_sellBasketOnOpeningClosing, 
	BHR_OpeningClosing_Op_buyBasketOnOpeningClosing,
	BHR_OpeningClosing_Op_cancelSellBasketOnOpeningClosing,
	BHR_OpeningClosing_Op_cancelBuyBasketOnOpeningClosing,
	BHR_OpeningClosing_Op_sellHedge, BHR_OpeningClosing_Op_buyHedge,
	BHR_BasketHunted, BHR_Quoted
	
	;
	
	/**
	 * Starts at -1 and is public and non-final, so any code can change it; because each constant
	 * is a single instance, a value set once is seen by every user of that topic.
	 */
	public int subscriptionTag = -1;
		
}
