/*
 * Hands out JDBC-ODBC connections to Excel files, caching one open connection per file name in a
 * map held by a single lazily created instance. Callers get a connection with getConnectionToFile
 * and release it with closeConnectionToFile, or release all of them with closeAllConnections.
 */
package com.dalrolio.capital.util.xls;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * use to read data information from excel sheet.
 */
public class XlsDBConnection {
    private static Logger log = Logger.getLogger(XlsDBConnection.class);
    private static XlsDBConnection inst=null;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static XlsDBConnection getInst() {
        if(inst==null)
            inst=new XlsDBConnection();
        return inst;
    }
    /**
     * The file name is appended after DBQ= to form the full JDBC URL.
     */
    private final String connectionString= 
        "jdbc:odbc:Driver={Microsoft Excel Driver (*.xls)};DBQ=";              
                                          
    private Map<String, Connection> connectionMap = new HashMap<String, Connection>();

    public Connection getConnectionToFile(String fileName) {
        Connection connection = null;
        if (!connectionMap.containsKey(fileName)) {
            try {
            	// Loads the JDBC-ODBC bridge driver class so that DriverManager can find it.
            	Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                connection = DriverManager.getConnection(connectionString + fileName);
            } catch (ClassNotFoundException e) {
                log.error("excel file Not Found", e);
            } catch (SQLException e) {
                log.error("Can not read excel file", e);
            }
            // On failure null is returned and nothing is cached, so a later call for the same file
            // tries again.
            if (connection != null) {
                connectionMap.put(fileName, connection);
            }
        }else{
            connection=connectionMap.get(fileName);
        }
        return connection;
    }
    
    public void closeConnectionToFile(String fileName) {
    	Connection connection = connectionMap.get(fileName);
    	if (connection != null) {
	    	try {
	    		connection.close();
	    	} catch (SQLException e) {
	    		log.error("could not close Connection" + connection , e);
	    	}
	
			if(connectionMap.remove(fileName) == null){ 
				log.error("could not remove connection from Connection Map" + connection);
			}
    	}
    }
    
    public void closeAllConnections() {
    	
   		for(Connection connection: connectionMap.values()) {
   			if (connection != null) {
		    	try {
		    		connection.close();
		    	} catch (SQLException e) {
		    		log.error("could not close Connection" + connection , e);
		    	}
   			}
    	}
   		// Clearing after the loop leaves the map empty even if some close calls threw, since those
   		// errors are only logged.
   		connectionMap.clear();
    }
}
