/*
 * Contract between a tradable market-making module and its callers. Most members are getter and
 * setter pairs for tuning values in three shapes. Some are lists indexed by int (NLX spread, auto
 * amount, swap notes weight and minimum amount). Some are keyed by a TradableDescription (auto
 * cover flags, percent, high and low bounds, special forex). The rest are scalars grouped as swap
 * notes, snake, lean, oil balance, FX and ETF. Besides these it offers state queries, lifecycle
 * actions such as resetting quoters, saving definitions and mass quoting, and read-outs like quote
 * prices, mid, fair value and PnL.
 */
package com.dorrovan.mmm.modules.tradableMarketMaker;

import com.dalrolio.capital.model.entity.tradabledescription.TradableDescription;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.orders.twosided.MassQuoteData;
import com.dorrovan.mmm.utils.ui.graph.GenericGraphLogic;

import java.util.List;

public interface TradableMarketMakingModuleInterface {

	public boolean isActive();

    boolean isConnected();

	/**
	 * Indexed by int; the valid index range is left to the implementation.
	 */
	public Integer getSpreadForNLX(int index);

	public void setSpreadForNLX(int index, Integer value);

	public Integer getAmountForAuto(int index);

	public void setAmountForAuto(int index, Integer value);

	public float getInterval();

	public void setInterval(float value);

	/**
	 * Many values use boxed types such as Boolean, Integer and Float, so they can carry null,
	 * unlike the primitive ones.
	 */
	public Boolean getActivateForAuto();

	public void setActivateForAuto(Boolean value);

	/**
	 * Only a setter exists here; the state is read back through isActive or other means of the
	 * implementation.
	 */
	public void setEnabledImpl(boolean enabled);

	public void saveDefinitions();

	public void notifyValuesChanged();

	public void addActiveChangedListenerForInterest(ValueChangeListener listener);

	public void resetQuoters();

	/**
	 * Returns the quoted prices for one side as a list.
	 */
	public List<Float> getQuotesPrices(BuySell side);

	public TradableDescription getTradableDescription();

	/**
	 * Indexed like the other per-index settings.
	 */
	public TradableDescription getCorrelatedBaseAsset(int index);
	
	public boolean isValidForCover(TradableDescription baseAsset);

	/**
	 * The overload with a side checks one direction; the one above checks without a side.
	 */
	public boolean isValidForCover(TradableDescription baseAsset, BuySell side);
	
	/**
	 * Each auto cover setting below is stored per TradableDescription, so one module can hold
	 * different cover rules for each correlated instrument.
	 */
	public boolean getAutoCover(TradableDescription baseAsset);

	public void setAutoCover(TradableDescription baseAsset, boolean value);
	
	public boolean getAutoCoverLong(TradableDescription baseAsset);

	public void setAutoCoverLong(TradableDescription baseAsset, boolean value);

	public boolean getAutoCoverShort(TradableDescription baseAsset);

	public void setAutoCoverShort(TradableDescription baseAsset, boolean value);

	public Integer getAutoCoverPercent(TradableDescription baseAsset);

	public void setAutoCoverPercent(TradableDescription baseAsset, Integer value);

	public Float getAutoCoverHigh(TradableDescription baseAsset);

	public void setAutoCoverHigh(TradableDescription baseAsset, Float value);

	public Float getAutoCoverLow(TradableDescription baseAsset);

	public void setAutoCoverLow(TradableDescription baseAsset, Float value);

	public Integer getMaxJump();

	public void setMaxJump(Integer value);

	public Float getSensitivity();

	public void setSensitivity(Float value);

	public boolean getQuoteAlone();

	public void setQuoteAlone(boolean value);

	/**
	 * Read-only regulation state: whether quoting stands in regulation, a by-seconds mode with its
	 * percent, and the totals string.
	 */
	public boolean isStandingInReg();

	public boolean isStandingInSpreadReg();

	public boolean isRegBySecondsActive();

	public int getRegBySecondsPercent();

	public String getTotalRegulationTimes();

	/**
	 * Print and save act on the same regulation times that getTotalRegulationTimes reports.
	 */
	public void printRegulationTimes();

	public void saveRegulationTimes();


	/**
	 * SWANOTES - Algorithm
	 */
	public Float getSwapNotesWeight(int index);

	public void setSwapNotesWeight(int index, Float value);

	public Integer getSwapNotesMinAmount(int index);

	public void setSwapNotesMinAmount(int index, Integer value);

	public Float getSwapNotesSpreadDiffBid();

	public void setSwapNotesSpreadDiffBid(Float value);

