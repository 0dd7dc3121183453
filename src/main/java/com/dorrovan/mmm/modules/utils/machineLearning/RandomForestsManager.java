/*
 * Keeps a process-wide registry of random-forest predictors for futures and feeds them market
 * data. initPredictor builds a predictor by reflection for each future passed to it. Each
 * predictor is indexed by that future and by every tradable its indicators read. Feed handlers
 * registered here forward tradable and ticker changes, which are queued onto one background
 * thread. That thread calls every predictor indexed under the changed tradable, in list order.
 */
package com.dorrovan.mmm.modules.utils.machineLearning;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.ReflectionUtil;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * The manager that manages all the random forests instances.
 * Holds a map of future to predictor and of tradable to the predictors it affects
 */
public class RandomForestsManager {
	private final static Logger log = Logger.getLogger(RandomForestsManager.class);
	
	private static final Map<Future, RandomForestFuturePredictorIfc> randomForests = new HashMap<>();
	private static final Map<Tradable, ArrayList<RandomForestFuturePredictorIfc>> randomForestsAffectedByTradable = new HashMap<>();
	/**
	 * One worker thread, so updates run one at a time, in submission order, away from the caller's
	 * thread.
	 */
	private static ExecutorService indicatorsUpdater = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("RandomForestsManager-%d").build());
	/**
	 * The named class must be loadable and have a public constructor taking a Future; otherwise
	 * creation fails and returns null.
	 */
	private static final String randomForestWrapperClassPath = "com.dorrovan.mmm.modules.machineLearning.randomForest.RandomForestFuturePredictorWrapper";
	
	public static void initPredictor(Future tradable) {
		RandomForestFuturePredictorIfc rfp = createRandomForestPredictor(tradable);
		// A failed creation leaves both maps unchanged, so containsPredictor stays false for this
		// future.
		if (rfp != null) {		
			randomForests.put(tradable, rfp);
	
			// A tradable read by several predictors gets a list with one entry per predictor, and
			// each of them is notified of its changes.
			for(Tradable t:rfp.getTradablesForIndicators()) {
				addPredictorByTradable(t, rfp);
			}
		}
	}

	private static void addPredictorByTradable(Tradable t, RandomForestFuturePredictorIfc rfp) {
		ArrayList<RandomForestFuturePredictorIfc> l = randomForestsAffectedByTradable.get(t);
		
		if (l == null) {
			l = new ArrayList<>();
			randomForestsAffectedByTradable.put(t, l);
		}
		// Calling initPredictor twice for one future replaces it in randomForests but keeps the
		// earlier predictor in these lists alongside the new one.
		l.add(rfp);
	}
	
	private static RandomForestFuturePredictorIfc createRandomForestPredictor(Future tradable) {
		try {
			Class<?> logicClass = ReflectionUtil.getClassForName(randomForestWrapperClassPath);
			return (RandomForestFuturePredictorIfc) logicClass.getConstructor(Future.class).newInstance(tradable);
		} catch (Exception e) {
			log.error("Could not create new instance of "+randomForestWrapperClassPath, e);
			return null;
		}
	}

	/**
	 * Returns whether there already is a predictor for the given tradable
	 */
	public static boolean containsPredictor(Tradable tradable) {
		return randomForests.containsKey(tradable);
	}

	/**
	 * Returns the predictor used for the given tradable
	 */
	public static RandomForestFuturePredictorIfc getPredictor(Tradable tradable) {
		return randomForests.get(tradable);
	}

	public static void tradableChanged(Tradable t, BidAskChange bidAskChanged, BarakTimestamp timestamp) {
		// The arguments are captured now and used when the worker runs, so predictors see the
		// change after this method has returned.
		indicatorsUpdater.execute(() -> {
			List<RandomForestFuturePredictorIfc> list = randomForestsAffectedByTradable.get(t);
			if (list != null) {
				for (int i=0; i<list.size(); i++) {
					 RandomForestFuturePredictorIfc rfp = list.get(i);
					 rfp.tradableChangedInner(t, bidAskChanged, timestamp);
				}
			}
		});
	}

	public static void tickerChanged(Ticker ticker) {
		indicatorsUpdater.execute(() -> {
			List<RandomForestFuturePredictorIfc> list = randomForestsAffectedByTradable.get(ticker.getTradable());
			if (list != null) {
				for (int i=0; i<list.size(); i++) {
					 RandomForestFuturePredictorIfc rfp = list.get(i);
					 rfp.tickerChangedInner(ticker);
				}
			}
		});
	}
	
	private static Set<FeedHandler> registeredFeedHandlers = new HashSet<>(); 
	
	/**
	 * Synchronized and checked against the set, so registering the same feed handler again adds no
	 * second pair of listeners.
	 */
	public static synchronized void register(FeedHandler feedHandler) {
		if (registeredFeedHandlers.contains(feedHandler)) {
			return;
		}
		registeredFeedHandlers.add(feedHandler);
		feedHandler.registerFirst(new TradableChangeListener<Tradable>() {
			@Override
			public void tradableChanged(Tradable tradable, BidAskChange bidAskChangeReason, BarakTimestamp timestamp) {
				RandomForestsManager.tradableChanged(tradable, bidAskChangeReason, timestamp);		
			}
		});
		feedHandler.registerFirst(new TickerChangeListener() {
			@Override
			public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
				RandomForestsManager.tickerChanged(ticker);
			}
		});
	}

}
