/*
 * Builds a tree table of base asset figures under a root labelled Total. Rows are grouped by
 * activity, then application name, then either base asset group and asset, or the base asset
 * alone. addOrUpdateNode follows a node's layer keys through a nested referenceMap, inserts
 * missing group rows in label order, and passes the change up as a diff that is added to each
 * ancestor total. ignoreNode and removeNode subtract a leaf's values from its ancestors, stopping
 * at an ignored ancestor; removeNode also drops groups left empty. A total row is on when any
 * non-ignored child is on.
 */
package com.dorrovan.mmm.management.station.ui;

import com.google.common.collect.Lists;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class MSBusinessTreeTableModel extends DefaultTreeTableModel {

	/**
	 * Nested lookup keyed by layer key: each group level is a map whose null key holds that
	 * group's total row, while leaves are stored directly as nodes.
	 */
	protected Map<Object, Object> referenceMap = new HashMap<>();

	public static MSBusinessTreeTableModel create() {
		MSBusinessTreeTableNode root = new MSBusinessTreeTableNode("Total");
		return new MSBusinessTreeTableModel(root, MSBusinessTreeTableNode.columnNames);
	}

	public MSBusinessTreeTableModel(TreeTableNode root, List<?> columnNames) {
		super(root, (List) columnNames);
	}

	@Override
	public MSBusinessTreeTableNode getRoot() {
		return (MSBusinessTreeTableNode) super.getRoot();
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		// Only the Currency column (index 7) can be edited.
		return column == MSBusinessTreeTableNode.columnNames.indexOf("Currency");
	}

	public void addOrUpdateNode(MSBusinessTreeTableNode node) {
		// The walk starts at depth 0, the activity key. The returned diff is what the root total
		// must absorb.
		MSBusinessTreeTableNode diff = addOrUpdateRow(0, getRoot(), node, referenceMap);

		if (diff != null) {
			// Update the root "Total" row
			getRoot().getUserObject().plus(diff.getUserObject(), false);
			updateTotalRowOnOff(getRoot());
		}
	}

	protected MSBusinessTreeTableNode addOrUpdateRow(int depth, MSBusinessTreeTableNode root,
			MSBusinessTreeTableNode newNode, Map<Object, Object> referenceMap) {
		Object reference = referenceMap.get(newNode.getLayerKey(depth));
		MSBusinessTreeTableNode diff = null;

		// New group: the total row starts as a copy of the new node's values, so the returned diff
		// is not added to it again.
		if (null == reference && depth != newNode.getMaxDepth()) {
			HashMap<Object, Object> newReference = new HashMap<>();
			referenceMap.put(newNode.getLayerKey(depth), newReference);
			MSBusinessTreeTableNode totalRow = newNode.copy();
			totalRow.getUserObject().setLabel(totalRow.getLayerKey(depth));

			insertNodeInto(totalRow, root, getPosition(totalRow, root));
			newReference.put(null, totalRow);
			diff = addOrUpdateRow(depth + 1, totalRow, newNode, newReference);

			updateTotalRowOnOff(totalRow);
		} else if (null == reference && depth == newNode.getMaxDepth()) {

			// New leaf: nothing was stored before, so the whole node is the diff for every
			// ancestor.
			referenceMap.put(newNode.getLayerKey(depth), newNode);
			insertNodeInto(newNode, root, getPosition(newNode, root));
			diff = newNode;

		} else if (null != reference && depth != newNode.getMaxDepth() && reference instanceof Map) {

			// Existing group: the walk descends into its map, and the child's diff is added to
			// this group's total row.
			referenceMap = (Map) reference;
			MSBusinessTreeTableNode totalRow = (MSBusinessTreeTableNode) referenceMap.get(null);
			diff = addOrUpdateRow(depth + 1, totalRow, newNode, referenceMap);

			if (diff != null) {
				// Update the Total Row
				totalRow.getUserObject().plus(diff.getUserObject(), false);

				updateTotalRowOnOff(totalRow);
			}

			// If the total row is ignored, don't update diff
			if (totalRow.ignore) {
				diff = new MSBusinessTreeTableNode();
			}

		} else if (null != reference && depth == newNode.getMaxDepth()
				&& reference instanceof MSBusinessTreeTableNode) {

			// Existing leaf: the diff is the new values minus the stored ones, so a P&L moving
			// from 100 to 150 adds 50 to each total above.
			if (((MSBusinessTreeTableNode) reference).ignore == false) {
				diff = newNode.copy();
				diff.getUserObject().minus(((MSBusinessTreeTableNode) reference).getUserObject(), true);
			} else {
				// If the leaf is ignored, don't update diff
				diff = new MSBusinessTreeTableNode();
			}

			((MSBusinessTreeTableNode) reference).setUserObject(newNode.getUserObject());
		}
		return diff;
	}

	public void updateOnOff() {
		updateOnOffRecursive(getRoot());
	}

	/**
	 * Post-order walk: children are settled before their parent's on/off is recomputed from them.
	 */
	public void updateOnOffRecursive(MSBusinessTreeTableNode node) {
		Enumeration children = node.children();
		if (children != null) {

			while (children.hasMoreElements()) {
				updateOnOffRecursive((MSBusinessTreeTableNode) children.nextElement());
			}

			if (!node.isLeaf()) {
				updateTotalRowOnOff(node);
			}
		}
	}

	/**
	 * A total row is on if at least one non-ignored child is on; otherwise it is off.
	 */
	private void updateTotalRowOnOff(MSBusinessTreeTableNode totalRow) {

		// No need to update if it's a leaf
		if (totalRow.isLeaf()) {
			return;
		}

		Enumeration<MSBusinessTreeTableNode> children = totalRow.children();
		while (children.hasMoreElements()) {

			MSBusinessTreeTableNode child = children.nextElement();
			if (child.ignore == false && child.getUserObject().isOn()) {
				totalRow.getUserObject().setOn(true);
				return;
			}
		}

		totalRow.getUserObject().setOn(false);
	}

	/**
	 * path runs from the root down to the leaf. The reverse walk subtracts the leaf's values from
	 * each ancestor, unless the leaf itself is ignored, and stops subtracting once an ignored
	 * ancestor has been reached.
	 */
	public void removeNode(List<MSBusinessTreeTableNode> path) {

		MSBusinessTreeTableNode leaf = null, prevNode = null;
		boolean deleting = true, ignoring = false;

		for (MSBusinessTreeTableNode node : Lists.reverse(path)) {
			if (null == leaf) {
				leaf = node;
				ignoring = leaf.ignore;
			} else {
				if (!ignoring) {
					// Remove the leaf's value from the node
					node.getUserObject().minus(leaf.getUserObject(), false);

					// If this node is ignored, its ancestors no longer hold the leaf's value
					if (node.ignore) {
						ignoring = true;
					}
				}

				// The leaf is always detached from its parent. Each further ancestor is detached
				// while every group below it had the removed node as its only child, so emptied
				// groups vanish.
				if (prevNode.equals(leaf) || (deleting && 1 == node.getChildCount())) {
					// This is the last sheet in this
					// group. Remove the group.
					if (1 != node.getChildCount()) {
						deleting = false;
					}
					removeNodeFromParent(prevNode);
					prevNode.delete = true;
				} else {
					deleting = false;
				}
			}
			prevNode = node;
		}

		// Remove the row from the referenceMap
		Map map = referenceMap;
		int i = 0;
		for (MSBusinessTreeTableNode node : path) {

			// Don't remove the "Total" row from reference map
			if (node.equals(root)) {
				continue;
			}

			Map oldMap = map;

			// At the leaf depth there is no deeper map, because leaves are stored directly.
			if (i != node.getMaxDepth()) {
				map = (Map) map.get(node.getLayerKey(i));
			}

			if (node.delete) {
				oldMap.remove(node.getLayerKey(i));
				break;
			}

			i++;
		}
	}

	/**
	 * Flags the leaf and subtracts its values from ancestors when ignoring, or adds them back when
	 * un-ignoring. It stops after the first ignored ancestor, because the totals above that one
	 * never held the leaf.
	 */
	public void ignoreNode(boolean ignore, List<MSBusinessTreeTableNode> path) {

		MSBusinessTreeTableNode leaf = null;
		for (MSBusinessTreeTableNode node : Lists.reverse(path)) {
			if (null == leaf) {
				leaf = node;
				node.ignore = ignore;
			} else {

				if (ignore) {
					node.getUserObject().minus(leaf.getUserObject(), false);
				} else {
					node.getUserObject().plus(leaf.getUserObject(), false);
				}

				if (node.ignore) {
					break;
				}
			}
		}
	}

	/**
	 * Returns the index of the first child whose label sorts after the new one, which keeps
	 * children in ascending label order. For example, with children A and C, a new row B gets
	 * index 1; an equal label goes after the existing one.
	 */
	private int getPosition(MSBusinessTreeTableNode totalRow, MSBusinessTreeTableNode root) {

		Enumeration<MSBusinessTreeTableNode> children = root.children();
		int count = 0;

		while (children.hasMoreElements()) {

			MSBusinessTreeTableNode child = children.nextElement();
			if (0 < child.getUserObject().getLabel().compareTo(totalRow.getUserObject().getLabel())) {
				return count;
			}
			count++;
		}

		return count;
	}

}
