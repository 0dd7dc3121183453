/*
 * Reads skew snapshots from the "skew" database schema through one shared instance. The first
 * lookup for a base asset, month index and version takes the newest row matching that month
 * mapping, asset and version, where the period is null or Monthly. The row's snapshotId is then
 * pinned in memory, so later lookups for the same key re-read exactly that row by id. Each call
 * borrows a pooled connection and closes the result set, statement and connection in finally,
 * ignoring any close errors. A SQLException is rethrown wrapped in a PlatformException.
 */
package com.dorrovan.mmm.modules.skew;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleSkewToDBImporter {

    /**
     * the schema name for the db
     */
    public static final String DB_SCHEMA_NAME = "skew";
    /**
     * the url for the db
     */
    public static final String DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", DB_SCHEMA_NAME);
    
    /**
     * Created eagerly when the class loads, and shared by every caller of getInstance.
     */
    private static final SimpleSkewToDBImporter ourInstance = new SimpleSkewToDBImporter();

    public static SimpleSkewToDBImporter getInstance() {
        return ourInstance;
    }
    
    // once a snapshot was fetched for a key, the same snapshot is retrieved for that key over time.
    private final Map<String, Integer> activeSnapshotsPKey = new HashMap<String, Integer>();

    private SimpleSkewToDBImporter() {
    }
    
    /**
     * Returns null when no snapshot id has been pinned for the key.
     */
    public Integer getActiveSnapshot(String key){
        return activeSnapshotsPKey.get(key);
    }
    
    /**
     * Replaces any id already pinned for the same key.
     */
    public void setActiveSnapshot(String key, Integer snapshotId){
        activeSnapshotsPKey.put(key, snapshotId);
    }

    /**
     * Returns null when no row matches or when the stored snapshot text yields no pairs. In either
     * case nothing is pinned, so the next call searches for the newest row again.
     */
    public SkewSnapshotResult retrieveMostRecentSkewSnapshot(int baseAsset, int monthIndex, float version) {

        Connection conn = null;
        PreparedStatement selectStatement = null;
        ResultSet resultSet = null;
        SkewSnapshotResult result = null;
        
        try {
            conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
            String mapKey = generateKey(baseAsset, monthIndex, version);
            Integer pKey = getActiveSnapshot(mapKey);
            if (pKey != null) {
                //we've already sent this request once before. result should be the same
                selectStatement = conn.prepareStatement("SELECT * "
                        + " FROM skewsnapshotrevisedentity WHERE snapshotId = ?");
                // A pinned lookup ignores newer rows and returns the same snapshot every time.
                selectStatement.setInt(1, pKey);
            } else {
                // a first request. return the most recent result.
                selectStatement = conn.prepareStatement("SELECT * "
                        + " FROM skewsnapshotrevisedentity WHERE "
                        + " month = "
                        + " (SELECT month FROM SkewMonthMappingEntity WHERE baseAsset = ? AND monthIndex = ?)"
                        + " AND baseAsset = ?"
                        + " AND version = ?"
                        + " and (period is null or period=?) "
                        + " ORDER BY timestamp DESC LIMIT 1");
                // The base asset is bound twice because it filters both the month-mapping subquery
                // and the outer query.
                selectStatement.setInt(1, baseAsset);
                selectStatement.setInt(2, monthIndex);
                selectStatement.setInt(3, baseAsset);
                selectStatement.setFloat(4, version);
                // we only take snapshots with monthly period, or null period
                selectStatement.setString(5, OptionPeriodType.Monthly.name());
            }
            resultSet = selectStatement.executeQuery();

            result = extractSnapshotResult(resultSet);
            // Pins only on a first lookup, so a lookup already made by id never rewrites the map.
            if (result != null && pKey == null) {
                setActiveSnapshot(mapKey, result.snapshotId);
            }
        } catch (SQLException e) {
            throw new PlatformException("Error fetching a skew snapshot because of a SQLException : ", ExceptionSeverity.error, e);
        } finally {

            // Closes in reverse order of opening. Each close has its own try, so one failure does
            // not skip the rest.
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                }
            }

            if (selectStatement != null) {
                try {
                    selectStatement.close();
                } catch (Exception e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
        return result;

    }
    
    /**
     * For example, month 3, base asset 17 and version 1.5 give the key "3*17*1.5".
     */
    private String generateKey(int baseAsset, int month, float version){
        return month + "*" + baseAsset + "*" + version;
    }

    /**
     * Reads only the first row of the result set. Returns null when there is no row or when the
     * snapshot text parses to null.
     */
    public SkewSnapshotResult extractSnapshotResult(final ResultSet resultSet) throws SQLException {

        SkewSnapshotResult result = null;
        if (resultSet.next()) {
            int snapshotId = resultSet.getInt("snapshotId");
            Timestamp timestamp = resultSet.getTimestamp("timestamp");
            String skewSnapshot = resultSet.getString("skewSnapshot");
            boolean complex = resultSet.getBoolean("complex");
            String month = resultSet.getString("month");
            // Under JDBC, a SQL NULL here reads as 0, and the boolean columns read NULL as false.
            Float marketValue = resultSet.getFloat("marketValue");
            Integer daysToExpiration = resultSet.getInt("daysToExpiration");
            Boolean errorDetected = resultSet.getBoolean("errorDetected");
            // Age of the snapshot: the current market time minus the row's timestamp. For example,
            // a row stamped 60000 ms before market time gives 60000.
            long timeDiff = MarketTimeManager.instance.getMarketTime() - timestamp.getTime();
            List<StrikeSkewPairModel> skewList = SkewSnapshotSerializer.parseSkewSnapshot(skewSnapshot);
            if (skewList != null) {
                result = new SkewSnapshotResult(snapshotId, skewList, complex, timeDiff, new Date(timestamp.getTime()), month, marketValue, daysToExpiration, errorDetected);
            }
        }
        return result;
    }
}
