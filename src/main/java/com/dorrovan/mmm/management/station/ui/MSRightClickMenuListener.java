/*
 * Opens a context menu over the tree table on right click, offering to delete the clicked node or
 * toggle its ignore flag through the model. Press and click events both go to one handler, which
 * first hides any menu it showed before, then builds a fresh menu for the node path under the
 * cursor. Menu actions close the menu and pass the whole root-to-node path to the model.
 */
package com.dorrovan.mmm.management.station.ui;

import java.awt.ComponentOrientation;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public class MSRightClickMenuListener extends MouseAdapter {
    private final JXTreeTable dataTree;
    private final MSBusinessTreeTableModel model;


    public MSRightClickMenuListener(JXTreeTable dataTree, MSBusinessTreeTableModel model) {
        this.dataTree = dataTree;
        this.model = model;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        openMenuOnRightClick(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        openMenuOnRightClick(e);
    }

    /**
     * Last menu shown, kept so the next mouse event can hide it.
     */
    private JPopupMenu menu = null;

    private void openMenuOnRightClick(MouseEvent e) {
        if (menu != null) {
            menu.setVisible(false);
        }

        // Other buttons only close the previous menu.
        if (e.getButton() == MouseEvent.BUTTON3) {
            // show only if there is a row under the cursor
            Point point = e.getPoint();

            TreePath path = dataTree.getPathForLocation(point.x, point.y);
            if (null == path)
                return;
            Object[] nodes = path.getPath();

            if (0 < nodes.length) {
                menu = createPopUpMenu(Arrays.asList(nodes));
                // setLocation takes screen coordinates, hence the on-screen event point.
                menu.setLocation(e.getLocationOnScreen());
                menu.setVisible(true);
            }
        }
    }

    private JPopupMenu createPopUpMenu(final List nodes) {
        final JPopupMenu menu = new JPopupMenu();

        // delete item
        JMenuItem deleteItem = new JMenuItem("delete");
        deleteItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                menu.setVisible(false);
                model.removeNode(nodes);
            }
        });
        menu.add(deleteItem);

        // ignore
        final MSBusinessTreeTableNode node = (MSBusinessTreeTableNode) nodes.get(nodes.size() - 1);
        // The label comes from the flag when the menu is built, while the action reads the flag
        // again on click, so it requests the opposite of the node's current state.
        final JMenuItem ignoreItem = !node.ignore ? new JMenuItem("ignore") : new JMenuItem("don't ignore");
        ignoreItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                menu.setVisible(false);
                model.ignoreNode(!node.ignore, nodes);
            }
        });
        menu.add(ignoreItem);

        menu.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        return menu;
    }

}
