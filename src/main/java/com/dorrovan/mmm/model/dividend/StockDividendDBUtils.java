/*
 * Reads and writes dividend rows in the settings schema's dividend table through pooled JDBC
 * connections. Each method takes its own connection, does its work and closes it in a finally
 * block. SQL errors come back as PlatformException, while errors on close are only printed.
 * Loading builds the per-stock lists that StockDividendProperties caches, and saving and deleting
 * write those lists back, keyed by dividend id.
 */
package com.dorrovan.mmm.model.dividend;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.api.gen.positions.symbols.PositionServerSymbolMappingUtil;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockDividendDBUtils {
	private static final String DB_SCHEMA_NAME = "settings";
	/**
	 * Built once at class load by putting the literal "schemaName" in the configured URL to
	 * "settings".
	 */
	private static final String DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", DB_SCHEMA_NAME);
	private static final String TABLE_NAME = "dividenddata";

	/**
	 * An aggregate query returns one row, so the result is normally the column value. On an empty
	 * table max is SQL NULL and getInt reads it as 0. StockDividendModel seeds its id generator
	 * from this value.
	 */
	public static int selectMaxDividendId() {
		Connection conn = null;
		try {
			conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
			Statement stmt = conn.createStatement();
			ResultSet resultSet = stmt.executeQuery("select max(dividendid) from " + TABLE_NAME);
			if (!resultSet.next()) {
				return -1;
			} else {
				return resultSet.getInt("max(dividendid)");
			}


		} catch (SQLException e) {
			throw new PlatformException("Can't load from DB, table=" + TABLE_NAME, e);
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

	/**
	 * Init runs first so the model's id generator queries the max id before this method takes its
	 * own connection. Only rows with an ex-date on or after the current market time are read, in
	 * ex-date order, so each per-stock list keeps that order.
	 */
	public static Map<String, List<StockDividendModel>> loadAllDividends(StockMarket stockMarket) {
		StockDividendModel.init();
		Map<String, List<StockDividendModel>> map = new HashMap<>();
		Connection conn = null;
		try {
			conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
			PreparedStatement pstat = conn.prepareStatement("select * from " + TABLE_NAME + " where exdate>=? order by exdate");
			pstat.setDate(1, new java.sql.Date(MarketTimeManager.instance.getMarketTime()));
			ResultSet resultSet = pstat.executeQuery();
			while (resultSet.next()) {
				int id = resultSet.getInt("dividendid");
				BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(resultSet.getInt("baseAsset"));
				String stockName = resultSet.getString("stock");
				java.sql.Date exDate = resultSet.getDate("exDate");
				float value = resultSet.getFloat("divvalue");
				float tax = resultSet.getFloat("tax");
				float fee = resultSet.getFloat("fee");
				boolean approved = resultSet.getBoolean("approved");

				// The stock is looked up by its stored name, then by the position-server mapped
				// symbol. It can still be null, and the model then keeps a null stock.
				Stock stock = stockMarket.getById(stockName);
				if(stock == null){


					String mappedSymbol = PositionServerSymbolMappingUtil.getMappedSymbol(stockName);
					if(mappedSymbol != null){
						stock = stockMarket.getById(mappedSymbol);
					}
				}

				StockDividendModel model = new StockDividendModel(stock, id, baseAsset, stockName, exDate, value, tax, fee,
						approved);
				// A resolved stock is keyed by its string id, and an unresolved row by the raw
				// stored name. For example, a stored name that resolves only through its mapped
				// symbol is grouped under that stock's string id.
				String stockNameForMapping = stock!=null ? stock.getStringID():stockName;
				List<StockDividendModel> stockModels = map.get(stockNameForMapping);
				if (stockModels == null) {
					stockModels = new ArrayList<>();
					map.put(stockNameForMapping, stockModels);
				}
				stockModels.add(model);

			}

		} catch (SQLException e) {
			throw new PlatformException("Can't load from DB, table=" + TABLE_NAME, e);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * One upsert statement is reused for every model. Null entries are skipped, and each remaining
	 * model needs a non-null exDate. A null base asset is written as Pegasus id 0.
	 */
	public static void saveAllDividends(List<StockDividendModel> modelsList) {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
			preparedStatement = conn.prepareStatement("insert into " + TABLE_NAME
					+ " (dividendid, baseasset, stock, exdate, divvalue, tax, fee, approved) values (?,?,?,?,?,?,?,?) on duplicate key update "
					+ "baseasset=?, stock=?, exdate=?, divvalue=?, tax=?, fee=?, approved=?");
			for (StockDividendModel model : modelsList) {
				if (model == null) {
					continue;
				}
				java.sql.Date exDate = new java.sql.Date(model.exDate.getTime());
				int pegasusId = model.baseAsset != null ? model.baseAsset.getPegasusId() : 0;

				// Parameters 1 to 8 fill the insert columns and 9 to 15 repeat the same values,
				// minus the id, for the update clause. Their order must match the SQL text.
				int i = 1;
				preparedStatement.setInt(i++, model.id);
				preparedStatement.setInt(i++, pegasusId);
				preparedStatement.setString(i++, model.stockName);
				preparedStatement.setDate(i++, exDate);
				preparedStatement.setFloat(i++, model.value);
				preparedStatement.setFloat(i++, model.taxPercent);
				preparedStatement.setFloat(i++, model.fee);
				preparedStatement.setBoolean(i++, model.approved);
				preparedStatement.setInt(i++, pegasusId);
				preparedStatement.setString(i++, model.stockName);
				preparedStatement.setDate(i++, exDate);
				preparedStatement.setFloat(i++, model.value);
				preparedStatement.setFloat(i++, model.taxPercent);
				preparedStatement.setFloat(i++, model.fee);
				preparedStatement.setBoolean(i++, model.approved);
				preparedStatement.execute();

			}

			// A single commit runs after every row has been executed.
			conn.commit();
		} catch (SQLException e) {
			throw new PlatformException("Can't save to DB, table=" + TABLE_NAME, e);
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

	public static void deleteDividends(List<StockDividendModel> modelsList) {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
			// The delete matches on the id and the Pegasus id together. Because a null base asset
			// maps to 0 here as on save, such rows still match.
			preparedStatement = conn.prepareStatement("delete from " + TABLE_NAME + " where dividendid=?  and baseasset=?");
			for (StockDividendModel model : modelsList) {
				if (model == null) {
					continue;
				}

				int pegasusId = model.baseAsset != null ? model.baseAsset.getPegasusId() : 0;

				int i = 1;
				preparedStatement.setInt(i++, model.id);
				preparedStatement.setInt(i++, pegasusId);
				preparedStatement.execute();

			}

			conn.commit();
		} catch (SQLException e) {
			throw new PlatformException("Can't delete from DB, table=" + TABLE_NAME, e);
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

}
