package com.dalrolio.capital.util.predicates;

/**
 * An abstract class for representing a predicate. You're supposed to extend this class
 * and implement the <code>evaluate</code> method, in your own predicate in order to use
 * the methods of this class.
 */
public abstract class P<T> implements Predicate<T> {

    /**
     * Short-circuits, so the second predicate is checked only when this one is true.
     */
    public P<T> and(final P<T> predicate) {
        return new P<T>() {
            public boolean evaluate(T t) {
                return P.this.evaluate(t) && predicate.evaluate(t);
            }
        };
    }

    /**
     * Short-circuits, so the second predicate is checked only when this one is false.
     */
    public P<T> or(final P<T> predicate) {
        return new P<T>() {
            public boolean evaluate(T t) {
                return P.this.evaluate(t) || predicate.evaluate(t);
            }
        };
    }

}
