/*
 * Reads UTF-8 text files through commons-io FileUtils, returning raw lines, lines split into
 * fields, or one SQL INSERT statement per line. Read failures are not thrown: each method passes a
 * PlatformException to PlatformEnvironment's handler and returns null from readFile or an empty
 * list from the others. createInsertQueries builds on readFile and shares that failure path.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class FileReadCSV {

    public static List<String> readFile(String path) {

        List<String> lines = null;
        try {
            File file = new File(path);
            lines = FileUtils.readLines(file, "UTF-8");
        } catch (IOException e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException("error in reading File:" + path, ExceptionSeverity.error, e));
        }
        return lines;
    }

    public static List<String[]> readDelimitredFileSimple(String path, String delimiter) {

        List<String[]> res = new ArrayList<String[]>();
        // Splits on the delimiter, taken literally.
        Pattern pattern = Pattern.compile(Pattern.quote(delimiter));
        try {
            File file = new File(path);
            List<String> lines = FileUtils.readLines(file, "UTF-8");
            for (String line : lines) {
                // Pattern.split drops trailing empty fields, so "a;b;;" with ";" yields [a, b].
                res.add(pattern.split(line));
            }
        } catch (IOException e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException("error in reading File:" + path, ExceptionSeverity.error, e));
        }
        return res;
    }

    public static List<ArrayList<String>> readDelimitredFile(String path, String delimiter) {

        List<ArrayList<String>> res = new ArrayList<ArrayList<String>>();
        try {
            File file = new File(path);
            List<String> lines = FileUtils.readLines(file, "UTF-8");
            for (String line : lines) {
                ArrayList<String> fields = new ArrayList<String>();
                // Here the delimiter is a regular expression, unlike in readDelimitredFileSimple,
                // so a delimiter such as "." or "|" must be escaped by the caller; trailing empty
                // fields are dropped here too.
                String[] field = line.split(delimiter);
                // Each row is copied into an ArrayList, so callers can add or remove fields.
                fields.addAll(Arrays.asList(field));
                res.add(fields);
            }
        } catch (IOException e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException("error in reading File:" + path, ExceptionSeverity.error, e));
        }
        return res;
    }

    public static List<String> createInsertQueries(String path, String tableName, String delimitedParamString, String delimiter) {

        // Column names are split with the delimiter as a regular expression; a null or empty
        // tableName returns null.
        String[] params = delimitedParamString.trim().split(delimiter);
        if (tableName == null || params == null || params.length <= 0 || tableName.length() == 0) {
            return null;
        } else {
            List<String> res = new ArrayList<String>();
            // A null result from readFile yields an empty list.
            List<String> stringList = readFile(path);
            if (stringList == null) {
                return res;
            }
            for (String line : stringList) {
                StringBuilder sb = new StringBuilder();
                // Data lines are always split on commas; the delimiter argument applies only to
                // the column list, and the value count is not checked against the column count.
                String[] strings = line.split(",");
                // Columns "a,b" and the line x,y"z give INSERT INTO t (a,b) VALUES ("x","y""z").
                sb.append("INSERT INTO ").append(tableName.trim()).append(" (");
                for (int i = 0; i < params.length; i++) {
                    if (i + 1 < params.length) {
                        sb.append(params[i]).append(',');
                    } else {
                        sb.append(params[i]);
                    }
                }
                sb.append(") VALUES (");
                for (int j = 0; j < strings.length; j++) {
                    // quotes inside a value are doubled so they can't end the literal
                    String value = strings[j].replace("\"", "\"\"");
                    if (j + 1 < strings.length) {
                        sb.append('"').append(value).append("\",");
                    } else {
                        sb.append('"').append(value).append('"');
                    }
                }
                sb.append(')');
                res.add(sb.toString());
            }
            return res;
        }
    }

    // test
    public static void main(String[] args) {
        // If the file can't be read, readFile's null becomes an empty list and nothing is printed.
        List<String> stringList = createInsertQueries("c:\\temp\\logs\\fileTicker2009-03-09.txt", "ticker", "tradableId,tradeNumber,price,amount,turnover,timeInMillis,insertDate", ",");
        for (String s : stringList) {
            System.out.println(s);
        }
    }
}
