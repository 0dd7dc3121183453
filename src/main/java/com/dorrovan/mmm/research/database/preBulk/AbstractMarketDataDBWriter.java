/*
 * Records live market data for later reconstruction and replay, as a module base class whose
 * subclasses decide how each book change, missed-update count and daily summary is stored. On
 * connected(), it opens the fixed-data database and writes every tradable from the registered feed
 * handlers through stored procedures, along with base assets and multi-leg legs. It keeps the
 * returned ids, then closes the connection. That id map is the shared state that decides interest:
 * the atomic-change listener, missedUpdates and shutdown metadata act only on tradables written
 * there. createTradableGroups builds the stock, option and future groups to subscribe from the
 * global configuration, and startCheckAlive can end the process when market time stops moving.
 */
package com.dorrovan.mmm.research.database.preBulk;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.bookChange.AtomicChange;
import com.dorrovan.mmm.api.bookChange.AtomicChangesProvider;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.PlayerFeedState;
import com.dorrovan.mmm.api.gen.fh.listeners.signals.AtomicChangeListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDCustomStockGroup;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetProperties;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleImpl;
import com.dorrovan.mmm.modules.api.context.NewOptionModuleContext;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.database.DataBaseConnection;
import com.dorrovan.mmm.utils.database.DatabaseProperties;

import java.io.File;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/***
 * An abstract that writes real market changes, into the database for later reconstruction and replay.
 *
 */
public abstract class AbstractMarketDataDBWriter extends ModuleImpl<Tradable, NewOptionModuleContext>
{
	private final static Logger log = Logger.getLogger( AbstractMarketDataDBWriter.class );

	public static final String DELIM = ",";
	public static final String ROWDELIM = "\n";

	/**
	 * Kept unique by equals through registerFeedHandler; connected() sorts it in place by
	 * feed-handler type name before reading tradables, so the write order does not depend on
	 * registration order.
	 */
	protected List<FeedHandler>					registeredFeedHandlers	= new LinkedList<FeedHandler>		();
	/**
	 * Maps each tradable written in connected() to the id returned by the insert procedure, or to
	 * null if that insert failed; its key set is the whole interest test used by the tradable
	 * isInterested overloads and by onAppShutdown.
	 */
	protected Map<Tradable, Integer>			interestingTradables	= new HashMap<Tradable, Integer>	();
	/**
	 * Running total of trades per interesting tradable, summed from each atomic change the
	 * listener receives; a tradable seen for the first time starts from zero.
	 */
	protected Map<Tradable, Integer>			atomicChangeVolume		= new HashMap<Tradable, Integer>	();

	/**
	 * Read once at class load from the shared DatabaseProperties and kept for subclasses.
	 */
	protected static final int DB_LAYERS = DatabaseProperties.getInstance().getDBLayers();
	protected static final int DB_IMPLIED_LAYERS = DatabaseProperties.getInstance().getDBImpliedLayers();

	/**
	 * Updates the trade total before handing the change to the subclass writer, so a subclass
	 * reading atomicChangeVolume during the write already sees this change: a total of 10 plus a
	 * change with 3 trades is 13 when writeAtomicChangeToDatabase runs.
	 */
	final AtomicChangeListener<Tradable> atomicChangeListener = (tradable, atomicChange, timestamp) ->
	{
		if (isInterestedForAtomicChange(tradable))
		{
			Integer prevVolume = atomicChangeVolume.containsKey(tradable) ? atomicChangeVolume.get(tradable) : 0;
			atomicChangeVolume.put(tradable, prevVolume + atomicChange.getTrades());

			writeAtomicChangeToDatabase(tradable, atomicChange, timestamp);
		}
	};

	/**
	 * Registers the listener at construction, before connected() fills the interest map; changes
	 * arriving earlier fail the interest check and are neither counted nor written.
	 */
	protected AbstractMarketDataDBWriter()
	{
		AtomicChangesProvider.getInstance().register(RegisterLogic.first, atomicChangeListener);
	}