	public Float getSwapNotesSpreadDiffAsk();

	public void setSwapNotesSpreadDiffAsk(Float value);

	public Float getSwapNotesA();

	public void setSwapNotesA(Float value);

	public Float getSwapNotesDiffPink();

	public void setSwapNotesDiffPink(Float value);

	public Float getSwapNotesDiffBlue();

	public void setSwapNotesDiffBlue(Float value);

	public Float getSwapNotesDiffPurple();

	public void setSwapNotesDiffPurple(Float value);

	public Float getSwapNotesRef();

	public void setSwapNotesRef(Float value);

	public Float getSwapNotesAForBlue();

	public void setSwapNotesAForBlue(Float value);

	public SwapNotesQuoteType getSwapNotesQuoteType();

	/**
	 * A null type counts as pink under SwapNotesQuoteType.isPink, so clearing this falls back to
	 * pink behaviour.
	 */
	public void setSwapNotesQuoteType(SwapNotesQuoteType value);

	public Float getQuoteMinDiff();

	public void setQuoteMinDiff(Float value);

	/**
	 * Snake Algo
	 */
	public void setSnakeActive(boolean active);

	/**
	 * setSnakeActive above has no matching getter in this interface.
	 */
	public Integer getSnakeAmount();

	public void setSnakeAmount(Integer amount);

	public Integer getSnakeLayers();

	public void setSnakeLayers(Integer value);

	public Integer getSnakeSpread();

	public void setSnakeSpread(Integer value);

	public Float getMid();

	/**
	 * Special forex is a per-tradable flag, like the auto cover settings.
	 */
	public boolean getSpecialForex(TradableDescription tradableDescription);

	public void setSpecialForex(TradableDescription tradableDescription, boolean value);

	public OMSType getOmsType();

	public boolean isTwoSidedQuote();

	/**
	 * Start and end take the same MassQuoteData type and come as a pair.
	 */
	public void startMassQuote(MassQuoteData massQuoteData);

	public void endMassQuote(MassQuoteData massQuoteData);

	public boolean isInitialized();

	public Float getTickerFairValue();

	/**
	 * Takes a boxed Long, so the new time difference may be null.
	 */
	public void notifyNoiseThrottleTimeDiffChanged(Long noiseThrottleTimeDiff);

	public GenericGraphLogic getGraphLogic();

	public float getCalculatedPnl();

    Integer getLeanIndexDiff();

    void setLeanIndexDiff(Integer value);

    Float getLeanSpreadMaxBid();

    void setLeanSpreadMaxBid(Float value);

    Float getLeanSpreadMinAsk();

    void setLeanSpreadMinAsk(Float value);

    Float getMidDiff();

    void setMidDiff(Float value);

	float getSleep();

	void setSleep(Float value);

    boolean getSendAway();

    void setSendAway(boolean value);

	/**
	 * Oil balance has two position values, each with its own interval.
	 */
	int getOilBalancePos1();
	void setOilBalancePos1(int value);
	int getOilBalancePos2();
	void setOilBalancePos2(int value);
	float getOilBalanceInterval1();
	void setOilBalanceInterval1(float value);
	float getOilBalanceInterval2();
	void setOilBalanceInterval2(float value);

	/**
	 * FX settings: bid and ask fair values, a send-away flag and factor, a multi-leg fair value,
	 * switches for swap and mid-based spread quoting, and the steps added to a quote.
	 */
	float getFxBidFv();
	void setFxBidFv(float value);
	float getFxAskFv();
	void setFxAskFv(float value);
	boolean getFxSendAway();
	void setFxSendAway(boolean value);
	int getFxSendAwayFactor();
	void setFxSendAwayFactor(int value);
	float getFxMultiLegFV();
	void setFxMultiLegFV(float value);
	boolean getFxDisableSwap();
	void setFxDisableSwap(boolean disableSwap);
	boolean getFxSpreadQuoteByMid();
	void setFxSpreadQuoteByMid(boolean spreadQuoteByMid);
	int getStepsAddToQuote();
	void setStepsAddToQuote(int stepsAddToQuote);

	/**
	 * ETF settings: a flag to use diffs, then two buy and two sell diff values.
	 */
	boolean getETFUseDiff();
	void setETFUseDiff(boolean etfUseDiff);
	int getETFBuyDiff1();
	void setETFBuyDiff1(int diff);
	int getETFBuyDiff2();
	void setETFBuyDiff2(int diff);
	int getETFSellDiff1();
	void setETFSellDiff1(int diff);
	int getETFSellDiff2();
	void setETFSellDiff2(int diff);

}
