/*
 * Sentinel of a circular doubly-linked ring: adding at the end inserts just before it, adding at
 * the front inserts just after it, and every walk starts at next and stops when it returns to a
 * header.
 */
package com.dalrolio.capital.util.header;

/**
 * Header node for a circular doubly-linked list. If the list is empty prev == next == this.
 * 
 * @param <T>
 *            the type of the values in the list
 */
public class Header<T> extends Node<T> {

	public Header() {
		super(null);
		prev = this;
		next = this;
	}

	/**
	 * Splices the other ring's nodes in between this header and its first node; the other header
	 * keeps its own prev and next.
	 */
	public void addFirst(Header<T> header) {
		next.prev = header.prev();
		header.prev().next = next;

		next = header.next();
		header.next().prev = this;
	}

	public void addLast(Header<T> header) {
		prev.next = header.next();
		header.next().prev = prev;

		prev = header.prev();
		header.prev().next = this;
	}

	@Override
	public boolean isNotHeader() {
		return false;
	}

	@Override
	public boolean isHeader() {
		return true;
	}

	public boolean isEmpty() {
		return next.isHeader();
	}

	public Node<T> addLast(T v) {
		return addBefore(v);
	}

	public void addLast(Node<T> newNode) {
		addBefore(newNode);
	}

	public Node<T> addFirst(T v) {
		return addAfter(v);
	}

	public void addFirst(Node<T> newNode) {
		addAfter(newNode);
	}

	/**
	 * Moves the last node to the front, so A,B,C becomes C,A,B.
	 */
	public void rotateForward() {
		if (isEmpty()) {
			return;
		}
		Node<T> lastNode = prev;
		lastNode.remove();
		addFirst(lastNode);
	}

	public void rotateBack() {
		if (isEmpty()) {
			return;
		}
		Node<T> nextNode = next;
		nextNode.remove();
		addLast(nextNode);
	}

	public void clear() {
		// Only the header is reset; the dropped nodes still point at it.
		next = this;
		prev = this;
	}

	public int size() {
		int size = 0;
		for (Node<T> node = next(); node.isNotHeader(); node = node.next()) {
			size++;
		}
		return size;
	}

	public String useManualString() {
		return useManualString(" ; ");
	}

	public String useManualString(final String delim) {
		String snap = "";

		for (Node<T> node = next(); node.isNotHeader(); node = node.next()) {
			// Each value is followed by delim, so A,B gives "A ; B ; "; every value must be
			// non-null.
			snap += node.value.toString() + delim;
		}

		return snap;
	}

}
