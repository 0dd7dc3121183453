/*
 * Iterator with no elements: the first hasNext reports the end of data.
 */
package com.dalrolio.capital.util.predicates;

import com.google.common.collect.AbstractIterator;

public class EmptyIterator<T2> extends AbstractIterator<T2> {
    @Override
    protected T2 computeNext() {
        return endOfData();
    }
}
