/*
 * Object paired with float readings (last, min, max, relative) and reset and clear operations;
 * getWasReset returns a boxed Boolean.
 */
package com.dalrolio.capital.model.guard;

public interface ValueGuard<T> {
    T getObject();

    void reset();

    Boolean getWasReset();

    void clear();

    float getLastValue();

    float getMin();

    float getRelativeValue();

    float getMax();


}
