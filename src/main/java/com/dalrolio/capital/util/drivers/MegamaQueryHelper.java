/*
 * Reads the drivers.megama table, where each row belongs to a tradableId and every other column
 * holds one attribute. It reshapes the rows into maps keyed by tradable or by command, into
 * filtered tradable sets, or into parsed dates. Callers pass in and keep the connection; each
 * method closes only the statement it opens. SQL errors are logged rather than thrown. They give
 * an empty map from query(Connection) but null from the per-command lookups.
 */
package com.dalrolio.capital.util.drivers;

import com.dalrolio.capital.util.predicates.Transformer;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MegamaQueryHelper {
    private static final Logger log = Logger.getLogger(MegamaQueryHelper.class);
    /**
     * Stored dates are two-digit day, month and year text, so 05-03-14 reads as day 5, month 3.
     */
    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd-MM-yy");

    public static Map<String, Map<String, String>> query(Connection connection) {
        Map<String, Map<String, String>> map = Maps.newHashMap();
        try {
            String tradableIdColumnName = "tradableId";
            String sql = String.format("select * from drivers.megama");

            // Statement and result set are closed once the rows are read.
            Statement statement = connection.createStatement();
            try {
            ResultSet resultSet = statement.executeQuery(sql);
            while (resultSet.next()) {
                ResultSetMetaData data = resultSet.getMetaData();
                int count = data.getColumnCount();

                // Builds a map from tradableId to a map of column name to value. A repeated
                // tradableId merges its rows, with later values overwriting earlier ones. A row
                // whose only column is tradableId leaves no entry.
                String tradabaleId = resultSet.getString(tradableIdColumnName);
                for (int i = 0;i < count; i++) {

                    // JDBC column indexes start at 1, hence i + 1.
                    String columnName = data.getColumnName(i + 1);
                    if (!columnName.equals(tradableIdColumnName)) {

                        String value = resultSet.getString(columnName);
                        Map<String, String> fieldsMap = map.get(tradabaleId);
                        if (fieldsMap == null) {
                            fieldsMap = Maps.newHashMap();
                            map.put(tradabaleId, fieldsMap);
                        }

                        fieldsMap.put(columnName,value);
                    }
                }
            }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            log.error("sql error : could not load megama data ",e);
        }
        return map;
    }

    /**
     * Returns the command's column for one tradable. It gives null when no row matches, the value
     * is SQL NULL, or the query fails. If several rows match, only the first is read.
     */
    public static String query(String tradableId, MegamaCommand command, Connection connection) {
        try {
            String sql = String.format("select `%s` from drivers.megama where tradableId=?", command.getHebrewName());

            PreparedStatement statement = connection.prepareStatement(sql);
            try {
            statement.setString(1, tradableId);
            ResultSet resultSet = statement.executeQuery();
            if (!resultSet.next()) return null;

            return resultSet.getString(1);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            log.error("could not execeute sql", e);
            return null;
        }
    }

    /**
     * Runs one full-column query per command, and a failing command maps to null. A null varargs
     * array gives an empty map, and a repeated command overwrites its own entry.
     */
    public static Map<MegamaCommand, Map<String,String>> queryAll(Connection connection, MegamaCommand... commands) {
        Map<MegamaCommand, Map<String,String>> map = new HashMap<MegamaCommand, Map<String,String>>();
        if (commands != null) {
            for (MegamaCommand command : commands) {
                Map<String,String> commandResults = queryAll(command, connection);
                map.put(command, commandResults);
            }
        }

        return map;
    }

    public static Map<String,String> queryAll(MegamaCommand command, Connection connection) {
        try {
            Map<String, String> result = new HashMap<String, String>();

            String sql = String.format("select tradableId, `%s` from drivers.megama", command.getHebrewName());
            Statement statement = connection.createStatement();
            try {
            ResultSet resultSet = statement.executeQuery(sql);

            while (resultSet.next()) {
                String tradableId = resultSet.getString(1);
                String value = resultSet.getString(2);
                // Null, empty and whitespace-only values are skipped, so only tradables with a
                // real value appear. Stored values keep their original spacing.
                if (value != null && !value.trim().isEmpty()) {
                    result.put(tradableId, value);
                }
            }

            return result;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            log.error("could not execeute sql", e);
            return null;
        }
    }

    /**
     * Applies the transformer to every value and keeps the keys. A null input map gives an empty
     * result, and null values reach the transformer unchanged.
     */
    public static <K,V1,V2> Map<K,V2> convertMapValues(Map<K,V1> map, Transformer<V1,V2> transformer) {
        Map<K,V2> result = new HashMap<K,V2>();

        if (map != null) {
            Set<K> keys = map.keySet();
            for (K k : keys) {
                V1 v1 = map.get(k);
                V2 v2 = transformer.transform(v1);
                result.put(k, v2);
            }
        }

        return result;
    }

    public static Set<String> getTradables(MegamaCommand command, Predicate<String> predicate, Connection connection) {
        Set<String> tradables = Sets.newHashSet();

        Map<String, String> map = queryAll(command, connection);
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            // The predicate sees only non-blank values, since queryAll drops the rest. Matching
            // ids are collected as a set, without duplicates.
            if (predicate.apply(entry.getValue())) {
                tradables.add(entry.getKey());
            }
        }

        return tradables;
    }

    public static LocalDate getDateAttribute(String tradableId, MegamaCommand command, Connection connection) {
        // Parsing in UTC keeps the local date equal to the stored day, month and year, with no
        // time-zone shift.
        return dateTimeFormatter.withZone(DateTimeZone.UTC).parseDateTime(query(tradableId, command, connection)).toLocalDate();
    }
}
