/*
 * Keeps the strikes of one option month for a base asset, keyed by strike value, and derives this
 * month's market value either from its own contracts or from an external market provider.
 * registerCall and registerPut create a Strike and a Contract at each legal strike and register
 * the option with the options market. initialize() then links the strikes and their calls and puts
 * in ascending order and builds the cached strike lists. recalcMarket either sorts the valid
 * contracts best first and averages the top ones, or adds the month interval to the provider's
 * value; both paths end in calcMoneyStrike. Greeks and position values are sums over one
 * OptionPosition per option.
 */
package com.dorrovan.mmm.model.markets.options;

import com.dalrolio.capital.model.entity.AbstractMarketProvider;
import com.dalrolio.capital.model.entity.BaseAssetStepSettings;
import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.Contract;
import com.dalrolio.capital.model.entity.ContractImpl;
import com.dalrolio.capital.model.entity.MarketAndBidAskProvider;
import com.dalrolio.capital.model.entity.MarketProvider;
import com.dalrolio.capital.model.entity.MarketType;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.Put;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.refactor.ClosureCan;
import com.dalrolio.capital.model.entity.refactor.OptionPosition;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.util.DataStructureUtils;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.utils.ContinuousTimeHelper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;
import com.dorrovan.mmm.utils.guards.value.StrikeGroupValueGuard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.Nullable;

public class StrikeGroupImpl extends AbstractMarketProvider implements StrikeGroup {

	/**
	 * Gates recalcAllStrikes: while false, no strike gets a Black-Scholes and delta recalculation.
	 */
	private boolean doBSRecalculation = true;   
    /**
     * valid contracts sorted best first, rebuilt by calcBestContracts()
     */
    private List<Contract> contractsToBuy;
    /**
     * Valid selling contracts sorted by descending selling value. calcBestContracts replaces this
     * reference with a freshly sorted buffer rather than refilling it in place.
     */
    private List<Contract> contractsToSell;
    /**
     * The pools that calcBestContracts filters on every call. Each holds every contract registered
     * at a strike above 1, in registration order.
     */
    private final List<Contract> originalContractsToBuy;
    private final List<Contract> originalContractsToSell;
    /**
     * One contract per strike value, created the first time an option at that strike is
     * registered.
     */
    private final Map<Float,Contract> contracts;
    private final Comparator<Contract> sellingContractComparator;
    private final Comparator<Contract> buyingContractComparator;
    /**
     * Second buffer for each side. calcBestContracts sorts into these lists and then swaps them
     * with the published lists, so the two lists per side alternate between calls.
     */
    private List<Contract> tempContractsToBuy;
    private List<Contract> tempContractsToSell;
    /**
     * Holds the previously published list during the swap. It is null until the first
     * calcBestContracts call.
     */
    private List<Contract> tempForSwitchBuy;
    private List<Contract> tempForSwitchSell;
    /**
     * Static, so it is shared by every StrikeGroupImpl: stopping the calculation on one group
     * stops it on all groups.
     */
    private static boolean calcBestContracts = true;
    /**
     * Ascending by strike value. This map is the source for strikesList, allStrikesList and the
     * money strike searches.
     */
    private final TreeMap<Float, Strike> strikes;
    /**
     * Cache built by buildStrikesList. getStrikes rebuilds it when it is null or empty.
     */
    private List<Strike> strikesList;
    
    /**
     * Strike values parallel to strikesList. The uncoordinated list keeps only the strikes whose
     * isCoordinated() was false when the list was built.
     */
    private List<Float> allStrikesList;
    private List<Float> uncoordinatedStrikesList;
    
    // lowest and highest strikes, set in initialize()
    private Strike firstStrike = null;
    /**
     * Both stay null until initialize() runs on a non-empty strike map.
     */
    private Strike lastStrike = null;
    
    private float market;
    private float marketBid;
    private float marketAsk;
    /**
     * Copied from market in calcBestContracts whenever the two differ.
     */
    private float lastEventMarketValue;
    /**
     * Strike closest to market divided by the index multiplier, set by calcMoneyStrike.
     */
    private float moneyStrike;
    private float uncoordinatedMoneyStrike;
    
    private final OptionsMarket optionsMarket;
    private final Set<StockOption> options;
    
    private OptionMonthSettings monthSettings;
    private boolean invalid = false;
    
    /**
     * When true, recalcMarket takes the recalcMarketExtended path.
     */
    private boolean isExtenededMarketProvider = false;
    
    private final BaseAsset baseAsset;

    /**
     * Only stored and returned here; no calculation in this class reads it.
     */
    private float impliedInterval = 0f;
    
    private final boolean isSTIR;

    private transient MarketProvider externalMarketProvider;

    /**
     * Non-null only for the month with index 0, and only when the global properties ask for value
     * guards. setMarket feeds it every new market value.
     */
    public @Nullable transient StrikeGroupValueGuard marketValueGuard;

    /**
     * Serialises the setters of externalMarketProvider; the getter reads the field without taking
     * the lock.
     */
    private ReentrantLock lock = new ReentrantLock();
    
