/*
 * Serializable test on a single item, returning true when it matches.
 */
package com.dalrolio.capital.util.predicates;

import java.io.Serializable;

public interface Predicate<T> extends Serializable {
    public boolean evaluate(T item);
}
