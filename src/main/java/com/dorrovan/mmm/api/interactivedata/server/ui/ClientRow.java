/*
 * Holds one row of client data as three strings; the int constructor turns id and queue size into
 * text with String.valueOf, so both constructors store the same form.
 */
package com.dorrovan.mmm.api.interactivedata.server.ui;

public class ClientRow {
    String id;
    String name;
    String queueSize;

    public ClientRow(String id, String name, String queueSize) {
        this.id = id;
        this.name = name;
        this.queueSize = queueSize;
    }

    public ClientRow(int id, String name, int queueSize) {
        this.id = String.valueOf(id);
        this.name = name;
        this.queueSize = String.valueOf(queueSize);
    }
}
