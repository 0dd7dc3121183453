package com.db4o.query;

import com.db4o.EmbeddedObjectContainer;
import com.db4o.ObjectSet;

/**
 * Stands in for db4o's Query: without constraints it returns every stored object.
 */
public class Query {

	private final EmbeddedObjectContainer container;

	public Query(EmbeddedObjectContainer container) {
		this.container = container;
	}

	public ObjectSet<Object> execute() {
		return container.query(Object.class);
	}
}
