/*
 * Loads the id column of the etfmetadata table in the risk schema once, keeps it sorted, and
 * answers membership with a binary search. getInst lazily builds one shared instance, so the URL
 * only matters on the first call. The constructor opens a pooled connection, runs the query
 * through load, then closes statement and connection. contains relies on load having sorted the
 * list.
 */
package com.dalrolio.capital.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ETFDataProvider {

	private static ETFDataProvider inst = null;
	private List<String> bondsIds;
	
	/**
	 * Later calls return the first instance and ignore sql_db_url.
	 */
	public static ETFDataProvider getInst(String sql_db_url) {
		if (inst == null) {
			inst = new ETFDataProvider(sql_db_url);
		}
		
		return inst;
	}
	
	private ETFDataProvider(String sql_db_url) {
		bondsIds = new ArrayList<String>();
        
		String schema = "risk";
		// The literal placeholder schemaName in the URL becomes risk; a URL without it is used
		// unchanged.
		String dbUrl = sql_db_url.replace("schemaName", schema);
		
		Connection dbConnection = null;
        PreparedStatement statement = null;
        
        try {
        	dbConnection = PlatformConnectionPool.getInst().getDBConnection(schema, dbUrl);
        				
			String query = "SELECT * FROM etfmetadata";
	        statement = dbConnection.prepareStatement(query);
			
	        load(statement);

		} catch (SQLException e) {
			// SQL failures here and while closing below surface as PlatformException with error
			// severity.
			throw new PlatformException(e.getMessage(), ExceptionSeverity.error, e);
		} finally {
			// The statement is closed before the connection that created it.
			try {
				if (statement != null)
					statement.close();
				
				if (dbConnection != null)
					dbConnection.close();

			} catch (SQLException e) {
				throw new PlatformException(e.getMessage(), ExceptionSeverity.error, e);
			}
		}
	}

	/**
	 * Rows are appended, so a second call keeps earlier ids and can add duplicates; sorting
	 * afterwards keeps contains correct.
	 */
	public void load(PreparedStatement statement) {
		try {
			ResultSet resultSet = statement.executeQuery();
			
			while (resultSet.next()) {
				bondsIds.add(resultSet.getString("id"));
			}
			
			// sorted so that contains() can use binary search
			Collections.sort(bondsIds);
		} catch (SQLException e) {
			throw new PlatformException(e.getMessage(), ExceptionSeverity.error, e);
		}
	}
	
	/**
	 * Exact, case-sensitive String match; binarySearch returns a negative insertion point when the
	 * id is absent.
	 */
	public boolean contains(String tradableId) {
		int index = Collections.binarySearch(bondsIds, tradableId);
		
		return (index >= 0);
	}
	
	/**
	 * Builds an instance directly, bypassing getInst, and times a million lookups of one id.
	 */
	public static void main(String[] args) {
		ETFDataProvider dataProvider = new ETFDataProvider("jdbc:mysql://192.168.100.251:1433/risk?useUnicode=true&characterEncoding=UTF-8");
		
		long startTime = System.nanoTime();
		
		for (int i = 0; i < 1000000; i++) {
			if (dataProvider.contains("1084656")) {
				System.out.println("success");
			} else {
				System.out.println("fail");
			}
		}
		System.out.println("time in nano:" + (System.nanoTime() - startTime));
		
	}
}
