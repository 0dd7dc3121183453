/*
 * Hands out JDBC connections from one pooled data source per schema, created on first request and
 * cached in a concurrent map. Every getDBConnection overload funnels into the four-argument form,
 * which fills in the configured credentials and, when no URI is given, a URI built from the global
 * template; the transaction variant then sets the isolation level. The shared instance is picked
 * once at class load, and the offline flag selects a subclass whose connections are null.
 * releaseDBConnection closes and forgets a schema's data source, so the next request builds a
 * fresh one.
 */
package com.dalrolio.capital.util.platform;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.db.DBCPDataSourceProviderImpl;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class PlatformConnectionPool {
    private static final Logger log = Logger.getLogger(PlatformConnectionPool.class);


    /**
     * Chosen during class initialisation, so changing the offline setting later does not change
     * which pool getInst returns.
     */
    private static final PlatformConnectionPool inst = GlobalProperties.getInstance().workOffline()?new PlatformMockConnectionPool() :new PlatformConnectionPool();
//    this is a map of schema ==> dataSource
    private final Map<String, BasicDataSource> schemaMap = new ConcurrentHashMap<>();


    public static PlatformConnectionPool getInst() {
        return inst;
    }

    protected PlatformConnectionPool() {
    }
    
    public Connection getDBConnection(String schema, DBTransaction dbTransaction){
        return getDBConnection(schema, dbTransaction, null);
    }
    public Connection getDBConnection(String schema, DBTransaction dbTransaction, String connectURI){
        Connection dbConnection = getDBConnection(schema, connectURI);
        try {
            // In offline mode the connection is null, so no isolation level is set on it.
            if (dbConnection != null) dbConnection.setTransactionIsolation(dbTransaction.getTransaction());
            return dbConnection;
        } catch (SQLException ex) {
            throw new PlatformException(String.format("could not get connection to %s with transaction attribute %s", schema, dbTransaction), ExceptionSeverity.error, ex);
        }
    }

    public Connection getDBConnection(String schema){
        return getDBConnection(schema, (String)null);
    }

    public Connection getDBConnection(String schema, String connectURI){
        return getDBConnection(schema,connectURI, Settings.CONNECTION_USERNAME, Settings.CONNECTION_PASSWORD);
    }

    public Connection getDBConnection(String schema, String connectURI, String connectionUsername, String connectionPassword){
        // This read happens outside the lock on a concurrent map, so it is safe against racing
        // writers.
        BasicDataSource ds = schemaMap.get(schema);

        if (ds == null){
            // Only one thread builds a schema's data source. The cache key is the schema alone, so
            // a later call for the same schema with another URI or other credentials reuses the
            // first data source.
            synchronized (schemaMap) {
                ds = schemaMap.get(schema); // here we check again it might have been initialized while we were waiting.
                if (ds == null) {
                     try {
                         // add MySQL Driver Class
                         Class.forName("com.mysql.jdbc.Driver");

                         if(connectURI == null) {
                             // Only the first occurrence of the literal token schemaName in the
                             // configured URL is replaced; for example, a template ending in
                             // /schemaName becomes /orders for the schema orders.
                             connectURI = GlobalProperties.getInstance().getSql_Db_Url().replaceFirst("schemaName", schema);
                         }
                         ds = DBCPDataSourceProviderImpl.createDS(connectURI,connectionUsername, connectionPassword, 1, 0, 1);
                         // Stored only after createDS succeeds, so a failed setup leaves nothing
                         // cached and the next call retries.
                         schemaMap.put(schema, ds);
                     } catch (ClassNotFoundException e) {
                         throw new PlatformException("error in loading mySql DB Driver" + e.getMessage(), ExceptionSeverity.error, e);
                     } catch (Exception e){
                         throw new PlatformException("error in setting up DB Driver" + e.getMessage(), ExceptionSeverity.error, e);
                     }
                 }
            }
        }
        try {
           return ds.getConnection();
        } catch (Exception e){
            throw new PlatformException("error in setting up DB Driver" + e.getMessage(), ExceptionSeverity.error, e);
        }
    }

    public void releaseDBConnection(String schema, String whoReleasedTheConnection) {
        // Removed before closing, so even if close fails the schema is no longer cached and a
        // later request creates a new data source.
        BasicDataSource dataSource = schemaMap.remove(schema);
        if(dataSource != null){
            try {
                dataSource.close();
                log.info("schema " + schema + " has been released by " + whoReleasedTheConnection);
            } catch (SQLException e) {
                throw new PlatformException("Could not close data source for schema " + schema, e);
            }
        }
    }

    public void releaseAllDBConnections(String whoReleasedTheConnection) {
        try{
            // Copies the keys first so the loop walks a snapshot while entries are removed. The
            // first failure is rewrapped and stops the loop, leaving later schemas cached.
            ArrayList<String> schemas = new ArrayList<String>(schemaMap.keySet());
            for (String schema: schemas){
                releaseDBConnection(schema, whoReleasedTheConnection);
            }
        }catch (Exception e){
            throw new PlatformException("error in releaseAllDBConnections", e);
        }
    }
}
