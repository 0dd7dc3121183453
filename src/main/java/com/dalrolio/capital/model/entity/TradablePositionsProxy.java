/*
 * Supplies lists of positions, selected by a flag name or, for cash, by account.
 */
package com.dalrolio.capital.model.entity;

import java.util.List;

public interface TradablePositionsProxy {
    List<TradablePosition> getPositions(final String flagName);

    List<TradablePosition> getCashPositions(String accountName);
}
