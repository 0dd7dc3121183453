/*
 * Turns index option and index future positions into equal single-stock positions, booked as OTC
 * deals in a configured or active portfolio. After the feed connects, a static single-thread
 * scheduler runs createOrUpdateMapping every five minutes, first after one minute, and
 * updateMapping queues one more run on that same thread, so runs never overlap. Each run builds a
 * deal model from current positions and recomputes a position's mapping only when it is missing,
 * older than maxDiffInMillis or its amount changed. It then replaces that position's deal named
 * "<display name> mapping", merges the model into the OMS and the database, and notifies split
 * listeners.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.OtcPosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.closures.TradableClosures;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.api.sivron.SivronAccount;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.otc.BTSOtcHelper;
import com.dorrovan.mmm.model.otc.BTSOtcRegistry;
import com.dorrovan.mmm.model.otc.BTSOtcTradableHelper;
import com.dorrovan.mmm.model.otc.OtcDeal;
import com.dorrovan.mmm.model.otc.OtcDealDetail;
import com.dorrovan.mmm.model.otc.OtcDealsModel;
import com.dorrovan.mmm.model.otc.OtcOptionModel;
import com.dorrovan.mmm.model.otc.OtcStockOptionAdapter;
import com.dorrovan.mmm.modules.basket.SimpleBasketTrader;
import com.dorrovan.mmm.modules.utils.Stuff;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class IndexDeltaToSingleStocksSplitter {
  private final FeedHandler feedHandler;
  private final OMS oms;
  private final List<BaseAsset> indexBaseAssets;

  /**
   * Keyed by the index option whose position was split; the stored amount and creation time decide
   * whether the next run recomputes it. These maps are read and written only inside
   * createOrUpdateMapping, which runs on the executor thread.
   */
  private Map<StockOption, OptionPositionMappingData> optionPositionMapping = new HashMap<StockOption, OptionPositionMappingData>();
  private Map<Future, FuturePositionMappingData> futurePositionMapping = new HashMap<Future, FuturePositionMappingData>();

  /**
   * Static, so every instance shares one worker thread and all mapping runs happen one after
   * another.
   */
  private static final ScheduledExecutorService mapPositionsExecutor = Executors.newSingleThreadScheduledExecutor();

  /**
   * Depth, in base-asset units, used when averaging the stock order book for a synthetic mid price
   * in calcStockMarketInner.
   */
  private static final int deltaForSynthetic = GlobalProperties.getInstance().getStockOptionSkewMakerDeltaForSynthetic();

  private static final SivronAccount account = new SivronAccount(GlobalProperties.getInstance().getSivronAccountNumber());
  private static final String portfolioForOTCSplit = GlobalProperties.getInstance().getSplitIndexDeltaToSingleStocksPortfolio();

  /**
   * Computed once when the class loads, so every deal created later carries the date one day
   * before the market time at load, even after midnight passes.
   */
  private static final DateMidnight yesterday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).minusDays(1);

  private static final Logger log = Logger.getLogger(IndexDeltaToSingleStocksSplitter.class);

  /**
   * Listeners are told after each run that reached the deal-model merge, whether or not any
   * mapping changed.
   */
  private Header<SplitListener> splitListeners = new Header<SplitListener>();

  /**
   * Defines time difference between a previous mapping time and now that is considered valid (i.e. the mapping
   * won't be updated). The value is in milliseconds. Currently it is 1 minute.
   */
  private static final long maxDiffInMillis = 60 * 1000;

  /**
   * Keeps only the configured base assets that are indices, since only their options and futures
   * are split. The periodic job is scheduled from the connected callback, so no mapping runs
   * before the feed is up.
   */
  public IndexDeltaToSingleStocksSplitter(FeedHandler feedHandler, OMS oms) {
    this.feedHandler = feedHandler;
    this.oms = oms;

    indexBaseAssets = new ArrayList<BaseAsset>();
    for (int baseAssetID : GlobalProperties.getInstance().getBaseAssets()) {
      BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetID);
      if (baseAsset.isIndex()) {
        indexBaseAssets.add(baseAsset);
      }
    }

    feedHandler.registerConnectionListener(new ConnectionListener() {
      @Override
      public void connected() {
        mapPositionsExecutor.scheduleAtFixedRate(new Runnable() {
          @Override
          public void run() {
            // The catch keeps a failing run from cancelling the fixed-rate schedule, which a
            // thrown exception would otherwise stop.
            try {
              createOrUpdateMapping();
            } catch (RuntimeException e) {
              log.error("Index delta mapping run failed", e);
            }
          }
        }, 1, 5, TimeUnit.MINUTES);
      }
    });
  }

  /**
   * Queues a one-off run behind any run in progress. An exception it throws stays in the discarded
   * Future and is not logged.
   */
  public void updateMapping() {
    mapPositionsExecutor.submit(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        createOrUpdateMapping();
        return true;
      }
    });
  }

  public void addSplitListener(SplitListener listener) {
    splitListeners.addLast(listener);
  }

  /**
   * When the client listens to the positions server, splitting only goes ahead if the target
   * portfolio is among the subscribed portfolio names. Otherwise, with no server, it always goes
   * ahead.
   */
  private void createOrUpdateMapping() {
    boolean doSplit = true;
    if (PositionsServerClientState.getInstance().isListeningToPositionsServer()) {
      doSplit = PositionsServerSubscriptionManager.getInstance().getListeningToPortfolioNames().contains(
          getOTCDealPortfolio());
    }

    if (doSplit) {
      OtcDealsModel otcDealsModel = BTSOtcHelper.createDealModelFromPositions(feedHandler.getMarketsManager());

      List<OtcStockOptionAdapter> otcToRemove = new ArrayList<OtcStockOptionAdapter>();

      // Revisits every tradable mapped before, even if its position is now zero. For an option the
      // changed amount then yields no mapped legs, so its old deal is removed and no new one is
      // added.
      for (StockOption option : optionPositionMapping.keySet()) {
        Index index = feedHandler.getIndicesAndWeights().getIndex(option.getBaseAsset());
        splitIndexOptionToSingleStocks(index, option, option.getBaseAsset(), option.getPosition().getTotalAmount(), otcDealsModel, otcToRemove);
      }
      for (Future future : futurePositionMapping.keySet()) {
        Index index = feedHandler.getIndicesAndWeights().getIndex(future.getBaseAsset());
        splitIndexFutureToSingleStocks(index, future, future.getPosition().getTotalAmount(), otcDealsModel);
      }

      // Walks the live positions of each index. A tradable already handled above has a fresh
      // mapping with the same amount by now, so it is skipped.
      for (BaseAsset baseAsset : indexBaseAssets) {
        Index index = feedHandler.getIndicesAndWeights().getIndex(baseAsset);
        if (index != null) {
          OptionsMarket optionsMarket = feedHandler.getMarketsManager().getOptionsMarket(baseAsset);
          if (optionsMarket != null) {
            for (StockOption option : optionsMarket.getAllTradables()) {
              int totalAmount = option.getPosition().getTotalAmount();
              if (totalAmount != 0) {
                splitIndexOptionToSingleStocks(index, option, baseAsset, totalAmount, otcDealsModel, otcToRemove);
              }
            }
          }

          // OTC options registered on the index base asset are split like listed options.
          List<OtcStockOptionAdapter> otcList = Predicates.from(BTSOtcRegistry.getInstance().getAllTradables()).where(TradableClosures.getBaseAsset.is(baseAsset)).asList();
          for (OtcStockOptionAdapter otc : otcList) {
            int totalAmount = otc.getPosition().getTotalAmount();
            if (totalAmount != 0) {
              splitIndexOptionToSingleStocks(index, otc, baseAsset, totalAmount, otcDealsModel, otcToRemove);
            }
          }

          FutureMarket futureMarket = feedHandler.getMarketsManager().getFutureMarket(baseAsset);
          if (futureMarket != null) {
            for (Future future : futureMarket.getFutures()) {
              int totalAmount = future.getPosition().getTotalAmount();
              if (totalAmount != 0) {
                splitIndexFutureToSingleStocks(index, future, totalAmount, otcDealsModel);
              }
            }
          }

        }
      }

      // Runs once after all positions are processed, so the platform and database get one
      // consistent deal model.
      updateOTCDealsModel(otcDealsModel);

      for (Node<SplitListener> node = splitListeners.next(); node.isNotHeader(); node = node.next()) {
        node.value.splittingChanged();
      }
    }
  }

  /**
   * Recomputes when there is no mapping, it has gone stale or the position amount differs from the
   * amount mapped. Otherwise the deal already in the model is left as is.
   */
  private void splitIndexOptionToSingleStocks(Index index, StockOption option, BaseAsset baseAsset, int totalAmount, OtcDealsModel otcDealsModel, List<OtcStockOptionAdapter> otcToRemove) {
    OptionPositionMappingData origMapping = optionPositionMapping.get(option);
    if (origMapping == null || isMappingToOld(origMapping) || origMapping.originalAmount != totalAmount) {
      OptionPositionMappingData newMapping = createOptionMapping(index, option, baseAsset, totalAmount);

      log.info("**************Splitting " + totalAmount + " of " + option.getNameForDisplay() + " to: ");
      for (OtcStockOptionAdapter stockOption : newMapping.mappedOptionsAmount.keySet()) {
        Integer amount = newMapping.mappedOptionsAmount.get(stockOption);
        log.info(amount + " X " + stockOption.getNameForDisplay());
      }

      OtcDeal dealToRemove;
      {
        String otcDealName = createOTCDealName(option);
        dealToRemove = null;
        // Deals are matched by name only; if several share the name, the last one found is
        // removed.
        for (OtcDeal otcDeal : otcDealsModel.getDeals()) {
          if (otcDeal.getId().equals(otcDealName)) {
            dealToRemove = otcDeal;
          }
        }

        if (dealToRemove != null) {
          otcDealsModel.getDeals().remove(dealToRemove);

          // The removed deal's OTC legs are collected into otcToRemove, which
          // createOrUpdateMapping builds and passes in.
          for (OtcDealDetail otcDealDetail : dealToRemove.getDealDetails()) {
            Tradable tradableToDelete = otcDealDetail.getTradable();
            otcToRemove.add((OtcStockOptionAdapter) tradableToDelete);
          }
        }
      }

      OtcDeal otcDeal = new OtcDeal(createOTCDealName(option), yesterday.toDate(), account, getOTCDealPortfolio());

      List<OtcDealDetail> dealDetails = new ArrayList<OtcDealDetail>();
      otcDeal.setDealDetails(dealDetails);

      for (OtcStockOptionAdapter mappedOption : newMapping.mappedOptionsAmount.keySet()) {
        Integer amount = newMapping.mappedOptionsAmount.get(mappedOption);
        OtcDealDetail otcDealDetail = new OtcDealDetail(otcDeal, mappedOption);
        otcDealDetail.setAmount(amount);
        otcDealDetail.setIndexToSingleStocksSplitPosition(true);
        dealDetails.add(otcDealDetail);
      }

      // A deal with no legs is not added, so a position that maps to nothing ends up with no deal
      // at all.
      if (dealDetails.size() > 0) {
        otcDealsModel.getDeals().add(otcDeal);
      }

      // The mapping is stored even when it is empty, so the same amount is not split again until
      // the mapping expires.
      optionPositionMapping.put(option, newMapping);
    }
  }

  /**
   * Converts the whole deal model to OTC positions, merges them into the OMS account first, then
   * into the database, and then publishes the change. The merge needs the OMS account that matches
   * the configured account number.
   */
  private void updateOTCDealsModel(OtcDealsModel otcDealsModel) {
    OMSAccount omsAccount = oms.getAccount(account.getAccountNumber());
    List<OtcPosition> otcPositions = BTSOtcHelper.createOtcPositionsFromDealModel(otcDealsModel);
    BTSOtcHelper.mergeOtcPositionsIntoPlatform(otcPositions, oms, omsAccount, true);
    BTSOtcHelper.mergeOtcPositionsIntoDb(feedHandler.getMarketsManager(), omsAccount.getAccount());

    BTSOtcHelper.publishOtcPositionsChanged();
  }

  /**
   * True when more than maxDiffInMillis of market time has passed since the mapping was built. For
   * example, a mapping built 90000 ms ago is recomputed.
   */
  private boolean isMappingToOld(PositionMappingData origMapping) {
    long diffInMillis = MarketTimeManager.instance.getMarketTime() - origMapping.creationTime;
    return diffInMillis > maxDiffInMillis;
  }

  /**
   * Deal ids come from the display name, so two tradables with the same display name would replace
   * each other's deal.
   */
  private String createOTCDealName(Tradable origTradable) {
    return origTradable.getNameForDisplay() + " mapping";
  }

  /**
   * The configured split portfolio wins; without it the active positions-server portfolio is used,
   * and null if neither exists.
   */
  private String getOTCDealPortfolio() {
    if (portfolioForOTCSplit != null) {
      return portfolioForOTCSplit;
    }
    PortfolioBean portfolio = PositionsServerSubscriptionManager.getInstance().getActivePortfolio();
    return portfolio != null ? portfolio.getPortfolioName() : null;
  }

  /**
   * Builds one OTC option per index member that has a stock base asset; members without one are
   * skipped. Each leg copies the index option's call or put type and expiry, and its strike keeps
   * the same relative distance from the money as the index option.
   */
  private OptionPositionMappingData createOptionMapping(Index index, StockOption option, BaseAsset baseAsset, int totalAmount) {
    Map<OtcStockOptionAdapter, Integer> mappedOptionsAmount = new HashMap<OtcStockOptionAdapter, Integer>();

    for (Stock stockInIndex : index.getTradables()) {
      BaseAsset stockBaseAssetByUnderlying = BaseAssetUtils.getStockBaseAssetByUnderlying(stockInIndex.getStringID());

      if (stockBaseAssetByUnderlying != null) {
        float targetInterval = getTargetInterval(option, stockBaseAssetByUnderlying);
        float targetMarketValue = getStockMarketValue(stockInIndex, stockBaseAssetByUnderlying, targetInterval);
        float indexMarketValue = getIndexMarketValue(index, option.getStrikeGroup().getInterval());

        // The index value uses the index option's own strike group interval, while the stock value
        // uses the stock's matching strike group interval.
        int targetAmount = getTargetAmount(index, baseAsset, totalAmount, stockInIndex, indexMarketValue, targetMarketValue);

        if (targetAmount != 0) {
          // Moneyness as a fraction of the index value. For example, strike 1575 against an index
          // value of 1500 gives 0.05.
          float indexDiffFromMoney = (option.getStrikeValue() - indexMarketValue) / indexMarketValue;

          OtcOptionModel.Type type = option.isCall() ? OtcOptionModel.Type.call : OtcOptionModel.Type.put;

          OtcOptionModel otcOptionModel = new OtcOptionModel(new Date(MarketTimeManager.instance.getMarketTime()), type, stockBaseAssetByUnderlying);

          // With a stock value of 40 and moneyness 0.05 the requested strike is 42.0; the next
          // line rounds it to three decimals.
          float requestedStrike = targetMarketValue * (1 + indexDiffFromMoney);
          otcOptionModel.setStrike((float) Math.round(requestedStrike * 1000) / 1000);
          otcOptionModel.setExpirationDate(option.getStrikeGroup().getExpirationDate());
          otcOptionModel.setMappedOption(true);
          // The tradable name is set from the model fields, so it must run after the strike and
          // expiry are set, because the registry lookup below uses it.
          otcOptionModel.updateTradableName();

          float volatility = option.getVol() * 100;

          // An OTC with the same name is reused rather than duplicated. A different stored
          // volatility is only logged, then overwritten below.
          OtcStockOptionAdapter otc = BTSOtcRegistry.getInstance().getById(otcOptionModel.getTradableName());
          if (otc == null) {
            BTSOtcTradableHelper.saveOrUpdateOtcModel(otcOptionModel);
            otc = new OtcStockOptionAdapter(otcOptionModel, feedHandler.getMarketsManager().getOptionsMarket(stockBaseAssetByUnderlying));
            BTSOtcRegistry.getInstance().register(otc.getId(), otc);
          } else {
            float oldVol = otc.getOtcOptionModel().getVolatility();
            if (oldVol != volatility) {
              log.error("OTC already exists: " + otc.getId() + " , vol=" + oldVol + ", new vol=" + volatility);
            }
          }
          // Fixed volatility, interest and interval are applied to new and reused OTCs alike, then
          // saved again.
          otc.getOtcOptionModel().setConstantVol(true);
          otc.getOtcOptionModel().setVolatility(volatility);
          otc.getOtcOptionModel().setLocalInterest(option.getStrikeGroup().getShortInterest());
          otc.getOtcOptionModel().setInterval(targetInterval);
          BTSOtcTradableHelper.saveOrUpdateOtcModel(otc.getOtcOptionModel());

          mappedOptionsAmount.put(otc, targetAmount);
        }

      }
    }

    return new OptionPositionMappingData(option, totalAmount, mappedOptionsAmount);
  }

  /**
   * Check what is the interval for the strike group that is equal in terms of month and year, in
   * same baseasset but of selected option.
   * @param option - The selected option to split
   * @param stockBaseAssetByUnderlying - The baseasset to check
   * @return target interval
   */
  private float getTargetInterval(StockOption option, BaseAsset stockBaseAssetByUnderlying) {
    // Stays 0 when the stock has no options market or no strike group for the option's month and
    // the strike group's year.
    float interval = 0;
    OptionsMarket optionsMarket = feedHandler.getMarketsManager().getOptionsMarket(stockBaseAssetByUnderlying);
    if (optionsMarket != null) {
      StrikeGroup matchingSG = optionsMarket.getStrikeGroupForMonthAndYear(option.getMonth(), option.getStrikeGroup().getYear());

      if (matchingSG != null) {
        interval = matchingSG.getInterval();
      }
    }
    return interval;
  }

  /**
   * Converts the index position to money and scales it by the stock's share of the index price.
   * For example, 10 lots at 1500 with multiplier 100 is 1500000; a weight of 2 shares at 300 over
   * an index price of 150000 is 0.004; at a stock value of 50 the result is round(1500000 / 50 *
   * 0.004) = 120.
   */
  private int getTargetAmount(Index index, BaseAsset baseAsset, int totalAmount, Stock stockInIndex, float indexMarketValue, float targetMarketValue) {
    float indexOptionInMoney = totalAmount * indexMarketValue * baseAsset.getFuturesMoneyMultiplier();
    float amountInIndex = index.getRawMorningAmountInIndex(stockInIndex.getId());
    float lastPrice = SimpleBasketTrader.getLastPrice(index, null);
    float weightInIndex = (amountInIndex * stockInIndex.getLastPriceByPhase()) / lastPrice;
    return Math.round(indexOptionInMoney / targetMarketValue * weightInIndex);
  }

  /**
   * Polls every second while the index last price is 0, which blocks the executor thread and
   * delays every other run until a price arrives.
   */
  private float getIndexMarketValue(Index index, float interval) {
    float lastPrice = SimpleBasketTrader.getLastPrice(index, null);
    while (lastPrice == 0) {
      Stuff.zzz(1000);
      lastPrice = SimpleBasketTrader.getLastPrice(index, null);
    }
    return lastPrice / index.getBaseAsset().getFuturesMoneyMultiplier() + interval;
  }

  /**
   * Also blocks, re-polling each second until the computed stock market value is nonzero.
   */
  private float getStockMarketValue(Stock stock, BaseAsset stockBaseAsset, float interval) {
    float market = calcStockMarketInner(stock, stockBaseAsset);
    while (market == 0) {
      Stuff.zzz(1000);
      market = calcStockMarketInner(stock, stockBaseAsset);
    }
    return market + interval;
  }

  /**
   * For a tradable stock, uses the mean of the average buy and sell prices over deltaForSynthetic
   * times the base asset multiplier; otherwise uses the last price by phase. Either value is then
   * scaled by the index multiplier and the stock's money multiplier.
   */
  private float calcStockMarketInner(Stock stock, BaseAsset stockBaseAsset) {
    float market;
    int amountToDigg = deltaForSynthetic * stockBaseAsset.getBaseAssetMultiplier();
    if (stock.isValidForTrading()) {
      PriceAndAmount askAvg = stock.getAveragePrice(amountToDigg, BuySell.buy);
      PriceAndAmount bidAvg = stock.getAveragePrice(amountToDigg, BuySell.sell);
      float newMarket = (askAvg.getAveragePrice() + bidAvg.getAveragePrice()) / 2;
      market = newMarket * stockBaseAsset.getIndexMultiplier() * stock.getMoneyMultiplier();
    } else {
      market = stock.getStockLastPriceByPhase() * stockBaseAsset.getIndexMultiplier() * stock.getMoneyMultiplier();
    }
    return market;
  }

  /**
   * Same rules as the option split, but the legs are the index stocks themselves, so no OTC
   * tradables are created or collected for removal.
   */
  private void splitIndexFutureToSingleStocks(Index index, Future future, int totalAmount, OtcDealsModel otcDealsModel) {
    FuturePositionMappingData origMapping = futurePositionMapping.get(future);
    if (origMapping == null || isMappingToOld(origMapping) || origMapping.originalAmount != totalAmount) {
      FuturePositionMappingData newMapping = createFutureMapping(index, future, totalAmount);

      log.info("**************Splitting " + totalAmount + " of " + future.getNameForDisplay() + " to: ");
      for (Stock stock : newMapping.mappedStocksAmount.keySet()) {
        Integer amount = newMapping.mappedStocksAmount.get(stock);
        log.info(amount + " X " + stock.getNameForDisplay());
      }

      OtcDeal dealToRemove;
      {
        String otcDealName = createOTCDealName(future);
        dealToRemove = null;
        for (OtcDeal otcDeal : otcDealsModel.getDeals()) {
          if (otcDeal.getId().equals(otcDealName)) {
            dealToRemove = otcDeal;
          }
        }

        if (dealToRemove != null) {
          otcDealsModel.getDeals().remove(dealToRemove);
        }
      }

      OtcDeal otcDeal = new OtcDeal(createOTCDealName(future), yesterday.toDate(), account, getOTCDealPortfolio());

      List<OtcDealDetail> dealDetails = new ArrayList<OtcDealDetail>();
      otcDeal.setDealDetails(dealDetails);

      for (Stock mappedStock : newMapping.mappedStocksAmount.keySet()) {
        Integer amount = newMapping.mappedStocksAmount.get(mappedStock);
        OtcDealDetail otcDealDetail = new OtcDealDetail(otcDeal, mappedStock);
        otcDealDetail.setAmount(amount);
        otcDealDetail.setIndexToSingleStocksSplitPosition(true);
        dealDetails.add(otcDealDetail);
      }

      if (dealDetails.size() > 0) {
        otcDealsModel.getDeals().add(otcDeal);
      }

      futurePositionMapping.put(future, newMapping);
    }
  }

  /**
   * Each member stock gets the future amount times its raw morning amount in the index, rounded.
   * For example, 5 futures with 2.4 per index unit gives 12. Zero results are stored too, so a
   * zero position still yields a deal whose legs are all zero.
   */
  private FuturePositionMappingData createFutureMapping(Index index, Future future, int totalAmount) {
    Map<Stock, Integer> mappedStocksAmount = new HashMap<Stock, Integer>();
    for (Stock stockInIndex : index.getTradables()) {
      float amountInIndex = index.getRawMorningAmountInIndex(stockInIndex.getId());
      int targetAmount = Math.round(totalAmount * amountInIndex);
      mappedStocksAmount.put(stockInIndex, targetAmount);
    }
    return new FuturePositionMappingData(future, totalAmount, mappedStocksAmount);
  }

  
  /**
   * Common record of what was split, how much and when, measured in market time at construction.
   */
  private static class PositionMappingData {
    public final Tradable originalTradable;
    public final int originalAmount;
    public final long creationTime;
    private PositionMappingData(Tradable originalTradable, int originalAmount) {
      this.originalTradable = originalTradable;
      this.originalAmount = originalAmount;
      this.creationTime = MarketTimeManager.instance.getMarketTime();
    }
  }

  /**
   * Holds the OTC option legs and their amounts; the map passed in replaces the field's initial
   * empty map.
   */
  private static class OptionPositionMappingData extends PositionMappingData {
    public Map<OtcStockOptionAdapter, Integer> mappedOptionsAmount = new HashMap<OtcStockOptionAdapter, Integer>();
    private OptionPositionMappingData(StockOption originalTradable, int originalAmount, Map<OtcStockOptionAdapter, Integer> mappedOptionsAmount) {
      super(originalTradable, originalAmount);
      this.mappedOptionsAmount = mappedOptionsAmount;
    }
  }

  /**
   * Holds the stock legs and their amounts for a future split.
   */
  private static class FuturePositionMappingData extends PositionMappingData {
    public Map<Stock, Integer> mappedStocksAmount = new HashMap<Stock, Integer>();
    private FuturePositionMappingData(Future originalTradable, int originalAmount, Map<Stock, Integer> mappedOptionsAmount) {
      super(originalTradable, originalAmount);
      this.mappedStocksAmount = mappedOptionsAmount;
    }
  }
  
  /**
   * Called on the executor thread after each run that performed the split.
   */
  public interface SplitListener {
    void splittingChanged();
  }

}
