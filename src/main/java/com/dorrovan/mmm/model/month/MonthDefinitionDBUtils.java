/*
 * Stores month definitions in the monthdefinition table of the settings schema and reads them back
 * into a nested lookup. saveMonthDefinitions upserts every model through one prepared statement
 * and commits once after the loop. loadAllModels reads every row and files it by base asset,
 * tradable type, month, year and period type. Weekly period types travel inside the month column:
 * save appends the period type's string form to the month, and load splits anything past the third
 * character back out with valueOf. Both methods take a connection from PlatformConnectionPool,
 * close it in finally and wrap SQLException in PlatformException.
 */
package com.dorrovan.mmm.model.month;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MonthDefinitionDBUtils {
    private static final String DB_SCHEMA_NAME = "settings";
    /**
     * Built once at class load by replacing the literal placeholder "schemaName" in the global SQL
     * URL with the settings schema name.
     */
    private static final String DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", DB_SCHEMA_NAME);

	public static void saveMonthDefinitions(Collection<MonthDefinitionModel> monthDefinitionModel) {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
			// The statement has 14 parameters: nine for the insert values, then five repeated for
			// the update clause, so a row whose key already exists gets its expiration, daysDiff
			// and three float columns overwritten rather than failing.
			preparedStatement = conn.prepareStatement("insert into monthdefinition (baseasset, month, year, type, expirationDate, daysDiff, interest, intervalF, longInterest) values (?,?,?,?,?,?,?,?,?) on duplicate key update expirationDate=?, daysDiff=?, interest=?, intervalF=?, longInterest=?");
			for(MonthDefinitionModel monthModel : monthDefinitionModel) {
				// The same java.sql.Date is bound twice, once as an insert value and once in the
				// update clause.
				Date expDate = new Date(monthModel.getExpirationDate().getTime());
				// i runs from 1 to 14, and the order of the set calls must match the column list
				// followed by the update list.
				int i = 1;
				preparedStatement.setInt(i++, monthModel.getBaseAsset().getPegasusId());
				String month = monthModel.getMonth();
				// For weekly types the month column stores the month followed by the period type's
				// string form, which loadAllModels later splits off after the third character.
				if (monthModel.getOptionPeriodType().isWeekly()){
					month += monthModel.getOptionPeriodType();
				}
				preparedStatement.setString(i++, month);
				preparedStatement.setInt(i++, monthModel.getYear());
				preparedStatement.setString(i++, monthModel.getType().name());
				preparedStatement.setDate(i++, expDate);
				preparedStatement.setInt(i++, monthModel.getDaysDiff());
				// The short interest goes into the interest column, and loadAllModels reads it
				// back into the shortInterest slot of the constructor.
				preparedStatement.setFloat(i++, monthModel.getShortInterest());
				preparedStatement.setFloat(i++, monthModel.getInterval());
				preparedStatement.setFloat(i++, monthModel.getLongInterest());

				preparedStatement.setDate(i++, expDate);
				preparedStatement.setInt(i++, monthModel.getDaysDiff());
				preparedStatement.setFloat(i++, monthModel.getShortInterest());
				preparedStatement.setFloat(i++, monthModel.getInterval());
				preparedStatement.setFloat(i++, monthModel.getLongInterest());

				preparedStatement.execute();
			}
			// The commit is reached only after every row has executed, so an SQLException in any
			// row skips it.
			conn.commit();
		} catch (SQLException e) {
			throw new PlatformException("Can't save month definition to DB", e);
		}finally {
			try {
				if (preparedStatement != null)
					preparedStatement.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				// Close failures are only printed, so they never replace an exception already
				// thrown from the try block.
				e.printStackTrace();
			}
		}
	}

    public static Map<BaseAsset, Map<TradableType, Map<String, Map<Integer, Map<OptionPeriodType, MonthDefinitionModel>>>>> loadAllModels(){
        // Four levels of LazyMap whose create overrides supply each next level of nesting; the
        // innermost level is a plain HashMap keyed by period type, and the chained get calls that
        // file each row depend on these levels.
        Map<BaseAsset, Map<TradableType, Map<String, Map<Integer,Map<OptionPeriodType, MonthDefinitionModel>>>>> map = new LazyMap<BaseAsset, Map<TradableType, Map<String, Map<Integer,Map<OptionPeriodType, MonthDefinitionModel>>>>>(){
            @Override
            protected Map<TradableType, Map<String, Map<Integer,Map<OptionPeriodType, MonthDefinitionModel>>>> create(final BaseAsset baseAsset) {
                return new LazyMap<TradableType, Map<String, Map<Integer,Map<OptionPeriodType, MonthDefinitionModel>>>>() {
                    @Override
                    protected Map<String, Map<Integer,Map<OptionPeriodType, MonthDefinitionModel>>> create(final TradableType tradableType) {
                        return new LazyMap<String, Map<Integer,Map<OptionPeriodType, MonthDefinitionModel>>>() {
                            @Override
                            protected Map<Integer,Map<OptionPeriodType, MonthDefinitionModel>> create(final String s) {
                                return new LazyMap<Integer,Map<OptionPeriodType, MonthDefinitionModel>>() {
                                    @Override
                                    protected Map<OptionPeriodType, MonthDefinitionModel> create(Integer integer) {
                                        return new HashMap<OptionPeriodType, MonthDefinitionModel>();
                                    }
                                };
                            }
                        };
                    }
                };
            }
        };
        Connection conn = null;
        try {
            conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
            ResultSet resultSet  = conn.createStatement().executeQuery("select * from monthdefinition");
            while(resultSet.next()){
                // The baseAsset column holds the pegasus id that saveMonthDefinitions writes, so
                // it is mapped back to a BaseAsset here.
                BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(resultSet.getInt("baseAsset"));
                TradableType type = TradableType.fromString(resultSet.getString("type"));
                String month = resultSet.getString("month");
                int year = resultSet.getInt("year");
                Date expirationDate = resultSet.getDate("expirationDate");
                int daysDiff = resultSet.getInt("daysDiff");
                float interest = resultSet.getFloat("interest");
                float interval = resultSet.getFloat("intervalF");
                float longInterest = resultSet.getFloat("longInterest");
                OptionPeriodType periodType = OptionPeriodType.Monthly;
                // A stored month longer than three characters is split: for a five-character
                // value, characters 0 to 2 become the month and characters 3 and 4 go to
                // OptionPeriodType.valueOf, which throws IllegalArgumentException for a name it
                // does not know. Three characters or fewer stay Monthly.
                if (month.length() > 3){
                    periodType = OptionPeriodType.valueOf(month.substring(3));
                    month = month.substring(0,3);
                }

                MonthDefinitionModel monthDefinitionModel = new MonthDefinitionModel(baseAsset, month, year,expirationDate,daysDiff,interest,longInterest,interval,type, periodType);
                // A later row with the same five keys replaces an earlier one in the innermost
                // map.
                map.get(baseAsset).get(type).get(month).get(year).put(periodType, monthDefinitionModel);
            }
        } catch (SQLException e) {
            throw new PlatformException("Can't save month definition to DB", e);
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return map;

    }

}
