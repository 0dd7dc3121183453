/*
 * Builds SQL Server JDBC URLs and opens connections, applying session settings chosen in
 * DatabaseProperties. The four flags are read once when the class loads, so later property changes
 * do not affect them.
 */
package com.dorrovan.mmm.utils.database;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.sql.Connection;
import java.sql.DriverManager;

public class DataBaseConnection {

    private static final boolean writeToDB              = DatabaseProperties.getInstance().writeToDB();
    private static final boolean disableAutocommit      = DatabaseProperties.getInstance().disableAutocommit();
    private static final boolean disableConstraints     = DatabaseProperties.getInstance().disableConstraints();
    private static final boolean enableMinimalLogging   = DatabaseProperties.getInstance().enableMinimalLogging();

    public static String getURL(String ip, int port, String dbName) {
        return "jdbc:sqlserver://" + ip + ":" + port + (dbName.isEmpty() ? "" : ";database=" + dbName);
    }

    public static Connection dbConnect(DatabaseProperties properties) {
        String url = getURL(properties.getIp(), properties.getPort(), properties.getDatabaseName());
        return dbConnect(url, properties.getUser(), properties.getPassword());
    }

    public static Connection dbConnect(DatabaseProperties properties, String dbName) {
        String url = getURL(properties.getIp(), properties.getPort(), dbName);
        return dbConnect(url, properties.getUser(), properties.getPassword());
    }

    public static Connection dbConnect(String dbURL, String user, String pass) {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
            Connection conn = DriverManager.getConnection(dbURL, user, pass);
            // The three settings apply only when writeToDB is set, and each one is checked on its
            // own.
            if (writeToDB){
                if (disableAutocommit){
                    conn.setAutoCommit(false);
                }
                if (disableConstraints){
                    // sp_msforeachtable runs the quoted statement once per table, putting each
                    // table name in place of ?. As a result, constraints on every table in the
                    // connected database go unchecked.
                    conn.createStatement().execute("sp_msforeachtable \"ALTER TABLE ? NOCHECK CONSTRAINT all\"");
                }
                if (enableMinimalLogging) {
                    conn.createStatement().execute("DBCC TRACEON (610);");
                }

            }
            return conn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
