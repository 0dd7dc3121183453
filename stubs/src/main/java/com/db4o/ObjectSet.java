package com.db4o;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for db4o's ObjectSet: the result of a query, read once with hasNext/next or iterated.
 * It is a copy, so the caller may delete what it reads while reading.
 */
public class ObjectSet<T> implements Iterator<T>, Iterable<T> {

	private final List<T> items;
	private int position;

	ObjectSet(Collection<T> items) {
		this.items = new ArrayList<T>(items);
	}

	public boolean hasNext() {
		return position < items.size();
	}

	public T next() {
		return items.get(position++);
	}

	public Iterator<T> iterator() {
		return items.iterator();
	}
}
