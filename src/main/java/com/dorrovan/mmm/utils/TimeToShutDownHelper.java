/*
 * Computes the delays, in milliseconds from the current market time, until each configured
 * turn-off time of day for a base asset. The per-asset times are read once from global properties
 * when the class loads. getTimesToShutdown parses each time, puts it on the market clock's current
 * day, and moves it to the next day if it has already passed.
 */
package com.dorrovan.mmm.utils;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class TimeToShutDownHelper {
    private static final Map<BaseAsset, String[]> timesToTurnOffMap = GlobalProperties.getInstance().getMarketMakerTurnOffTime();
    private static final Logger log = Logger.getLogger(TimeToShutDownHelper.class);
    public static List<Long> getTimesToShutdown(BaseAsset baseAsset) {
        List<Long> timesToShutdown = new ArrayList<Long>();
        if (timesToTurnOffMap.containsKey(baseAsset)) {
            try {
                String[] timesToTurnOff = timesToTurnOffMap.get(baseAsset);
                for (String timeStr : timesToTurnOff) {
                    String[] timeArr = timeStr.split(":");
                    // Market time is read again for each entry, so each delay is measured from its
                    // own reading.
                    long nowMillis = MarketTimeManager.instance.getMarketTime();
                    long turnOffMillis = new DateTime(nowMillis).withHourOfDay(Integer.parseInt(timeArr[0])).withMinuteOfHour(
                            Integer.parseInt(timeArr[1])).withSecondOfMinute(Integer.parseInt(timeArr[2])).withMillisOfSecond(0).getMillis();
                    // Example: at 15:00, an entry "09:30:00" becomes 09:30 today, which has
                    // passed, so it becomes 09:30 tomorrow, a delay of 18.5 hours.
                    if (turnOffMillis < nowMillis) {
                        turnOffMillis = new DateTime(turnOffMillis).plusDays(1).getMillis();
                        log.error("Adding 24 hours to Market Maker shutdown time for Base Asset "+baseAsset);
                    }
                    long timeToTarget = turnOffMillis - nowMillis;
                    // A time equal to now gives a delay of zero, which is left out.
                    if (timeToTarget > 0) timesToShutdown.add(timeToTarget);
                }
            } catch (Exception e) {
                // A malformed entry, such as a non-number or fewer than three parts, stops the
                // loop, but delays already added are still returned.
                PlatformUIUtils.reportErrorMsg("Error in time to shutdown parsing for base asset "+baseAsset.getName(), e);
            }
        }
        // Empty when the asset has no configured times.
        return timesToShutdown;
    }
}
