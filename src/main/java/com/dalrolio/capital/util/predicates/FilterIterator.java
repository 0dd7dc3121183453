package com.dalrolio.capital.util.predicates;

import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

/**
 * Returns only the elements of the underlying iterator that the filter accepts, in order.
 */
class FilterIterator<T> extends AbstractIterator<T> {
    private final Iterator<T> iterator;
    private final Predicate<? super T> filter;

    public FilterIterator(Iterator<T> iterator, Predicate<? super T> filter) {
        this.iterator = iterator;
        this.filter = filter;
    }

    /**
     * Skips rejected elements lazily, so one call may drain the whole underlying iterator. After
     * endOfData(), hasNext() stays false.
     */
    @Override
    protected T computeNext() {
        while (iterator.hasNext()) {
            T t = iterator.next();
            if (filter.evaluate(t)) {
                return t;
            }
        }
        return endOfData();
    }
}
