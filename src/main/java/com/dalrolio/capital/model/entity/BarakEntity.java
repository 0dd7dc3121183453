/*
 * Abstract base for tree-shaped entities whose nodes hold child entities of their own type plus a
 * flat list of accounts, along with trading parameters, strategy metadata and ordered strategy
 * relationships. Subclasses supply the storage and persistence mapping through the abstract
 * accessors. The concrete methods here walk or reorder the tree only through getChildrens and
 * getAccounts, and skip either list when it is null. The type parameter lets each subclass type
 * its parent and children as itself.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.EntityVisitor;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dalrolio.capital.model.entity.parameters.TradingParameters;
import com.dalrolio.capital.model.strategy.BarakStrategyRelationship;
import com.dalrolio.capital.settings.strategy.StrategyMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Display("יישות")
public abstract class BarakEntity<T extends BarakEntity> extends BarakModelImpl implements HibernatePersistable, SecurityRulesHolder, PositionPart {


    public abstract T getParent();

    public abstract void setParent(T parent);

    public abstract List<T> getChildrens();

    public abstract List<Account> getAccounts();

    public abstract List<TradingParameters> getEntityTradingParameters();

    public abstract void setEntityTradingParameters(List<TradingParameters> entityTradingParameters);

    public abstract List<StrategyMetaData> getStrategies();

    public abstract void setStrategies(List<StrategyMetaData> strategies);

    public abstract Boolean getDisableBasketContractStrategy();

    public abstract void setDisableBasketContractStrategy(Boolean disableBasketContractStrategy);

    public abstract String getName();


    public abstract List<BarakStrategyRelationship> getStrategiesList();

    public abstract void setStrategiesList(List<BarakStrategyRelationship> strategies);

    public abstract void addToStrategiesList(BarakStrategyRelationship barakStrategyRelationship);

    @Deprecated
    public void visitBarakEntity(EntityVisitor entityVisitor) {
        if (getChildrens() != null)
            for (T child : getChildrens()) {
                entityVisitor.onChild(child, this);
                child.visitBarakEntity(entityVisitor);
            }
        if (getAccounts() != null)
            for (Account account : getAccounts()) {
                entityVisitor.onAccount(account, this);
            }
    }


    /**
     * Sorts this node's children and accounts with the same raw comparator, then recurses into
     * each child so the whole subtree ends up ordered; accounts are not recursed into. Because one
     * comparator serves both lists, it has to accept both child entities and Account objects.
     * Sorting a copy and then clearing and refilling the list keeps the list object the getter
     * returns instead of replacing it, so anything holding that list sees the new order.
     */
    @SuppressWarnings("unchecked")
    public void sort(Comparator comperator) {
        if (getChildrens() != null) {
            ArrayList<T> tempList = new ArrayList<T>();
            tempList.addAll(getChildrens());
            Collections.sort(tempList, comperator);
            getChildrens().clear();
            getChildrens().addAll(tempList);

            for (T child : getChildrens()) {
                child.sort(comperator);
            }
        }
        if (getAccounts() != null) {
            ArrayList<Account> tempList = new ArrayList<Account>();
            tempList.addAll(getAccounts());
            Collections.sort(tempList, comperator);
            getAccounts().clear();
            getAccounts().addAll(tempList);

        }
    }

    /**
     * Orders entities by String.compareTo on getName, so ordering is case-sensitive and a null
     * name on either side throws NullPointerException.
     */
    public static class NameComparator implements Comparator<BarakEntity> {
        @Override
        public int compare(BarakEntity o1, BarakEntity o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }


}
