/*
 * Nodes are kept in one list shared by every user of this schema; open and open(node) take the
 * same reentrant lock, ignoring the node, throw PlanckDBLockException once lockTimeout passes, and
 * commit releases one hold only on the owning thread.
 */
package com.gn.planck.basis;

import com.gn.planck.basis.query.Predicate;
import com.gn.planck.exceptions.AbstractPlanckDBException;
import com.gn.planck.exceptions.PlanckDBLockException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stands in for PlanckDB's Schema: one named graph of nodes shared by all its users in this
 * process. open() (or open(node)) takes the schema's write lock, waiting at most the lock timeout,
 * and commit() gives it back; opens may nest, each one paired with a commit.
 */
public class Schema {

	private final String name;
	private final List<Node> nodes = new CopyOnWriteArrayList<Node>();
	private final ReentrantLock lock = new ReentrantLock();
	private volatile int lockTimeout = 5000;

	Schema(String name) {
		this.name = name;
	}

	public void start() {
	}

	public void setLockTimeout(int millis) {
		lockTimeout = millis;
	}

	public long getTime() {
		return System.currentTimeMillis();
	}

	public void open() throws PlanckDBLockException {
		try {
			if (!lock.tryLock(lockTimeout, TimeUnit.MILLISECONDS)) {
				throw new PlanckDBLockException("Schema " + name + " is locked by another user");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new PlanckDBLockException("Interrupted while locking schema " + name);
		}
	}

	public void open(Node node) throws PlanckDBLockException {
		open();
	}

	public void commit() throws AbstractPlanckDBException {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	public Set<Node> getNodes(Predicate predicate) {
		Set<Node> result = new HashSet<Node>();
		for (Node node : nodes) {
			if (predicate.matchesLabel(node.getLabel())) {
				result.add(node);
			}
		}
		return result;
	}

	public Node createNode(Attribute... attributes) throws AbstractPlanckDBException {
		Node node = new Node();
		for (Attribute attribute : attributes) {
			node.addAttribute(attribute);
		}
		nodes.add(node);
		return node;
	}

	public void addArcToNode(Node parent, Node child, String arcName) throws AbstractPlanckDBException {
		parent.addArc(new Arc(arcName, child), arcName);
	}

	public void addAttributes(Node node, Attribute... attributes) throws AbstractPlanckDBException {
		for (Attribute attribute : attributes) {
			node.addAttribute(attribute);
		}
	}

	public void removeAttributes(Node node, Attribute... attributes) throws AbstractPlanckDBException {
		for (Attribute attribute : attributes) {
			node.removeAttribute(attribute);
		}
	}
}
