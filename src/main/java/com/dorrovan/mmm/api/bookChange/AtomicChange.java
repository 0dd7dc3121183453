/*
 * Groups the sub-changes of one order-book update, bucketing them by price in first-seen order and
 * keeping running counters as each one arrives. Every sub-change passes through add. add counts
 * Delete actions, appends the sub-change to its price bucket and, for trades that are not
 * off-screen, records the last trade price and aggressor side and sums non-implied trade amounts.
 * The query methods then scan all buckets to find the lowest change-type id present or to test
 * whether a given type occurs.
 */
package com.dorrovan.mmm.api.bookChange;

import com.dalrolio.capital.model.enums.BuySell;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AtomicChange {
    
    /**
     * Counts Delete sub-changes added so far. AtomicChangesProvider adds it to a sub-change's
     * level to decide whether that level still fits within market depth.
     */
    public int removedLayers = 0;

    private int trades = 0;
    private Integer seqNumber;
    private Float lastTradePrice = null;
    private BuySell lastTradeAggression = null;
    /**
     * Each list keeps every sub-change at that price in arrival order, repeats included. The
     * LinkedHashMap preserves the order in which prices were first seen.
     */
    private Map<Float, List<SubAtomicChange>> changesByPrice = new LinkedHashMap<>();

    public AtomicChange() {
    }

    public AtomicChange(Integer seqNumber) {
        this.seqNumber = seqNumber;
    }

    public Integer getSeqNumber() {
        return seqNumber;
    }

    /**
     * Leaves seqNumber null, unlike the Integer constructor.
     */
    public AtomicChange(List<SubAtomicChange> subAtomicChanges) {
        addAll(subAtomicChanges);
    }

    public void addAll(List<SubAtomicChange> subAtomicChanges) {
        if(subAtomicChanges != null) {
            for (SubAtomicChange subAtomicChange : subAtomicChanges) {
                add(subAtomicChange);
            }
        }
    }

    public void add(SubAtomicChange subAtomicChange) {
        if(subAtomicChange == null) {
            return;
        }
        if(UpdateAction.Delete.equals(subAtomicChange.updateAction)) removedLayers++;
        if(!changesByPrice.containsKey(subAtomicChange.price)) {
            changesByPrice.put(subAtomicChange.price, new LinkedList<>());
        }
        changesByPrice.get(subAtomicChange.price).add(subAtomicChange);
        // Off-screen trades are stored in the map but leave the trade counters untouched. Implied
        // trades move the last price and side but do not add to trades.
        if(subAtomicChange.isTrade() && !ChangeType.OffScreenTrade.equals(subAtomicChange.changeType)) {
            if (!subAtomicChange.isImplied()) {
                trades += subAtomicChange.amount;
            }
            lastTradePrice = subAtomicChange.price;
            lastTradeAggression = subAtomicChange.aggSide;
        }
    }

    public Map<Float, List<SubAtomicChange>> getChangesByPrice() {
        return changesByPrice;
    }

    public List<SubAtomicChange> getChangesByPrice(float price) {
        return changesByPrice.get(price);
    }

    public boolean isEmpty() {
        return changesByPrice.isEmpty();
    }

    public int getTrades() {
        return trades;
    }

    public Float getLastTradePrice() {
        return lastTradePrice;
    }

    public BuySell getLastTradeAggression() {
        return lastTradeAggression;
    }

    public boolean hasTrades() {
        return trades > 0;
    }

    /**
     * Picks the sub-change type with the smallest id; for example, ids 3 then 1 give the type with
     * id 1. Because the test is a strict less-than, the first one seen wins a tie. With no
     * sub-changes the result is Unknown.
     */
    public ChangeType getChangeType() {
        ChangeType changeType = null;
        for (Float price : changesByPrice.keySet()) {
            for (SubAtomicChange subAtomicChange : changesByPrice.get(price)) {
                if (changeType == null || subAtomicChange.getChangeTypeId() < changeType.getId()) {
                    changeType = subAtomicChange.changeType;
                }
            }
        }
        return changeType == null ? ChangeType.Unknown : changeType;
    }
    
    public boolean hasChangeType(ChangeType changeType) {
    	if(changeType != null) {
    		for (Float price : changesByPrice.keySet()) {
	            for (SubAtomicChange subAtomicChange : changesByPrice.get(price)) {
	                if (changeType.equals(subAtomicChange.changeType)) {
	                	return true;
	                }
	            }
	        }
    	}
    	return false;
    }

    /**
     * Same scan as getChangeType, but it returns the id itself, falling back to Unknown's id when
     * empty.
     */
    public Integer getChangeTypeId() {
        Integer changeTypeInt = null;
        for (Float price : changesByPrice.keySet()) {
            for (SubAtomicChange subAtomicChange : changesByPrice.get(price)) {
                if (changeTypeInt == null || subAtomicChange.getChangeTypeId() < changeTypeInt) {
                    changeTypeInt = subAtomicChange.getChangeTypeId();
                }
            }
        }
        return changeTypeInt == null ? ChangeType.Unknown.getId() : changeTypeInt;
    }

    /**
     * Counts distinct prices, not sub-changes; two changes at one price give 1.
     */
    public int getSize() {
        return changesByPrice.size();
    }

    @Override
    public String toString() {
        return "AtomicChange{" +
                "subAtomicChanges=" + changesByPrice +
                '}';
    }
}