    /**
     * Defaults to Monthly. isWeekly and getPeriodType read this field, and a weekly group skips
     * the interval-based external pricing.
     */
    protected OptionPeriodType periodType = OptionPeriodType.Monthly;
	
    
    /**
     * Starts every list empty; tempForSwitchBuy and tempForSwitchSell stay null until the first
     * calcBestContracts call.
     */
    public StrikeGroupImpl(OptionMonthSettings optionsMonthSettings, 
    					   OptionsMarket optionsMarket,
    					   BaseAsset baseAsset) {
        super();
        this.monthSettings = optionsMonthSettings;
        this.baseAsset = baseAsset;

        // Computed once from the base asset, so isSTIR never changes for this group.
        this.isSTIR = TABaseAsset.isSTIR(baseAsset);

        this.contracts = new HashMap<>();
        this.strikes = new TreeMap<>();
        this.optionsMarket = optionsMarket;
        this.sellingContractComparator = new SellingContractComperator();
        this.buyingContractComparator = new BuyingContractComperator();
        contractsToSell = new ArrayList<>();
        contractsToBuy = new ArrayList<>();
        
        this.originalContractsToSell = new ArrayList<>();
        this.originalContractsToBuy = new ArrayList<>();
        
        this.options = new CopyOnWriteArraySet<>();
        tempContractsToBuy = new ArrayList<Contract>();
        tempContractsToSell = new ArrayList<Contract>();

        if(GlobalProperties.getInstance().shouldCreateValueGuards()) {

            if(optionsMonthSettings.getIndex() == 0) {
                this.marketValueGuard = new StrikeGroupValueGuard(this);
            }
        }
    }
    
    public float getImpliedInterval() {
		return impliedInterval;
	}
	public void setImpliedInterval(float impliedInterval) {
		this.impliedInterval = impliedInterval;
	}
	
	public boolean isDoBSRecalculation() {
		return doBSRecalculation;
	}

	public void setDoBSRecalculation(boolean doBSRecalculation) {
		this.doBSRecalculation = doBSRecalculation;
	}

	
    public BaseAsset getBaseAsset() {
		return baseAsset;
	}

    public MarketProvider getExternalMarketProvider() {
        return externalMarketProvider;
    }

    @Override
    public void setExternalMarketProvider(MarketProvider externalMarketProvider) {
        try {
            lock.lock();
            this.externalMarketProvider = externalMarketProvider;
        } finally {
            lock.unlock();
        }
    }

	@Override
    public void setExternalMarketProviderIfNotExists(MarketProvider externalMarketProvider) {
        try {
            lock.lock();
            if(this.getExternalMarketProvider() == null) {
                this.externalMarketProvider = externalMarketProvider;
            }
        } finally {
            lock.unlock();
        }
    }

	/**
	 * Both iterators walk the list published by the most recent calcBestContracts. After the next
	 * call, that list object becomes a buffer and is cleared.
	 */
	public Iterator<Contract> getContractsForBuying() {
		return contractsToBuy.iterator();
	}

	public Iterator<Contract> getContractsToSell() {
		return contractsToSell.iterator();
	}

	/**
	 * After sorting, the first element has the highest selling value; the method returns null when
	 * no contract was valid for selling.
	 */
	public Contract getBestSellContract() {
		if (contractsToSell.isEmpty()) {
			return null;
		} else {
			return contractsToSell.get(0);
		}
	}

	/**
	 * After sorting, the first element has the lowest buying value; the method returns null when
	 * none was valid for buying.
	 */
	public Contract getBestBuyContract() {
		if (contractsToBuy.isEmpty()) {
			return null;
		} else {
			return contractsToBuy.get(0);
		}
	}

	public float getMoneyStrike() {
		return moneyStrike;
	}
	
    public float getUncoordinatedMoneyStrike() {
        return uncoordinatedMoneyStrike;
    }
	
    /**
     * Removes the strike and its contract by strike value, then rebuilds the cached lists. The
     * lower and higher links, firstStrike, lastStrike and the published sorted lists are left as
     * they are. The contract drops out of the sorted lists at the next calcBestContracts, because
     * the pools no longer hold it.
     */
    public void removeStrikeFromCollections(Strike strike) {
        float strikeVal = strike.getStrikeValue();
        Contract contractToRemove = contracts.get(strikeVal);
        if (this.strikes.containsKey(strikeVal)) {
            this.strikes.remove(strikeVal);
        }
        if (this.contracts.containsKey(strikeVal)) {
            this.contracts.remove(strikeVal);
        }
        if (originalContractsToBuy.contains(contractToRemove)) {
            originalContractsToBuy.remove(contractToRemove);
        }
        if (originalContractsToSell.contains(contractToRemove)) {
            originalContractsToSell.remove(contractToRemove);
        }
        
        buildStrikesList();
    }
	
