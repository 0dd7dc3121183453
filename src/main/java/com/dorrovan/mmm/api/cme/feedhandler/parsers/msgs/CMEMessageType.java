/*
 * Pairs each handled message kind with its one-character type id string; no lookup by id is
 * defined here.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs;

public enum CMEMessageType {
    Heartbeat("0"),
    SecurityDefinition("d"),
    SnapshotFullRefresh("W"),
    IncRefresh("X"),
    SecurityStatus("f"),;
    private String id;

    CMEMessageType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
