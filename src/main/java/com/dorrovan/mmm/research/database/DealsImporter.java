/*
 * Copies a portfolio's deals for one day from the positions database into the MyDeal table of the
 * research database. For each deal row it looks up the research tradable id by base asset and by
 * exchange id or name. It then finds the daily metadata id for that tradable and day, converts the
 * deal time to nanoseconds and queues an insert in a SqlBatch, which runs once after all rows. The
 * array overloads loop over ids or name patterns. main replays each day from a fixed start for the
 * configured portfolio ids.
 */
package com.dorrovan.mmm.research.database;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.database.BinaryReadingUtils;
import com.dorrovan.mmm.utils.database.DataBaseConnection;
import com.dorrovan.mmm.utils.database.DatabaseProperties;
import com.dorrovan.mmm.utils.database.SqlBatch;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;

/**
 * Imports deals from the position server into the MyDeal table.
 */
public class DealsImporter {
	private static final Logger log = Logger.getLogger(DealsImporter.class);
	public static final String DB_SCHEMA_NAME = "positions";

	/**
	 * Logs the configured portfolio names, but imports by the configured portfolio ids, once per
	 * day.
	 */
	public static void main(String[] args) {
		DOMConfigurator.configure("./log4j.xml");

		DealsImporter di = new DealsImporter();

		DateMidnight date = new DateMidnight("2015-06-01", DateTimeZone.UTC);

		DateMidnight lastDate = new DateMidnight();
		// The loop stops once the day's UTC midnight is no longer before the current day's local
		// midnight.
		for (; date.isBefore(lastDate); date = date.plusDays(1)) {
			log.info("Importing deals from " + DateUtils.formatDay(date.getMillis()) + " for " + Arrays.toString(DatabaseProperties.getInstance().getPortfolioName()));
			di.importDeals(DatabaseProperties.getInstance().getPortfolioId(), DateUtils.formatDay(date.getMillis()));
		}
	}

	/**
	 * The configured URL with its schemaName placeholder replaced by positions; it is built once,
	 * when the class loads.
	 */
	public static final String DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", DB_SCHEMA_NAME);
	/**
	 * Import a portfolio's deals for the given date.
	 *
	 * @param portfolioNames
	 * @param date
	 */
	public void importDeals(String[] portfolioNames, String date) {
		// Id -1 is passed, so the match relies on the name pattern. The pattern goes into a LIKE
		// clause and may hold wildcards.
		for (String portfolioName : portfolioNames)
			importDeals(-1, portfolioName, date);
	}

	/**
	 * import a portfolio's deals for the given date.
	 *
	 * @param portfolioIds
	 * @param date
	 */
	public void importDeals(int[] portfolioIds, String date) {
		// An empty name pattern is passed, so the match relies on the id; LIKE '' matches only
		// empty names.
		for (int portfolioId : portfolioIds)
			importDeals(portfolioId, "", date);
	}