	public Strike registerStrike(float strike) {
        // Returns null for a strike that OptionFixDataFilter rejects. An accepted value replaces
        // any Strike already stored at that value.
        if (!OptionFixDataFilter.isStrikeLegal(baseAsset, strike)) { return null; }

		Strike currStrike = new StrikeImpl(strike);
        currStrike.setStrikeGroup(this);
		this.strikes.put(strike, currStrike);
		return currStrike;
	}

	/**
	 * The legality check must come before registerOption, because registerStrike would return null
	 * for an illegal strike and addContract would then fail on the missing map entry.
	 */
	public void registerCall(Call call) {
		if(call == null) { return; }
        if (!OptionFixDataFilter.isStrikeLegal(baseAsset, call.getStrikeValue())) { return; }

        Strike strike = registerOption(call);
		strike.setCall(call);

        // registerOption has just ensured a contract exists at this strike, so the call is
        // attached both to the Strike and to its Contract.
        Contract contract = contracts.get(call.getStrikeValue());

        if(contract != null) {
            contract.setCall(call);
        }
	}

	public void registerPut(Put put) {
		if(put == null) { return; }
        if (!OptionFixDataFilter.isStrikeLegal(baseAsset, put.getStrikeValue())) { return; }

        Strike strike = registerOption(put);
		strike.setPut(put);

        Contract contract = contracts.get(put.getStrikeValue());
        if(contract != null) {
            contract.setPut(put);
        }
	}
	
	/**
     * @param option
     * @return Strike
     */
    private Strike registerOption(StockOption option) {
        float strike = option.getStrikeValue();
		Strike buyAndSellStrike = strikes.get(strike);
		
		if(buyAndSellStrike == null) {
			buyAndSellStrike = registerStrike(strike);
		}
				
        optionsMarket.register(option.getId(), option);
    	
        Contract contract = this.contracts.get(strike);
        if (contract == null) {
        	contract = new ContractImpl(buyAndSellStrike);
            addContract(strike, contract);
            buyAndSellStrike.setContract(contract);
        }
        return buyAndSellStrike;
    }
    
    @Override
	public boolean isFar() {
		return false;
	}
	
	public String getMonth() {
		return monthSettings.getMonth();
	}
	
	/**
	 * Delegates to getMoneyStrikeFor, so the input is divided by the index multiplier before the
	 * nearest strike is chosen.
	 */
	public float getClosestStrike(float strike) {
		return getMoneyStrikeFor(strike);
	}

    /**
     * aggregates data for a specific strike in the strike group.
     *
     */
    private void addContract(float strike, Contract contract) {
        this.contracts.put(strike, contract);
        Strike strikeToUse = this.strikes.get(strike);
        strikeToUse.setContract(contract);
        if (strike > 1) {
            // only strikes above 1 take part in the best contracts selection
            originalContractsToBuy.add(contract);
            originalContractsToSell.add(contract);
        }
    }
    
    @Override
    public synchronized void stopCalcBestContracts() {
        calcBestContracts = false;
    }
    @Override
    public synchronized void startCalcBestContracts() {
        
        this.contractsToBuy.clear();
        this.contractsToSell.clear();
        
        this.tempContractsToBuy.clear();
        this.tempContractsToSell.clear();
        
        if (this.tempForSwitchBuy != null) {
            this.tempForSwitchBuy.clear();
        }
        if (this.tempForSwitchSell != null) {
            this.tempForSwitchSell.clear();
        }
        
        calcBestContracts = true;
    }

    /**
     * The method filters each pool into the buffer for its side and sorts the buffers. It then
     * publishes the buffers and keeps the old published lists as next call's buffers. Finally it
     * derives the market from the new best contracts.
     */
    synchronized public void calcBestContracts() {
        /*
         * Put all valid contracts on the buying and selling lists, sorted best first
         */
    	
    	if (!calcBestContracts) { return; }

    	this.tempContractsToBuy.clear();
    	this.tempContractsToSell.clear();
        
        for (Contract contract : originalContractsToBuy) {
            if (contract.isValidForBuying()) {
                this.tempContractsToBuy.add(contract);
            }
        }
        for (Contract contract : originalContractsToSell) {
            if (contract.isValidForSelling()) {
                this.tempContractsToSell.add(contract);
            }
        }
        
        // For example, if buffer A is sorted while list B is published, A becomes published and B
        // becomes the buffer, which the next call clears and refills.
        this.tempForSwitchBuy = this.contractsToBuy;
        this.tempForSwitchSell = this.contractsToSell;
        
        Collections.sort(this.tempContractsToBuy, this.buyingContractComparator);
        Collections.sort(this.tempContractsToSell, this.sellingContractComparator);

        this.contractsToSell = this.tempContractsToSell;
        this.contractsToBuy = this.tempContractsToBuy;
        
        this.tempContractsToBuy = this.tempForSwitchBuy;
        this.tempContractsToSell = this.tempForSwitchSell;
        
        // updateMarketValue returns 0 when either side has no valid contract, so market then
        // becomes 0 and isInvalid() reports true.
        setMarket(updateMarketValue());

        if(market != lastEventMarketValue) {
            lastEventMarketValue = market;
        }
    }

