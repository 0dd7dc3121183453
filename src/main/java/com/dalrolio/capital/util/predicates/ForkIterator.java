/*
 * Flattens an iterator: each outer element is passed to the subclass's transform, and the
 * resulting inner iterator's elements are yielded before the next outer element is fetched. Inner
 * iterators with no elements are skipped, and starting with an EmptyIterator makes the first
 * computeNext fetch from the outer iterator.
 */
package com.dalrolio.capital.util.predicates;

import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

abstract class ForkIterator<T1, T2> extends AbstractIterator<T2> implements org.apache.commons.collections15.Transformer<T1,Iterator<T2>> {
    private final Iterator<T1> iterator1;
    private Iterator<T2> iterator2;

    public ForkIterator(Iterator<T1> iterator1) {
        super();
        this.iterator1 = iterator1;
        iterator2 = new EmptyIterator<>();
    }


    @Override
    protected T2 computeNext() {
        while(!iterator2.hasNext()){
            if(iterator1.hasNext()){
              T1 t1 = iterator1.next();
              iterator2 = transform(t1);
            }else {
                return endOfData();
            }
        }
        return iterator2.next();
    }
}
