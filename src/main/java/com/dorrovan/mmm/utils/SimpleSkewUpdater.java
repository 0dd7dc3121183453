/*
 * Keeps an options market's skew refreshed on GlobalTimer and tells the market's listeners after
 * each refresh. Scheduling starts in the constructor, either after three seconds or at the
 * configured opening time. At that point two repeating tasks begin: the skew reader at the
 * configured interval, and a watchdog every 20 seconds that checks lastSkewUpdateTime, which the
 * reader sets. In academy mode, volatility comes from each strike's implied volatility; otherwise
 * updateSkew runs, which is empty here and left to subclasses.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.logic.calculators.VolatilityCalculator;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarketEventsListener;
import com.dorrovan.mmm.model.markets.options.StrikeImpl;
import com.dorrovan.mmm.modules.skew.SkewInvalidListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class SimpleSkewUpdater {
  private static final Logger log = Logger.getLogger(SimpleSkewUpdater.class);
    protected final OptionsMarket market;
    protected static final GlobalProperties globalProperties = GlobalProperties.getInstance();
    /**
     * The watchdog's staleness limit, in seconds.
     */
    protected final int maxSecondsWhereSkewWasNotUpdated = GlobalProperties.getInstance().getMaxSecondsWhereSkewWasNotUpdated();
    protected final boolean throwExceptionOnSkewNotUpdated = GlobalProperties.getInstance().throwExceptionOnSkewNotUpdated();
    public static final float volForCall1 = 0.2f;
    /**
     * Static, so a single switch pauses the reader of every instance.
     */
    public static boolean shouldUpdateSkew = true;
    protected Date lastSkewUpdateTime;
    /**
     * Set by the watchdog and cleared by the reader, so the "updated again" message is sent once
     * after each gap.
     */
    protected boolean skewHasNotBeenUpdated = false;
    protected static final boolean useSeparateCallSkew = GlobalProperties.getInstance().useSeparateCallSkew();
    public static final boolean overrideZeroVol = GlobalProperties.getInstance().overrideZeroVol();
    protected List<SkewInvalidListener> skewInvalidListeners = new ArrayList<SkewInvalidListener>();

    public SimpleSkewUpdater(OptionsMarket optionsMarket) {
        this.market = optionsMarket;
        // When skew reader scheduling is off, neither the reader nor the watchdog is ever
        // scheduled.
        if(GlobalProperties.getInstance().isScheduleSkewReader()) {
            String openingTime = GlobalProperties.getInstance().getMarketOpeningTime();
            // An empty opening time starts the reader 3000 ms from now. Otherwise a one-off task
            // fires at that time and starts it with no delay.
            if (openingTime.isEmpty()) {
              activateSkew(3000);
            } else {
              GlobalTimer.getInstance().scheduleTaskAtTime(new ScheduledTask() {
                        public void onTimer() {
                          activateSkew(0);
                        }
                    },
                    openingTime);
            }
        }
    }

  private void activateSkew(long delay) {
    ScheduledTask skewReader = new ScheduledTask() {
                    public void onTimer() {
                        if (!shouldUpdateSkew)
                            return;
                        try {
                            if (market.isInitialized()) {
                                if (globalProperties.isAcademy()) {
                                    updateSkewFromSimpleImplied();
                                } else {
                                    updateSkew();
                                }
                                try {
                                    // The listener list is circular around a header node, so
                                    // iteration starts at the header's next node and stops on
                                    // returning to the header. Listeners are called only after the
                                    // skew values have been written.
                                    for (Node<OptionsMarketEventsListener> node = market.getEventsListeners().next(); node.isNotHeader(); node = node.next()) {
                                        node.value.skewReloaded(market);
                                    }
                                } catch (Exception ex) {
                                    // This wrap is caught by the outer catch below and wrapped
                                    // again, still with warning severity.
                                    throw new PlatformException("Error calling the optionsMarket events listener ", ExceptionSeverity.warning, ex);
                                }
                            }
                        } catch(Exception ex) {
                            PlatformEnvironment.getInstance().handleException(new PlatformException(ex.getMessage(), ExceptionSeverity.warning, ex));
                        }
                        // Runs even when the market is uninitialised or the update failed. The
                        // watchdog therefore sees a stale time only when ticks stop, or when they
                        // return early because shouldUpdateSkew is false.
                        lastSkewUpdateTime = new Date();
                        if (skewHasNotBeenUpdated) {
                            PlatformEnvironment.getInstance().dispatchInformationMessage("Skew is now updated again");
                            skewHasNotBeenUpdated = false;
                        }
                    }
                };
        double timerInterval = GlobalProperties.getInstance().getSkewUpdaterTimeInterval();
        // The interval is in seconds and converted to milliseconds, so 2.5 becomes 2500.
        GlobalTimer.getInstance().scheduleTask(skewReader, delay, (long)(timerInterval*1000), true);
        // watchdog: reports when the skew has not been refreshed for too long
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                    public void onTimer() {
                        // No alarm is raised before the reader's first tick. For example, with a
                        // 60-second limit and a last update 75 seconds ago, every 20-second check
                        // reports until the reader runs again.
                        if (lastSkewUpdateTime != null && TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - lastSkewUpdateTime.getTime()) > maxSecondsWhereSkewWasNotUpdated) {
                            String message = "skew has not been updated for the last " + maxSecondsWhereSkewWasNotUpdated + " seconds for " + market.getBaseAsset().getName();
                            if (throwExceptionOnSkewNotUpdated) {
                                PlatformEnvironment.getInstance().handleException(new PlatformException(message));
                            } else {
                                PlatformEnvironment.getInstance().dispatchFatalMessage(message);
                            }
                            skewHasNotBeenUpdated = true;
                        }
                    }
                }, TimeUnit.SECONDS.toMillis(20), TimeUnit.SECONDS.toMillis(20), true);
  }

  protected void updateSkew() {}

    private void updateSkewFromSimpleImplied() {
        if (market.isInitialized()) {
            for(StrikeGroup strikeGroup : market.getStrikeGroups()) {
                updateSkewFromSimpleImplied(strikeGroup);
            }
        }
    }

    protected void updateSkewFromSimpleImplied(StrikeGroup strikeGroup) {
        for (Strike strike : strikeGroup.getStrikes()) {
            // Only the option returned by getOptionByMoney is used for each strike. Strikes
            // without one keep their previous volatility.
            final StockOption option = strike.getOptionByMoney();
            if (option != null) {
                final float impliedVolF = calcImpliedVol(option);
                strike.setVolatility(impliedVolF);
                // When bid and ask volatilities are kept separately, both are set to the same
                // implied value.
                if (StrikeImpl.separateBidAskVolatility) {
                    strike.setAskVolatility(impliedVolF);
                    strike.setBidVolatility(impliedVolF);
                }
            }
        }
    }

    private float calcImpliedVol(StockOption option) {
        float lastPrice = option.getLastPrice();
        Float bid = option.getNullableBid();
        Float ask = option.getNullableAsk();
        float priceToUse;
        // Last price is used if either side is missing, or if the spread exceeds 15 steps (step
        // taken at the bid). Otherwise mid is used unless it lies more than 50 steps from last.
        // Example: bid 1.00, ask 1.10, step 0.01 gives 10 steps and a mid of 1.05; with a last
        // price of 0.40 the gap is 65 steps, so last is used.
        if (bid == null || ask == null) {
            priceToUse = lastPrice;
        } else {
            double spreadInSteps = (ask - bid) / option.getStep(bid);
            if (spreadInSteps > 15) {
                priceToUse = lastPrice;
            } else {
                float mid = bid + (ask-bid)*0.5f;
                double diffMidLastInSteps = Math.abs(mid-lastPrice) / option.getStep(bid);
                priceToUse = diffMidLastInSteps <= 50 ? mid : lastPrice;
            }
        }
      // Time to expiry is in years, as days divided by 365. The underlying value is the strike
      // group's market value.
      final double impliedVol = VolatilityCalculator.resolveImplicitVolatilityForOption(option, priceToUse, option.getStrikeGroup().getMarketValue(), ((double)option.getDaysToExpiration())/365);
      return (float)impliedVol;
    }

  public void addSkewInvalidListener(SkewInvalidListener listener) {
    skewInvalidListeners.add(listener);
  }

  /**
   * Listeners are called in the order they were added, each with the affected strike group.
   */
  protected void notifySkewInvalidListeners(StrikeGroup strikeGroup) {
    for (SkewInvalidListener listener : skewInvalidListeners) {
      listener.skewInvalid(strikeGroup);
    }
  }
}
