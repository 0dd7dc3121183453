/*
 * A HashMap whose get calls create on the first lookup of a missing key and stores the result, so
 * later lookups return the same value.
 */
package com.dalrolio.capital.util;

import java.util.HashMap;

public abstract class LazyMap<K, V> extends HashMap<K, V> {

    @Override
    public V get(Object o) {
        K key = (K) o;
        if (!this.containsKey(key)) {
            put(key, create(key));
        }

        return super.get(key);
    }

    protected abstract V create(K key);
}
