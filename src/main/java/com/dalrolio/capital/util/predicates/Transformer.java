package com.dalrolio.capital.util.predicates;

import java.io.Serializable;

/**
 * Transforms an object
 * @param <F> Type of the object to be transformed
 * @param <T> Type of the transformed object
 */
public interface Transformer<F,T> extends Serializable {
	/**
	 * Returns the transformed input.
	 */
	public T transform(F input);
}
