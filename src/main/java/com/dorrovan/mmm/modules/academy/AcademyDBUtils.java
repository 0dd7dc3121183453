/*
 * Stores and reads academy data in two SQL schemas reached through PlatformConnectionPool. Option
 * fair values go to the skew schema as one JSON row per strike group. Student performance rows,
 * monthly variables and active-minute counters live in the pnl schema. saveOptionsFairValue stamps
 * each row with market time, and loadOptionsFairValues reads the newest row from before the
 * current market midnight, so values saved on one day are what later days load. Student
 * performance is cached in a static map that is refreshed from the whole table. Each method opens
 * its own connection, closes it in finally and rethrows failures as PlatformException.
 */
package com.dorrovan.mmm.modules.academy;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.json.Json;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class AcademyDBUtils {
    private static final Logger log = Logger.getLogger(AcademyDBUtils.class);
    private static final String SKEW_SCHEMA_NAME = "skew";
    /**
     * The shared URL from GlobalProperties contains the placeholder text schemaName, which is
     * replaced here with the schema name. Every occurrence is replaced, so the same template also
     * produces the pnl URL below.
     */
    private static final String SKEW_DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", SKEW_SCHEMA_NAME);
    private static final String TABLE_NAME = "academyoptionvalhistory";
    private static final String PNL_SCHEMA_NAME = "pnl";
    private static final String PNL_DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", PNL_SCHEMA_NAME);
    private static final String PERFORMANCE_TABLE_NAME = "students_performance";
    private static final String VAR_TABLE_NAME = "pegasus_variables";

    /**
     * Keyed by portfolio. Only actuallyLoadStudentsData adds or overwrites entries and nothing
     * removes them, so a portfolio that disappears from the table keeps its last data with an ever
     * older lastUpdate.
     */
    private static Map<String, AcademyStudentData> studentDataLastUpdateMap = new HashMap<String, AcademyStudentData>();

    public static void saveOptionsFairValue(OptionsMarket optionsMarket) {
        Connection con = null;
        PreparedStatement prpStmt = null;
        try {
            con = PlatformConnectionPool.getInst().getDBConnection(SKEW_SCHEMA_NAME, SKEW_DB_URL);
            // When the insert hits an existing key, only the value column is overwritten, using
            // the JSON bound to the fifth parameter.
            prpStmt = con.prepareStatement(
                    "insert into " + TABLE_NAME +
                            " (baseasset, expirationDate, paramsDate, value) " +
                            "values (?,?,?,?) " +
                            "on duplicate key update " +
                            "value=?"
            );
            for (StrikeGroup sg : optionsMarket.getStrikeGroups()) {
                // One JSON document per strike group maps each option's string ID to its
                // Black-Scholes value. A strike group with no options still gets a row holding an
                // empty map.
                OptionsFairValue optionsFairValue = new OptionsFairValue();
                for (StockOption stockOption : sg.getOptions())
                    optionsFairValue.optionsFV.put(stockOption.getStringID(), stockOption.getBsValue());

                // Market time is read inside the loop, so strike groups saved in one call may
                // carry slightly different paramsDate values.
                Timestamp timestamp = new Timestamp(MarketTimeManager.instance.getMarketTime());
                String parametersJson = Json.to(optionsFairValue);

                // Parameters 1 to 4 fill the insert columns in order. The base asset here comes
                // from each strike group, not from the market.
                int i = 1;
                prpStmt.setInt(i++, sg.getBaseAsset().getPegasusId());
                prpStmt.setDate(i++, new java.sql.Date(sg.getExpirationDate().getTime()));
                prpStmt.setTimestamp(i++, timestamp);
                prpStmt.setString(i++, parametersJson);

                // The fifth parameter feeds value= in the duplicate-key clause, so an overwrite
                // stores the same JSON that a fresh insert would.
                prpStmt.setString(i++, parametersJson);

                prpStmt.execute();
            }

            // Commit is issued once, after every strike group has been executed. An SQLException
            // partway through the loop skips it and is rethrown as PlatformException.
            con.commit();
        } catch (SQLException e) {
            throw new PlatformException("Can't save options fair value to DB", e);
        } finally {
            try {
                if (prpStmt != null)
                    prpStmt.close();

                if (con != null)
                    con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shape of the JSON in the value column: option string ID mapped to fair value. The map is
     * final and filled in place, and loadOptionsFairValues rebuilds it with Json.from.
     */
    public static class OptionsFairValue {
        public final Map<String, Float> optionsFV = new HashMap<String, Float>();
    }

    public static Map<StockOption, Float> loadOptionsFairValues(OptionsMarket optionsMarket) {
        Map<StockOption, Float> map = new HashMap<StockOption, Float>();

        Connection con = null;
        PreparedStatement prpStmt = null;
        try {
            con = PlatformConnectionPool.getInst().getDBConnection(SKEW_SCHEMA_NAME, SKEW_DB_URL);
            prpStmt = con.prepareStatement(
                    "select * from " + TABLE_NAME + " " +
                            "where baseasset=? and expirationDate=? and paramsDate < ? " +
                            "order by paramsDate desc " +
                            "limit 1"
            );
            // The timestamp is cut back to midnight of the market day using DateMidnight in the
            // default time zone. The query asks for paramsDate strictly earlier than that, so only
            // rows saved on earlier days qualify. For a market time of 10:30, rows saved that
            // morning are excluded and the last row from the previous saving day is used.
            Timestamp timestamp = new Timestamp(new DateMidnight(MarketTimeManager.instance.getMarketTime()).getMillis());
            for (StrikeGroup sg : optionsMarket.getStrikeGroups()) {
                int ix = 1;
                // Here the base asset comes from the market for every strike group. ix restarts at
                // 1 on each pass so all three parameters are rebound before the statement is run
                // again.
                prpStmt.setInt(ix++, optionsMarket.getBaseAsset().getPegasusId());
                prpStmt.setDate(ix++, new java.sql.Date(sg.getExpirationDate().getTime()));
                prpStmt.setTimestamp(ix++, timestamp);

                ResultSet rs = prpStmt.executeQuery();
                // Because of limit 1 there is at most one row. A group with no earlier row adds
                // nothing to the map.
                if (rs.next()) {
                    String valueStr = rs.getString("value");
                    // A null or empty value column gives an empty OptionsFairValue, so the group
                    // adds no entries instead of being passed to Json.from.
                    OptionsFairValue optionsFV = valueStr != null && valueStr.length() > 0 ?
                            Json.from(valueStr, OptionsFairValue.class) : new OptionsFairValue();
                    for (String id : optionsFV.optionsFV.keySet()) {
                        Float fv = optionsFV.optionsFV.get(id);
                        // IDs with no matching option in the current market are skipped, so the
                        // result holds only options the market still has.
                        StockOption option = optionsMarket.getById(id);
                        if (option != null) {
                            map.put(option, fv);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new PlatformException("Can't load options fair value from DB", e);
        } finally {
            try {
                if (prpStmt != null)
                    prpStmt.close();

                if (con != null)
                    con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        return map;
    }


    /**
     * Returns this portfolio's performance data, served from the cache while it is fresh.
     * Otherwise the whole performance table is reloaded and this portfolio's entry is returned, or
     * null when the table has no row for it.
     */
    public static AcademyStudentData loadStudentData(String portfolio) {
        AcademyStudentData academyStudentData = studentDataLastUpdateMap.get(portfolio);
        if (academyStudentData != null) {
            // Age is measured in market time. For an entry cached at 10,000, a call at 11,500
            // (diff 1,500) uses the cache, while a call at 12,000 (diff 2,000) reloads.
            long diff = MarketTimeManager.instance.getMarketTime() - academyStudentData.lastUpdate;
            if (diff < 2000)
                return academyStudentData;
        }

        // A stale or missing entry for one portfolio refreshes every portfolio, since the query
        // reads the entire table.
        actuallyLoadStudentsData();
        return studentDataLastUpdateMap.get(portfolio);
    }

    private static void actuallyLoadStudentsData() {

        Connection con = null;
        PreparedStatement prpStmt = null;
        try {
            con = PlatformConnectionPool.getInst().getDBConnection(PNL_SCHEMA_NAME, PNL_DB_URL);
            prpStmt = con.prepareStatement("select * from " + PERFORMANCE_TABLE_NAME);

            ResultSet rs = prpStmt.executeQuery();

            while (rs.next()) {
                String portfolio = rs.getString("portfolio");

                // The Securties columns fill the margin fields of AcademyStudentData, and
                // totalpnlONLINE fills totalPnl.
                AcademyStudentData data = new AcademyStudentData(portfolio,
                        rs.getFloat("dailyPNL"),
                        rs.getFloat("totalpnlONLINE"),
                        rs.getFloat("optionsPNL"),
                        rs.getFloat("stocksPNL"),
                        rs.getFloat("bondsPNL"),
                        rs.getFloat("dailySecurties"),
                        rs.getFloat("optionsSecurties"),
                        rs.getFloat("stocksSecurties"),
                        rs.getFloat("bondsSecurties"),
                        rs.getFloat("dailyPosition"),
                        rs.getInt("activeMinutes"),
                        rs.getFloat("ExpirationFlow"));
                // Each new object takes the current market time as lastUpdate, which restarts the
                // 2000 ms window checked in loadStudentData.
                studentDataLastUpdateMap.put(portfolio, data);
            }
        } catch (SQLException e) {
            throw new PlatformException("Can't load student performance from DB", e);
        } finally {
            try {
                if (prpStmt != null)
                    prpStmt.close();

                if (con != null)
                    con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * One row of the performance table for a portfolio. equals and hashCode use only portfolio, so
     * two snapshots of the same student compare equal whatever their figures.
     */
    public static class AcademyStudentData {
        public final String portfolio;
        public float dailyPnl;
        public float totalPnl;
        public float optionsPnl;
        public float stocksPnl;
        public float bondsPnl;
        public float dailyMargins;
        public float optionMargins;
        public float stocksMargins;
        public float bondsMargins;
        public float dailyPosition;
        public int activeMinutes;
        public float expirationFlow;

        /**
         * Set when the object is constructed, not when the database row changed, and
         * loadStudentData measures cache age from it.
         */
        public long lastUpdate = MarketTimeManager.instance.getMarketTime();

        public AcademyStudentData(String portfolio, float dailyPnl, float totalPnl, float optionsPnl,
                                  float stocksPnl, float bondsPnl, float dailyMargins,
                                  float optionMargins, float stocksMargins, float bondsMargins,
                                  float dailyPosition, int activeMinutes, float expirationFlow) {
            this.portfolio = portfolio;
            this.dailyPnl = dailyPnl;
            this.totalPnl = totalPnl;
            this.optionsPnl = optionsPnl;
            this.stocksPnl = stocksPnl;
            this.bondsPnl = bondsPnl;
            this.dailyMargins = dailyMargins;
            this.optionMargins = optionMargins;
            this.stocksMargins = stocksMargins;
            this.bondsMargins = bondsMargins;
            this.dailyPosition = dailyPosition;
            this.activeMinutes = activeMinutes;
            this.expirationFlow = expirationFlow;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AcademyStudentData that = (AcademyStudentData) o;

            if (portfolio != null ? !portfolio.equals(that.portfolio) : that.portfolio != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return portfolio != null ? portfolio.hashCode() : 0;
        }
    }

    /**
     * Returns null when no row matches; when several match, only the first one returned is used.
     * Year is bound to the first placeholder and month to the second, matching the order in the
     * where clause.
     */
    public static MonthSettingsImpl loadMonthSettings(int month, int year) {
        Connection con = null;
        PreparedStatement prpStmt = null;
        try {
            con = PlatformConnectionPool.getInst().getDBConnection(PNL_SCHEMA_NAME, PNL_DB_URL);
            prpStmt = con.prepareStatement("select * from " + VAR_TABLE_NAME + " where year=? and month=?");
            prpStmt.setInt(1, year);
            prpStmt.setInt(2, month);

            ResultSet rs = prpStmt.executeQuery();

            if (!rs.next())
                return null;

            MonthSettingsImpl monthSettings = new MonthSettingsImpl();
            // Only the expiration date, Interval and Interest are copied, with Interest going into
            // the short-interest setting.
            monthSettings.setExpirationDate(rs.getDate("Options_Expiration"));
            monthSettings.setInterval(rs.getFloat("Interval"));
            monthSettings.setShortInterest(rs.getFloat("Interest"));
            return monthSettings;
        } catch (SQLException e) {
            throw new PlatformException("Can't load academy variables from DB", e);
        } finally {
            try {
                if (prpStmt != null)
                    prpStmt.close();

                if (con != null)
                    con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A new portfolio gets a row with activeMinutes set to the bound value 1. An existing row only
     * has activeMinutes incremented, and its lastUpdate keeps the value from the first insert.
     */
    private static final String SQL_INCREASE_ACTIVE_MINUTES = "insert into " + PERFORMANCE_TABLE_NAME +
            " (portfolio,lastUpdate,activeMinutes) " +
            "values(?,?,?) " +
            "on duplicate key update " +
            "activeMinutes=activeMinutes+1";

    /**
     * Adds one active minute for the portfolio and is run once a minute by the task from
     * AcademyLoginHelper.startCalculatingStudentActiveTime. Any exception, not just SQLException,
     * is logged and rethrown as PlatformException.
     */
    public static void increaseActiveMinutes(String portfolio) {
        Connection con = null;
        PreparedStatement prpStmt = null;
        try {
            con = PlatformConnectionPool.getInst().getDBConnection(PNL_SCHEMA_NAME, PNL_DB_URL);
            prpStmt = con.prepareStatement(SQL_INCREASE_ACTIVE_MINUTES);
            Timestamp lastUpdate = new Timestamp(MarketTimeManager.instance.getMarketTime());
            prpStmt.setString(1, portfolio);
            prpStmt.setTimestamp(2, lastUpdate);
            prpStmt.setInt(3, 1);
            prpStmt.execute();

            con.commit();
        } catch (Exception e) {
            String errMessage = "Can't update active minutes in student performance DB table";
            log.error("Can't update active minutes in student performance DB table", e);
            throw new PlatformException("Can't update active minutes in student performance DB table", e);
        } finally {
            try {
                if (prpStmt != null)
                    prpStmt.close();

                if (con != null)
                    con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }
}
