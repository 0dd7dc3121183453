/*
 * Stores values in one array that doubles when full, while a hash map gives each key the next free
 * slot the first time that key is seen. Both get and put go through getIndexInArr, which is
 * synchronized on the map object, so reading an unknown key also reserves a slot for it and
 * returns null. clear nulls every used slot but keeps each key's index, so keys put again land in
 * the same places.
 */
package com.dalrolio.capital.util.maps;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * <b>map that keeps its values in a growing array, each key mapped to a fixed index in it</b>
 */

public class LowMemoryAllocationMap<K, V> {
    private final Map<K, Integer> indicesMap = new HashMap<>();
    private final Class<V> valClass;
    private V[] arr;
    private int nextIndex = 0;

    @SuppressWarnings("unchecked")
    public LowMemoryAllocationMap(Class<V> valClass, int initialSize) {
        this.valClass = valClass;
        arr = (V[]) Array.newInstance(valClass, initialSize);
    }

    public V get(K key) {
        int index = getIndexInArr(key);
        return arr[index];
    }

    public void put(K key, V value){
        int index = getIndexInArr(key);
        arr[index] = value;
    }

    /** clear all elements without removing the data structure itself */
    public void clear(){
        for (int i = 0; i < nextIndex; i++) {
            arr[i] = null;
        }
    }

    private synchronized int getIndexInArr(K key) {
        Integer index =  indicesMap.get(key);;
        if(index == null){
            synchronized (this) {
                index = nextIndex++;
                indicesMap.put(key, index);
                // Growing as soon as the last slot is handed out keeps the next new index inside
                // the array; for example, size 4 grows to 8 when index 3 is assigned.
                if (nextIndex == arr.length) {
                    increaseArray();
                }
            }
        }
        return index;
    }

    @SuppressWarnings("unchecked")
    private void increaseArray(){
        V[] increasedArr = (V[]) Array.newInstance(valClass, arr.length * 2);
        System.arraycopy(arr, 0, increasedArr, 0,arr.length);
        arr = increasedArr;
    }


}
