/*
 * Translates numeric MDUpdateAction codes 0 to 5 into the book-change UpdateAction each one
 * applies, with a static table for lookup by code.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs;

import com.dorrovan.mmm.api.bookChange.UpdateAction;

import java.util.HashMap;
import java.util.Map;

public enum CMEUpdateType {
    /**
     * DeleteThrough maps to UpdateAction.Clear, not to an action of the same name.
     */
    New(0, UpdateAction.New), Change(1, UpdateAction.Change), Delete(2, UpdateAction.Delete), DeleteThrough(3, UpdateAction.Clear), DeleteFrom(4, UpdateAction.DeleteFrom), Overlay(5, UpdateAction.Overlay);
    private int id;
    public final UpdateAction updateAction;
    private static Map<Integer, CMEUpdateType> marketUpdateMap = new HashMap<>();
    static {
        for (CMEUpdateType update : CMEUpdateType.values()) {
            marketUpdateMap.put(update.id, update);
        }
    }
    CMEUpdateType(int id, UpdateAction updateAction) {
        this.id = id;
        this.updateAction = updateAction;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null for any code outside 0 to 5, for example 6.
     */
    public static CMEUpdateType valueOf(int id) {
        return marketUpdateMap.get(id);
    }
}
