/*
 * Yields the elements of several iterators one after another as a single Guava AbstractIterator,
 * moving to the next source once the current one is exhausted. For example, the sources [a, b], []
 * and [c] produce a, b, c.
 */
package com.dalrolio.capital.util.predicates;

import com.google.common.collect.AbstractIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ChainIterator<T> extends AbstractIterator<T> {
    private final List<Iterator<? extends T>> iterators = new ArrayList<>();

    private int currentIndex;
    private Iterator<? extends T> currentIterator;

    @SafeVarargs
    public ChainIterator(Iterator<? extends T>... iterators) {
        super();
        // With no sources a lone EmptyIterator is used, so currentIterator is never null and the
        // first computeNext ends at once.
        if(iterators == null || iterators.length == 0){
            this.iterators.add(new EmptyIterator<T>());
        }else {
            for (Iterator<? extends T> iterator : iterators) {
                this.iterators.add(iterator);
            }
        }
        currentIndex = 0;
        currentIterator = this.iterators.get(currentIndex);
    }


    @Override
    protected T computeNext() {
        while(!currentIterator.hasNext()){ //if has a next value - return it - otherwise take the first of the next iterator
            currentIndex++;
            if (currentIndex >= iterators.size()){
                return endOfData();
            }
            currentIterator = iterators.get(currentIndex);
        }
        return currentIterator.next();
    }
}