    /**
     * Read once when the class loads. When the property is true, recalcMarketExtended adds the
     * month interval; when it is false, it adds nothing.
     */
    private static final boolean calcMarketWithoutInterval = GlobalProperties.getInstance().shouldCalcFarSynthethicMarketWithoutInterval();

    @Override
    public void recalcMarket() {
        if(isExtenededMarketProvider) {
            recalcMarketExtended();
        } else {
            recalcMarketSimple();
        }
    }

    /**
     * Without a provider, the market comes from this group's own contracts. A weekly group with a
     * provider goes to calcMarketBasedOnNearSG, which does nothing here, and isFar() is always
     * false in this class. Otherwise the provider's values are shifted by the month interval.
     */
    public void recalcMarketSimple() {
    	MarketProvider externalMarketProvider = getExternalMarketProvider();
    	
        if (externalMarketProvider == null) {
            // internal market to be used...
            calcBestContracts();
        } else {
            
        	if (isFar() || isWeekly()) {
                
                calcMarketBasedOnNearSG();
            } else {
            	float interval = monthSettings.getInterval();
                 
                if( externalMarketProvider.isBidAskProvider() ) {
                    MarketAndBidAskProvider bidAskProvider = (MarketAndBidAskProvider) externalMarketProvider;
                    // An invalid provider market zeroes both bid and ask rather than keeping stale
                    // values.
                    if(bidAskProvider.isMarketValid()) {

                        setMarketAsk(bidAskProvider.getMarketAsk() + interval);
                        setMarketBid(bidAskProvider.getMarketBid() + interval);
                    } else {
                        setMarketAsk(0f);
                        setMarketBid(0f);
                    }
                }

                float newMarket = externalMarketProvider.getMarketValue() + interval;

                // For example, a provider value of 1995 with an interval of 5 sets the market to
                // 2000. A result of 0 or less, such as -3 from 0 and -3, leaves the previous
                // market in place.
                if (newMarket >0) {
                    setMarket(newMarket);
                }

            }
        }
        calcMoneyStrike();
    }

    /**
     * Does nothing in this class, so the market stays unchanged on that path.
     */
    protected void calcMarketBasedOnNearSG() {
        // standard implementation is none
    }

