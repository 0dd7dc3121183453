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
     * Comma-joined with no escaping. A comma inside any part shifts the fields when the message is
     * deserialized.
     */
    public String serialize() {
        return query + "," + field + "," + value;
    }

    /**
     * Takes only the first three parts; anything after a third comma is lost. Fewer than three
     * parts throws ArrayIndexOutOfBoundsException.
     */
    public static BloombergSubscriberMessage deserialize(String str) {
        String[] split = str.split(",");
        return new BloombergSubscriberMessage(split[0], split[1], split[2]);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
