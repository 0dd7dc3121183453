/*
 * Persists dynamic base assets and their step strategies in a relational schema and reads them
 * back into maps. Each of the three save methods takes a pooled connection, runs one insert that
 * updates the existing row on a key collision, commits and closes. The two load methods read whole
 * tables and return maps keyed by id, or by strategy type and then name. When working offline,
 * they return empty maps without touching the database. Base-asset loading resolves parents and
 * step strategies through BaseAssetUtils rather than reading the strategy tables itself.
 */
package com.dorrovan.mmm.model.baseasset.dynamic;

import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.OptionExerciseType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.steps.ConstantStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class DynamicBaseAssetDBUtils {
    private static final String DB_SCHEMA_NAME = "baseasset";
    /**
     * Built once at class initialization by replacing the literal text schemaName in the
     * configured URL. For example, a URL ending in /schemaName becomes one ending in /baseasset.
     * String.replace changes every occurrence of that text, not just the first.
     */
    private static final String DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", DB_SCHEMA_NAME);
    private static final String BASE_ASSET_TABLE_NAME = "dynamicbaseasset";
    private static final String CONSTANT_STEP_STRATEGY_TABLE_NAME = "constantstepstrategy";
    private static final String RANGE_STEP_STRATEGY_TABLE_NAME = "rangestepstrategy";

    /**
     * Precondition: type, exchange, currency, exercise type and all three step strategies must be
     * non-null, because their name() or getters are called unguarded. A null raises
     * NullPointerException, which is not wrapped in PlatformException, though the finally block
     * still closes what was opened.
     */
    public static void saveBaseAsset(DynamicBaseAsset baseAsset) {
        Connection conn = null;
        PreparedStatement preparedStatement = null;
        try {
            conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
            // The statement has 21 insert placeholders followed by 20 update placeholders, 41 in
            // all, because id is not updated. The bind sequence below must follow the column order
            // of both lists exactly.
            preparedStatement = conn.prepareStatement("insert into " + BASE_ASSET_TABLE_NAME + " (id, hebName, name, type, exchange, currency, baseAssetMultiplier, " +
                "optionsMoneyMultiplier, futuresMoneyMultiplier, bloombergOptPrefix, bloombergFutPrefix, underlyingStockId, " +
                "bloombergOptExchange, exerciseType, parentAssetId, optionStepStrategyType, optionStepStrategyName, futureStepStrategyType, futureStepStrategyName, " +
                "spreadStepStrategyType, spreadStepStrategyName) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) on duplicate key update " +
                "hebName=?, name=?, type=?, exchange=?, currency=?, baseAssetMultiplier=?, optionsMoneyMultiplier=?, futuresMoneyMultiplier=?, " +
                "bloombergOptPrefix=?, bloombergFutPrefix=?, underlyingStockId=?, bloombergOptExchange=?, exerciseType=?, parentAssetId=?, " +
                "optionStepStrategyType=?, optionStepStrategyName=?, futureStepStrategyType=?, futureStepStrategyName=?, " +
                "spreadStepStrategyType=?, spreadStepStrategyName=?");
            // One running index binds every parameter. Adding a column therefore means inserting a
            // bind at the matching position in both halves, or every later value shifts into the
            // wrong column.
            int i = 1;
            preparedStatement.setInt(i++, baseAsset.getPegasusId());
            preparedStatement.setString(i++, baseAsset.getHebName());
            preparedStatement.setString(i++, baseAsset.getName());
            preparedStatement.setString(i++, baseAsset.getBaseAssetType().name());
            preparedStatement.setString(i++, baseAsset.getExchange().name());
            preparedStatement.setString(i++, baseAsset.getCurrency().name());
            preparedStatement.setInt(i++, baseAsset.getBaseAssetMultiplier());
            // The getter returns float, so the value is rounded for the int column; for example,
            // 99.6f is stored as 100 and 99.4f as 99.
            preparedStatement.setInt(i++, Math.round(baseAsset.getOptionsMoneyMultiplier()));
            preparedStatement.setInt(i++, baseAsset.getFuturesMoneyMultiplier());
            preparedStatement.setString(i++, baseAsset.getBloombergOptPrefix());
            preparedStatement.setString(i++, baseAsset.getBloombergFutPrefix());
            preparedStatement.setString(i++, baseAsset.getUnderlyingStockId());
            preparedStatement.setString(i++, baseAsset.getBloombergOptExchange());
            preparedStatement.setString(i++, baseAsset.getExerciseType().name());
            // A missing parent is stored as SQL NULL rather than 0. That lets loadAllBaseAssets
            // tell the two cases apart with wasNull.
            if (baseAsset.getParentAsset() != null) {
                preparedStatement.setInt(i++, baseAsset.getParentAsset().getPegasusId());
            } else {
                preparedStatement.setNull(i++, Types.INTEGER);
            }
            // Each step strategy is stored as its type name plus its own name, the pair
            // loadAllBaseAssets uses to look it up again.
            preparedStatement.setString(i++, baseAsset.getOptionsStepStrategy().getStepStrategyType().name());
            preparedStatement.setString(i++, baseAsset.getOptionsStepStrategy().getName());
            preparedStatement.setString(i++, baseAsset.getFuturesStepStrategy().getStepStrategyType().name());
            preparedStatement.setString(i++, baseAsset.getFuturesStepStrategy().getName());
            preparedStatement.setString(i++, baseAsset.getSpreadsStepStrategy().getStepStrategyType().name());
            preparedStatement.setString(i++, baseAsset.getSpreadsStepStrategy().getName());
            //on duplicate key update
            preparedStatement.setString(i++, baseAsset.getHebName());
            preparedStatement.setString(i++, baseAsset.getName());
            preparedStatement.setString(i++, baseAsset.getBaseAssetType().name());
            preparedStatement.setString(i++, baseAsset.getExchange().name());
            preparedStatement.setString(i++, baseAsset.getCurrency().name());
            preparedStatement.setInt(i++, baseAsset.getBaseAssetMultiplier());
            preparedStatement.setInt(i++, Math.round(baseAsset.getOptionsMoneyMultiplier()));
            preparedStatement.setInt(i++, baseAsset.getFuturesMoneyMultiplier());
            preparedStatement.setString(i++, baseAsset.getBloombergOptPrefix());
            preparedStatement.setString(i++, baseAsset.getBloombergFutPrefix());
            preparedStatement.setString(i++, baseAsset.getUnderlyingStockId());
            preparedStatement.setString(i++, baseAsset.getBloombergOptExchange());
            preparedStatement.setString(i++, baseAsset.getExerciseType().name());
            // The update half repeats the parent handling of the insert half so that both bind the
            // same value for parentAssetId.
            if (baseAsset.getParentAsset() != null) {
                preparedStatement.setInt(i++, baseAsset.getParentAsset().getPegasusId());
            } else {
                preparedStatement.setNull(i++, Types.INTEGER);
            }
            preparedStatement.setString(i++, baseAsset.getOptionsStepStrategy().getStepStrategyType().name());
            preparedStatement.setString(i++, baseAsset.getOptionsStepStrategy().getName());
            preparedStatement.setString(i++, baseAsset.getFuturesStepStrategy().getStepStrategyType().name());
            preparedStatement.setString(i++, baseAsset.getFuturesStepStrategy().getName());
            preparedStatement.setString(i++, baseAsset.getSpreadsStepStrategy().getStepStrategyType().name());
            preparedStatement.setString(i++, baseAsset.getSpreadsStepStrategy().getName());
            preparedStatement.execute();
            // Commit follows execute. On a connection that is not in auto-commit mode, the upsert
            // is kept only once this runs.
            conn.commit();
        } catch (SQLException e) {
            // Wraps SQL failures, including a failed commit, in PlatformException with the cause
            // attached.
            throw new PlatformException("Can't save base asset to DB", e);
        } finally {
            // Close errors are printed and swallowed, so they never replace an exception already
            // thrown from the try block.
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty map when offline. Otherwise the map holds one entry per row, keyed by id,
     * and a later row replaces an earlier one if ids repeat.
     */
    public static Map<Integer, BaseAsset> loadAllBaseAssets() {
        Map<Integer, BaseAsset> map = new HashMap<>();
        if(!GlobalProperties.getInstance().workOffline()) {
            Connection conn = null;
            try {
                conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
                // Columns are read by name below, so the physical column order of the table does
                // not matter.
                ResultSet resultSet = conn.createStatement().executeQuery("select * from " + BASE_ASSET_TABLE_NAME);
                while (resultSet.next()) {
                    int id = resultSet.getInt("id");
                    String hebName = resultSet.getString("hebName");
                    String name = resultSet.getString("name");
                    // Enum columns go through valueOf. A stored name that matches no constant
                    // throws IllegalArgumentException, and a NULL throws NullPointerException;
                    // neither is caught here, so either aborts the whole load.
                    BaseAssetType baseAssetType = BaseAssetType.valueOf(resultSet.getString("type"));
                    Exchange exchange = Exchange.valueOf(resultSet.getString("exchange"));
                    Currency currency = Currency.valueOf(resultSet.getString("currency"));
                    int baseAssetMultiplier = resultSet.getInt("baseAssetMultiplier");
                    // Read as int and passed to the int constructor parameter, matching the
                    // rounded value saveBaseAsset wrote.
                    int optionsMoneyMultiplier = resultSet.getInt("optionsMoneyMultiplier");
                    int futuresMoneyMultiplier = resultSet.getInt("futuresMoneyMultiplier");
                    String bloombergOptPrefix = resultSet.getString("bloombergOptPrefix");
                    String bloombergFutPrefix = resultSet.getString("bloombergFutPrefix");
                    String underlyingStockId = resultSet.getString("underlyingStockId");
                    String bloombergOptExchange = resultSet.getString("bloombergOptExchange");
                    OptionExerciseType exerciseType = OptionExerciseType.valueOf(resultSet.getString("exerciseType"));
                    BaseAsset parentBaseAsset = null;
                    // getInt yields 0 for SQL NULL, so wasNull is what distinguishes a missing
                    // parent from a parent whose id is 0.
                    int parentAssetId = resultSet.getInt("parentAssetId");
                    if (!resultSet.wasNull()) {
                        // The parent is resolved through BaseAssetUtils by id, not from the map
                        // being built in this loop.
                        parentBaseAsset = BaseAssetUtils.getBaseAssetByPegasusId(parentAssetId);
                    }
                    // Each strategy is looked up by the type and name pair saveBaseAsset wrote. An
                    // unknown type name fails in valueOf before the lookup runs.
                    StepStrategy optionStepStrategy = BaseAssetUtils.getStepStrategy(StepStrategy.StepStrategyType.valueOf(resultSet.getString("optionStepStrategyType")), resultSet.getString("optionStepStrategyName"));
                    StepStrategy futureStepStrategy = BaseAssetUtils.getStepStrategy(StepStrategy.StepStrategyType.valueOf(resultSet.getString("futureStepStrategyType")), resultSet.getString("futureStepStrategyName"));
                    StepStrategy spreadStepStrategy = BaseAssetUtils.getStepStrategy(StepStrategy.StepStrategyType.valueOf(resultSet.getString("spreadStepStrategyType")), resultSet.getString("spreadStepStrategyName"));
                    DynamicBaseAsset baseAsset = new DynamicBaseAsset(id, name, hebName, baseAssetType, parentBaseAsset, exchange, currency, baseAssetMultiplier,
                            optionsMoneyMultiplier, futuresMoneyMultiplier, bloombergOptPrefix, bloombergFutPrefix, underlyingStockId, bloombergOptExchange,
                            exerciseType, optionStepStrategy, futureStepStrategy, spreadStepStrategy);
                    // Only fully built assets reach the map, so a row that throws leaves no
                    // partial entry, although the exception still ends the load.
                    map.put(id, baseAsset);
                }
            } catch (SQLException e) {
                throw new PlatformException("Can't load base assets from DB", e);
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
        return map;
    }

    /**
     * Upserts one row. On a key collision only step is overwritten, and name keeps its stored
     * value.
     */
    public static void saveConstantStepStrategy(String name, double step) {
        Connection conn = null;
        PreparedStatement preparedStatement = null;
        try {
            conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
            preparedStatement = conn.prepareStatement("insert into " + CONSTANT_STEP_STRATEGY_TABLE_NAME + " (name, step) " +
                    "values (?,?) on duplicate key update step=?");
            // There are three binds: name and step for the insert, then step again for the update
            // clause.
            int i = 1;
            preparedStatement.setString(i++, name);
            preparedStatement.setDouble(i++, step);
            //on duplicate key update
            preparedStatement.setDouble(i++, step);
            preparedStatement.execute();
            conn.commit();
        } catch (SQLException e) {
            throw new PlatformException("Can't save constant step strategy to DB", e);
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Price bounds and step are passed and stored as strings exactly as given. No parsing or range
     * check happens here, so any format checks must come before the call.
     */
    public static void saveRangeStepStrategy(String name, String fromPrice, String toPrice, String step) {
        Connection conn = null;
        PreparedStatement preparedStatement = null;
        try {
            conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
            preparedStatement = conn.prepareStatement("insert into " + RANGE_STEP_STRATEGY_TABLE_NAME + " (name, fromPrice, toPrice, step) " +
                    "values (?,?,?,?) on duplicate key update fromPrice=?, toPrice=?, step=?");
            // There are seven binds: four for the insert, then fromPrice, toPrice and step for the
            // update, which leaves name unchanged.
            int i = 1;
            preparedStatement.setString(i++, name);
            preparedStatement.setString(i++, fromPrice);
            preparedStatement.setString(i++, toPrice);
            preparedStatement.setString(i++, step);
            //on duplicate key update
            preparedStatement.setString(i++, fromPrice);
            preparedStatement.setString(i++, toPrice);
            preparedStatement.setString(i++, step);
            preparedStatement.execute();
            conn.commit();
        } catch (SQLException e) {
            throw new PlatformException("Can't save range step strategy to DB", e);
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offline, the result has no keys at all. Online and without error, it always holds both the
     * constant and range keys, each possibly with an empty inner map.
     */
    public static Map<StepStrategy.StepStrategyType, Map<String, StepStrategy>> loadAllStepStrategy() {
        Map<StepStrategy.StepStrategyType, Map<String, StepStrategy>> map = new HashMap<>();
        if(!GlobalProperties.getInstance().workOffline()) {
            Connection conn = null;
            try {
                conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);

                //constant step strategy
                Map<String, StepStrategy> constantStepStrategies = new HashMap<>();
                // The inner map is registered before its rows are read, so an empty table still
                // produces an entry for its type.
                map.put(StepStrategy.StepStrategyType.constant, constantStepStrategies);
                ResultSet resultSet = conn.createStatement().executeQuery("select * from " + CONSTANT_STEP_STRATEGY_TABLE_NAME);
                while (resultSet.next()) {
                    // ConstantStepStrategy builds the strategy from the current row. It is filed
                    // under its own name, so if a name repeats, the last row wins.
                    StepStrategy stepStrategy = ConstantStepStrategy.loadFromDB(resultSet);
                    constantStepStrategies.put(stepStrategy.getName(), stepStrategy);
                }

                //range step strategy
                Map<String, StepStrategy> rangeStepStrategies = new HashMap<>();
                map.put(StepStrategy.StepStrategyType.range, rangeStepStrategies);
                // The same connection serves the second query. Reassigning resultSet stops any
                // further use of the first one.
                resultSet = conn.createStatement().executeQuery("select * from " + RANGE_STEP_STRATEGY_TABLE_NAME);
                while (resultSet.next()) {
                    // Range rows go through RangeStepStrategy.loadFromDB and are keyed by name in
                    // the same way.
                    StepStrategy stepStrategy = RangeStepStrategy.loadFromDB(resultSet);
                    rangeStepStrategies.put(stepStrategy.getName(), stepStrategy);
                }
            } catch (SQLException e) {
                // A failure in either query discards everything read so far, since the exception
                // takes the place of the return value.
                throw new PlatformException("Can't load step strategies from DB", e);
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
        return map;
    }
}