    /**
     * Unlike the simple path, this never updates bid and ask and never falls back to the internal
     * contracts. With no provider, only the money strike is recomputed.
     */
    public void recalcMarketExtended() {

        float interval = calcMarketWithoutInterval ? monthSettings.getInterval() : 0f;

        MarketProvider externalMarketProvider = getExternalMarketProvider();

        if (externalMarketProvider != null) {

            float newMarket = externalMarketProvider.getMarketValue() + interval;
            if (newMarket >0) {
                setMarket(newMarket);
            }
        }
        calcMoneyStrike();
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Float, Contract> getContracts() {
        return contracts;
    }

    /**
     * The first buy contract has the lowest buying value and the first sell contract has the
     * highest selling value. A gap of more than 1 between them marks the group invalid. If the
     * best sell is more than 0.1 above the best buy and a positive market already exists, that
     * market is kept. Otherwise the average is recomputed. For example, buy 2000 and sell 2000.5
     * keeps the old market; buy 2001.5 and sell 2000 sets invalid and recomputes.
     */
    public float updateMarketValue() {

        Contract lowestBuy = null;
        
        if(!contractsToBuy.isEmpty()) {
        	lowestBuy = contractsToBuy.get(0);
        }
        
        Contract highestSell = null;
        
        if(!contractsToSell.isEmpty()) {
        	highestSell = contractsToSell.get(0);
        }

        if (lowestBuy == null || highestSell == null) {
            setInvalid(true);
            return 0;
        }
        float buySellSpread = lowestBuy.getBuyingValue()
                - highestSell.getSellingValue();
        if (buySellSpread > 1) {
            setInvalid(true);
        } else {
            setInvalid(false);
        }
        if (market > 0 && 
        		highestSell.getSellingValue() - lowestBuy.getBuyingValue() > 0.1f) {// allow a very small spread.
        	return market;
        }
        return calcMarketValue();
    }

    /**
     * averages the values of the best buying and selling contracts
     *
     */
    public float calcMarketValue() {
        float sum = 0;
        int numberOfContracts = 2;
        int minContractsAmount = Math.min(contractsToBuy.size(), contractsToSell.size());
        
        int usedContracts = Math.min(numberOfContracts, minContractsAmount);
        for (int i = 0; i < usedContracts; i++) {
        	sum += contractsToBuy.get(i).getBuyingValue() + contractsToSell.get(i).getSellingValue();
        }

        return usedContracts == 0 ? 0 : sum / (usedContracts * 2);
    }

    /**
     * Uses the month's days to expiration, with continuous time decided as in
     * getTimeToExpiration(int).
     */
    public float getTimeToExpiration() {
    	return getTimeToExpiration(getMonthSettings().getDaysToExpiration());
    }

	public Date getExpirationDate() {
		return getMonthSettings().getExpirationDate();
	}

	public float getInterest() {
		return getMonthSettings().getInterest();
	}

	public Strike getStrike(float strike) {
		return strikes.get(strike);
	}

	/**
	 * Counts distinct strike values, since the map allows one Strike per value.
	 */
	public int getStrikesCount() {
		return strikes.keySet().size();
	}

	/**
	 * Returns the cached list object itself; it is rebuilt only when it is null or empty.
	 */
	public List<Strike> getStrikes() {
		if (this.strikesList == null || this.strikesList.isEmpty()) {
			buildStrikesList();
		}
		return this.strikesList;
	}

	/**
	 * All three lists follow the ascending map order. The coordinated state is sampled at build
	 * time, so the uncoordinated list does not follow later changes until the next build from
	 * getStrikes, initialize or removeStrikeFromCollections.
	 */
	private void buildStrikesList() {
	    this.strikesList = new ArrayList<Strike>(this.strikes.values());
        this.allStrikesList = new ArrayList<>();
        this.uncoordinatedStrikesList = new ArrayList<>();
        for (Strike strike : strikesList) {
            this.allStrikesList.add(strike.getStrikeValue());
            if (!strike.isCoordinated()) {
                this.uncoordinatedStrikesList.add(strike.getStrikeValue());
            }
        }
	}

	public Strike getFirstStrike() {
		return firstStrike;
	}

	public Strike getLastStrike() {
		return lastStrike;
	}

    /**
     * The returned set is a live view of the strike map's keys.
     */
    @Override
    public NavigableSet<Float> getSortedStrikeValuesList() {
        return strikes.navigableKeySet();

    }

    @Override
	public OptionMonthSettings getMonthSettings() {
		return monthSettings;
	}
	
	/**
	 * Both searches use the current market value; the uncoordinated one searches only
	 * uncoordinatedStrikesList.
	 */
	public void calcMoneyStrike() {
		moneyStrike = getMoneyStrikeFor(getMarketValue());
        uncoordinatedMoneyStrike = getUncoordinatedMoneyStrikeFor(getMarketValue());
	}
	
	/**
	 * 
	 * 
	 * @return the index of the in the list of strikes that contains this SG that indicates the money strike
	 */
	@Override
	public int getMoneyStrikeIndex() {
		// Binary search on an ascending copy of the keys. It gives -1 whenever moneyStrike is not
		// exactly one of the current strike values.
		int idx = Collections.binarySearch(new ArrayList<Float>(strikes.keySet()), moneyStrike);
		return idx < 0 ? -1 : idx;
	}
	
	/**
     * 
     * @return the strike closest to the given market value
     */
    @Override
    public float getMoneyStrikeFor(float marketValue) {
    	// Market values are scaled down by the index multiplier before matching. For example, a
    	// market of 2000 with a multiplier of 10 looks for the strike closest to 200.
    	float multiplier = getBaseAsset().getIndexMultiplier();
    	return DataStructureUtils.getClosestValue(new ArrayList<Float>(strikes.keySet()), marketValue/multiplier);
    }
    
    public float getUncoordinatedMoneyStrikeFor(float marketValue) {
        float multiplier = getBaseAsset().getIndexMultiplier();
        return DataStructureUtils.getClosestValue(uncoordinatedStrikesList, marketValue/multiplier);
    }
    
	/**
	 * Passes market, ask and bid in that order to each strike and records the market each strike
	 * used.
	 */
	public void recalcAllStrikes() {
	    
	    if(doBSRecalculation) {
	        
	        for (Strike strike : strikes.values()) {
	            strike.calcBlackScholesAndDelta(market, marketAsk, marketBid);
	            strike.setLastUsedMarketForBSCalc(getMarketValue());
	        }
	    }
	}
	public OptionsMarket getOptionsMarket() {
		return optionsMarket;
	}
	@Override
	public float getMarketValue() {
		return market;
	}

	/**
	 * Returns the same value as getMarketValue.
	 */
	public float getSpot() {
		return market;
	}
	public void setMarket(float market) {
		this.market = market;
		if(marketValueGuard != null) {
			marketValueGuard.setLastValue(market);
		}
	}
	public float getMarketAsk() {
		return marketAsk;
	}
	public void setMarketAsk(float marketAsk) {
		this.marketAsk = marketAsk;
	}
	public float getMarketBid() {
		return marketBid;
	}
	public void setMarketBid(float marketBid) {
		this.marketBid = marketBid;
	}
	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}
	/**
	 * Any market below 1000 reads as invalid even when the flag is false, including the 0 set when
	 * a side has no valid contract.
	 */
	public boolean isInvalid() {
		return invalid || market < 1000;
	}
	public Comparator<Contract> getSellingContractComparator() {
		return sellingContractComparator;
	}
	public Comparator<Contract> getBuyingContractComparator() {
		return buyingContractComparator;
	}
	/**
	 * Filled from the strikes only while the set is empty. Once it holds any option, options
	 * registered later are not added.
	 */
	public Set<StockOption> getOptions() {
		if (this.options.isEmpty()) {
			List<Strike> strikes =  getStrikes();
			for (Strike strike : strikes) {
				if (strike.getPut() != null) { this.options.add(strike.getPut()); }
				if (strike.getCall() != null) { this.options.add(strike.getCall()); }
			}
		}
		return options;
	}
	@Override
	public int getMonthIndex() {
		return this.monthSettings.getIndex();
	}

