/*
 * Runs simple SELECT queries on a JDBC Connection supplied at construction, which this class never
 * closes. In the enum overloads the enum's simple class name is the table and its constants are
 * the columns. Each row becomes a HashMap keyed by the constant that matches each returned column
 * name. The Class overloads select * and key each row by column name through mapResultSet. SQL
 * errors become fatal PlatformExceptions, and each Statement is closed after use.
 */
package com.dalrolio.capital.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryHelper {

    private final Connection connection;

    public QueryHelper(Connection connection) {
        this.connection = connection;
    }

    public <T extends Enum<T>> List<Map<T, Object>> query(T ... columns) {
        // At least one column is required, because the table name comes from the first constant's
        // enum class; the constants of an enum Price query table Price.
        Class<T> declaringClass = columns[0].getDeclaringClass();
        return query(declaringClass.getSimpleName(), columns);
    }

    public <T extends Enum<T>> List<Object> query(T columns) {
        Class<T> declaringClass = columns.getDeclaringClass();
        // The single-column form collects only that column's value from each row, in row order.
        List<Map<T, Object>> maps = query(declaringClass.getSimpleName(), columns);
        List<Object> result = new ArrayList<Object>();

        for ( Map<T, Object> map : maps) {
            Object o = map.get(columns);
            result.add(o);
        }

        return result;
    }

    public <T extends Enum<T>> List<Map<T, Object>> queryWithSchema(String schema, T ... columns) {
        Class<T> declaringClass = columns[0].getDeclaringClass();
        // The same as the enum-named query, but with the table prefixed by the given schema.
        return query(schema, declaringClass.getSimpleName(), columns);
    }

    public <T extends Enum<T>> List<Map<T, Object>> query(String schema, String tableName, T ... columns) {
        // With no columns it returns an empty list without touching the connection.
        if (columns.length == 0) {
            return new ArrayList<Map<T, Object>>(0);
        }
        // A non-empty schema gets a trailing dot; null or empty gives no prefix, so "app" and
        // Price produce app.Price.
        if (schema != null && !schema.isEmpty()) {
            schema = schema + ".";
        }
        else {
            schema = "";
        }
        Class<T> declaringClass = columns[0].getDeclaringClass();
        // The constants are written through toString, e.g. "OPEN, CLOSE".
        String columnsString = join(", ", columns);

        List<Map<T, Object>> results = new ArrayList<Map<T, Object>>();

        Statement statement = null;
        try {
            // The Statement, and with it the ResultSet, is closed in the finally block.
            statement = connection.createStatement();
            // The query text comes out as, e.g., select OPEN, CLOSE from app.Price.
            ResultSet resultSet = statement.executeQuery(String.format("select %s from %s%s", columnsString, schema, tableName));
            int columnCount = resultSet.getMetaData().getColumnCount();

            int row = 0;
            while (resultSet.next()) {
                HashMap<T, Object> rowResult = new HashMap<T, Object>();
                for (int i = 1; i <= columnCount; i++) {
                    // Each column name the driver reports must equal a constant name exactly, case
                    // included; otherwise Enum.valueOf throws IllegalArgumentException, which is
                    // not caught here.
                    T key = Enum.valueOf(declaringClass, resultSet.getMetaData().getColumnName(i));
                    Object value = resultSet.getObject(i);
                    rowResult.put(key, value);
                }
                // row always equals the list size, so this index form of add appends.
                results.add(row, rowResult);
                row++;
            }
            return results;

        } catch (SQLException e) {
            // The message names the table and columns, and the severity is fatal.
            throw new PlatformException(String.format("error while querying table [%s] for columns [%s]", tableName, columnsString), ExceptionSeverity.fatal, e);
        } finally {
            // Runs after the rows have been copied into the result list, so closing the statement
            // loses no data.
            closeQuietly(statement);
        }
    }


    public <T extends Enum<T>> List<Map<T, Object>> query(String tableName, T ... columns) {
        // An empty schema leaves the table name without a prefix.
        return query("", tableName, columns );
    }

    /**
     * Reads forward to the end of the ResultSet without closing it. If two columns share a name,
     * the later column's value wins in each row map.
     */
    public static List<Map<String, Object>> mapResultSet(ResultSet resultSet) throws SQLException {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();


        int columnCount = resultSet.getMetaData().getColumnCount();

        int row = 0;
        while (resultSet.next()) {
            HashMap<String, Object> rowResult = new HashMap<String, Object>();
            for (int i = 1; i <= columnCount; i++) {
                String key = resultSet.getMetaData().getColumnName(i);
                Object value = resultSet.getObject(i);
                rowResult.put(key, value);
            }
            results.add(row, rowResult);
            row++;
        }
        return results;
    }



    public static String join(String sep, Object ... columns) {
        StringBuilder columnsString = new StringBuilder();

        for (Object column : columns) {
            columnsString.append(column).append(sep);
        }
        // Cuts the trailing separator, so A and B become "A, B, " and then "A, B"; with no columns
        // lastIndexOf gives -1 and substring throws.
        return columnsString.substring(0, columnsString.lastIndexOf(sep));
    }

    public List<Map<String, Object>> query(Class<?> entityClass) {
        return query(entityClass, "");
    }

    public List<Map<String, Object>> query(Class<?> entityClass, String schema) {

        // The table is the class's simple name, and every column is selected.
        String tableName = entityClass.getSimpleName();
        String columnsString = "*";

        Statement statement = null;
        try {
            ResultSet resultSet = null;
            statement = connection.createStatement();
            // A given schema is joined to the table with a dot, as in the enum path.
            if (schema != null && !schema.isEmpty()) {
                resultSet = statement.executeQuery(String.format("select %s from " + schema + ".%s", columnsString, tableName));
            }
            else {
                resultSet = statement.executeQuery(String.format("select %s from %s", columnsString, tableName));
            }


            return mapResultSet(resultSet);

        } catch (SQLException e) {
            throw new PlatformException(String.format("error while querying table [%s] for columns [%s]", tableName, columnsString), ExceptionSeverity.fatal, e);
        } finally {
            closeQuietly(statement);
        }
    }

    /**
     * Close failures are swallowed, so they cannot replace the query's own result or exception.
     */
    private static void closeQuietly(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException ignored) {
            }
        }
    }
}
