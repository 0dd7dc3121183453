/*
 * Builds and holds one commons-dbcp connection pool and serves it through the DataSourceProvider
 * contract, so callers draw connections from the shared pool and close the pool once when done.
 */
package com.dalrolio.capital.util.db;

import com.dalrolio.capital.model.exception.PlatformException;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class DBCPDataSourceProviderImpl extends DataSourceProvider {

    private final BasicDataSource dataSource;

    /**
     * Defaults to at most 150 active connections, no minimum of idle ones and at most 200 idle.
     */
    public DBCPDataSourceProviderImpl(String connectionString, String username, String password) {
        this(connectionString, username, password, 150, 0, 200);
    }

    public DBCPDataSourceProviderImpl(String connectionString, String username, String password, int maxActive, int minIdle, int maxIdle) {
        dataSource = createDS(connectionString, username, password, maxActive, minIdle, maxIdle);
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void closeDataSource() {
        try {
            dataSource.close();
        } catch (SQLException e) {
            // Closing the pool turns any SQLException into an unchecked PlatformException, so
            // callers need no checked handling.
            throw new PlatformException("could not close data source", e);
        }
    }

    /**
     * Static, so a pool can be built without a provider object; the constructor uses it to create
     * this provider's single pool.
     */
    public static BasicDataSource createDS(String connectionString, String username, String password,
                                           int maxActive, int minIdle, int maxIdle) {
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setUrl(connectionString);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        dataSource.setDriverClassName("com.mysql.jdbc.Driver");
        dataSource.setMaxActive(maxActive);
        dataSource.setMinIdle(minIdle);
        dataSource.setMaxIdle(maxIdle);
        dataSource.setValidationQuery("SELECT 1");
        // Connections come out with auto-commit off, so work on them must be committed explicitly
        // unless DataSourceProvider.getConnection(boolean) switches it on.
        dataSource.setDefaultAutoCommit(false);
        dataSource.setPoolPreparedStatements(true);
        dataSource.setMaxOpenPreparedStatements(50);
        // The evictor runs every 30 seconds, checks 5 idle connections per run with the SELECT 1
        // validation query, and removes those idle for 5 minutes or more.
        dataSource.setTestWhileIdle(true);
        dataSource.setTimeBetweenEvictionRunsMillis(TimeUnit.SECONDS.toMillis(30));
        dataSource.setNumTestsPerEvictionRun(5);
        dataSource.setMinEvictableIdleTimeMillis(TimeUnit.MINUTES.toMillis(5));

        return dataSource;
    }
}