	public void registerFeedHandler(FeedHandler feedHandler)
	{
		// Uses List.contains, so a handler equal to one already registered is added only once.
		if (!registeredFeedHandlers.contains(feedHandler))
		{
			log.error("Registering feed handler " + feedHandler.getFeedHandlerType().name());
			registeredFeedHandlers.add(feedHandler);
		}
	}

	@Override
	public Set<TradableGroup> createTradableGroups()
	{
		// A HashSet, so groups that compare equal collapse into one.
		HashSet<TradableGroup> assets = new HashSet<>();

		GlobalProperties gp = GlobalProperties.getInstance();

		// Each configured number is resolved as a Pegasus id; the stock, option and future
		// feed-handler types are looked up per base asset and exchange, and each is stamped on the
		// matching groups.
		int[] baseAssets = gp.getBaseAssets();
		for (int baseAssetNum : baseAssets)
		{
			BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetNum);

			FeedHandlerType stockFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.stock, baseAsset, baseAsset.getExchange());
			FeedHandlerType optionFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.option, baseAsset, baseAsset.getExchange());
			FeedHandlerType futureFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.future, baseAsset, baseAsset.getExchange());

			if (baseAsset.getBaseAssetType().isStock())
			{
				CustomStocksIdGroup csig;
				// InteractiveData stock groups need the InteractiveData stock extension, reached
				// by casting the base asset to TABaseAsset and its idExt to IDBaseAssetExt; other
				// handler types get a plain group keyed by the underlying stock id.
				if (stockFeedHandlerType == FeedHandlerType.FeedHandlerTypeEnum.InteractiveData)
				{
					IDStockExt idStockExt = ((IDBaseAssetExt)(((TABaseAsset)baseAsset).idExt)).stocksExt;
					csig = new IDCustomStockGroup(idStockExt, baseAsset.getUnderlyingStockId());
				}
				else
				{
					csig = new CustomStocksIdGroup(baseAsset.getUnderlyingStockId());
				}

				csig.setFeedHandlerType(stockFeedHandlerType);
				assets.add(csig);
			}

			// Option month indexes come from BaseAssetProperties when useBaseAssetProperties() is
			// set, otherwise from GlobalProperties; a base asset with no entry gets no option
			// groups.
			Map<BaseAsset, List<Integer>> optionsMonths = gp.useBaseAssetProperties() ? BaseAssetProperties.getInstance().getOptionMonths() : gp.getOptionMonths();
			List<Integer> monthsInd = optionsMonths.get(baseAsset);
			if (monthsInd != null)
			{
				for (Integer monthInd : monthsInd)
				{
					// Index 0 builds a near group and any positive index, such as 1 or 2, a far
					// one.
					boolean far = monthInd > 0;
					OptionsGroup optionsGroup = new OptionsGroup(baseAsset, new MonthSettingsImpl(monthInd), far);
					optionsGroup.setFeedHandlerType(optionFeedHandlerType);
					assets.add(optionsGroup);
				}
			}

			// Future months always come from GlobalProperties; a missing entry yields no future
			// groups.
			List<Integer> futuresMonthInds = gp.getFutureMonths().get(baseAsset);
			if (futuresMonthInds != null)
			{
				for (Integer monthInd : futuresMonthInds)
				{
					FutureGroup futureGroup = new FutureGroup(baseAsset, new MonthSettingsImpl(monthInd));
					futureGroup.setFeedHandlerType(futureFeedHandlerType);
					assets.add(futureGroup);
				}
			}
		}

		return assets;
	}

	protected Connection connection;

	private CallableStatement insertBaseAsset;
	private CallableStatement insertTradable;
	private CallableStatement insertTradableLeg;

	@Override
	public void connected()
	{
		log.warn("Connecting to fixed data DB " + DatabaseProperties.getInstance().getFixedDataDBName() + " - MarketDB set to " + DatabaseProperties.getInstance().getDatabaseName());
		// A null result only logs an error, so no tradable is written and the interest map stays
		// empty, leaving every later change ignored.
		connection = DataBaseConnection.dbConnect(DatabaseProperties.getInstance(), DatabaseProperties.getInstance().getFixedDataDBName());
		if (connection != null)
		{
			try
			{
				log.warn("Connected to fixed data DB " + DatabaseProperties.getInstance().getFixedDataDBName());
				// Parameter 1 of both IfNeeded procedures is an integer out parameter holding the
				// row id; writeTradableToDatabase and the insert helpers read it back after
				// execute, so these must be prepared before any write below.
				insertBaseAsset = connection.prepareCall("{ ? = CALL spInsertBaseAssetIfNeeded(?,?,?,?,?,?) }");
				insertBaseAsset.registerOutParameter(1, Types.INTEGER);
				insertTradable = connection.prepareCall("{ ? = CALL spInsertTradableIfNeeded(?,?,?,?,?,?,?,?,?,?) }");
				insertTradable.registerOutParameter(1, Types.INTEGER);
				insertTradableLeg = connection.prepareCall("{ CALL spInsertTradableLegIfNeeded(?,?,?) }");

				// Sorting by type name gives a fixed handler order across runs.
				Collections.sort(registeredFeedHandlers, new Comparator <FeedHandler>()
						{
							public int compare(FeedHandler o1, FeedHandler o2)
							{
								return o1.getFeedHandlerType().name().compareTo(o2.getFeedHandlerType().name());
							}
						});
				for (FeedHandler feedHandler : registeredFeedHandlers)
				{
					// A tradable served by several handlers is written once per handler, and its
					// map entry keeps the id from the last one.
					for (Tradable tradable : feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables())
					{
						// A failed insert stores null for the tradable. It still counts as
						// interesting, but the multi-leg step below then writes no legs for it.
						interestingTradables.put(tradable, writeTradableToDatabase(tradable));

						if (tradable.isMultiLeg())
						{
							writeTradableLegsToDatabase((MultiLeg) tradable);
						}
					}
				}

				// The statements and connection are closed only after every tradable and leg is
				// written; an SQLException skips these closes and leaves the map as filled so far.
				insertBaseAsset.close();
				insertTradable.close();
				insertTradableLeg.close();

				connection.close();
				log.warn("Closed DB connection to " + connection);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			log.error("Could not connect to DB " + DatabaseProperties.getInstance().getFixedDataDBName());
		}
	}

	/**
	 * Fills the tradable procedure's inputs by type and returns the id from out parameter 1, or
	 * null after an SQLException. Inputs are 2 id, 3 type name, 4 exchange, 5 underlying name, 6
	 * expiration, 7 strike, 8 Call or Put, 9 leg count, 10 month spread and 11 display name;
	 * columns a type does not use are set to SQL null.
	 */
	protected Integer writeTradableToDatabase(Tradable interestingTradable)
	{
		try
		{
			BaseAsset baseAsset = Tradable.getBaseAssetByTradable(interestingTradable);
   			insertTradable.setString(2, interestingTradable.getId());
   			insertTradable.setString(3, interestingTradable.getType().getTheName());

   			switch (interestingTradable.getType())
   			{
   				// A stock is also its own base asset: insertStock registers it by id, exchange and
   				// currency, and the tradable's underlying name is the stock's own id.
   				case stock:
   					insertStock(interestingTradable.getId(), interestingTradable.getExchange().getDisplayName(), interestingTradable.getCurrencyEnum().getBloombergName());
   					insertTradable.setString(4, interestingTradable.getExchange().getDisplayName());
   					insertTradable.setString(5, interestingTradable.getId());
   		   			insertTradable.setNull(6, Types.DATE);
   		   			insertTradable.setNull(7, Types.NUMERIC);
   		   			insertTradable.setNull(8, Types.VARCHAR);
   		   			insertTradable.setNull(9, Types.TINYINT);
   		   			insertTradable.setNull(10, Types.TINYINT);
   					break;
   				case future:
					insertBaseAsset(baseAsset);
					insertTradable.setString(4, interestingTradable.getExchange().getDisplayName());
					insertTradable.setString(5, baseAsset.getName());
		   			insertTradable.setDate(6, new Date(((Future) interestingTradable).getMonthSettings().getExpirationDate().getTime()));
		   			insertTradable.setNull(7, Types.NUMERIC);
		   			insertTradable.setNull(8, Types.VARCHAR);
		   			insertTradable.setNull(9, Types.TINYINT);
		   			insertTradable.setNull(10, Types.TINYINT);
   					break;
   				// The expiration comes from the option's strike group, and the strike is sent as a
   				// float.
   				case option:
					insertBaseAsset(baseAsset);
					insertTradable.setString(4, interestingTradable.getExchange().getDisplayName());
					insertTradable.setString(5, baseAsset.getName());
		   			insertTradable.setDate(6, new Date(((StockOption)interestingTradable).getStrikeGroup().getExpirationDate().getTime()));
		   			insertTradable.setFloat(7, ((StockOption) interestingTradable).getStrike().getStrikeValue());
		   			insertTradable.setString(8, ((StockOption)interestingTradable).isCall() ? "Call" : "Put");
		   			insertTradable.setNull(9, Types.TINYINT);
		   			insertTradable.setNull(10, Types.TINYINT);
		   			break;
   				case multiLeg:
					insertBaseAsset(baseAsset);
					insertTradable.setString(4, interestingTradable.getExchange().getDisplayName());
					insertTradable.setString(5, baseAsset.getName());
		   			// The spread's expiration is taken from its first month setting.
		   			insertTradable.setDate(6, new Date(((MultiLeg)interestingTradable).getMonthSettings()[0].getExpirationDate().getTime()));
		   			insertTradable.setNull(7, Types.NUMERIC);
		   			insertTradable.setNull(8, Types.VARCHAR);
		   			int multiLegTypeId = ((MultiLeg)interestingTradable).getNumberOfLegs();
		   			// distance between the two legs' expirations, in months
		   			int timeSpread = Math.round(Math.abs(((MultiLeg)interestingTradable).getLegs()[1].getMonthSettings().getDaysToExpiration() -
		   			                ((MultiLeg)interestingTradable).getLegs()[0].getMonthSettings().getDaysToExpiration()) /30.416666f);
		   			// Example: a two-leg spread whose legs expire in 30 and 121 days sends 2 and
		   			// round(91 / 30.416666) = round(2.99) = 3.
		   			insertTradable.setInt(9, multiLegTypeId);
		   			insertTradable.setInt(10, timeSpread);
		   			break;
   			}

   			insertTradable.setString(11, interestingTradable.getNameForDisplay());

   			insertTradable.execute();
   			return insertTradable.getInt(1);
		}
		catch(SQLException e)
		{
			log.error("Could not write tradable " + interestingTradable.getExchange() + " " + interestingTradable.getNameForDisplay() + " to database " + DatabaseProperties.getInstance().getFixedDataDBName(), e);
			return null;
		}
	}

	/**
	 * Registers a stock as a base asset with a null Pegasus id and null futures and options
	 * multipliers, returning the procedure's id.
	 */
	private int insertStock(String name, String exchange, String currency) throws SQLException
	{
		insertBaseAsset.setNull(2, Types.INTEGER);
		insertBaseAsset.setString(3, name);
		insertBaseAsset.setString(4, exchange);
		insertBaseAsset.setString(5, currency);
		insertBaseAsset.setNull(6, Types.INTEGER);
		insertBaseAsset.setNull(7, Types.FLOAT);

		insertBaseAsset.execute();

		return insertBaseAsset.getInt(1);
	}

	/**
	 * Registers a derivative's underlying with its Pegasus id, exchange, currency and both money
	 * multipliers, returning the procedure's id.
	 */
	private int insertBaseAsset(BaseAsset baseAsset) throws SQLException
	{
		insertBaseAsset.setInt(2, baseAsset.getPegasusId());
		insertBaseAsset.setString(3, baseAsset.getName());
		insertBaseAsset.setString(4, baseAsset.getExchange().getDisplayName());
		insertBaseAsset.setString(5, baseAsset.getCurrency().getBloombergName());
		insertBaseAsset.setInt(6, baseAsset.getFuturesMoneyMultiplier());
		insertBaseAsset.setFloat(7, baseAsset.getOptionsMoneyMultiplier());

		insertBaseAsset.execute();

		return insertBaseAsset.getInt(1);
	}

	/**
	 * Writes one row per leg linking the spread's id, the leg's id and a signed quantity; it needs
	 * insertTradable and insertTradableLeg to be open, which holds during connected().
	 */
	protected void writeTradableLegsToDatabase(MultiLeg interestingMultiLeg)
	{
		try
		{
			Future[] legs = interestingMultiLeg.getLegs();
			BuySell[] actions = interestingMultiLeg.getActions();
			float[] quantities = interestingMultiLeg.getQuantities();

			// Unboxed on every leg row, so no legs are written without an id from connected().
			Integer interestingMultiLegId = interestingTradables.get(interestingMultiLeg);
			if (interestingMultiLegId == null)
			{
				return;
			}
			for (int index = 0; index < interestingMultiLeg.getNumberOfLegs(); index++)
			{
				Future leg = legs[index];

				// Each leg is inserted (or looked up) itself, and its returned id is used. A leg
				// whose id is null on failure is skipped.
				Integer legId = writeTradableToDatabase(leg);
				if (legId == null)
				{
					continue;
				}
				insertTradableLeg.setInt(1, interestingMultiLegId);
				insertTradableLeg.setInt(2, legId);
				// Buy legs are positive and sell legs negative, and the float quantity is
				// truncated toward zero: a sell of 2.0 gives -2 and a buy of 1.7 gives 1.
				insertTradableLeg.setInt(3, (actions[index].isBuy() ? 1 : -1) * (int)quantities[index]);

				insertTradableLeg.execute();
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Counts the decimal places in the price step's fractional part. The pattern "0" with up to
	 * 340 fraction digits prints plain digits without an exponent, and Locale.ENGLISH keeps the
	 * point as the separator that indexOf looks for. Example: if the value formatted is 0.05 the
	 * text is "0.05" and the result is 2; a whole step such as 1 gives 1 % 1 = 0, text "0", and 0.
	 */
	protected static int getPriceExponent(Tradable tradable)
	{
		DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		df.setMaximumFractionDigits(340);
		String stepStr = df.format(Stuff.removeDoubleBullshit(tradable.getStep() % 1, (float) 10E-8));
		return stepStr.equals("0") ? 0 : stepStr.substring(stepStr.indexOf(".") + 1, stepStr.length()).length();
	}

	protected abstract void writeAtomicChangeToDatabase(Tradable tradable, AtomicChange atomicChange, BarakTimestamp timestamp);
	/**
	 * Empty by default; subclasses override it to record the gap reported through missedUpdates.
	 */
	protected void writeMissedUpdatesToDatabase(Tradable tradable, int missedUpdates, BarakTimestamp timestamp) {;}
	protected abstract void writeDailyMetadataToDatabase(Tradable tradable);

	@Override
	public boolean isInterestedForTradingPhase(Tradable tradable)
	{
		return isInterested(tradable);
	}

	@Override
	public boolean isInterestedForAtomicChange(Tradable tradable)
	{
		return isInterested(tradable);
	}

	@Override
	public boolean isInterested(Tradable tradable)
	{
		// True only for tradables that connected() put in the map.
		return interestingTradables.containsKey(tradable);
	}

	@Override
	public boolean isInterested(Deal deal)
	{
		// Deals, orders and positions are never of interest to this writer.
		return false;
	}

	@Override
	public boolean isInterested(Order order)
	{
		return false;
	}

	@Override
	public boolean isInterested(Position position)
	{
		return false;
	}

	/**
	 * Static, so the flag is shared by all writer instances; it also stops the alive check from
	 * ending the process once shutdown has begun.
	 */
	protected static Boolean isShuttingDown = false;
	@Override
	public void onAppShutdown()
	{
		// Only the first shutdown call writes daily metadata, once per interesting tradable.
		if (isShuttingDown)
		{
			return;
		}
		isShuttingDown = true;

		for (Tradable tradable : interestingTradables.keySet())
		{
			writeDailyMetadataToDatabase(tradable);
		}
	}

	/**
	 * Schedules a watchdog on the global timer with GlobalTimer.MINUTE and checkTime converted to
	 * GlobalTimer.SECOND units, so 2.5 seconds becomes (long)(2.5 * SECOND). Each tick compares
	 * market time with the value seen on the previous tick.
	 */
	protected void startCheckAlive(final float checkTime)
	{
		log.error("Activating Alive Check every " + checkTime + " seconds");
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask()
		{
			// Starts at -1 so the first unpaused tick stores the market time instead of matching
			// it.
			long lastMarketTime = -1;

			@Override
			public void onTimer()
			{
				// A paused or stopped player is skipped without updating lastMarketTime.
				if (PlayerFeedState.getInstance().paused || PlayerFeedState.getInstance().stopped)
					return;

				long marketTime = MarketTimeManager.instance.getMarketTime();
				// Unchanged market time between two ticks means the feed has not advanced, and the
				// process exits with status 0 unless shutdown has begun.
				if (marketTime == lastMarketTime && !isShuttingDown)
				{
					log.error("Abnormal termination. Program is stuck!");
					if (GlobalProperties.getInstance().autoPlay())
					{
						java.sql.Date recordingDate = new java.sql.Date(MarketTimeManager.instance.getMarketTime());
						// java.sql.Date.toString gives yyyy-mm-dd, so removing the dashes names
						// the marker ./CSV/yyyymmdd.dat for the recording day; deleting it is
						// logged as a retry step.
						File csvMarker = new File("./CSV/" + recordingDate.toString().replace("-", "") + ".dat");
						if (csvMarker.exists())
						{
							log.error("Attempting CSV marker deletion for retry");
							csvMarker.delete();
						}

						File outputFile = new File("./output.txt");
						try
						{
							// Keeps a copy of ./output.txt named with the recording date and the
							// current milliseconds, so repeated failures do not overwrite each
							// other; a copy failure only prints its stack trace, and the exit
							// still follows.
							FileUtils.copyFile(outputFile, new File("./outputAbnormalTermination - " + recordingDate.toString() + " " + System.currentTimeMillis() + ".txt"));
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}

					System.exit(0);
				}
				else
				{
					lastMarketTime = marketTime;
				}
			}
		}, GlobalTimer.MINUTE, (long)(checkTime * GlobalTimer.SECOND));
	}

	/**
	 * IDENT_CURRENT is the SQL Server function for the last identity value generated for the named
	 * table; the first column of the result set is returned, or -1 after an SQLException.
	 */
	protected int getLastIndex(String tableName)
	{
		try
		{
			PreparedStatement statement = connection.prepareStatement("SELECT IDENT_CURRENT(?)");
			statement.setString(1, tableName);
			statement.execute();
			statement.getResultSet().next();
			return statement.getResultSet().getInt(1);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Synchronized, so concurrent reports are handled one at a time. The atomic-change provider is
	 * asked to dispatch before the gap is recorded, and the result is true only when the tradable
	 * is in the interest map and the subclass writer was called.
	 */
	public synchronized boolean missedUpdates(Tradable tradable, int missedUpdates, BarakTimestamp timestamp)
	{
		AtomicChangesProvider.getInstance().tryToDispatchAtomicChange();
		if (interestingTradables.containsKey(tradable))
		{
			writeMissedUpdatesToDatabase(tradable, missedUpdates, timestamp);
			return true;
		}
		return false;
	}
}
