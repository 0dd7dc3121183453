/*
 * Matches every cell of a row whose tree node has its ignore flag set, so MSBusinessUI greys the
 * text of ignored rows.
 */
package com.dorrovan.mmm.management.station.ui;

import java.awt.Component;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class MSHighlightIgnorePredicate implements HighlightPredicate {
    private JXTreeTable dataTree;

    public MSHighlightIgnorePredicate(JXTreeTable dataTree) {
        this.dataTree = dataTree;
    }

    @Override
    public boolean isHighlighted(Component component, ComponentAdapter componentAdapter) {
        // Maps the adapter's view row back to its tree path to reach the node behind the cell.
        TreePath path = dataTree.getPathForRow(componentAdapter.row);
        MSBusinessTreeTableNode node = (MSBusinessTreeTableNode) path.getLastPathComponent();
        return node.ignore;
    }
}
