/*
 * Groups positions of one type in a CHeader list and reports each Position metric as an aggregate
 * over the members held at call time. Adding, removing, iterating and getPositions all act on that
 * one list, so the figures follow its current contents. No total is cached: each getter passes the
 * composite itself, as an Iterable, to Predicates.from together with the ClosureCan accessor for
 * that metric.
 */
package com.dalrolio.capital.model.entity.refactor;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicates;

import java.util.Collection;
import java.util.Iterator;

public class CompositePosition<T extends Position> implements Position, Iterable<T>{

    /**
     * The only member store, created per instance; getPositions returns this same object, so
     * changes made through it change the composite.
     */
    protected final CHeader<T> positions = new CHeader<> ();

    @SuppressWarnings({"UnusedDeclaration"})
    public CompositePosition() {
    }

    /**
     * Takes the members through addAll into this instance's own list; the copy constructor below
     * goes through here with the other composite's list.
     */
    public CompositePosition(Iterable<T> positions) {
        this.positions.addAll(positions);
    }

    public CompositePosition(CompositePosition<T> cPosition) {
        this(cPosition.getPositions());
    }

    /**
     * Walks from positions.next() until a node reports isNotHeader false and returns the stored
     * member equal to the argument, so an equal key yields the instance the composite holds. Gives
     * null when nothing matches; a null argument throws NullPointerException once the list has a
     * node.
     */
    public T getPosition(T position) {
        for (CNode<T> node = positions.next(); node.isNotHeader(); node = node.next()) {
            if (position.equals(node.value)) {
                return node.value;
            }
        }
        return null;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public CHeader<T> getPositions() {
        return positions;
    }

    /**
     * Appends through addLast and returns this so calls can be chained; nothing here checks for a
     * member that is already present.
     */
    public CompositePosition<T> addPosition(T position){
        positions.addLast(position);
        return this;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public CompositePosition<T> addPositions(CompositePosition<T> cPosition){
        positions.addAll(cPosition.getPositions());
        return this;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public CompositePosition<T> addPositions(T... positions){
        for(T position: positions) {
                addPosition(position);
            }
        return this;
    }

    public CompositePosition<T> addPositions(Iterable<T> positions){
        for(T position: positions) {
                addPosition(position);
            }
        return this;
    }


    /**
     * Delegates to the list's remove with the given member.
     */
    public void removePosition(T position){
        positions.remove(position);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void removeAllPositions(Collection<T> positions){
        this.positions.removeAll(positions);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void removeAllPositions(){
        positions.clear();
    }

    @SuppressWarnings ({"NullableProblems"})
    public Iterator<T> iterator() {
        return positions.iterator();
    }

    /**
     * A composite spans many positions, so it reports no single account or tradable and returns
     * null for both, which Position allows.
     */
    public Account getAccount() {
        return null;
    }

    @Override
    public Tradable getTradable() {
        return null;
    }

    /**
     * Each aggregate below calls Predicates.from(this) and folds the members with the ClosureCan
     * accessor of the same name: sumI for int, sumF for float, sumD for double.
     */
    public int getTotalAmount() {
        return Predicates.from(this).sumI(ClosureCan.getTotalAmount);
    }

    public int getStartAmount() {
        return Predicates.from(this).sumI(ClosureCan.getStartAmount);
    }

    public float getTotalActivitySum() {
        return Predicates.from(this).sumF(ClosureCan.getTotalActivitySum2);
    }

    public float getAmountDoneTodayPositionValue() {
        return Predicates.from(this).sumF(ClosureCan.getAmountDoneTodayPositionValue2);
    }

    public int getAmountDoneToday() {
        return Predicates.from(this).sumI(ClosureCan.getAmountDoneToday);
    }

    public int getCurrentBuyOpenOrderAmount() {
        return Predicates.from(this).sumI(ClosureCan.getCurrentBuyOpenOrderAmount);
    }

    public int getCurrentSellOpenOrderAmount() {
        return Predicates.from(this).sumI(ClosureCan.getCurrentSellOpenOrderAmount);
    }

    public int getOutstandingPosition() {
        return Predicates.from(this).sumI(ClosureCan.getOutstandingPosition);
    }

    public float getPositionValue() {
        return Predicates.from(this).sumF(ClosureCan.getPositionValue2);
    }

    public int getVolume() {
        return Predicates.from(this).sumI(ClosureCan.getVolume);
    }

    public int getBuyVolume() {
        return Predicates.from(this).sumI(ClosureCan.getBuyVolume);
    }

    public int getSellVolume() {
        return Predicates.from(this).sumI(ClosureCan.getSellVolume);
    }

    public double getVolumeValue() {
        return Predicates.from(this).sumD(ClosureCan.getVolumeValue);
    }

    /**
     * Empties only the member list; the members themselves keep their amounts.
     */
    public void clear() {
        removeAllPositions();
    }

    /**
     * Equality and hash depend only on the exact class and the member list, so accountHack plays
     * no part and a subclass instance never equals a plain CompositePosition.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CompositePosition that = (CompositePosition) o;

        if (!positions.equals(that.positions)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return positions.hashCode();
    }

    @Override
    public String toString() {
        return positions.toString();
    }


    /**
     * Read and written only through the two accessors below; it takes no part in equality, hashing
     * or toString.
     */
    private Account accountHack;

    public Account getAccountHack() {
        return accountHack;
    }

    public void setAccountHack(Account accountHack) {
        this.accountHack = accountHack;
    }

}
