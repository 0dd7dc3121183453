/*
 * Function that ignores its input and returns whatever get supplies.
 */
package com.dalrolio.capital.util.predicates;

/**
 * Zero arity function
 */
public abstract class F0<T> extends F<Object,T> {

    public final T transform(Object input) { return get(); }

    public abstract T get();

}
