/*
 * Defines runner types as JPA entity rows keyed by an integer type number, each pairing that
 * number with a fully qualified class name held as text. The public static constants hold the
 * known pairs as in-memory instances, and nothing in this class writes them to the database. Rows
 * the provider reads back are therefore separate objects, and they match a constant through equals
 * rather than through identity. Equality and hashing use the type number together with the class
 * name trimmed of surrounding whitespace. Display and sort order use only the simple class name
 * after the last dot.
 */
package com.dalrolio.capital.settings;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class RunnerTypeEntity implements Comparable {
    /**
     * Type numbers run from 1 to 100, and no constant takes 12, 52 or 53. Each constant has its
     * own number, and because type is the primary key, a new constant needs a number that no other
     * row uses. This first class name begins with a space, which equals and hashCode trim away.
     * toString also drops it because the space comes before the last dot, so this constant prints
     * as NewBasketsRunner.
     */
    public static final RunnerTypeEntity BASKET = new RunnerTypeEntity(" com.dorrovan.mmm.runner.NewBasketsRunner", 1);
    public static final RunnerTypeEntity ETF_TA25 = new RunnerTypeEntity("com.dorrovan.mmm.runner.NewETFRunner", 2);
    public static final RunnerTypeEntity ETF_DOLLAR = new RunnerTypeEntity("com.dorrovan.mmm.runner.DollarRunner", 3);
    public static final RunnerTypeEntity ETF_URO = new RunnerTypeEntity("com.dorrovan.mmm.runner.UroRunner", 4);
    public static final RunnerTypeEntity ROLLING = new RunnerTypeEntity("com.dorrovan.mmm.runner.RollerRunner", 5);
    public static final RunnerTypeEntity MARKET_RECORDER = new RunnerTypeEntity("com.dorrovan.mmm.runner.MarketReporterRunner", 6);
    /**
     * The trailing space here is cut by trim in equals and hashCode, so a stored name without it
     * still matches this constant.
     */
    public static final RunnerTypeEntity MARKET_MAKET = new RunnerTypeEntity("com.dorrovan.mmm.runner.MarketMakerRunner ", 7);
    public static final RunnerTypeEntity POSITION_MANAGER = new RunnerTypeEntity("com.dorrovan.mmm.runner.PositionManagerRunner", 8);
    public static final RunnerTypeEntity TEST = new RunnerTypeEntity("com.dorrovan.mmm.modules.etf.ui.ib.IBRunnerTest", 9);
    public static final RunnerTypeEntity CONTRACT_TRADER = new RunnerTypeEntity("com.dorrovan.mmm.runner.ContractTraderRunner", 10);
    /**
     * This constant and IB_POSITION_DRIVER name classes under com.dalrolio.capital rather than
     * com.dorrovan. The name is kept only as text and nothing in this class loads it, so the
     * package is never checked here.
     */
    public static final RunnerTypeEntity SIVRON_POSITION_DRIVER_PLATFORM_RUNNER = new RunnerTypeEntity("com.dalrolio.capital.drivers.dbdriver.SivronPositionDriverPlatformRunner", 11);
    public static final RunnerTypeEntity ETF_FUTURE = new RunnerTypeEntity("com.dorrovan.mmm.runner.FutureRunner", 13);
    public static final RunnerTypeEntity CONTRACT_SPREAD_REACTOR = new RunnerTypeEntity("com.dorrovan.mmm.runner.ContractSpreadReactorRunner", 14);
    public static final RunnerTypeEntity COORDINATED_DEALS_REACTOR_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.CoordinatedDealsReactorRunner", 15);
    public static final RunnerTypeEntity CONTRACT_SPREAD_QUOTER = new RunnerTypeEntity("com.dorrovan.mmm.runner.ContractSpreadQuoterRunner", 16);
    public static final RunnerTypeEntity SKEW_MAKER = new RunnerTypeEntity("com.dorrovan.mmm.runner.SkewMakerRunner", 17);
    public static final RunnerTypeEntity IB_POSITION_DRIVER = new RunnerTypeEntity("com.dalrolio.capital.drivers.dbdriver.IBPositionDriverPlatformRunner", 18);
    /**
     * A constant's field name need not match its simple class name: ETF_DOLLAR_HUNTER prints as
     * GenericHunterRunner. Display and sorting therefore follow the class part of the string, not
     * the field name.
     */
    public static final RunnerTypeEntity ETF_DOLLAR_HUNTER = new RunnerTypeEntity("com.dorrovan.mmm.runner.GenericHunterRunner", 19);

    public static final RunnerTypeEntity MY_TEST_IB_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.MyTestIBRunner", 20);
    public static final RunnerTypeEntity BTS_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.BTSRunner", 21);
    public static final RunnerTypeEntity ASSETS_SPREAD_REACTOR_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.AssetsSpreadReactorRunner", 22);
    public static final RunnerTypeEntity ASSETS_SPREAD_QUOTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.AssetsSpreadQuoterRunner", 23);

    public static final RunnerTypeEntity MULTILEG_QUOTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.MultiLegQuoterRunner", 24);
    public static final RunnerTypeEntity SKEW_BE_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.SkewBeRunner", 25);
    public static final RunnerTypeEntity SPREADS_QUOTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.SpreadsQuoterRunner", 26);
    
    public static final RunnerTypeEntity TEST_KOREA = new RunnerTypeEntity("com.dorrovan.mmm.api.korea.tests.Test", 27);
    public static final RunnerTypeEntity DEEP_OPTIONS_QUOTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.DeepOptionsQuoterRunner", 28);
    public static final RunnerTypeEntity INTERVAL_QUOTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.IntervalQuoterRunner", 29);    
    public static final RunnerTypeEntity DOLLAR_VS_ETFS_INTERVAL_QUOTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.DollarVsETFsIntervalQuoterRunner", 30);
    public static final RunnerTypeEntity OTC_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.OTCRunner", 31);
    public static final RunnerTypeEntity AGGREGATE_POSITION_HUNTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.AggregatePositionHunterRunner", 32);
    public static final RunnerTypeEntity SIMPLE_SKEW_HUNTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.SimpleSkewHunterRunner", 33);
    public static final RunnerTypeEntity BANKS_HUNTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.bankshunter.BankHunterRunner", 34);
    public static final RunnerTypeEntity GLIDER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.GliderRunner", 35);
    public static final RunnerTypeEntity BONDS_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.bond.BondsRunner", 36);
    public static final RunnerTypeEntity TAL_MORNING_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stocks.talmorning.TalMorningRunner", 37);
    public static final RunnerTypeEntity JELLY_AMBUSH_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.JellyAmbushRunner", 38);
    public static final RunnerTypeEntity SP_HUNTER = new RunnerTypeEntity("com.dorrovan.mmm.modules.rb.SPHunterRunner", 39);
    public static final RunnerTypeEntity TEST1_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.test1.Test1Runner", 40);
    
    public static final RunnerTypeEntity STOP_WATCH_CONTROLLER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stopwatch.controller.StopWatchControllerRunner", 41);
    public static final RunnerTypeEntity STOP_WATCH_CLIENT = new RunnerTypeEntity("com.dorrovan.mmm.modules.stopwatch.client.StopWatchClientRunner", 42);
    public static final RunnerTypeEntity MESSAGE_QUOTER = new RunnerTypeEntity("com.dorrovan.mmm.modules.messagequoter.MessageQuoterRunner", 43);
    
    public static final RunnerTypeEntity TAL_MORNING_MANAGER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stocks.talmorning.manager.TalMorningManagerRunner", 44);
    public static final RunnerTypeEntity STOCK_GLIDER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.trend.stock.StockGliderRunner", 45);
    public static final RunnerTypeEntity STOCK_ALERTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stockalerter.StockAlerterRunner", 46);
    
    public static final RunnerTypeEntity BUTTERFLIES_TRADER = new RunnerTypeEntity("com.dorrovan.mmm.modules.skew.trader.spreads.runners.ButterfliesTraderRunner", 47);
    public static final RunnerTypeEntity DEEP_HUNTER = new RunnerTypeEntity("com.dorrovan.mmm.modules.deephunter.DeepHunterRunner", 48);
    public static final RunnerTypeEntity SO_SKEW_MAKER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.skew.maker.stockoptions.SOSkewMakerRunner", 49);
    public static final RunnerTypeEntity STOCK_OPTION_MARKET_MAKER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stockoptionmaker.StockOptionMarketMakerRunner", 50);
    public static final RunnerTypeEntity DELTA_QUOTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.contracts.quoter.app.DeltaQuoterRunner", 51);
    
    public static final RunnerTypeEntity SCDEALS_ANALYZER_PROVIDER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.analyzer.provider.SCDealsAnalyzerProviderRunner", 54);
    public static final RunnerTypeEntity STOCK_SPREAD_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stocks.spread.StockSpreadRunner", 55);
    public static final RunnerTypeEntity TICKER_SPREAD_ANALYZER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stocks.scalping.analysis.ticker.module.TickerSpreadAnalyzerRunner", 56);
    public static final RunnerTypeEntity BANKS_BALANCE = new RunnerTypeEntity("com.dorrovan.mmm.modules.basket.banks.BanksBalanceRunner", 57);
    public static final RunnerTypeEntity ETF_FAIR_VALUE = new RunnerTypeEntity("com.dorrovan.mmm.modules.etf.fairvalue.EtfFairValueRunner", 58);
    public static final RunnerTypeEntity MARKET_SCALPER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stocks.scalping.execution.module.MarketScalperRunner", 59);
    public static final RunnerTypeEntity WIPING_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.wiping.WipingRunner", 60);
    public static final RunnerTypeEntity VOL_SPREAD_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.volspread.VolSpreadRunner", 61);
    public static final RunnerTypeEntity ID_TEST_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.idtest.IDTestRunner", 62);
    public static final RunnerTypeEntity YUVAL_TEST_APP1_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.YuvalTest1Runner", 63);
    public static final RunnerTypeEntity MTF_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stocks.trending.execution.module.MarketTrendFollowingRunner", 64);
    public static final RunnerTypeEntity JP_TEST_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.jptest.JpTestRunner", 65);
    public static final RunnerTypeEntity GENIE_SPREAD_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.pcp.applications.genieroller.GenieSpreadRunner", 66);
    public static final RunnerTypeEntity MARKET_ORGAN_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.organ.MarketOrganRunner", 67);
    public static final RunnerTypeEntity CONTRACT_DEALS_ANALYZER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.analyzer.provider.generic.ContractDealsAnalyzerProviderRunner", 68);   
    public static final RunnerTypeEntity ID_LATENCY_TEST_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stocks.latency.IDLatencyTestRunner", 69);
    public static final RunnerTypeEntity GAMMA_SCALPER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.gamma.scalper.GammaScalperRunner", 70);
    public static final RunnerTypeEntity BASIC_LADDER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.stocks.util.ui.ttui.debug.BasicLadderRunner", 71);
    public static final RunnerTypeEntity MARKET_MAKING_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.mm.MarketMakingRunner", 72);
    public static final RunnerTypeEntity CSV_GENERATOR = new RunnerTypeEntity("com.dorrovan.mmm.modules.CsvGenerator.CsvGeneratorRunner", 73);    
    public static final RunnerTypeEntity MIXED_BASKET = new RunnerTypeEntity("com.dorrovan.mmm.runner.NewMixedBasketsRunner", 74);
    public static final RunnerTypeEntity SIMPLE_BASKET_QUOTER = new RunnerTypeEntity("com.dorrovan.mmm.runner.SimpleBasketQuoterRunner", 75);
    public static final RunnerTypeEntity SMART_QUOTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.smartquoter.SmartQuoterRunner", 76);
    public static final RunnerTypeEntity PAIRS_TRADING_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.pairs.trading.module.PairsTradingRunner", 77);
    public static final RunnerTypeEntity MARKET_MONITOR_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.marketmonitor.MarketMonitorRunner", 78);
    public static final RunnerTypeEntity FUTURE_MARKET_MAKING_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.FutureMarketMakingRunner", 79);
    public static final RunnerTypeEntity ASSET_CORRELATION_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.AssetCorrelationRunner", 80);
    public static final RunnerTypeEntity DELTA_SEEKER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.DeltaSeekerRunner", 81);
    public static final RunnerTypeEntity ASSET_GRAPH_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.AssetGraphRunner", 82);
    public static final RunnerTypeEntity GRAPH_MONITOR_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.GraphMonitorRunner", 83);
    public static final RunnerTypeEntity RESEARCH_SIMULATOR = new RunnerTypeEntity("com.dorrovan.mmm.modules.research.simulator.ResearchSimulatorRunner", 84);
    public static final RunnerTypeEntity VOLUME_GENERATOR_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.VolumeGeneratorRunner", 85);
    public static final RunnerTypeEntity MOMENTUM_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.momentum.MomentumRunner", 86);
    public static final RunnerTypeEntity LISTED_STOCKS_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.listedstocks.ListedStocksRunner", 87);
    public static final RunnerTypeEntity FEEDS_SERVER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.api.external.feed.server.FeedsServerRunner", 88);
    public static final RunnerTypeEntity MEDIATOR_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.mediator.MediatorRunner", 89);
    public static final RunnerTypeEntity SPREAD_HUNTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.SpreadHunterRunner", 90);
    public static final RunnerTypeEntity TREND_CHANGE_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.TrendChangeRunner", 91);
    public static final RunnerTypeEntity SKEW_MARKET_MAKER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.skew.marketmaker.SkewMarketMakerRunner", 92);
    public static final RunnerTypeEntity GROUP_QUOTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.fixedincome.groupquoter.GroupQuoterRunner", 93);
    public static final RunnerTypeEntity VWAP_CONTRACT_TRADER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.VWAPContractTraderRunner", 94);
    public static final RunnerTypeEntity PAIR_HUNTER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.TickerMovingAveragePairHunterRunner", 95);
    public static final RunnerTypeEntity MARKET_ANALYZER_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.runner.MarketAnalyzerRunner", 96);
    public static final RunnerTypeEntity RT_ALGORITHM_RUNNER = new RunnerTypeEntity("com.dorrovan.mmm.modules.rtalgo.RTAlgorithmRunner", 97);
    /**
     * These three class names have no com.dorrovan prefix. toString still returns only the last
     * segment, e.g. "modules.hunter.SimpleHunterRunner" gives "SimpleHunterRunner".
     */
    public static final RunnerTypeEntity SIMPLE_HUNTER_RUNNER = new RunnerTypeEntity("modules.hunter.SimpleHunterRunner", 98);
    public static final RunnerTypeEntity FV_QUOTER_RUNNER = new RunnerTypeEntity("modules.quoter.fv.FVQuoterRunner", 99);
    public static final RunnerTypeEntity RT_QUOTING_RUNNER = new RunnerTypeEntity("modules.rtalgo.quoting.RTQuotingRunner", 100);

	/**
	 * Holds a class name as plain text. As the constants show, it may carry leading or trailing
	 * spaces, which equals and hashCode ignore.
	 */
	private String clazz;
	private int type;

	/**
	 * No-argument constructor for the JPA provider, which creates instances this way and then
	 * fills type and clazz through the setters. Until then clazz is null and type is 0.
	 */
	public RunnerTypeEntity(){}
	/**
	 * The id parameter is stored in type, which getType exposes as the entity key.
	 */
	public RunnerTypeEntity(String clazz, int id) {
		this.clazz = clazz;
		this.type = id;
	}

	@Id
	public int getType() {
		return type;
	}

	public void setType(int id) {
		this.type = id;
	}

	/**
	 * Stored as a plain column exactly as given, spaces included; only equals and hashCode trim
	 * it.
	 */
	@Basic
	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	@Override
	public boolean equals(Object o) {
		// The identity check returns early. The instanceof test that follows also rejects null, so
		// equals(null) is false.
		if (this == o) return true;
		if (!(o instanceof RunnerTypeEntity)) return false;

		RunnerTypeEntity that = (RunnerTypeEntity) o;

		// The cheap int comparison runs before any string work. Both the number and the trimmed
		// name must agree, so two rows with the same number but different names are unequal.
		if (type != that.type) return false;
		// Both sides are trimmed before comparing, so the BASKET name with its leading space
		// equals the same text written without the space.
		if (!clazz.trim().equals(that.clazz.trim()))return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier combination, with int overflow simply wrapping. For
		// ETF_TA25 the result is 31 × 2 = 62 plus the hash of its trimmed class name.
		int result;
		result = type;
		// trimmed, to stay consistent with equals
		result = 31 * result + clazz.trim().hashCode();
		return result;
	}

	@Override
	public String toString() {
		// A null name, as on an instance made by the no-argument constructor before setClazz runs,
		// prints as an empty string rather than failing.
		if (clazz == null){
			return "";
		}

		// Returns the text after the last dot, so BANKS_HUNTER_RUNNER gives BankHunterRunner. A
		// name with no dot is returned whole.
		int lastDot = clazz.lastIndexOf('.');
		if(lastDot >= 0){
			return clazz.substring(lastDot+1);
		}else{
			return clazz;
		}
	}

    /**
     * Orders types by the simple name from toString, so BondsRunner sorts before DollarRunner. The
     * type number plays no part in the order. A null argument or one that is not a
     * RunnerTypeEntity returns 0.
     */
    @Override
    public int compareTo(Object o) {
        return o != null && o instanceof RunnerTypeEntity ? toString().compareTo(o.toString()) : 0;
    }
}
