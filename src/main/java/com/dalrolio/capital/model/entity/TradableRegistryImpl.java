/*
 * Keeps tradables in two hash maps, one keyed by int id and one keyed by string id, and passes
 * each register and remove on to an optional master registry. Iteration, counts, id sets and the
 * bulk init calls all read the string-keyed map. The int-keyed map serves only getById(int) and
 * getTradables. A tradable registered with a string id that does not parse to a positive number
 * lives only in the string map.
 */
package com.dalrolio.capital.model.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TradableRegistryImpl<T extends Tradable> implements TradableRegistry<T> {

    private final Map<Integer, T> tradables;
    /**
     * Holds every registered tradable, so it is the source of truth for getAll, counts, id sets
     * and both init methods.
     */
    private final Map<String, T> stringtoTradable;

    /**
     * May be null, in which case registrations and removals stay local.
     */
    private final TradableRegistry<Tradable> masterOfTradables;

    public TradableRegistryImpl(TradableRegistry<Tradable> masterOfTradables) {
        tradables = new HashMap<Integer, T>();
        stringtoTradable = new HashMap<String, T>();
        this.masterOfTradables = masterOfTradables;
    }

    @Override
    public void register(int id, T tradable) {
        tradables.put(id, tradable);
        // Storing the decimal text as well means getById("42") finds a tradable registered as 42.
        stringtoTradable.put(Integer.toString(id), tradable);
        if (null != masterOfTradables) {
            masterOfTradables.register(id, tradable);
        }
    }

    @Override
    public void register(String id, T tradable) {
        // -1 survives when parsing fails, and the positive check below then skips the int map. For
        // example, "ABC", "0" and "-5" are stored by string only, while "007" is stored under int
        // 7 and string "007".
        int intID = -1;
        try {
            intID = Integer.parseInt(id);
        } catch (NumberFormatException e) {
        }
        if (intID > 0) {
            tradables.put(intID, tradable);
        }
        stringtoTradable.put(id, tradable);
        if (null != masterOfTradables) {
            masterOfTradables.register(id, tradable);
        }
    }

    @Override
    public T getById(int id) {
        return tradables.get(id);
    }

    @Override
    public Iterator<T> getAll() {
        // Iterates a view of the live map, so a register or remove made during iteration affects
        // it.
        return stringtoTradable.values().iterator();
    }

    @Override
    public Collection<T> getAllTradables() {
        return stringtoTradable.values();
    }

    @Override
    public int getTradableCount() {
        return stringtoTradable.size();
    }

    @Override
    public T getById(String id) {
        return stringtoTradable.get(id);
    }

    public Map<Integer, T> getTradables() {
        return tradables;
    }

    @Override
    public TradableRegistry<Tradable> getMasterOfTradables() {
        return masterOfTradables;
    }

    @Override
    public void initBidAsk() {
        for (T t : stringtoTradable.values()) {
            t.initBidAsk();
        }
    }

    @Override
    public void initPositions() {
        for (T t : stringtoTradable.values()) {
            // Empties each tradable's position in place rather than replacing it.
            t.getPosition().clear();
        }
    }

    @Override
    public boolean isStockMarket() {
        return false;
    }

    @Override
    public boolean isOptionMarket() {
        return false;
    }

    @Override
    public void remove(T tradable) {
        int intID = -1;
        try {
            // Removal keys on tradable.getId(), so it only finds entries registered under that
            // same string.
            intID = Integer.parseInt(tradable.getId());
        } catch (NumberFormatException e) {
        }
        if (intID > 0) {
            tradables.remove(intID);
        }
        stringtoTradable.remove(tradable.getId());
        if (null != masterOfTradables) {
            masterOfTradables.remove(tradable);
        }
    }

    @Override
    public Set<String> getAllTradableIds() {
        // This is a live key-set view of the string map, not a snapshot.
        return stringtoTradable.keySet();
    }
}
