/*
 * Maps arbitrary keys to dense integer slots in a growable array of lists, so a lookup by a known
 * key costs one HashMap read plus an array read. A slot is handed out the first time a key is seen
 * and is never freed, and clearAll() visits every element in every filled slot.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.pool;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MDP3PoolCollection<K, V extends Poolable> {

    private static final Logger log = Logger.getLogger(MDP3PoolCollection.class);
    /**
     * Key-to-slot index; entries are never removed.
     */
    private final Map<K, Integer> indicesMap = new HashMap<>();

    private ArrayList<V>[] arr;
    /**
     * Next free slot, which is also the number of distinct keys seen so far and bounds the loop in
     * clearAll().
     */
    private int nextIndex = 0;

    public MDP3PoolCollection(int initialSize) {
        arr = (ArrayList<V>[]) Array.newInstance(ArrayList.class, initialSize);
    }

    public ArrayList<V> get(K key) {
        int index = getIndexInArr(key);
        return arr[index];
    }

    public void put(K key, ArrayList<V> value) {
        int index = getIndexInArr(key);
        arr[index] = value;
    }

    public void clearAll() {
        for (int i = 0; i < nextIndex; i++) {
            if (arr[i] != null) {
                int size = arr[i].size();
                for (int j = 0; j < size; j++) {
                    arr[i].get(j).clear();
                }
            }
        }
    }

    /**
     * An unseen key gets the next index while holding this object's monitor, and the array doubles
     * once the last slot is taken. With 100 slots, the 100th new key gets index 99, nextIndex
     * becomes 100, and the array grows to 200.
     */
    private int getIndexInArr(K key) {
        Integer index = indicesMap.get(key);

        if (index == null) {
            synchronized (this) {
                index = nextIndex++;
                indicesMap.put(key, index);
                if (nextIndex == arr.length) {
                    increaseArray();
                }
            }
        }

        return index;
    }

    private void increaseArray() {
        ArrayList<V>[] increasedArr = (ArrayList<V>[]) Array.newInstance(ArrayList.class, arr.length * 2);
        System.arraycopy(arr, 0, increasedArr, 0, arr.length);
        arr = increasedArr;
        if (log.isInfoEnabled()) {
            log.info("Size increased to " + arr.length);
        }
    }


}
