/*
 * Converts days to expiration into years for option pricing, either as plain calendar days over
 * 365 or, for continuous-time markets, from the market clock and the underlying's trading hours.
 * Continuous-time requests go through getDTEWithContinuousTime, which picks one of three formulas
 * from GlobalProperties flags. It stores each result in a static map that a background Timer
 * empties every second. getPartOfDayPassed uses the same trading-hours lookup to report how far
 * market time is through today's session.
 */
package com.dorrovan.mmm.utils;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class ContinuousTimeHelper {

    // per base asset: [startTrade, endTrade, trade expiration time], each as HH:mm
    private static final Map<BaseAsset, String[]> tradeHours = GlobalProperties.getInstance().getTradeHours();
    /**
     * Read once when the class loads; the aggressive-mode flag and the burn days are instead read
     * from GlobalProperties on every uncached call.
     */
    private static final boolean useCurrentTimeForExpirationAtEndOfDay = GlobalProperties.getInstance().useCurrentTimeForExpirationAtEndOfDay();
    private static final int daysToSubtractExpirationAtEndOfDay = GlobalProperties.getInstance().getDaysToSubtractExpirationAtEndOfDay();

    /**
     * Concurrent map, shared between caller threads and the clearing timer thread.
     */
    private static Map<String, Float> timeToExpirationCache = new ConcurrentHashMap<String, Float>();

    // the cache is cleared every second
    static {
        // The Timer's own thread first clears the cache one second after class load and then every
        // second after that.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ContinuousTimeHelper.timeToExpirationCache.clear();
            }
        }, 1000, 1000);
    }

    // time to expiration in years; continuous time markets are adjusted
    // according to the trading hours of the underlying
    public static float getTimeToExpiration(int daysToExp, OptionsMarket optionsMarket) {
        // A null market counts as non-continuous, so the result is plain days over 365.
        boolean isContinuesTime = (optionsMarket != null && optionsMarket.isContinuesTime());
        BaseAsset baseAsset = (optionsMarket != null ? optionsMarket.getBaseAsset() : null);
        return getTimeToExpiration(daysToExp, isContinuesTime, baseAsset);
    }

    // time to expiration in years; continuous time markets are adjusted
    // according to the trading hours of the underlying
    public static float getTimeToExpiration(int daysToExp, boolean isContinuesTime, BaseAsset baseAsset) {

        float daysToExpBSFormat;
        if (isContinuesTime) {
            daysToExpBSFormat = getDTEWithContinuousTime(daysToExp, baseAsset);
        } else {
            // Calendar conversion, no clock involved: 73 days gives 73/365 = 0.2 years.
            daysToExpBSFormat = (daysToExp / 365F);
        }
        return daysToExpBSFormat;
    }

    // time to expiration in years, adjusted according to the
    // trading hours of the underlying
    public static float getDTEWithContinuousTime(int daysToExp, BaseAsset baseAsset) {
        // Uses the market clock rather than the system clock.
        long marketTime = MarketTimeManager.instance.getMarketTime();
        return getDTEWithContinuousTime(daysToExp, baseAsset, marketTime);
    }

    public static float getDTEWithContinuousTime(int daysToExp, BaseAsset baseAsset, long marketTime) {

        // results are cached per base asset and days to expiration
        String cacheKey = baseAsset.getName() + daysToExp;
        // The key is the asset name followed by daysToExp; marketTime and the mode flags are not
        // part of it, so a hit returns whatever value filled that key since the last clearing.
        Float cache = timeToExpirationCache.get(cacheKey);
        if (cache != null) {
            return cache;
        }

        // <startTrade,endTrade,trade expiration time>
        String startTime;
        String endTime;
        String expTime;
        // Assets without configured hours fall back to a 9:30–16:30 session with expiration at
        // 9:45.
        String[] tradeHoursArr = tradeHours.get(baseAsset);
        if (tradeHoursArr != null) {
            startTime = tradeHoursArr[0];
            endTime = tradeHoursArr[1];
            expTime = tradeHoursArr[2];
        } else {
            startTime = "9:30";
            endTime = "16:30";
            expTime = "9:45";
        }

        // expTimeStrings is: [HH, mm]
        String[] expTimeStrings = expTime.split(":");
        // Times must have an H:mm form; a missing colon throws ArrayIndexOutOfBoundsException and
        // non-digits throw NumberFormatException, before anything is cached.
        int hours = Integer.valueOf(expTimeStrings[0]).intValue();
        int minutes = Integer.valueOf(expTimeStrings[1]).intValue();

        String[] startTimeStrings = startTime.split(":");
        int startTimeHours = Integer.valueOf(startTimeStrings[0]).intValue();
        int startTimeMinutes = Integer.valueOf(startTimeStrings[1]).intValue();

        String[] endTimeStrings = endTime.split(":");
        int endTimeHours = Integer.valueOf(endTimeStrings[0]).intValue();
        int endTimeMinutes = Integer.valueOf(endTimeStrings[1]).intValue();

        // dateMidnight is now yyyy-MM-dd 00:00:000
        DateMidnight dateMidnight = new DateMidnight(marketTime);
        // today at the trade start time
        DateTime todayStartTime = dateMidnight.toDateTime().plusHours(startTimeHours).plusMinutes(startTimeMinutes);
        // today at the trade end time
        DateTime todayEndTime = dateMidnight.toDateTime().plusHours(endTimeHours).plusMinutes(endTimeMinutes);
        // daysToExp days from today at the expiration time
        DateTime expirationDateTime = dateMidnight.plusDays(daysToExp).toDateTime().plusHours(hours).plusMinutes(minutes);

        // This DateTime and the DateMidnight above use the JVM default time zone, so the session
        // times are local clock times in that zone.
        DateTime now = new DateTime(marketTime);

        // How much days to burn in the aggressive mode
        float daysToBurnInContinuesTime = GlobalProperties.getInstance().getDaysToBurnInContinuesTime();

        float timeToExpiration;

        if (GlobalProperties.getInstance().getContinuesTimeAggressiveMode()) {

            // Session length in days; the default hours give 7/24 = 0.2917.
            float endDayMinusStartDay = (((todayEndTime.minus(todayStartTime.getMillis()).getMillis() / 1000F) / 60F) / 60F) / 24F; // 0..1

            // Remaining session time, clamped to [0, session length]: the full session before the
            // open, 0 after the close.
            float endMinusNow = Math.min((Math.max(0, (((todayEndTime.minus(now.getMillis()).getMillis() / 1000F) / 60F) / 60F) / 24F)), endDayMinusStartDay); // 0..1

            // Days from today's open to the expiration instant; daysToExp 5 with default hours
            // gives 5 days plus 15 minutes = 5.0104.
            float expirationMinusTodayStart = (((expirationDateTime.minus(todayStartTime.getMillis()).getMillis() / 1000F) / 60F) / 60F) / 24F; // 0..N

            // Falls from 1 at the open to 0 at the close.
            float factor = (endMinusNow / endDayMinusStartDay);

            // Burns the configured days linearly over the session: 5.0104 days to expiry, 1 day to
            // burn and 13:00 (factor 0.5) give (5.0104 - 0.5)/365 ≈ 0.01236 years.
            timeToExpiration = (expirationMinusTodayStart - (daysToBurnInContinuesTime * (1 - factor))) / 365F;
        } else {
            if (useCurrentTimeForExpirationAtEndOfDay) {
                // the total hours between start trade and end trade
                float endDayMinusStartDay = (((todayEndTime.minus(todayStartTime.getMillis()).getMillis() / 1000F) / 60F) / 60F);

                // Expiration moved earlier by daysToSubtractExpirationAtEndOfDay whole days before
                // it is measured from market time.
                DateTime expirationDateTimeFixed = dateMidnight.plusDays(daysToExp).toDateTime().plusHours(hours).plusMinutes(minutes).minusDays(daysToSubtractExpirationAtEndOfDay);
                long millisTillExpiration = expirationDateTimeFixed.getMillis() - marketTime;
                float secondsTillExpiration = (millisTillExpiration) / 1000F;
                float minutesTillExpiration = secondsTillExpiration / 60F;
                float hoursTillExpiration = minutesTillExpiration / 60F;
                // Less than one session of hours left counts as a fraction of a trading session,
                // otherwise as calendar days: with a 7-hour session, 3.5 hours gives 0.5 days and
                // 48 hours gives 2 days; negative hours stay negative and are lifted by the floor
                // below.
                float daysTillExpiration = (hoursTillExpiration) < endDayMinusStartDay ? (hoursTillExpiration / endDayMinusStartDay) : hoursTillExpiration / 24F;

                timeToExpiration = daysTillExpiration / 365F;
            } else {
                // Plain calendar time from market time to the expiration instant, in years.
                timeToExpiration = (expirationDateTime.minus(marketTime).getMillis() / 1000F / 60F / 60F / 24F / 365F);
            }

        }

        // Floors the result at 1e-6 years, so callers never get zero or a negative time.
        if (timeToExpiration < 0.000001f) {
            timeToExpiration = 0.000001f;
        }

        timeToExpirationCache.put(cacheKey, timeToExpiration);

        return timeToExpiration;
    }

    /**
     * Fraction of today's session elapsed at market time, unclamped: default hours at 13:00 give
     * 3.5/7 = 0.5, before the open it is negative and after the close it exceeds 1.
     */
    public static float getPartOfDayPassed(BaseAsset baseAsset) {

        long marketTime = MarketTimeManager.instance.getMarketTime();

        // <startTrade,endTrade,trade expiration time>
        String startTime;
        String endTime;
        String expTime;

        String[] tradeHoursArr = tradeHours.get(baseAsset);
        if (tradeHoursArr != null) {
            startTime = tradeHoursArr[0];
            endTime = tradeHoursArr[1];
            expTime = tradeHoursArr[2];
        } else {
            startTime = "9:30";
            endTime = "16:30";
            expTime = "9:45";
        }

        // expTimeStrings is: [HH, mm]
        String[] expTimeStrings = expTime.split(":");
        Integer.valueOf(expTimeStrings[0]).intValue();
        Integer.valueOf(expTimeStrings[1]).intValue();

        String[] startTimeStrings = startTime.split(":");
        int startTimeHours = Integer.valueOf(startTimeStrings[0]).intValue();
        int startTimeMinutes = Integer.valueOf(startTimeStrings[1]).intValue();

        String[] endTimeStrings = endTime.split(":");
        int endTimeHours = Integer.valueOf(endTimeStrings[0]).intValue();
        int endTimeMinutes = Integer.valueOf(endTimeStrings[1]).intValue();

        // dateMidnight is now yyyy-MM-dd 00:00:000
        DateMidnight dateMidnight = new DateMidnight(marketTime);
        // today at the trade start time
        DateTime todayStartTime = dateMidnight.toDateTime().plusHours(startTimeHours).plusMinutes(startTimeMinutes);
        // today at the trade end time
        DateTime todayEndTime = dateMidnight.toDateTime().plusHours(endTimeHours).plusMinutes(endTimeMinutes);

        DateTime now = new DateTime(marketTime);

        float endDayMinusStartDay = (((todayEndTime.minus(todayStartTime.getMillis()).getMillis() / 1000F) / 60F) / 60F) / 24F; // 0..1
        float nowMinusStartDay = ((now.minus(todayStartTime.getMillis()).getMillis() / 1000F) / 60F / 60F) / 24F;

        return nowMinusStartDay / endDayMinusStartDay;
    }

}
