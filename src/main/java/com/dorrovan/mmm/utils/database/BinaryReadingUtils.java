/*
 * Static helpers that read little-endian numbers and length-prefixed ASCII strings from a
 * BufferedInputStream, and format values as SQL literals. Each reader consumes its bytes in stream
 * order, so callers must call the readers in the record's field order. Timestamps are formatted in
 * GMT with nine fraction digits.
 */
package com.dorrovan.mmm.utils.database;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.commons.lang.ArrayUtils;

public class BinaryReadingUtils {

    public static String getSqlString(BufferedInputStream bis) {
        return padForSql(getString(bis));
    }

    /**
     * Reads a one-byte length (0 to 255) and then that many bytes. At end of stream read returns
     * -1, the array allocation throws, and the method prints the stack trace and returns null.
     */
    public static String getString(BufferedInputStream bis) {
        try {
            int stringLength = bis.read();
            byte[] string = new byte[stringLength];
            bis.read(string, 0, stringLength);
            return new String(string, "US-ASCII");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long getTicks(BufferedInputStream bis) throws IOException {
        Long aLong = getLong(bis);
        // The mask clears the top two bits and keeps the low 62.
        return aLong & 0x3FFFFFFFFFFFFFFFl;
    }

    public static Long getLong(BufferedInputStream bis) throws IOException {
        byte[] bytes = new byte[8];
        bis.read(bytes, 0, 8);
        //Need to reverse the array because it's little-endian
        ArrayUtils.reverse(bytes);
        return ByteBuffer.wrap(bytes).getLong();

    }

    public static String getHexLong(BufferedInputStream bis) throws IOException {
        return Long.toHexString(getLong(bis));
    }

    public static Double getDouble(BufferedInputStream bis) throws IOException {
        byte[] bytes = new byte[8];
        bis.read(bytes, 0, 8);
        //Need to reverse the array because it's little-endian
        ArrayUtils.reverse(bytes);
        Double aDouble = ByteBuffer.wrap(bytes).getDouble();
        // A NaN in the stream maps to null, which padForSql writes as SQL null.
        return aDouble.isNaN() ? null : aDouble;

    }

    public static int getInt(BufferedInputStream bis) throws IOException {
        byte[] bytes = new byte[4];
        bis.read(bytes, 0, 4);
        //Need to reverse the array because it's little-endian
        ArrayUtils.reverse(bytes);
        // ByteBuffer reads big-endian by default, so reversing first makes it read the stream's
        // little-endian order. For example, the bytes 01 00 00 00 read as the int 1.
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static short getShort(BufferedInputStream bis) throws IOException {
        byte[] bytes = new byte[2];
        bis.read(bytes, 0, 2);
        //Need to reverse the array because it's little-endian
        ArrayUtils.reverse(bytes);
        return ByteBuffer.wrap(bytes).getShort();
    }

    public static String padForSql(Object obj) {
        // Null becomes the unquoted keyword null. Other values are quoted with inner quotes
        // doubled, so it's becomes 'it''s'.
        return obj == null ? "null" : "'" + obj.toString().replace("'", "''") + "'";
    }

    private static final SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final NumberFormat nanosFormat = new DecimalFormat("000000000");

    static {
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static String getTimestamp(Long timestamp) {
        if (timestamp == null) {
            return "";
        }
        // Values below 10^13 are taken as milliseconds and larger ones as nanoseconds. Example:
        // 1500000000123456789 gives millis 1500000000123 and nanos 123456789.
        if (timestamp < 10000000000000L) {
            return formatTimestamp(timestamp);
        } else {
            //Convert nanos to millis, and set nanos last field
            Timestamp sqlTimestamp = new Timestamp(timestamp / 1000000);
            sqlTimestamp.setNanos((int) (timestamp % 1000000000));
            return formatTimestamp(sqlTimestamp);
        }
    }

    public static String formatTimestamp(long millis) {
        return formatTimestamp(new Timestamp(millis));
    }

    public static String formatTimestamp(Timestamp timestamp) {
        // nanosFormat pads to nine digits, so nanos of 5000000 print as .005000000.
        return timestamp == null ? null : dateFormatGmt.format(timestamp.getTime()) + '.' + nanosFormat.format(timestamp.getNanos());
    }

    public static String formatForSql(Timestamp timestamp) {
        return padForSql(formatTimestamp(timestamp));
    }

}
