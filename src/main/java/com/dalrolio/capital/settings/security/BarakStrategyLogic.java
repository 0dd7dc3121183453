/*
 * Holds the inputs for a strategy-based calculation: strategy metadata, a bank strategy role, and
 * a set of embedded entities to remove. It is a Logic subclass with no mapping annotations of its
 * own, so it only carries these values to whatever code reads them.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.entity.EmbededdEntities;
import com.dalrolio.capital.model.strategy.BankStrategyRole;
import com.dalrolio.capital.settings.strategy.StrategyMetaData;

import java.util.HashSet;

public class BarakStrategyLogic extends Logic {


    private StrategyMetaData strategyMD;
    private BankStrategyRole bankRole;
    /**
     * Only a reference to the caller's set is stored, not a copy, so changes made through
     * getEntitiesToRemove() or to the caller's set show up in both places.
     */
    private HashSet<EmbededdEntities> entitiesToRemove ;

    public BarakStrategyLogic()
    {
    }

    /**
     * The set is kept exactly as passed in. A null argument leaves the field null, and callers of
     * getEntitiesToRemove() must handle that.
     */
    public BarakStrategyLogic(StrategyMetaData strategy, BankStrategyRole role, HashSet<EmbededdEntities> newTmpList) {
        this.strategyMD=strategy;
        this.bankRole=role;
        this.entitiesToRemove=newTmpList;
        }

    public HashSet<EmbededdEntities> getEntitiesToRemove() {
        return entitiesToRemove;
    }

    public void setEntitiesToRemove(HashSet<EmbededdEntities> entitiesToRemove) {
        this.entitiesToRemove = entitiesToRemove;
    }

    public StrategyMetaData getStrategyMD() {
        return strategyMD;
    }

    public void setStrategyMD(StrategyMetaData strategyMD) {
        this.strategyMD = strategyMD;
    }

    public BankStrategyRole getBankRole() {
        return bankRole;
    }

    public void setBankRole(BankStrategyRole bankRole) {
        this.bankRole = bankRole;
    }
}
