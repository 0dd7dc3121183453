/*
 * Wraps an iterator lazily, transforming one element per next() call, while hasNext and remove go
 * straight to the source.
 */
package com.dalrolio.capital.util.predicates;

import java.util.Iterator;

/**
 * Returns each element of the underlying iterator passed through the transformer.
 */
class TransformIterator<T1, T2> implements Iterator<T2> {
    private final Iterator<T1> iterator;
    private final Transformer<? super T1, T2> transformer;

    public TransformIterator(Iterator<T1> iterator, Transformer<? super T1, T2> transformer) {
        this.iterator = iterator;
        this.transformer = transformer;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public T2 next() {
        return transformer.transform(iterator.next());
    }

    @Override
    public void remove() {
        // Removes the source element behind the last transformed value; it works only if the
        // underlying iterator supports removal.
        iterator.remove();
    }
}
