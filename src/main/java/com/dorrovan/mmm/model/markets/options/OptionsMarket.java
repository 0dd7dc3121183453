/*
 * Acts as the tradable registry for one base asset's stock options, holds that asset's option
 * strike groups, and sums Greeks and position figures over every registered option. Strike groups
 * live in two position-ordered lists and two maps keyed by month index. One list and one map hold
 * month groups only, with the near group at slot 0. The other pair also holds weekly groups, which
 * are placed by expiration date. The add methods fill these structures. initialize then sets up
 * every group, the skew updater and the optional recalc timer, and finally raises the flag that
 * recalc checks before it recalculates markets, then strikes, then notifies listeners.
 */
package com.dorrovan.mmm.model.markets.options;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.Put;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.entity.refactor.ClosureCan;
import com.dalrolio.capital.model.entity.refactor.OptionPosition;
import com.dalrolio.capital.model.entity.refactor.OptionPositionAggregator;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.SimpleSkewUpdater;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;
import com.dorrovan.mmm.utils.guards.outstanding.RealTimeOutstandingPosition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class OptionsMarket extends TradableRegistryImpl<StockOption> implements OptionPositionAggregator {

	private static final Logger log = Logger.getLogger(OptionsMarket.class);

	/**
	 * Month groups only: slot 0 holds the near group (null until a non-far month is defined) and
	 * far groups follow from slot 1 in month-index order.
	 */
	private final List<StrikeGroup> strikeGroups = new ArrayList<StrikeGroup>();
	/**
	 * Same groups as strikeGroups plus weekly groups, which are inserted by expiration date; most
	 * lookups and recalculations scan this list.
	 */
	private final List<StrikeGroup> regularAndWeeklyStrikeGroups = new ArrayList<StrikeGroup>();
	/**
	 * Keyed by month-settings index; weekly groups are never put here, so getStrikeGroup(int)
	 * cannot find them.
	 */
	private final Map<Integer, StrikeGroup> monthMapping = new HashMap<Integer, StrikeGroup>();
	/**
	 * Also holds weekly groups under their month index; a weekly group whose index equals a month
	 * group's index replaces that month group in this map only.
	 */
	private final Map<Integer, StrikeGroup> monthAndWeekMapping = new HashMap<Integer, StrikeGroup>();

	private final BaseAsset baseAsset;

	private FeedHandler feedHandler;
	private boolean initialized;

	/**
	 * Raised from the settings index in addMonthDefinition but from the list position in
	 * addStrikeGroup.
	 */
	private int maxStrikeGroupIndex = 0;

 
	/**
	 * Transient, so it is null after deserialization; getEventsListeners recreates it on demand.
	 */
	private transient Header<OptionsMarketEventsListener> eventsListeners = new Header<OptionsMarketEventsListener>();

	private RealTimeOutstandingPosition outstandingPosition;

	/**
	 * Read once at class load; it decides whether initialize builds and registers the
	 * sensitivity-based BS calculator.
	 */
	private static final boolean calcBSBySensitivity = GlobalProperties.getInstance().calcBSBySensitivity();


	private boolean continuesTime = false;
	/**
	 * Loaded by name in createSkewUpdater; the loaded class must have a public constructor taking
	 * an OptionsMarket and must be a SimpleSkewUpdater.
	 */
	private final static String skewUpdaterClass = "com.dorrovan.mmm.utils.SkewUpdater"; 
	private SimpleSkewUpdater skewUpdater;
	private final static String optionsBSCalculatorBySensitivityClass = "com.dorrovan.mmm.utils.OptionsBSCalculatorBySensitivity"; 
	
	
	/**
	 * Both lists get a null at slot 0 so the near group can later be placed there with set() while
	 * far groups are inserted from slot 1.
	 */
	public OptionsMarket(BaseAsset baseAsset, TradableRegistry masterOfTradables, FeedHandler feedHandler) {
		super(masterOfTradables);
		this.baseAsset = baseAsset;
		this.feedHandler = feedHandler;
		strikeGroups.add(0, null);
		regularAndWeeklyStrikeGroups.add(0, null);
	}

 
	public Header<OptionsMarketEventsListener> getEventsListeners() {
		if (eventsListeners == null) {
			eventsListeners = new Header<OptionsMarketEventsListener>();
		}
		return eventsListeners;
	}

	
	/**
	 * Listeners are appended, and recalc notifies them in the order they were added.
	 */
	public void addEventsListener(OptionsMarketEventsListener eventsListener) {
		getEventsListeners().addLast(eventsListener);
	}
	
	@Deprecated
	public StrikeGroup getStrikeGroup(String month) {
		// Matches on month name only, so if two years share a month name the result depends on
		// HashMap iteration order.
		for (StrikeGroup strikeGroup : monthMapping.values()) {
			if (strikeGroup.getMonth() != null && strikeGroup.getMonth().equals(month)) {
				return strikeGroup;
			}
		}
		return null;
	}
	
	public StrikeGroup getStrikeGroupForMonthAndYear(String month, int year) {
		for (StrikeGroup strikeGroup : monthMapping.values()) {
			if (strikeGroup.getMonth() != null && strikeGroup.getMonth().equals(month) && strikeGroup.getYear() == year) {
				return strikeGroup;
			}
		}
		return null;
	}
	
	
	/**
	 * A far group is inserted before the first existing group with a higher month index, e.g.
	 * indices [near, 1, 3] plus index 2 gives loop stop i=2 and [near, 1, 2, 3]. The same position
	 * is used in the combined list, so the two lists stay aligned only while no weekly groups sit
	 * before that position. A non-far group replaces slot 0 in both lists.
	 */
	public void addMonthDefinition(boolean far, OptionMonthSettings settings) {
		StrikeGroup strikeGroup = null;
		if (far) {
			strikeGroup = new FarStrikeGroup(settings, this, baseAsset);
			int i;
			for (i = 1; i < strikeGroups.size(); i ++) {
				StrikeGroup curSG = strikeGroups.get(i);

				if (curSG.getMonthIndex() > settings.getIndex()) { // add strike group in index order (ignore week groups in the strikeGroups list)
					break;
				}
			}
			strikeGroups.add(i, strikeGroup);
			regularAndWeeklyStrikeGroups.add(i, strikeGroup);
			if (settings.getIndex() > maxStrikeGroupIndex) {
				maxStrikeGroupIndex = settings.getIndex();
			}
			
		} else {
			// the near strike group always sits at position 0
			strikeGroup = new StrikeGroupImpl(settings, this, baseAsset);
			strikeGroups.set(0, strikeGroup);
			regularAndWeeklyStrikeGroups.set(0, strikeGroup);
		}

		monthMapping.put(settings.getIndex(), strikeGroup);
		monthAndWeekMapping.put(settings.getIndex(), strikeGroup);
	}

	public Map<Integer, StrikeGroup> getMonthMapping() {
		return monthMapping;
	}

	/**
	 * Add strike group at the given position
	 */
	public void addStrikeGroup(int index, StrikeGroup strikeGroup) {
		strikeGroups.add(index, strikeGroup);
		regularAndWeeklyStrikeGroups.add(index, strikeGroup);

		monthMapping.put(strikeGroup.getMonthSettings().getIndex(), strikeGroup);
		monthAndWeekMapping.put(strikeGroup.getMonthSettings().getIndex(), strikeGroup);
		
		if (index > maxStrikeGroupIndex) {
			maxStrikeGroupIndex = index;
		}
	}

 
	/**
	 * Inserted before the first group whose expiration is null or later than the weekly's. For
	 * example, groups expiring on days 10 and 40 and a weekly on day 25 stop the loop at the
	 * day-40 group. The weekly group is added to the combined list and monthAndWeekMapping only.
	 */
	public void addWeeklyStrikeGroup(WeeklyStrikeGroup weeklyStrikeGroup) {
		int i;
		for (i = 0; i < regularAndWeeklyStrikeGroups.size(); i ++) {
			StrikeGroup strikeGroup = regularAndWeeklyStrikeGroups.get(i);
			if (strikeGroup.getExpirationDate() == null || strikeGroup.getExpirationDate().after(weeklyStrikeGroup.getExpirationDate())) {
				break;
			}
		}
		regularAndWeeklyStrikeGroups.add(i, weeklyStrikeGroup);
		
		monthAndWeekMapping.put(weeklyStrikeGroup.getMonthIndex(), weeklyStrikeGroup);
	}
	

	/**
	 * Looks only in monthMapping, so it returns null for weekly indexes and for unknown ones.
	 */
	public StrikeGroup getStrikeGroup(int index) {
		try {
			return getMonthMapping().get(index);
		} catch (Exception e) {
			return null;
		}
	}

	public StrikeGroup getStrikeGroupByMonthIndex(int monthIndex) {
		try {
			return monthAndWeekMapping.get(monthIndex);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Strike group of the lowest month index whose month settings are on
	 */
	public StrikeGroup getDefaultStrikeGroup() { 
		// getDefaultStrikeGroupIndex throws when no month group is switched on, so this does too.
		return getStrikeGroup(getDefaultStrikeGroupIndex().intValue());
	}
	
	public TradableRegistry<StockOption> getStockOptionsRegistry() {
		return this;
	}
	
	/**
	 * Counts the combined list, including weekly groups and slot 0 even while it is still null.
	 */
	public int getCount() {
		return regularAndWeeklyStrikeGroups.size();
	}
	
	public void recalcAllStrikeGroups() {
		for (StrikeGroup strikeGroup : regularAndWeeklyStrikeGroups) {
			// Skips the null placeholder at slot 0.
			if (strikeGroup != null) {
				strikeGroup.recalcAllStrikes();
			}
		}
	}

	public void recalcMarkets() {
		for (StrikeGroup strikeGroup : regularAndWeeklyStrikeGroups) {
			if (strikeGroup != null) {
				strikeGroup.recalcMarket();
			}
		}
	}

	public float getMarketValue() {
		// Always reads the near group in slot 0.
		return strikeGroups.get(0).getMarketValue();
	}
	
	public float getMarketValueWithoutInterval() {
		return strikeGroups.get(0).getMarketValue() - strikeGroups.get(0).getInterval();
	}

 
	/**
	 * Expects the strike groups to be added already, because every non-null group in the combined
	 * list is initialized here first. The skew updater and recalc timer are created only when this
	 * is not a feed server. The sensitivity calculator is created reflectively and registered with
	 * registerFirst. A failure there is passed to handleException, and initialization still
	 * completes.
	 */
	public void initialize(FeedHandler feedHandler) {
		for (StrikeGroup sg : getStrikeGroups()) {
			if (sg != null) {
				sg.initialize();
			}
		}

		if (SettingsLoader.isFeedServer == false) {
			createSkewUpdater();
			// skewUpdater stays null when its reflective construction failed.
			if (skewUpdater != null) {
				skewUpdater.addSkewInvalidListener(feedHandler.getModuleManager());
			}
			if (GlobalProperties.getInstance().useRecalcTimerForOptionMarket()) {
				createRecalcTimer();
			}
		}

		if (calcBSBySensitivity) {
			try {
				Class<?> calculatorClass = ReflectionUtil.getClassForName(optionsBSCalculatorBySensitivityClass);
				AbstractOptionsBSCalculatorBySensitivity bsCalculatorBySensitivity  = (AbstractOptionsBSCalculatorBySensitivity) calculatorClass.getConstructor(OptionsMarket.class).newInstance(this);
				feedHandler.registerFirst(bsCalculatorBySensitivity);
			} catch (Exception e) {
				PlatformEnvironment.getInstance().handleException(new PlatformException("Can't create class " + optionsBSCalculatorBySensitivityClass, e));
			}
		}

		// Set last, so timer-driven recalc calls that run before this point do nothing.
		initialized = true;
	}
	
	/**
	 * Runs without modules with the simple updater; otherwise it builds the named class
	 * reflectively. Errors from getClassForName are outside the try and propagate.
	 */
	private void createSkewUpdater() {
		if (SettingsLoader.isRunWithoutModules()) {
			skewUpdater = new SimpleSkewUpdater(this);
		} else {
			Class<?> aClass = ReflectionUtil.getClassForName(skewUpdaterClass);
			try {
				skewUpdater = (SimpleSkewUpdater) aClass.getConstructor(OptionsMarket.class).newInstance(this);
			} catch (Exception e) {
				PlatformEnvironment.getInstance().handleException(new PlatformException("Can't create class " + aClass, e));
			}
		}
	}

	/**
	 * With no opening time configured, the repeating recalc starts after a 3000 delay. Otherwise a
	 * one-shot task fires at the opening time and starts the same repeating task with no delay.
	 * Both use optionBSTimeInterval as the period.
	 */
	private void createRecalcTimer() {
		final ScheduledTask recalcTask = new ScheduledTask() {
			@Override
			public void onTimer() {
				recalc(); // listener is called here					
			}
		};
		String openingTime = GlobalProperties.getInstance().getMarketOpeningTime();
		if (openingTime.isEmpty() == true) {
			GlobalTimer.getInstance().scheduleTask(recalcTask, 3000, GlobalProperties.getInstance().optionBSTimeInterval(), true);
		} else {
			GlobalTimer.getInstance().scheduleTaskAtTime(new ScheduledTask() {
				@Override
				public void onTimer() {
					GlobalTimer.getInstance().scheduleTask(recalcTask, 0, GlobalProperties.getInstance().optionBSTimeInterval(), true);
				}
			}, openingTime);
		}
	}

	/**
	 * Markets are recalculated before strikes, then each listener is told. The first listener
	 * exception stops the remaining listeners and is rethrown as a warning-severity
	 * PlatformException.
	 */
	public void recalc() {
		if (isInitialized() == true) {
			recalcMarkets();
			recalcAllStrikeGroups();
			try {
				for (Node<OptionsMarketEventsListener> node = getEventsListeners().next(); node.isNotHeader(); node = node.next()) {
					node.value.marketAndBSCalculated(this);
				}
			} catch (Exception ex) {
				throw new PlatformException("Error calling the optionsMarket events listener ", ExceptionSeverity.warning, ex);
			}
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public List<StrikeGroup> getStrikeGroups() {
		// Returns the live combined list, weeklies included, not a copy.
		return regularAndWeeklyStrikeGroups;
	}

	public StrikeGroup getFirstStrikeGroup() {
		return strikeGroups.get(0);
	}
	
	public StrikeGroup getLastStrikeGroup() {
		// Last month group; weekly groups are never in strikeGroups, so it is never a weekly
		// group.
		return strikeGroups.get(strikeGroups.size() - 1);
	}
	
	/**
	 * Gathers the indices of switched-on month groups into a sorted set and returns the smallest,
	 * e.g. on indices {3, 1, 5} give 1. With none on, TreeSet.first throws NoSuchElementException.
	 */
	public Integer getDefaultStrikeGroupIndex() { // on monthSettings we have isOn - if on then it is in the list..
		SortedSet<Integer> optionsGroupsIndeces = new TreeSet<Integer>();
		for (Integer index : monthMapping.keySet()) {
			StrikeGroup strikeGroup = monthMapping.get(index);
			if (strikeGroup.getMonthSettings().isOn()) {
				optionsGroupsIndeces.add(index);
			}
		}
		return optionsGroupsIndeces.first();		
	}

	public int getStrikeGroupsCount() {
		return regularAndWeeklyStrikeGroups.size();
	}

	public BaseAsset getBaseAsset() {
		return baseAsset;
	}
 
 
	public RealTimeOutstandingPosition getOutstandingPosition() {
		return outstandingPosition;
	}

	public void setOutstandingPosition(RealTimeOutstandingPosition outstandingPosition) {
		this.outstandingPosition = outstandingPosition;
	}

	public int getMaxStrikeGroupIndex() {
		return maxStrikeGroupIndex;
	}

	public boolean isContinuesTime() {
		return continuesTime;
	}

	public void setContinuesTime(boolean continuesTime) {
		this.continuesTime = continuesTime;
	}

	@Override
	public Iterator<OptionPosition> iterator() {
		return Predicates.from(getAll()).transform(ClosureCan.$optionPosition).iterator();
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
	public float getVega() {
		return Predicates.from(this).sumF(ClosureCan.$vega);
	}

	@Override
	public float getNormalizedVega(double daysToExpirationToNormalizeTo) {
		// The transformer is given the days-to-expiration to normalize each option's vega to.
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
	public float getPositionValue() {
		return Predicates.from(this).sumF(ClosureCan.$positionValue);
	}

	@Override
	public float getTotalActivitySum() {
		return Predicates.from(this).sumF(ClosureCan.$totalActivitySum);
	}

	@Override
	public float getDeltaDoneToday() {
		return Predicates.from(this).sumF(ClosureCan.$deltaDoneToday);
	}

	@Override
	public float getAmountDoneTodayPositionValue() {
		return Predicates.from(this).sumF(ClosureCan.$amountDoneTodayPositionValue);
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

	
	/**
	 * Does nothing when the supportCallOrPutMissing property is set. A strike with both legs is
	 * kept. A call-only strike is also kept if the fix-data filter marks it as call1, and its call
	 * is flagged. All other strikes are collected first and removed after the scan, so the strike
	 * collection is not modified while it is being iterated. Each removal takes the remaining
	 * option out of the registry and the strike out of the group.
	 */
	public static void removeStrikesWithMissingOneOfCallOrPut(final MarketsManager marketsManager) {  
		if (GlobalProperties.getInstance().supportCallOrPutMissing()) {
			return;
		}
		
		for (OptionsMarket optionsMarket : marketsManager.getOptionsMarkets()) {
			for (StrikeGroup sg : optionsMarket.getStrikeGroups()) {
				List<Strike> strikesToRemove = new ArrayList<Strike>();
				for (Strike strike : sg.getStrikes()) {
					if (strike.getCall() != null && strike.getPut() != null) {
						continue;
					}
					if (strike.getCall() != null && OptionFixDataFilter.isStrikeCall1(strike.getCall())) {
						strike.getCall().setCall1(true);
					} else {
						strikesToRemove.add(strike);
					}
				}
				for (Strike strike : strikesToRemove) {
					log.warn("Strike " + strike.getStrikeValue() + " in month " + sg.getMonth() + " is missing one of call or put - removing strike");
					Call call = strike.getCall();
					if (call != null) {
						optionsMarket.remove(call);
					}
					Put put = strike.getPut();
					if (put != null) {
						optionsMarket.remove(put);
					}
					sg.removeStrikeFromCollections(strike);
				}
			}
		}
	}

	public StrikeGroup getStrikeGroup(MonthYear my) {
		// Adds the period type to the match so that weekly and monthly groups of the same month
		// are told apart.
		return getStrikeGroupByPeriod(my.month.getName(), my.year, my.periodType);
	}
	
	public StrikeGroup getStrikeGroupByPeriod(String month, int year, OptionPeriodType periodType) {
		for (StrikeGroup strikeGroup : regularAndWeeklyStrikeGroups) {
			if (strikeGroup.getMonth().equals(month) && strikeGroup.getYear() == year && strikeGroup.getPeriodType().equals(periodType)) {
				return strikeGroup;
			}
		}
		return null;
	}

	/**
	 * Matches the weekly group's expiration day-of-month as read by Joda DateTime in the default
	 * time zone.
	 */
	public StrikeGroup getWeeklyStrikeGroupByDate(int year, String month, int dayOfMonth) {
		for (StrikeGroup strikeGroup : regularAndWeeklyStrikeGroups) {
			if (strikeGroup.isWeekly() && strikeGroup.getMonth().equals(month) && strikeGroup.getYear() == year) {
				if (new DateTime(strikeGroup.getExpirationDate()).getDayOfMonth() == dayOfMonth) {
					return strikeGroup;
				}
			}
		}
		return null;
	}

	public List<StrikeGroup> getWeeklyStrikeGroupsForMonth(String month, int year){
		List<StrikeGroup> sg = new ArrayList<StrikeGroup>();
		for (StrikeGroup strikeGroup : regularAndWeeklyStrikeGroups) {
			if (strikeGroup.getMonth().equals(month) && strikeGroup.getYear() == year && strikeGroup.isWeekly()) {
				sg.add(strikeGroup);
			}
		}
		return sg;
	}

	/**
	 * The first group in the list is the starting candidate whatever its date. A later group
	 * replaces it only if it expires after the current candidate and before the given date, so
	 * when nothing qualifies the first group is returned.
	 */
	public StrikeGroup getLatestStrikeGroupBeforeDate(Date date) {
		StrikeGroup latestStrikeGroup = null;
		for (StrikeGroup strikeGroup : regularAndWeeklyStrikeGroups) {
			if (latestStrikeGroup == null || (strikeGroup.getExpirationDate().after(latestStrikeGroup.getExpirationDate()) && strikeGroup.getExpirationDate().before(date))) {
				latestStrikeGroup = strikeGroup;
			}
		}
		return latestStrikeGroup;
	}

	public MarketsManager getMarketsManager() {
		// Resolved through the feed handler on every call rather than stored here.
		return feedHandler.getMarketsManager();
	}

	public FeedHandler getFeedHandler() {
		return feedHandler;
	}
	
	
}