    /**
     * links the strikes and their options in ascending order and sets the first and last strikes.
     */
    @Override
    public void initialize() {
        NavigableSet<Float> strikesList = getSortedStrikeValuesList();
        if(strikesList.isEmpty()) { return; }
        Float currStrike = strikesList.first();
        Strike currentStrike;
        // Local variable that hides the lastStrike field; the field is set only after the loop.
        Strike lastStrike = null;
        //populate linked list including same strike for call and put options.
        while(currStrike != null) {
            currentStrike = getStrike(currStrike);
            currentStrike.refreshCurrentValue();
            currentStrike.setLowerStrike(lastStrike);
            if(lastStrike != null) {
                lastStrike.setHigherStrike(currentStrike);
                if(currentStrike.getCall()!= null) {
                    currentStrike.getCall().setLowerOption(lastStrike.getCall());
                }
                if(currentStrike.getPut() != null) {
                    currentStrike.getPut().setLowerOption(lastStrike.getPut());
                }
                if(lastStrike.getCall() != null) {
                    lastStrike.getCall().setHigherOption(currentStrike.getCall());
                }
                if(lastStrike.getPut() != null) {
                    lastStrike.getPut().setHigherOption(currentStrike.getPut());
                }
            }


            lastStrike = currentStrike;
            currStrike = strikesList.higher(currStrike);
        }

        // refreshStrikesCurrentValue starts from firstStrike and follows the higher links, so it
        // has an effect only after initialize().
        this.firstStrike = getStrike(strikesList.first());

        this.lastStrike = getStrike(strikesList.last());

        buildStrikesList();
    }

	/**
	 * Refreshes the current value of every strike, from the first strike upwards.
	 */
	@Override
	public void refreshStrikesCurrentValue() {
		Strike currStrike = firstStrike;
        while(currStrike != null) {
			currStrike.refreshCurrentValue();
			currStrike = currStrike.getHigherStrike();
		}
	}
	/**
	 * Gets the interval added to the external market value for this strike group.
	 * @return
	 */
	@Override
	public float getInterval() {
		return monthSettings.getInterval();
	}
	/**
	 * Sets the interval added to the external market value for this strike group.
	 */
	@Override
	public void setInterval(float interval) {
		this.monthSettings.setInterval(interval);
	}

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Yields one OptionPosition per option from getOptions(); each sum below runs over this
     * iterator.
     */
    @Override
    public Iterator<OptionPosition> iterator() {

        return Predicates.from(getOptions()).transform(ClosureCan.$optionPosition).iterator();
    }

    @Override
    public float getPositionValue() {
        return Predicates.from(this).sumF(ClosureCan.$positionValue);
    }

    @Override
    public float getTotalActivitySum() {
        return Predicates.from(this).sumF(ClosureCan.$totalActivitySum);
    }

    @Override
    public float getDelta() {
        return Predicates.from(this).sumF(ClosureCan.$delta);
    }
    @Override
    public double getAdjustedDelta() {
        return Predicates.from(this).sumD(ClosureCan.$adjustedDelta);
    }

    @Override
    public float getDeltaDoneToday() {
        return Predicates.from(this).sumF(ClosureCan.$deltaDoneToday);
    }

    @Override
    public float getVega() {
        return Predicates.from(this).sumF(ClosureCan.$vega);
    }

    @Override
    public float getNormalizedVega(double daysToExpirationToNormalizeTo) {
        // The transformer carries the target days, so each position's vega is normalised to that
        // horizon before summing.
        return Predicates.from(this).sumF(new ClosureCan.NormalizedVegaTransformer(daysToExpirationToNormalizeTo));
    }
    @Override
    public float getGamma() {
        return Predicates.from(this).sumF(ClosureCan.$gamma);
    }
    @Override
    public float getTheta() {
        return Predicates.from(this).sumF(ClosureCan.$theta);
    }
    @Override
    public float getVanna() {
        return Predicates.from(this).sumF(ClosureCan.$vanna);
    }

    @Override
    public double getAdjustedVanna() {
        return Predicates.from(this).sumD(ClosureCan.$adjustedVanna);
    }
    @Override
    public float getVomma() {
        return Predicates.from(this).sumF(ClosureCan.$vomma);
    }

    @Override
    public float getNormalizedVomma(double daysToExpirationToNormalizeTo) {
        return Predicates.from(this).sumF(new ClosureCan.NormalizedVommaTransformer(daysToExpirationToNormalizeTo));
    }

