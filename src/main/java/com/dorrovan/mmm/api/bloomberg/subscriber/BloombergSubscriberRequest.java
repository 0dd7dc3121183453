/*
 * Holds a query and a field and converts them to one comma-joined string and back, so a request
 * can be passed as plain text.
 */
package com.dorrovan.mmm.api.bloomberg.subscriber;

/**
 * Request for bloomberg subscriber
 */
public class BloombergSubscriberRequest {

    public String query;
    public String field;

    public BloombergSubscriberRequest(String query, String field) {
        this.query = query;
        this.field = field;
    }


    public String serialize() {
        return query + "," + field;
    }

    /**
     * Splits on commas and keeps the first two parts, so "q1,f1" gives query q1 and field f1; a
     * string with no comma makes split[1] throw ArrayIndexOutOfBoundsException.
     */
    public static BloombergSubscriberRequest deserialize(String serializedString) {
        String[] split = serializedString.split(",");
        return new BloombergSubscriberRequest(split[0], split[1]);
    }

    @Override
    public String toString() {
        return serialize();
    }

}
