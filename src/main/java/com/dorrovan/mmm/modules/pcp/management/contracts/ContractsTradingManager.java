/*
 * Keeps, for one strike group, a book of synthetic contracts that pair one option bought at its
 * ask with the opposite option sold at its bid at the same strike. On the Ask side the bought leg
 * is the call; on the Bid side it is the put. initialize gives each eligible strike a fixed array
 * of reusable contract slots. optionChanged refills those slots by merging the bought option's ask
 * layers with the sold option's bid layers, values each slot by put-call parity plus commission
 * and marginal cost, and pushes it into the shared sorted list. Two average-value caches over that
 * list are recomputed after every change. aquireDelta and aquireAsset turn list entries into
 * paired limit orders, and a read-write lock guards slot mutation against list readers.
 */
package com.dorrovan.mmm.modules.pcp.management.contracts;

import com.dalrolio.capital.model.entity.MarketProvider;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.model.markets.options.FarStrikeGroup;
import com.dorrovan.mmm.modules.pcp.management.api.AbstractAssetTradingManager;
import com.dorrovan.mmm.modules.pcp.management.api.DerivativesAssetTradingManager;
import com.dorrovan.mmm.modules.pcp.management.api.TradableAsset;
import com.dorrovan.mmm.modules.pcp.management.api.TradableAssetComparator;
import com.dorrovan.mmm.modules.pcp.management.api.TradableAssetCoverInfoFactory;
import com.dorrovan.mmm.modules.pcp.management.api.TradingManagerType;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.quoting.CoverInformation;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public class ContractsTradingManager extends AbstractAssetTradingManager implements DerivativesAssetTradingManager{


	private static final Logger myLog = Logger.getLogger(ContractsTradingManager.class);

	/**
	 * When true, buy limits are raised and sell limits are lowered by contractsStepMult option
	 * steps before orders are sent, so the orders are more aggressive.
	 */
	private static final boolean stepInContracts = GlobalProperties.getInstance().stepInContracts();
	private static final int contractsStepMult = GlobalProperties.getInstance().contractStepMult();
	/**
	 * When true, aquireDelta values filled contracts at their unstepped limit prices even though
	 * the orders themselves carry the stepped prices.
	 */
	private static final boolean ignoreStepPrice = GlobalProperties.getInstance().ignoreContractsStepPrice();
	/**
	 * Percent of premium charged as commission in calcValueWithCommission; for example, 0.5
	 * becomes a 0.005 factor.
	 */
	private static final float commissionPercentFromPremium = GlobalProperties.getInstance().getCommissionPercentFromOptionPremium();
	
	/**
	 * Number of depth levels read from each leg's quote.
	 */
	private final int relevantLayer;
	/**
	 * Equals 2*relevantLayer-1, which is the most contracts the layer merge in optionChanged can
	 * emit, since each emitted contract advances at least one of two indices that stop at
	 * relevantLayer.
	 */
	private final int maxContractsPerStrike;
	private float maxDiffFromBS;
	private boolean isMaxDiffFromBsActive = GlobalProperties.getInstance().isMaxDiffFromBsActive();
	/**
	 * Set only on the thread running reInit, so the max-diff-from-BS filter is suspended for that
	 * rebuild without affecting other threads.
	 */
	private final ThreadLocal<Boolean> skipMaxDiffFromBs = new ThreadLocal<Boolean>();
	private StrikeGroup strikeGroup = null;
	/**
	 * reInit replaces this list wholesale, so readers copy the reference into a local before
	 * iterating.
	 */
	private SortedSyntheticContractList allContracts;
	
	/**
	 * Each array has maxContractsPerStrike slots that are reused on every update and never
	 * reallocated.
	 */
	private Map<Float,SyntheticContract[]> strikeToContractsMap; //Map<Strike,Contracts[]> 
	/**
	 * Cached result for an amount of 1.
	 */
	private PriceAndAmount avgPriceCacheOne = null;
	/**
	 * Cached result for the most recent amount other than 1; it stores the amount actually found,
	 * which may be less than the amount requested.
	 */
	private PriceAndAmount avgPriceCache = null;
	
	/**
	 * Holds -1 until the first update that comes through the public optionChanged path.
	 */
	private long lastOptionChangedTime = -1L;
			

	/**
	 * Writers take the write lock while changing slot fields or the list, and readers hold the
	 * read lock while walking the list.
	 */
	protected final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();


	public ContractsTradingManager(TradingManagerType tradingManagerType,
			StrikeGroup sg, int relevantLayer, float maxDiffFromBS)
	{
		// Starts with an empty abbreviation, which initialize then replaces with the strike
		// group's name.
		super("",tradingManagerType);
		this.relevantLayer = relevantLayer;
		// Example: a relevantLayer of 3 gives 5 slots per strike.
		this.maxContractsPerStrike = 1 + (relevantLayer-1)*2;
		this.maxDiffFromBS = maxDiffFromBS;
		// The list's ordering comes from a comparator built from this manager's side.
		allContracts = new SortedSyntheticContractList(new TradableAssetComparator(tradingManagerType));
		initialize(sg);
		 
	}
    
	public int getRelevantLayer() {
		return relevantLayer;
	}


	public int getMaxContractsPerStrike() {
		return maxContractsPerStrike;
	}


	public static float getCommissionPercentFromPremium() {
		return commissionPercentFromPremium;
	}
	
	public float getMaxDiffFromBS() {
		return maxDiffFromBS;
	}

	public void setMaxDiffFromBS(float maxDiffFromBS) {
		this.maxDiffFromBS = maxDiffFromBS;
	}
	
	public boolean isMaxDiffFromBsActive() {
		// The check applies only when it is switched on and the current thread has not set
		// skipMaxDiffFromBs.
		return isMaxDiffFromBsActive && skipMaxDiffFromBs.get() == null;
	}

	public void setMaxDiffFromBsActive(boolean maxDiffFromBsActive) {
		isMaxDiffFromBsActive = maxDiffFromBsActive;
	}
	
	public StrikeGroup getStrikeGroup() {
		return strikeGroup;
	}


	public SortedSyntheticContractList getAllContracts() {
		return allContracts;
	}


	protected Map<Float, SyntheticContract[]> getStrikeToContractsMap() {
		return strikeToContractsMap;
	}
	
	public long getLastOptionChangedTime() {
		return lastOptionChangedTime;
	}

	@Override
	public MonthSettingsImpl getMonthSettings() {
		return (MonthSettingsImpl)getStrikeGroup().getMonthSettings();
	}

	/**
	 * initializes the inner data in term of the specified strikeGroup 
	 * @param sg - the strikeGroup in term of the data will be recreated
	 */
	public void initialize( StrikeGroup sg){
		this.strikeGroup = sg;
		// Builds a new map and publishes it only at the end, so concurrent readers see either the
		// old map or the complete new one.
		Map<Float, SyntheticContract[]> contractsMap = new ConcurrentHashMap<Float, SyntheticContract[]>();
		List<Strike> strikeList = sg.getStrikes();
		int baseAssetMultiplier = sg.getBaseAsset().getBaseAssetMultiplier();
		int contractID = 0;
		for (Strike s : strikeList){
			// A strike missing either leg gets no map entry, so option changes on it are ignored
			// later.
			if (s.getCall() == null || s.getPut() == null ){
				continue;
			}

			// Legs whose multiplier differs from the base asset's are skipped; this keeps
			// calcValue's division by the call multiplier consistent with the base-asset
			// multiplier used in the parity-price helpers.
			if (s.getCall().getBaseAssetMultiplier() != baseAssetMultiplier ||
					s.getPut().getBaseAssetMultiplier() != baseAssetMultiplier) {
				continue;
			}

			SyntheticContract[] scs = createContractsArray(getMaxContractsPerStrike());
			StockOption optionToBuy;
			StockOption optionToSell;
			// Ask side buys the call and sells the put, and Bid side does the reverse.
			if (getType() == TradingManagerType.Ask){
				optionToBuy = s.getCall();
				optionToSell = s.getPut();
			} else{
				optionToBuy = s.getPut();
				optionToSell = s.getCall();
			}
            
			// Every slot of a strike shares the same two options, but IDs run on across strikes;
			// with 5 slots, the first strike gets IDs 0-4 and the second gets 5-9.
			for (int index = 0; index < getMaxContractsPerStrike(); index++){
				SyntheticContract contract = createSyntheticContract(sg, contractID, s, optionToBuy, optionToSell);
				scs[index] = contract;
				contractID++;
			}
			contractsMap.put(s.getStrikeValue(),scs);
		}
		String contractAbbr = sg.getName();
		setAssetAbbreviation(contractAbbr);
		updateIntervalIfNeeded(sg);
		strikeToContractsMap = contractsMap;

	}
	
	/**
	 * Protected hooks that let subclasses supply their own contract type or array.
	 */
	protected SyntheticContract createSyntheticContract(StrikeGroup sg, int contractID, Strike s, 
			StockOption optionToBuy, StockOption optionToSell)
	{
		return new SyntheticContract(s, optionToBuy, optionToSell, contractID,sg.getName(), this);
	}

	protected SyntheticContract[] createContractsArray(int size)
	{
		return new SyntheticContract[size];
	}

    
	@Override
	public void setMarketProvider(MarketProvider marketProvider)
	{
		super.setMarketProvider(marketProvider);
		// Passes the provider down to the strike group when it has none.
		getStrikeGroup().setExternalMarketProviderIfNotExists(getMarketProvider());
	}

	/**
	 * initializes the inner data in term of the inner strikeGroup 
	 */
	@Override
	public void reInit(){
		// Reprices every eligible strike into a fresh list with the max-diff-from-BS filter
		// suspended on this thread, then swaps the fresh list in, so other readers keep the old
		// list until the swap.
		StrikeGroup sg = getStrikeGroup();
		if (sg != null){
			SortedSyntheticContractList allContracts = new SortedSyntheticContractList(new TradableAssetComparator(getType()));
			List<Strike> strikeList = sg.getStrikes();
			int baseAssetMultiplier = sg.getBaseAsset().getBaseAssetMultiplier();

			// Disable the max-diff-from-BS check on this thread while the list is rebuilt
			skipMaxDiffFromBs.set(Boolean.TRUE);

			//1. update all prices
			for (Strike s : strikeList){
				if (s.getCall() == null || s.getPut() == null){
					continue;
				}

				if (s.getCall().getBaseAssetMultiplier() != baseAssetMultiplier ||
						s.getPut().getBaseAssetMultiplier() != baseAssetMultiplier) {
					continue;
				}
				// The call alone is enough because the strike is found through the option; passing
				// false keeps a rebuild from moving lastOptionChangedTime.
				optionChanged(s.getCall(), allContracts, false);
			}

			// Restore the configured max-diff-from-BS check
			skipMaxDiffFromBs.remove();

			// 2. Change the synthetic interval if needed
			updateIntervalIfNeeded(sg);

			// 3. finally update the all contracts list.
			this.allContracts = allContracts;
			// The caches still reflect the old list, so they are recomputed after the swap.
			refreshCache();
		}

	}

	private void updateIntervalIfNeeded(StrikeGroup sg) {
		// The cast below relies on isFar() being true for FarStrikeGroup instances.
		Float marginalCost = getSettings().getMarginalCost();
		// If the marginal cost is set - update the synthetic interval (only relevant on Bid side!)
		if (marginalCost != null && sg.isFar() && getType() == TradingManagerType.Bid && getSettings().isUseMaxPosition()){
			((FarStrikeGroup)sg).setInterval(marginalCost);
		}
	}



	/** 
	 * This method will be called whenever there is a change in the tradable set in the market. 
	 * The purpose of this method is to reprice the relevant synthetic contract(s) if needed. 
	 * @param bidAskChange - type of change in the quote : bid/ask/both sides change
	 */
	@Override
	public void tradableChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp)
	{
		// Changes to tradables that are not options do not affect any contract.
		if (tradable.isOption()){
			StockOption o = (StockOption)tradable;
			optionChanged(o);
		}
	}


	public void optionChanged(StockOption o){
		// The public path updates the live list and stamps the change time.
		optionChanged(o, getAllContracts(), true);
	}

	/**
	 * A call to this function means the underlying option specification has changed.
	 * @param o - the option with the new spec
	 */
	private void optionChanged(StockOption o, SortedSyntheticContractList contractsList, boolean shouldUpdateTime)
	{
		Map<Float,SyntheticContract[]> contractsMap = getStrikeToContractsMap();
		// Does nothing while the map is still unassigned.
		if (contractsMap != null){
			optionChanged(o, contractsMap, contractsList);
			if (shouldUpdateTime) {
				updateLastOptionChangedTimeStamp();
			}
		}
	}


	protected void optionChanged(StockOption o, Map<Float,SyntheticContract[]> contractsMap,
			SortedSyntheticContractList contractsList)
	{
		// Options with no strike, and strikes that were skipped at initialize, leave the book
		// untouched.
		Strike strike = o.getStrike();
		if (strike != null){
			float strikeVal = strike.getStrikeValue();
			SyntheticContract[] contracts = contractsMap.get(strikeVal);
			int contractIndex = 0;
			if (contracts != null){
				// Slot 0 stands for all slots because they share the same legs.
				StockOption optionToBuy = contracts[0].getOptionToBuy(); //the call in case of ask side or the put in case of bid side
				StockOption optionToSell = contracts[0].getOptionToSell(); //the put in case of ask side or the call in case of bid side
				// If either leg is unusable, every slot of the strike is removed, since removal
				// starts at index 0.
				if (!isValidToBuy(optionToBuy) || !isValidToSell(optionToSell)){
					removeFromAllContracts(contracts, contractIndex, contractsList);
					refreshCache();
					return;
				}

				// Two-pointer merge over quote depth. The *AmountToSubtract values count quantity
				// already consumed from the current level of the larger side. Example with two
				// layers, ask amounts 10,5 and bid amounts 4,8: first 4 (ask0/bid0), then 10-4=6
				// (ask0/bid1), then 5 against 8-6=2, giving 2 (ask1/bid1), after which bidIndex
				// reaches 2 and the loop ends with 3 slots filled.
				int askIndex = 0;
				int bidIndex = 0;
				int askAmountToSubtract = 0;
				int bidAmountToSubtract = 0;

				while (askIndex < getRelevantLayer() && bidIndex < getRelevantLayer()){

					int askAmount = optionToBuy.getAskAmount(askIndex) - askAmountToSubtract;
					int bidAmount = optionToSell.getBidAmount(bidIndex) - bidAmountToSubtract;

					// An empty level is skipped without using a slot; if both levels are empty,
					// both indices advance.
					if (askAmount == 0 || bidAmount == 0) { 	// Empty layer
						if (askAmount == 0) { 
							askIndex++;
						}
						if (bidAmount == 0) {
							bidIndex++;
						}
						continue;
					}

					int contractAmount = Math.min(askAmount, bidAmount);

					// set the contract in the contracts array
					try {
						// Slot fields and the list update change together under the write lock, so
						// readers holding the read lock never see a half-updated slot.
						rwl.writeLock().lock();
						SyntheticContract currContract = contracts[contractIndex]; 
						currContract.setAmount(contractAmount);
						currContract.setOptionToBuyLMT(optionToBuy.getAsk(askIndex));
						currContract.setOptionToSellLMT(optionToSell.getBid(bidIndex));
						// The value is computed only after both limit prices are set, because
						// calcValue reads them from the slot.
						currContract.setValue(calcValue(currContract));
						contractsList.update(currContract);
					} finally {
						rwl.writeLock().unlock();
					}                                       

					// Equal amounts exhaust both levels. Otherwise only the smaller level is
					// exhausted, and the larger one keeps its running consumption while the other
					// side's counter resets.
					if (askAmount == bidAmount) { 
						askIndex++; 
						bidIndex++; 
						askAmountToSubtract = 0;
						bidAmountToSubtract = 0;
					} 
					else if (askAmount > bidAmount) { 
						askAmountToSubtract += contractAmount; 
						bidAmountToSubtract = 0;
						bidIndex++; 
					} 
					else if (askAmount < bidAmount) { 
						bidAmountToSubtract += contractAmount; 
						askAmountToSubtract = 0;
						askIndex++; 
					}
					contractIndex++;
				} 

				// Slots beyond the last filled one drop out of the list; for example, after 3
				// fills, slots 3 and 4 are removed, so layers that vanished stop being offered.
				removeFromAllContracts(contracts, contractIndex, contractsList);
				refreshCache();
			}
		}

	}
	
	private void updateLastOptionChangedTimeStamp() {
		lastOptionChangedTime = System.currentTimeMillis();
	}

	protected void refreshCache() {
		// Always recomputes the amount-1 entry, and recomputes the other entry for the amount it
		// previously held.
		getAverageValueForDelta(1,true);
		if (avgPriceCache != null){
			int amount = avgPriceCache.getAmount();
			getAverageValueForDelta(amount,true);
		}
	}

	
	protected void removeFromAllContracts(SyntheticContract[] contracts, int startIndex, SortedSyntheticContractList contractsList)
	{
		try {
			rwl.writeLock().lock();
			// Removes every slot from startIndex up to the end of the array.
			for (; startIndex < getMaxContractsPerStrike(); startIndex++){
				SyntheticContract currContract = contracts[startIndex];
				contractsList.remove(currContract);
			}
		} finally {
			rwl.writeLock().unlock();
		}

		
	}
		
	/**
	 * An option is valid to buy only when it has an ask and, while the check is active, its
	 * getProfitInAction value for buying is no more than maxDiffFromBS.
	 */
	private boolean isValidToBuy(StockOption option) {

		if (option == null){
			return false;
		}
		
		boolean isDiffFromBSValid = true;
		if (isMaxDiffFromBsActive()){
			isDiffFromBSValid = option.getProfitInAction(BuySell.buy) <= getMaxDiffFromBS();
		}
		return (option.hasAsk() && isDiffFromBSValid);
	}



	/**
	 * Mirrors isValidToBuy for the sell leg, requiring a bid and using the sell-side profit value.
	 */
	private boolean isValidToSell(StockOption option)
	{
		if (option == null){
			return false;
		}
		
		boolean isDiffFromBSValid = true;
		if (isMaxDiffFromBsActive()){
			isDiffFromBSValid = option.getProfitInAction(BuySell.sell) <= getMaxDiffFromBS();
		}
		return (option.hasBid() && isDiffFromBSValid);
	}



	private float calcValue(SyntheticContract sc){

		float value;
		// Orders the two limits as call then put; the call is bought on Ask and sold on Bid.
		if (sc.getOptionToBuy().isCall()){
			value = calcValueIncludeMarginalCost(sc.getOptionToBuyLMT(),sc.getOptionToSellLMT(),
					sc.getStrike(),BuySell.buy);
		} else {
			value = calcValueIncludeMarginalCost(sc.getOptionToSellLMT(),sc.getOptionToBuyLMT(),
					sc.getStrike(),BuySell.sell);
		}

		return value;

	}

	public float calcValueIncludeMarginalCost(float callPrice, float putPrice, 
			Strike strike, BuySell callAction)
	{
		// Marginal cost raises the value on the Ask side and lowers it on the Bid side; for
		// example, 0.2 becomes +0.2 or -0.2.
		float marginalCost = 0f;
		if (getSettings().getMarginalCost() != null){
			marginalCost = getSettings().getMarginalCost();
			if (getType() == TradingManagerType.Bid){
				marginalCost *= -1f;
			}
		}
		return calcValueWithCommission(callPrice, putPrice, strike, callAction) 
    		+ marginalCost;
	}

	public static float calcValueWithCommission(float callPrice, float putPrice, 
			Strike strike, BuySell callAction)
	{
		//commission
		float commission = getCommissionPercentFromPremium() / 100f;

		// Commission makes the bought leg dearer and the sold leg cheaper. With 0.5%, buying a
		// call at 10 counts as 10.05 and selling a put at 4 counts as 3.98.
		if (callAction.isBuy()){
			callPrice = callPrice * (1f + commission);
			putPrice = putPrice * (1f - commission);
		} else{
			callPrice = callPrice * (1f - commission);
			putPrice = putPrice * (1f + commission);
		}

		return calcValue(callPrice, putPrice, strike);
	}


	/**
	 * Parity value: (call - put) / callMultiplier + strike * indexMultiplier. For example, call
	 * 500, put 300, multiplier 100, strike 1000 and index multiplier 1 give 2 + 1000 = 1002.
	 */
	public static float calcValue(float callPrice, float putPrice, Strike strike)
	{
		StrikeGroup sg = strike.getStrikeGroup();
		return  (callPrice - putPrice) / strike.getCall().getBaseAssetMultiplier()
		+ strike.getCurrentValue() * sg.getBaseAsset().getIndexMultiplier();
	}


	public static float calcCallParityPrice(float putPrice, Strike strike, float marketValue)
	{
		StrikeGroup sg = strike.getStrikeGroup();

		// Inverts calcValue to solve for the call: put + (market -
		// strike*indexMultiplier)*baseMultiplier. With put 300, strike 1000, market 1002 and
		// multiplier 100, this gives 500.
		float tempCalc = (marketValue - strike.getCurrentValue() * sg.getBaseAsset().getIndexMultiplier()) * 
		sg.getBaseAsset().getBaseAssetMultiplier();
		return putPrice + tempCalc;
	}


	public static float calcPutParityPrice( float callPrice, Strike strike, float marketValue) {

		StrikeGroup sg = strike.getStrikeGroup();

		// Same relation solved for the put: call minus the same term, so a call of 500 with the
		// example inputs gives 300.
		float tempCalc = (marketValue - strike.getCurrentValue() * sg.getBaseAsset().getIndexMultiplier()) * 
		sg.getBaseAsset().getBaseAssetMultiplier();
		return callPrice - tempCalc;
	}





	@Override
	public PriceAndAmount getAverageValueForAmount(int delta){
		return getAverageValueForDelta(delta,false);
	}


	/**
	 * Walks the list in its order, taking from each contract until amountRequired is met, and
	 * returns the amount-weighted average, the value of the last contract touched, and the amount
	 * found. With contracts (100 x3) and (101 x5) and a request of 4, the sum is 300 + 101 = 401,
	 * so the average is 100.25 with a last value of 101.
	 */
	public PriceAndAmount getAverageValueForDelta(int amountRequired, boolean refreshCache){

		// Cache hits are served only when the caller is not forcing a refresh.
		if (!refreshCache && avgPriceCacheOne != null && amountRequired == 1){
			return avgPriceCacheOne;
		}
		
		if (!refreshCache && avgPriceCache != null && avgPriceCache.getAmount() == amountRequired){
			return avgPriceCache;
		}

		float lastPrice = 0;
		float valuesSum = 0f;
		int amountSoFar = 0;
		
		// A local reference keeps the walk on one list even if reInit swaps in a new one mid-walk.
		SortedSyntheticContractList allContractsLocal_ = getAllContracts();
		try {
			rwl.readLock().lock();
			for (SyntheticContract sc : allContractsLocal_.inList){
				try {
					int currContractNeededAmount = Math.min(amountRequired - amountSoFar, sc.getAmount());
					lastPrice = sc.getValue();
					valuesSum +=  sc.getValue() * currContractNeededAmount;
					amountSoFar += currContractNeededAmount;
					if (amountSoFar == amountRequired){
						break;
					}
				} catch (IndexOutOfBoundsException ex) {
					myLog.error( "Index out of bound found in ContractsManager.getAverageValueForAmount() : ",ex);
				}
			}
		} finally {
			rwl.readLock().unlock();
		}

        float averageValue;
		// An empty list yields an average of 0, a last value of 0 and an amount of 0.
		if ( amountSoFar > 0){
			averageValue = valuesSum / amountSoFar;
		} else{
			averageValue = 0;
		}
		PriceAndAmount paa =  new PriceAndAmount(averageValue, lastPrice, amountSoFar);
		if (amountRequired == 1){
			avgPriceCacheOne = paa;
		} else {
			avgPriceCache = paa;
		}
		return paa;
	}

	/**
	 * Sums contract amounts in list order until the first contract whose value crosses price,
	 * above it when buying and below it when selling, so the result depends on the list's
	 * ordering. For buying with values 100 (x3), 101 (x5) and 103 (x2) and a price of 101, the
	 * result is 8.
	 */
	public int calcAmountAvailableUntilPrice(float price){
		int amount = 0;
		SortedSyntheticContractList allContractsLocal_ = getAllContracts();
		try {
			rwl.readLock().lock();
			for (SyntheticContract sc : allContractsLocal_.inList){
				try {

					if (getType().toBuySell().isBuy()){ //We want to acquire
						if (sc.getValue() <= price){
							amount += sc.getAmount();
						} else{
							break;
						}
					} else{ //We want to sell
						if (sc.getValue() >= price){
							amount += sc.getAmount();
						} else{
							break;
						}
					}

				} catch (IndexOutOfBoundsException ex) {
					myLog.info("Index out of bound found in ContractsManager.calcAmountAvailableForPrice() : ",ex);
				}
			}
		} finally {
			rwl.readLock().unlock();
		}
		return amount;
	}

	
	@Override
	public float aquireDelta(OrdersExecutor oe,  int requiredAmount )
	{
		// Delegates with no cover information.
		return aquireDelta(oe, requiredAmount, null);
	}
	

	/**
	 * 
	 * This method will acquire the requested number of deltas at the best price possible, by using the contracts entities.
	 * @param oe Order executor to place the orders with
	 * @param requiredAmount Number of deltas to acquire
	 * @param coverInformation The cover info to be attached to the orders
	 * @return The average price paid per synthetic contract
	 */
	public float aquireDelta(OrdersExecutor oe, int requiredAmount, CoverInformation coverInformation)
	{
		int amountSoFar = 0;
		float valueSum = 0;
		
		// Under max-position mode, the request is capped by the delta still left to acquire.
		if (getSettings().isUseMaxPosition()){
			requiredAmount = Math.min(requiredAmount,getDeltaLeftToAquire());
		}
		
		if (requiredAmount > 0){
			SortedSyntheticContractList allContractsLocal = getAllContracts();
			try {
				rwl.readLock().lock();
				int size = allContractsLocal.size();
				int amountAvailable = 0;
				// The first pass only counts what is available; a shortfall throws
				// PlatformException before any order is sent. For example, amounts 4 and 3 against
				// a request of 10 throw with 7 available.
				for (int index = 0; index < size && amountAvailable < requiredAmount; index++){
					amountAvailable += Math.min(requiredAmount - amountAvailable, allContractsLocal.get(index).getAmount());
				}
				if (amountAvailable < requiredAmount){
					String msg = "Insufficient contracts available in the market to fill request. Amount required : "+requiredAmount + ", Amount available : " + amountAvailable;
					throw new PlatformException(msg, ExceptionSeverity.error);
				}
				// The second pass sends paired orders contract by contract, taking only what is
				// still needed from each.
				for (int index = 0; index < size; index++){
					SyntheticContract sc = allContractsLocal.get(index);
					int currContractNeededAmount = Math.min(requiredAmount - amountSoFar, sc.getAmount());
					amountSoFar += currContractNeededAmount;
	
					float origBuyPrice = sc.getOptionToBuyLMT();
					float buyPriceLMT = origBuyPrice;
					float origSellPrice = sc.getOptionToSellLMT();
					float sellPriceLMT = origSellPrice;
					
	
					// Example: with a multiplier of 2 and a step of 0.05, a buy limit of 10
					// becomes 10.1 and a sell limit of 6 becomes 5.9.
					if (stepInContracts){
						// Step the limit prices to be more aggressive.
						buyPriceLMT = buyPriceLMT + contractsStepMult*sc.getOptionToBuy().getStep();
						sellPriceLMT = sellPriceLMT - contractsStepMult*sc.getOptionToSell().getStep();
					}
	
					StockOption optionToBuy = sc.getOptionToBuy();
					StockOption optionToSell = sc.getOptionToSell();
					acquireContract(oe, sc, currContractNeededAmount, buyPriceLMT, sellPriceLMT, optionToBuy, optionToSell, coverInformation);
	
					// Values the fill with the same call-then-put ordering as calcValue, weighted
					// by the amount taken.
					if (optionToBuy.isCall()){
						valueSum += calcValueIncludeMarginalCost(ignoreStepPrice ? origBuyPrice : buyPriceLMT, 
							ignoreStepPrice ? origSellPrice : sellPriceLMT, 
							optionToBuy.getStrike(), BuySell.buy)*currContractNeededAmount;
					}else{
						valueSum += calcValueIncludeMarginalCost(ignoreStepPrice ? origSellPrice : sellPriceLMT, 
							ignoreStepPrice ? origBuyPrice : buyPriceLMT, 
							optionToBuy.getStrike(), BuySell.sell)*currContractNeededAmount;
					}
					if (amountSoFar == requiredAmount){
						break;
					}
					
					
				}
			} finally {
				rwl.readLock().unlock();
			}
		} 
		
		float averagePrice = 0f;
		
		// Returns 0 when nothing was requested, for example when the max-position cap is already
		// reached.
		if (amountSoFar > 0){
			averagePrice  = valueSum / amountSoFar;
		}
		
		return averagePrice;
	}
       	
	
	@Override
	public void aquireAsset(OrdersExecutor oe, TradableAsset tradableAsset,	int requiredAmount)
	{
		// Tradable assets that are not synthetic contracts are ignored; a synthetic contract is
		// stepped and capped the same way as in aquireDelta.
		if (tradableAsset.isSyntheticContract()){
			SyntheticContract sc = (SyntheticContract)tradableAsset;
	
			float buyPriceToAdd = 0f;
			float sellPriceToSubtract = 0f;
			
			if (stepInContracts){
				// Step the limit prices to be more aggressive.
				buyPriceToAdd = contractsStepMult*sc.getOptionToBuy().getStep();
				sellPriceToSubtract = contractsStepMult*sc.getOptionToSell().getStep();
			}
			
			float buyPriceLMT = sc.getOptionToBuyLMT() + buyPriceToAdd; 
			float sellPriceLMT = sc.getOptionToSellLMT() - sellPriceToSubtract;

			if (getSettings().isUseMaxPosition()){
				requiredAmount = Math.min(requiredAmount,getDeltaLeftToAquire());
			}
			
			if (requiredAmount > 0){
				StockOption optionToBuy = sc.getOptionToBuy();
				StockOption optionToSell = sc.getOptionToSell();
				acquireContract(oe, sc, requiredAmount, buyPriceLMT, sellPriceLMT, optionToBuy, optionToSell);
			}
		}
	}


	protected void acquireContract(OrdersExecutor oe, SyntheticContract sc,
			int requiredAmount, float buyPriceLMT, float sellPriceLMT, StockOption optionToBuy,
			StockOption optionToSell) 
	{
		// Cover information comes from the contract's factory when it has one, and is null
		// otherwise.
		CoverInformation coverInformation = null;
		TradableAssetCoverInfoFactory tradableAssetCoverInfoFactory = sc.getTradableAssetCoverInfoFactory();
		
		if (tradableAssetCoverInfoFactory != null){
			coverInformation = tradableAssetCoverInfoFactory.generateCoverInformation();
		}
		acquireContract(oe, sc, requiredAmount, buyPriceLMT, sellPriceLMT, optionToBuy, optionToSell, coverInformation);
	}
    

	protected void acquireContract(OrdersExecutor oe, SyntheticContract sc,
			int requiredAmount, float buyPriceLMT, float sellPriceLMT, 
			StockOption optionToBuy, StockOption optionToSell, CoverInformation coverInformation) 
	{
		Order buyOrder = new Order(optionToBuy, requiredAmount , buyPriceLMT , BuySell.buy,
			oe.getDefaultAccount(),ExecutionType.LMT,oe.getNextUserRef());

		Order sellOrder = new Order(optionToSell, requiredAmount , sellPriceLMT , BuySell.sell,
			oe.getDefaultAccount(),ExecutionType.LMT,oe.getNextUserRef());

		if (coverInformation != null){
			buyOrder.setCoverInformation(coverInformation);
			sellOrder.setCoverInformation(coverInformation);
		}
		
		// The leg with the larger absolute delta is sent first, and a tie sends the buy leg first.
		if (Math.abs(optionToBuy.getDelta()) >= Math.abs(optionToSell.getDelta())){
			oe.newOrder(buyOrder);
			oe.newOrder(sellOrder);
		} else{
			oe.newOrder(sellOrder);
			oe.newOrder(buyOrder);
		}
	}


	@Override
	public TradableAsset getAssetLayer(int layerIndex)
	{
		// The size is checked without the lock and then rechecked under it, because the list can
		// shrink in between; an index out of range returns null.
		int size = getAllContracts().size();
		SyntheticContract sc = null;
		if (layerIndex < size){
			try {
				rwl.readLock().lock();
				size = getAllContracts().size();
				if (layerIndex < size){
					sc = getAllContracts().get(layerIndex);
				}
			} finally {
				rwl.readLock().unlock();
			}
		}
		
		return sc;
	}


	@Override
	public TradableType getTradableType() {
		
		return TradableType.option;
	}


	@Override
	public int getAssetLayersNum() {
		return getAllContracts().size();
	}


	@Override
	public float getTotalDelta() {
		float delta = 0f;
		OrdersExecutor ordersExecutor = getOrderExecutor();
		// Greeks come from the strike group only once an order executor is set; until then they
		// are 0.
		if (ordersExecutor != null){
			delta = getStrikeGroup().getDelta();
		}
		return delta;
	}


	@Override
	public float getTotalVega() {
		float vega = 0f;
		OrdersExecutor ordersExecutor = getOrderExecutor();
		if (ordersExecutor != null){
			vega = getStrikeGroup().getVega();
		}
		return vega;
	}

	
	@Override
	public float getTotalGamma() {
		float gamma = 0f;
		OrdersExecutor ordersExecutor = getOrderExecutor();
		if (ordersExecutor != null){
			gamma = getStrikeGroup().getGamma();
		}
		return gamma;
	}


	@Override
	public float getTotalTheta() {
		float theta = 0f;
		OrdersExecutor ordersExecutor = getOrderExecutor();
		if (ordersExecutor != null){
			theta = getStrikeGroup().getTheta();
		}
		return theta;
	} 
	
	
	@Override
	public float getDailyProfitAndLoss() {
		float positionValueSum = 0f;
		float positionActivitySum = 0f;
		OrdersExecutor ordersExecutor = getOrderExecutor();
		if (ordersExecutor != null){
			positionValueSum = getStrikeGroup().getAmountDoneTodayPositionValue();
			positionActivitySum = getStrikeGroup().getTotalActivitySum();
		}
		// Today's P&L is the position value of today's fills minus the total activity sum, and it
		// is 0 without an order executor.
		return positionValueSum - positionActivitySum;
    }
        

}
