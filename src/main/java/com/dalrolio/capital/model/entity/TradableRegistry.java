/*
 * Generic lookup of tradables by int or string id, with registration, removal, enumeration and
 * counts. It also covers bulk initialisation of bid/ask and positions, access to a master registry
 * of all tradables, and flags for stock or option markets.
 */
package com.dalrolio.capital.model.entity;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public interface TradableRegistry<T extends Tradable> {

    T getById(int tradableId);

    T getById(String stringId);

    void register(int tradableId, T tradable);

    void register(String stringId, T tradable);

    Iterator<T> getAll();

    int getTradableCount();

    void initBidAsk();

    void initPositions();

    TradableRegistry<Tradable> getMasterOfTradables();

    boolean isStockMarket();

    boolean isOptionMarket();

    Collection<T> getAllTradables();

    void remove(T tradable);

    Set<String> getAllTradableIds();
}
