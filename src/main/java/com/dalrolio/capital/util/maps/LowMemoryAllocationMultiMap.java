/*
 * Keeps a list of values per key on top of LowMemoryAllocationMap, storing raw ArrayList slots and
 * casting them back on get.
 */
package com.dalrolio.capital.util.maps;

import java.util.ArrayList;

public class LowMemoryAllocationMultiMap<K, V> extends LowMemoryAllocationMap<K, ArrayList> {

    public LowMemoryAllocationMultiMap(int initialSize) {
        super(ArrayList.class, initialSize);
    }

    @Override
    public ArrayList<V> get(K key) {
        return (ArrayList<V>) super.get(key);
    }

    /**
     * Synchronized on the same monitor as slot assignment, so two concurrent putVal calls for a
     * new key do not both create a list; remove leaves an emptied list in place.
     */
    public synchronized void putVal(K key, V value){
        ArrayList<V> val = get(key);
        if(val == null){
            val = new ArrayList<V>();
            put(key, val);
        }
        val.add(value);
    }

    public void remove(K key, V value){
        ArrayList<V> val = get(key);
        if(val != null) {
            val.remove(value);
        }
    }

}