    /**
     * These overloads pass the given volatility to a transformer instead of using each option's
     * own values.
     */
    @Override
    public float getVanna(double vol) {
        return Predicates.from(this).sumF(new ClosureCan.VannaByVolTransformer(vol));
    }
    @Override
    public float getVomma(double vol) {
        return Predicates.from(this).sumF(new ClosureCan.VommaByVolTransformer(vol));
    }
    @Override
    public float getDelta(double vol) {
        return Predicates.from(this).sumF(new ClosureCan.DeltaByVolTransformer(vol));
    }
    @Override
    public float getVega(double vol) {
        return Predicates.from(this).sumF(new ClosureCan.VegaByVolTransformer(vol));
    }
    @Override
    public float getCharm() {
        return Predicates.from(this).sumF(ClosureCan.$charm);
    }

    @Override
    public double getSpeed() {
        return Predicates.from(this).sumD(ClosureCan.$speed);
    }
    @Override
    public double getZomma() {
        return Predicates.from(this).sumD(ClosureCan.$zomma);
    }
    @Override
    public float getAmountDoneTodayPositionValue() {
        return Predicates.from(this).sumF(ClosureCan.$amountDoneTodayPositionValue);
    }

    @Override
    public boolean isExtendedMarketProvider() {
        return isExtenededMarketProvider;
    }

    @Override
    public void setExtendedMarketProvider(boolean extendedMarketProvider) {
        isExtenededMarketProvider = extendedMarketProvider;
    }

    @Override
    public float getTimeToExpiration(int daysToExp) {
        // Continuous time applies only when an options market is present and reports it.
        boolean isContinuesTime = getOptionsMarket() != null && getOptionsMarket().isContinuesTime();
        return ContinuousTimeHelper.getTimeToExpiration(daysToExp, isContinuesTime, getBaseAsset());
    }

    @Override
    public Put getPutByDelta(float delta) {
        return (Put) getOptionByDelta(OptionType.Put, delta);
    }
    @Override
    public com.dalrolio.capital.model.entity.Call getCallByDelta(float delta) {
        return (Call) getOptionByDelta(OptionType.Call, delta);
    }

    /**
     * Scans strikes in ascending order and returns an exact delta match, or else the first option
     * whose delta is below the target. If the previous option is closer, it returns that one
     * instead. For example, deltas 0.6, 0.45 and 0.3 with a target of 0.4 return 0.45, since 0.05
     * < 0.1. It returns null when no option's delta is below the target.
     */
    @Override
    public StockOption getOptionByDelta(OptionType optionType, float delta) {
        StockOption lastPrevious = null;


        for (Strike strike : getStrikes()) {
            StockOption currOption = strike.getOptionByType(optionType);
            if(currOption != null) {
                if(currOption.getDelta() == delta) {
                    return currOption;
                }

                if(currOption.getDelta() < delta) {

                    // check delta of current option vs. previous.
                    if( lastPrevious != null && Math.abs(lastPrevious.getDelta()-delta) < Math.abs(currOption.getDelta()-delta)) {
                        return lastPrevious;
                    }

                    return currOption;
                }
                lastPrevious = currOption;
            }
        }
        return null;
    }
    @Override
    public StockOption getOptionByMoneyness(OptionType optionType, float targetMoneyness) {

        // The target strike is moneyness times the market, divided by the index multiplier as in
        // the money strike search. For example, with a multiplier of 1, 1.05 × 2000 = 2100. This
        // needs allStrikesList, which is set only by buildStrikesList.
        float targetStrike = targetMoneyness * getMarketValue() / getBaseAsset().getIndexMultiplier();

        // allStrikesList is null until buildStrikesList has run, through getStrikes, initialize or
        // a removal.
        int strikeIndex = DataStructureUtils.getClosestValueIndex(allStrikesList, targetStrike);

        Float strikeVal = allStrikesList.get(strikeIndex);

        Strike strike = strikes.get(strikeVal);
        return strike.getOptionByType(optionType);
    }

    @Override
    public com.dalrolio.capital.model.entity.Call getCallMaxVomma(VommaCalculator vommaCalculator) {
        float maxVomma = -100;
        Call call = null;

        for (Strike strike : getStrikes()) {

            if(strike.getStrikeValue() >= getMoneyStrike()) {
                float currentVomma = Math.abs(vommaCalculator.calcVomma(strike.getCall()));
                if(currentVomma > maxVomma) {
                    maxVomma = currentVomma;
                    call = strike.getCall();
                }
            }
        }
        return call;
    }

    @Override
    public Put getPutMaxVomma(VommaCalculator vommaCalculator) {

        float maxVomma = -100;
        Put put = null;

        for (Strike strike : getStrikes()) {

            if(strike.getStrikeValue() < getMoneyStrike()) {

                float currentVomma = Math.abs(vommaCalculator.calcVomma(strike.getPut()));

                if(currentVomma > maxVomma) {
                    maxVomma = currentVomma;
                    put = strike.getPut();
                }
            }
        }
        return put;
    }

