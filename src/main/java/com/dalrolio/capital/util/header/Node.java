package com.dalrolio.capital.util.header;

/**
 * Node of a circular doubly linked list; links are volatile, but a multi-step splice is not
 * atomic.
 */
public class Node<T> {

	public final T value;

	volatile Node<T> next;
	volatile Node<T> prev;

	Node(T value) {
		this.value = value;
	}

	public boolean isNotHeader() {
		return true;
	}

	public boolean isHeader() {
		return false;
	}

	public Node<T> next() {
		return next;
	}

	public Node<T> prev() {
		return prev;
	}

	/**
	 * Removes itself from the list.
	 */
	public void remove() {
		// Null checks let remove run on a detached node; the node keeps its own links, so it can
		// still reach the list.
		Node<T> prevNode = prev;
		Node<T> nextNode = next;
		if (prevNode != null) {
			prevNode.next = nextNode;
		}
		if (nextNode != null) {
			nextNode.prev = prevNode;
		}
	}

	/**
	 * Removes itself from the list and clears its own pointers.
	 */
	public void detach() {
		// Clearing the links after remove means a second call does nothing.
		remove();
		prev = null;
		next = null;
	}

	/**
	 * Creates new node, inserts in before this node in the list. The new node is returned.
	 * 
	 * @param v
	 *            the value to add
	 */
	public Node<T> addBefore(T v) {
		Node<T> newNode = new Node<T>(v);
		addBefore(newNode);
		return newNode;
	}

	/**
	 * inserts in before this node in the list.
	 * 
	 * @param newNode
	 *            the node to add
	 */
	public void addBefore(Node<T> newNode) {
		// Assumes this node is linked; a detached node has a null prev and throws here.
		Node<T> lastNode = prev;
		newNode.next = this;
		newNode.prev = lastNode;
		lastNode.next = newNode;
		prev = newNode;
	}

	/**
	 * Creates new node, inserts in after this node in the list. The new node is returned.
	 * 
	 * @param v
	 *            the value to add
	 */
	public Node<T> addAfter(T v) {
		Node<T> newNode = new Node<T>(v);
		addAfter(newNode);
		return newNode;
	}

	/**
	 * inserts in after this node in the list.
	 * 
	 * @param newNode
	 *            the node to add
	 */
	public void addAfter(Node<T> newNode) {
		// Assumes this node is linked; a null next throws on the last step.
		Node<T> nextNode = next;
		newNode.next = nextNode;
		newNode.prev = this;
		next = newNode;
		nextNode.prev = newNode;
	}

}
