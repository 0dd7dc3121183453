/*
 * Loads per-feed safety limits from the safetysettings_feed table once, when the single instance
 * is created. These limits are trading hours, a list of main tradables and the maximum time
 * allowed without a message. Each row is parsed into an inner settings object keyed by feed
 * handler type, and the public getters read that map. A feed with no row gets fixed defaults: null
 * times, an empty list and 2. In offline mode no query runs, so every feed takes these defaults.
 */
package com.dorrovan.mmm.api.safetysettings;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class FeedSafetySettings {
    /**
     * Written only during construction; readers share it without synchronisation.
     */
    private Map<FeedHandlerType,SafetySettings> feedToSafetySettings = new HashMap<FeedHandlerType, SafetySettings>();

    public static FeedSafetySettings getInstance(){ return ourInstance;}

    /**
     * Declared after getInstance, which is fine because static fields are set before any static
     * method can be called.
     */
    private static final FeedSafetySettings ourInstance = new FeedSafetySettings();


    private FeedSafetySettings() {
        loadSettingsFromDB();
    }

    /**
     * True only for feeds that had a row in the table; in offline mode it is false for every feed.
     */
    public Boolean isFeedDefined(FeedHandlerType feed) {
        return feedToSafetySettings.get(feed) != null;
    }

    /**
     * Returns null for an undefined feed, so callers must check isFeedDefined or handle null.
     */
    public DateTime getStartTime(FeedHandlerType feed) {
        return feedToSafetySettings.get(feed) != null ?
                feedToSafetySettings.get(feed).startTime : null;
    }

    public DateTime getEndTime(FeedHandlerType feed) {
        return feedToSafetySettings.get(feed) != null ?
                feedToSafetySettings.get(feed).endTime : null;
    }

    /**
     * A defined feed gets the stored list itself, so callers that change it change the stored
     * settings. An undefined feed gets a fresh empty list each time.
     */
    public ArrayList<String> getMainTradables(FeedHandlerType feed) {
        return feedToSafetySettings.get(feed) != null ?
                feedToSafetySettings.get(feed).mainTradables : new ArrayList<>();
    }

    /**
     * Undefined feeds default to 2, in whatever unit callers apply.
     */
    public int getFeedMaxTimeNoMessage(FeedHandlerType feed) {
        return feedToSafetySettings.get(feed) != null ?
                feedToSafetySettings.get(feed).feedMaxTimeNoMessage : 2;
    }

    private void loadSettingsFromDB() {

        // Skipping the load leaves the map empty instead of failing.
        if(!GlobalProperties.getInstance().workOffline()) {
            Connection conn = null;
            final String DB_SCHEMA_NAME = "settings";
            String DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", DB_SCHEMA_NAME);

            try {
                conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
                PreparedStatement statement = conn.prepareStatement("select * from safetysettings_feed");
                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    // this is the parameters we will handle: tradeHours ,mainTradables ,feedMaxTimeNoMessage
                    SafetySettings settings = new SafetySettings(
                            resultSet.getString("tradeHours")
                            , resultSet.getString("mainTradables")
                            , resultSet.getInt("feedMaxTimeNoMessage"));

                    // The id column is lower-cased before the feed type is resolved. A repeated id
                    // overwrites the earlier entry.
                    FeedHandlerType feed = FeedHandler.getFeedHandlerType((resultSet.getString("id")).toLowerCase());
                    feedToSafetySettings.put(feed, settings);
                }

            } catch (SQLException e) {
                // Wrapped unchecked, so a failed load breaks creation of the singleton.
                throw new PlatformException("Can't load five parameters to DB", e);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private class SafetySettings {
        protected DateTime startTime;
        protected DateTime endTime;
        protected ArrayList<String> mainTradables = new ArrayList<String>();
        protected int feedMaxTimeNoMessage;

        /**
         * The message limit is stored before parsing, and hours are parsed before tradables.
         */
        private SafetySettings (String tradeHours, String mainTradables, int feedMaxTimeNoMessage)
        {
            this.feedMaxTimeNoMessage = feedMaxTimeNoMessage;
            setTradeHours(tradeHours);
            setMainTradables(mainTradables);
        }

        private void setMainTradables (String mainTradablesString) {
            // Tokens are not trimmed, so "A, B" keeps a leading space on " B"; an empty column
            // gives one empty-string entry.
            String [] tradables = mainTradablesString.split(",");
            for(String tradable : tradables)
            {
                this.mainTradables.add(tradable);
            }
        }

        /**
         * Expects "H:mm,H:mm": "8:00,17:15" gives 8:00 to 17:15. A missing or empty value, or any
         * count of commas other than one, keeps the 9:30 to 16:30 default.
         */
        private void setTradeHours(String tradeHours)
        {
            String startTimeArr[] = {"9", "30"};
            String endTimeArr[] = {"16", "30"};

            if (tradeHours != null && !tradeHours.equals("")) {
                String[] times = tradeHours.split(",");
                if (times != null && times.length == 2) {
                    startTimeArr = times[0].split(":");
                    endTimeArr = times[1].split(":");
                }
            }

            // Both times take their date, seconds and milliseconds from the market time when the
            // row is loaded, replacing only the hour and minute. They stay fixed to that day.
            this.startTime = new DateTime(MarketTimeManager.instance.getMarketTime()).withHourOfDay(Integer.valueOf(startTimeArr[0])).withMinuteOfHour(Integer.valueOf(startTimeArr[1]));
            this.endTime = new DateTime(MarketTimeManager.instance.getMarketTime()).withHourOfDay(Integer.valueOf(endTimeArr[0])).withMinuteOfHour(Integer.valueOf(endTimeArr[1]));
        }
    }

}