	/**
	 * Import a portfolio's deals for the given date.
	 *
	 * @param portfolioId
	 * @param portfolioName
	 * @param date
	 */
	protected void importDeals(int portfolioId, String portfolioName, String date) {
		ResultSet resultSetDeals = null, resultSetTradableId = null, resultSetMetadataId = null;
		PreparedStatement selectDeals = null, selectTradableId = null, selectMetadataId = null;

		// Both connections are closed in finally; the per-row statements and result sets are not
		// closed here.
		Connection mySqlConn = PlatformConnectionPool.getInst().getDBConnection("positions", DB_URL);
		Connection msSqlConn = DataBaseConnection.dbConnect(DatabaseProperties.getInstance());

		// Inserts are only collected here. They are sent to the research database by executeBatch
		// after the last row.
		SqlBatch myBatch = new SqlBatch(msSqlConn);

		try {
			//Select deals from position server
			selectDeals = mySqlConn
					.prepareStatement("SELECT d.hibernateId, date, baseAsset, tradableId, tradableName, portfolioName, portfolio_hibernateId, dealId, action, amount, price "
							+ "FROM positions.deals_history d "
							+ " INNER JOIN positions.tradables t "
							+ "  INNER JOIN positions.portfolios p "
							+ "ON p.hibernateId = d.portfolio_hibernateId "
							+ " WHERE  "
							+ "(p.hibernateId = ? OR p.portfolioName LIKE ?) "
							+ "AND t.hibernateId = d.tradable_hibernateId "
							+ "AND date LIKE ?");
			// A deal matches on id or name pattern, and on the day as a prefix: appending %
			// matches each timestamp whose text begins with the day string.
			selectDeals.setInt(1, portfolioId);
			selectDeals.setString(2, portfolioName);
			selectDeals.setString(3, date + "%");

			resultSetDeals = selectDeals.executeQuery();

			//select tradableId
			selectTradableId = msSqlConn.prepareStatement("SELECT tradableId FROM Market_FixedData.dbo.vwExtendedTradable WHERE baseAsset = ? AND (tradableExchangeId = ? OR tradableName = ?)");

			selectMetadataId = msSqlConn.prepareStatement("SELECT dailyMetadataId FROM DailyMetadata WHERE tradableId = ? AND date = ? ");

			while (resultSetDeals.next()) {
				selectTradableId.setString(1, resultSetDeals.getString("baseAsset"));
				selectTradableId.setString(2, resultSetDeals.getString("tradableId"));
				selectTradableId.setString(3, resultSetDeals.getString("tradableName"));

				resultSetTradableId = selectTradableId.executeQuery();
				// The first matching tradable is used. With no match, getInt throws SQLException,
				// which aborts the whole import as a PlatformException, and nothing in the batch
				// is sent.
				resultSetTradableId.next();
				int tradableId = resultSetTradableId.getInt("tradableId");

				selectMetadataId.setInt(1, tradableId);
				selectMetadataId.setDate(2, resultSetDeals.getDate("date"));
				resultSetMetadataId = selectMetadataId.executeQuery();
				
				// A missing DailyMetadata row stores null instead of failing the deal.
				Integer dailyMetadataId = resultSetMetadataId.next() ? resultSetMetadataId.getInt("dailyMetadataId") : null;

				// Local time converted to nanoseconds in the configured time zone
				Timestamp time = resultSetDeals.getTimestamp("date");
				// getTimezoneOffset gives the JVM zone's minutes behind UTC, so the shift equals
				// the JVM offset minus the configured offset. With the JVM in UTC and a configured
				// zone of UTC+2, 7200000 ms are subtracted. The result is then scaled from
				// milliseconds to nanoseconds.
				long timestamp = (time.getTime() - (time.getTimezoneOffset() * 60 * 1000 + GlobalProperties.getInstance().getTimeZone().toTimeZone().getOffset(time.getTime()))) * 1000000L;
				// Values follow the order of MyDeal's columns. A true action is stored as isBuy 0
				// and a false one as 1, and dealId is passed through padForSql.
				myBatch.addInsert("MyDeal",
						//bigint
						resultSetDeals.getInt("hibernateId"),
						//time
						timestamp,
						//portfolioId
						resultSetDeals.getInt("portfolio_hibernateId"),
						//tradableId
						tradableId,
						//dailyMetadataId
						dailyMetadataId,
						//dealId
						BinaryReadingUtils.padForSql(resultSetDeals.getString("dealId")),
						//isBuy
						resultSetDeals.getBoolean("action") ? 0 : 1,
						//quantity
						resultSetDeals.getInt("amount"),
						//price
						resultSetDeals.getFloat("price")
						);

			}
			myBatch.executeBatch();
		} catch (SQLException e) {
			// Any SQL failure, including one from the batch, becomes an unchecked
			// PlatformException with error severity.
			throw new PlatformException("Error importing deals: ", ExceptionSeverity.error, e);
		}
		finally {
			// Close errors are swallowed, so one failed close neither stops the others nor hides
			// an earlier exception.
			if (resultSetDeals != null) try {
				resultSetDeals.close();
			}
			catch (Exception ig) {
			}
			if (selectDeals != null) try {
				selectDeals.close();
			}
			catch (Exception ig) {
			}
			if (mySqlConn != null) try {
				mySqlConn.close();
			}
			catch (Exception ig) {
			}
			if (msSqlConn != null) try {
				msSqlConn.close();
			}
			catch (Exception ig) {
			}
		}
	}
}
