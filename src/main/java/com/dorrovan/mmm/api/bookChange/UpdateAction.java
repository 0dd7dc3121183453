/*
 * Lists the kinds of book update and translates FIX MDUpdateAction codes into them.
 */
package com.dorrovan.mmm.api.bookChange;

import java.util.HashMap;
import java.util.Map;

import quickfix.field.MDUpdateAction;

public enum UpdateAction {
    New, Change, Delete, Overlay, DeleteUntil, DeleteFrom, Clear, Assimilate,
    ;

    /**
     * Only codes '0' to '4' are mapped (New, Change, Delete, Clear, DeleteFrom). Overlay,
     * DeleteUntil and Assimilate have no FIX code, and any unmapped character makes getAction
     * return null.
     */
    private static Map<Character,UpdateAction> fixMapping = new HashMap<>(5);
    static {
        fixMapping.put('0', New);
        fixMapping.put('1', Change);
        fixMapping.put('2', Delete);
        fixMapping.put('3', Clear);
        fixMapping.put('4', DeleteFrom);
    }

    public boolean isNew() {
        return New.equals(this);
    }

    public boolean isChange() {
        return Change.equals(this);
    }

    public boolean isDelete() {
        return Delete.equals(this);
    }

    public boolean isClear() {
        return Clear.equals(this);
    }

    /**
     * Looks up by the character value of the QuickFIX field.
     */
    public static UpdateAction getAction(MDUpdateAction fix) {
        return fixMapping.get(fix.getValue());
    }

    public static UpdateAction getAction(char fixCode) {
        return fixMapping.get(fixCode);
    }
}
