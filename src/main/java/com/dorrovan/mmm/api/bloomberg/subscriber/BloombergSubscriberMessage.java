package com.dorrovan.mmm.api.bloomberg.subscriber;

public class BloombergSubscriberMessage {
    public String query;
    public String field;
    public String value;

    public BloombergSubscriberMessage(String query, String field, String value) {
        this.query = query;
        this.field = field;
        this.value = value;
    }

    /**
     * Comma-joined with no escaping. A comma inside the query or field shifts the fields when the
     * message is deserialized.
     */
    public String serialize() {
        return query + "," + field + "," + value;
    }

    /**
     * Splits into at most three parts; everything after the second comma is kept as the value.
     * Fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    public static BloombergSubscriberMessage deserialize(String str) {
        String[] split = str.split(",", 3);
        return new BloombergSubscriberMessage(split[0], split[1], split[2]);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