    @Override
    public float getATMVol() {
        // Returns 0 when the money strike is not a stored strike value.
        final Strike strike = getStrike(getMoneyStrike());
        return strike != null ? strike.getVolatility() : 0;
    }

    @Override
    public int getYear() {
        // Integer.parseInt throws NumberFormatException if the month's year is not a plain
        // integer.
        return Integer.parseInt(this.monthSettings.getYear());
    }

    /**
     * The split is by strike, not by option type: calls and puts at or above the money strike both
     * count here, and getPutAmount counts both below it.
     */
    public int getCallAmount() {
        int result = 0;
        for (Strike strike : getStrikes()) {
            if(strike.getStrikeValue() >= getMoneyStrike()) {
                if(strike.getCall() != null) {
                    result += strike.getCall().getPosition().getTotalAmount();
                }
                if(strike.getPut() != null) {
                    result += strike.getPut().getPosition().getTotalAmount();
                }
            }
        }
        return result;
    }
    public int getPutAmount() {
        int result = 0;
        for (Strike strike : getStrikes()) {
            if(strike.getStrikeValue() < getMoneyStrike()) {
                if(strike.getCall() != null) {
                    result += strike.getCall().getPosition().getTotalAmount();
                }
                if(strike.getPut() != null) {
                    result += strike.getPut().getPosition().getTotalAmount();
                }
            }
        }
        return result;
    }

    /**
     * These two split by option type across all strikes, unlike getCallAmount and getPutAmount.
     */
    public int getRealCallAmount() {
        int result = 0;

        for (Strike strike : getStrikes()) {
            if (strike.getCall() != null) {
                result += strike.getCall().getPosition().getTotalAmount();
            }
        }
        return result;
    }

    public int getRealPutAmount() {
        int result = 0;

        for (Strike strike : getStrikes()) {
            Put put = strike.getPut();
            if(put != null) {
                result += put.getPosition().getTotalAmount();
            }
        }
        return result;
    }

    @Override
    public boolean isWeekly() {
        return periodType.isWeekly();
    }

    @Override
    public String getName() {
        return getMonth();
    }

    @Override
    public MarketType getMarketType() {
        MarketProvider externalMarketProvider = getExternalMarketProvider();
        return externalMarketProvider != null ?
                externalMarketProvider.getMarketType() : MarketType.Unknown;
    }

    @Override
    public OptionPeriodType getPeriodType() {
        return periodType;
    }

    /**
     * Orders by ascending buying value, so the lowest buying value comes first.
     */
    private static class BuyingContractComperator implements
			Comparator<Contract> {
		
		public int compare(Contract o1, Contract o2) {
			float o1Val = o1.getBuyingValue();
			float o2Val = o2.getBuyingValue();
			
			if (o2Val > o1Val) {
				return -1;
			} else if (o2Val < o1Val) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Orders by descending selling value, so the highest selling value comes first.
	 */
	private static class SellingContractComperator implements
			Comparator<Contract> {
		
		public int compare(Contract o1, Contract o2) {
			float o1Val = o1.getSellingValue();
			float o2Val = o2.getSellingValue();
			
			if (o1Val > o2Val) {
				return -1;
			} else if (o1Val < o2Val) {
				return 1;
			} else {
				return 0;
			}
		}
	}

    @Override
    public float getShortInterest() {
        return this.monthSettings.getShortInterest();
    }

    /**
     * The setting changes before the strikes are refreshed, so the refreshed values use the new
     * interest; the provider is re-initialised afterwards.
     */
    @Override
    public void setShortInterest(float shortInterest) {
        this.monthSettings.setShortInterest(shortInterest);
        refreshStrikesCurrentValue();
        reInitMarket();
    }
    @Override
    public float getLongInterest() {
        return this.monthSettings.getLongInterest();
    }
    /**
     * Same order as setShortInterest: store the setting, refresh the strikes, then re-initialise
     * the provider's market.
     */
    @Override
    public void setLongInterest(float longInterest) {
        this.monthSettings.setLongInterest(longInterest);
        refreshStrikesCurrentValue();
        reInitMarket();
    }
    @Override
    public int getDaysToExpiration() {
        return monthSettings.getDaysToExpiration();
    }
    /**
     * Same order again, so each strike's current value reflects the new days to expiration.
     */
    @Override
    public void setDaysToExpiration(int daysToExpiration) {
        monthSettings.setDaysToExpiration(daysToExpiration);
        refreshStrikesCurrentValue();
        reInitMarket();
    }

    @Override
    public void reInitMarket() {
        if(getExternalMarketProvider() != null) {
            getExternalMarketProvider().reInitMarket();
        }
    }

    /**
     * Uses the provider's step when one is installed; otherwise it uses the base asset's
     * configured step, which does not depend on the given market.
     */
    @Override
    public float getMarketStep(float market) {

        if(getExternalMarketProvider() != null) {

            return getExternalMarketProvider().getMarketStep(market);
        } else {

            return BaseAssetStepSettings.getBaseAssetStep(getBaseAsset());
        }
    }

    @Override
    public boolean isSTIR() {
        return isSTIR;
    }
}
