/*
 * Node subclass whose only addition is a public constructor wrapping a value.
 */
package com.dalrolio.capital.util.header;

public class DummyNode<T> extends Node<T> {

	public DummyNode(T value) {
		super(value);
	}

}
