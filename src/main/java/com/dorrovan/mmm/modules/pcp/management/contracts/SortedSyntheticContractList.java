/*
 * Keeps synthetic contracts in a linked list ordered by the given comparator, inserting each one
 * at its binary-search position. update removes a contract and then reinserts it, so a contract
 * whose value changed moves to its new place. remove and contains rely on equals, which
 * SyntheticContract bases on the id alone.
 */
package com.dorrovan.mmm.modules.pcp.management.contracts;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class SortedSyntheticContractList {
    List<SyntheticContract> inList;
    Comparator cp;

    public SortedSyntheticContractList(Comparator cp) {
    	this.cp = cp;
        inList = new LinkedList<SyntheticContract>();
    }
    
    public int size(){
      return inList.size();
    }
    
    public boolean isEmpty(){
      return inList.isEmpty();
    }
    
    public boolean contains(Object o){
      return inList.contains(o);
    }
    
    public Iterator<SyntheticContract> iterator(){
      return inList.iterator();
    }
    
    /**
     * The removal has to come first, because add on its own would leave the stale entry in place
     * beside the new one.
     */
    public void update(SyntheticContract syntheticContract) {
    	remove(syntheticContract);
    	add(syntheticContract);
    }
    
    public void add(SyntheticContract syntheticContract){
      // On a LinkedList, binarySearch walks the nodes, so an insert costs linear traversal but
      // only a logarithmic number of comparisons.
      int result = Collections.binarySearch(inList, syntheticContract, cp);
      // a non-negative result means an element comparing equal already exists
      int insertionIndex = result >= 0 ? result : -result - 1;
      inList.add(insertionIndex, syntheticContract);
    }
    
    public void remove(Object o){
      inList.remove(o);
    }
    
    public void clear(){
      inList.clear();
    }
    
    @Override
    public boolean equals(Object o) {
      return inList.equals(o);
    }
    
    @Override
    public int hashCode() {
      return inList.hashCode();
    }

    public SyntheticContract get(int index){
      return inList.get(index);
    }
    
    public ListIterator<SyntheticContract> listIterator(){
      return inList.listIterator();
    }
    
    public ListIterator<SyntheticContract> listIterator(int index){
      return inList.listIterator(index);
    }

	/**
	 * Returns the live list, so inserting into it directly skips the ordering.
	 */
	public List<SyntheticContract> getInList() {
		return inList;
	}
}
