/*
 * Front end for sound alerts. The static play and playAll methods drop null or empty requests, and
 * every request while mute is set, then pass the rest to one shared RealSoundPlayer. That player
 * queues them on a single background thread and loads each name plus ".wav" as a file path into a
 * cached Clip. It then restarts the clip from its first frame. Calls return at once, without
 * waiting for playback.
 */
package com.dorrovan.mmm.utils.sounds;

public class SoundUtil
{
	/**
	 * Each constant is a file name without the ".wav" extension, resolved as a path relative to
	 * the working directory, so the file must sit there under exactly this name.
	 */
	public static final String		ETF_DEAL_HAPPENED				= "etfDealHappend";
	public static final String		EMERGENCY						= "emergency";
	/**
	 * Unlike most neighbours these names are not final, so any code can reassign them and later
	 * plays use the new file.
	 */
	public static String			ETF_TIME_ERROR					= "etfTimeError";
	public static String			BASKET_SELL_DEAL				= "BasketHuntSellDeal";
	public static String			BASKET_BUY_DEAL					= "BasketHuntBuyDeal";
	public static String			TRADE_STOP						= "tradeStop";
	public static final String		GILGUL							= "gilgul";
	public static final String		JELLY_AMBUSH					= "jellyAmbush";
	public static final String		JELLY_AMBUSH_DEAL				= "jellyAmbushDeal";
	public static final String		SPREAD							= "spread";
	public static final String		BUTTERFLY						= "butterfly";
	public static final String		STOP_LOSS						= "stopLoss";
	public static final String		DISABLE_ENTRY					= "disableEntry";
	public static final String		HONK							= "honk";
	public static final String		BANKS_DEAL						= "banksDeal";
	public static final String		GLIDER_IN						= "gliderIn";
	public static final String		GLIDER_OUT						= "gliderOut";
	public static final String		DIFF_FROM_FV					= "diffFromFV";
	public static final String		EXPOSURE_TRADER					= "exposureTrader";
	//Spread Butterfly
	public static final String		SPREAD_IN						= "spreadIn";
	public static final String		SPREAD_OUT						= "spreadOut";
	public static final String		SPREAD_SL						= "spreadSL";
	public static final String		SPREAD_TP						= "spreadTP";
	public static final String		SPREAD_MIXED					= "spreadMixed";
	//BasketTrader sounds:
	public static final String		B_TRY_IN						= "bTryIn";
	public static final String		B_TRADER_IN						= "bTraderIn";
	public static final String		B_TRADER_OUT					= "bTraderOut";
	public static final String		BTS_DEAL_HAPPENED				= "btsDealHappened";
	//Basket Quoter sounds
	public static final String		BQ_Trigger						= "basketQuoterTrigger";
	public static final String		BQ_Deal							= "basketQuoterDeal";
	//Strategy Controller demo
	public static final String		SC_Buy_Deal						= "scBuyDeal";
	public static final String		SC_Sell_Deal					= "scSellDeal";
	public static final String		SC_Up_Bar						= "upBar";
	public static final String		SC_Down_Bar						= "downBar";
	//Stock Spread Hunter
	public static final String		STOCK_SPREAD_HUNT				= "stockSpreadHunt";
	public static final String		STOCK_SPREAD_QUOTE				= "stockSpreadQuote";
	//Market Spread Cloud (MSC)
	public static final String		MSC_DEAL						= "mscDeal";
	public static final String		MSC_STOPLOSS					= "mscStopLoss";
	//Wiping
	public static final String		WIPING_DEAL						= "wipingDeal";
	//Spread Hunter
	public static final String		SPREAD_DEAL						= "spreadDeal";
	//Scalper
	public static final String		SQ_CLOSING_POSITION				= "sqClosingPosition";
	public static final String		SQ_HUNTING						= "sqHunting";
	public static final String		SQ_DEAL_HAPPENED				= "sqDeal";
	//Trends 
	public static final String		GOING_UP						= "goingUp";
	public static final String		GOING_UP_STRONG					= "goingUpStrong";
	public static final String		GOING_DOWN						= "goingDown";
	public static final String		GOING_DOWN_STRONG				= "goingDownStrong";
	
	public static final String		NOT_STANDING_IN_REGULATION		= "notStandingInRegulation";
	public static final String		FUTURES_VS_BASKET_CLOSE			= "FuturesVsBasketClose";
	public static final String		VOL_GEN_HUNTER					= "vgHunter";
	public static final String		OUT_OF_AMMO						= "outOfAmmo";
	public static final String		VOLUME_DONE						= "volumeDone";
	public static final String		MOMENTUM_DEAL_HAPPENED			= "mmtDealHappened";
	public static final String		SPECIAL_QUOTE_WITHDRAW			= "specialQuoteWithdraw";
	public static final String		BLOOMBERG						= "Bloomberg";
	public static final String		BIKE							= "bike";
	public static final String		TRADE_BUST						= "Busted";
	public static final String		FEED_ERROR						= "FeedError";
	
	/**
	 * Checked only at call time, so sounds queued before mute is set still play.
	 */
	public static boolean			mute							= false;
	
	/**
	 * All instances of the player share its static queue and clip cache, so every caller uses one
	 * playback thread.
	 */
	public static RealSoundPlayer	realSoundPlayer					= new RealSoundPlayer(); 
		
	
	/**
	 * Plays all the sounds with 500 millis between each sound
	 * @param sounds
	 */
	public static void playAll(String... sounds)
	{
		// For example, playAll(a, b) plays a, sleeps 500 ms, plays b, then sleeps 500 ms more
		// before the next queued request runs.
		playAll(500, sounds);
	}
	
	/**
	 * Adds support for muting. If sound is not muted passes the sounds to the Real Sound Player 
	 * @param sleepMillis
	 * @param sounds
	 */
	public static void playAll(int sleepMillis, String... sounds)
	{
		// A null or empty array, or mute, drops the whole request; null entries inside the array
		// are still passed on.
		if(sounds == null || sounds.length == 0 || mute)
			return;
		// Clip.start returns immediately, so sleepMillis alone spaces the sounds; a sound longer
		// than it overlaps the next.
		realSoundPlayer.playAll(sleepMillis, sounds);
	}
	
	/**
	 * Adds support for muting. if not muted passes the sound to the Real Sound Player
	 * @param file
	 */
	public static void play(String file)
	{
		// Only null is caught here; an unknown name fails later on the background thread, not in
		// the caller.
		if(file == null || mute)
			return;
		realSoundPlayer.play(file);
	}
	
}
