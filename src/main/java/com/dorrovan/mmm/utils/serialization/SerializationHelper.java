package com.dorrovan.mmm.utils.serialization;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * converts between key=value messages and maps
 */
public class SerializationHelper {

    private static final Logger log = Logger.getLogger(SerializationHelper.class);

    /**
     * create a map from a message
     *
     * @param message  - the message
     * @param splitter - the splitter
     * @return map
     */
    public static Map<String, String> createMapFromMessage(String message, String splitter) {
        // The splitter is a regular expression, so characters such as "|" or "." must be escaped
        // by the caller.
        String[] split = message.split(splitter);
        Map<String, String> map = new HashMap<String, String>();
        try {
            for (String s : split) {
                if (!s.isEmpty()) {
                    // Only the first "=" separates key from value, so a value may itself contain
                    // "=", e.g. "a=b=c" gives key "a" and value "b=c".
                    String key = s.substring(0, s.indexOf("="));
                    String value = s.substring(s.indexOf("=") + 1, s.length());
                    map.put(key, value);
                } else {
                    log.info("empty message ");
                }
            }
        } catch (Exception e) {
            log.error("Error parsing message: " + message + " using splitter: " + splitter, e);
        }
        return map;
    }

    /**
     * create a msg from a map
     *
     * @param fieldsMap - the map
     * @param splitter  - the splitter
     * @return the msg
     */
    public static String createMessageFromMap(Map<String, String> fieldsMap, String splitter) {
        StringBuffer message = new StringBuffer();
        // HashMap order is not kept, and every pair, including the last, is followed by the
        // splitter.
        for (String key : fieldsMap.keySet()) {
            String value = fieldsMap.get(key);
            message.append(key).append("=").append(value).append(splitter);
        }
        return message.toString();

    }

}
