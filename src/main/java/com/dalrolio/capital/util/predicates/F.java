/*
 * Base for composable one-argument functions. of runs another function first and feeds its result
 * to this one, while in(F) runs this one first and passes its output on. The remaining methods
 * turn the function into a predicate on its input, which applies the function and then tests the
 * output with Predicates helpers or with a given predicate.
 */
package com.dalrolio.capital.util.predicates;

import java.util.Collection;

/**
 * <b>abstract class for holding a function</b>
 */

public abstract class F<I,O> implements Transformer<I,O> {

    public abstract O transform(I input);

    public <X> F<X,O> of(final F<X,I> transformer) {
        return new F<X,O>() {
            public O transform(X input) {
                return F.this.transform(transformer.transform(input));
            }
        };
    }

    public <R> F<I,R> in(final F<O,R> transformer) {
        return new F<I,R>() {
            public R transform(I input) {
                O intermediate = F.this.transform(input);
                return transformer.transform(intermediate);
            }
        };
    }

    public Predicate<? super I> in(Collection<O> c) {
        return Predicates.is(this, Predicates.in(c));
    }

    public Predicate<? super I> is(O value) {
        return Predicates.equal(value, this);
    }

    public Predicate<? super I> isNot(O value) {
        return Predicates.notEqual(this, value);
    }

    public Predicate<? super I> is(final Predicate<O> predicate) {
        return new Predicate<I>() {
            public boolean evaluate(I input) {
                return predicate.evaluate(F.this.transform(input));
            }
        };
    }

}
