/*
 * Serves JDBC connections from a subclass-supplied DataSource, turning each checked SQLException
 * into a PlatformException. The overloads can also set auto-commit and isolation on each new
 * connection, and subclasses also define how the source is closed.
 */
package com.dalrolio.capital.util.db;

import com.dalrolio.capital.model.exception.PlatformException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public abstract class DataSourceProvider {

    public Connection getConnection() {
        try {
            return getDataSource().getConnection();
        } catch (SQLException e) {
            throw new PlatformException("could not get connection from basic data source", e);
        }
    }

    public abstract DataSource getDataSource();

    public abstract void closeDataSource();

    public Connection getConnection(boolean autoCommit) {
        // Passing null as the level leaves isolation as the data source set it.
        return getConnection(autoCommit, null);
    }

    /**
     * level is one of the Connection.TRANSACTION_* constants. Auto-commit is always applied first,
     * and isolation only when level is non-null.
     */
    public Connection getConnection(boolean autoCommit, Integer level) {
        Connection connection = getConnection();

        try {
            connection.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new PlatformException("could not set connection auto commit", e);
        }

        if (level != null) {
            try {
                connection.setTransactionIsolation(level);
            } catch (SQLException e) {
                throw new PlatformException("could not set transaction isolation to " + level, e);
            }
        }

        return connection;
    }

}
