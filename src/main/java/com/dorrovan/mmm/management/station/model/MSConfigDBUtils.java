/*
 * Stores management station settings in the management_station_settings table of the settings
 * schema and reads them back. saveConfig inserts one row per model; on a duplicate key it
 * overwrites only the application name, activity and trader. loadConfig rebuilds each row as an
 * AppId plus AppConfig pair. Both methods take a pooled connection for the same schema and URL and
 * close it in finally. SQL failures become PlatformException, while failures on close are only
 * printed.
 */
package com.dorrovan.mmm.management.station.model;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.management.messages.AppId;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

public class MSConfigDBUtils {

	private static final String DB_SCHEMA_NAME = "settings";
	/**
	 * Each occurrence of the text schemaName in the configured SQL URL is replaced with settings,
	 * so both methods connect to that schema.
	 */
	private static final String DB_URL = GlobalProperties.getInstance().getSql_Db_Url()
			.replace("schemaName", DB_SCHEMA_NAME);

	public static void saveConfig(Collection<MSConfigModel> configModel) {

		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);

			preparedStatement = conn.prepareStatement("insert into management_station_settings "
					+ "(runner, account, username, applicationname, activity, trader) "
					+ "values (?,?,?,?,?,?) "
					+ "on duplicate key update applicationname=?, activity=?, trader=?");

			for (MSConfigModel config : configModel) {

				// The index restarts at 1 for every row. The nine setters must follow the
				// placeholder order in the SQL: six insert values, then app name, activity and
				// trader again for the update clause.
				int i = 1;
				preparedStatement.setString(i++, config.getRunner());
				preparedStatement.setString(i++, config.getAccount());
				preparedStatement.setString(i++, config.getUsername());
				preparedStatement.setString(i++, config.getAppName());
				preparedStatement.setString(i++, config.getActivity());
				preparedStatement.setString(i++, config.getTrader());
				preparedStatement.setString(i++, config.getAppName());
				preparedStatement.setString(i++, config.getActivity());
				preparedStatement.setString(i++, config.getTrader());
				preparedStatement.execute();
			}
			// There is a single commit after all rows, so an exception partway through the loop
			// skips it.
			conn.commit();

		} catch (SQLException e) {
			throw new PlatformException("Can't save MS settings to DB", e);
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

	public static Collection<MSConfigModel> loadConfig() {

		Collection<MSConfigModel> res = new LinkedList<>();
		Connection conn = null;
		try {
			conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
			// Each result row becomes one MSConfigModel; an empty table yields an empty list
			// rather than null.
			ResultSet resultSet = conn.createStatement().executeQuery("select * from management_station_settings");
			while (resultSet.next()) {
				AppId id = new AppId(resultSet.getString("runner"),
						resultSet.getString("account"),
						resultSet.getString("username"));
				AppConfig config = new AppConfig(resultSet.getString("applicationname"),
						resultSet.getString("activity"),
						resultSet.getString("trader"));
				res.add(new MSConfigModel(id, config));
			}
		} catch (SQLException e) {
			throw new PlatformException("Can't load MS settings from DB", e);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

}
