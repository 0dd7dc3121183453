package com.dorrovan.mmm.utils.ui.listeners;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Keeps a minimum number of JCheckBoxes selected.
 * If {@code sum(selected) > minSelected}, the selected components are enabled,
 * else the selected components are disabled so they cannot be deselected.
 */
public class ChkBoxGroup implements SBBtnPostActionListener{
    /**
     * The group keeps at least this many boxes selected: while the count of selected boxes is at
     * or below it, the selected boxes cannot be deselected.
     */
    final public int minSelected;
    final public Header<JCheckBox> components = new Header<>();

    public ChkBoxGroup(int minSelected, JCheckBox... comps2Add) {
        this.minSelected = minSelected;
        // One shared listener, so any box change recounts the whole group.
        MyActionListener myActionListener = new MyActionListener();
        for (JCheckBox comp : comps2Add) {
            comp.addActionListener(myActionListener);
            components.addLast(comp);
        }
    }

    private class MyActionListener implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            enableDisableComponents();
        }
    }

    /**
     * Recounts only when the controlling toggle turns on; turning it off leaves the enabled states
     * as they are.
     */
    @Override
    public void actionHappened(boolean selected) {
        if(selected){
            enableDisableComponents();
        }
    }

    public ChkBoxGroup enableDisableComponents() {
        int selectedCount = 0;
        //get the sum of selected check boxes
        for (Node<JCheckBox> node = components.next(); node.isNotHeader(); node = node.next()) {
            if (node.value.isSelected()) {
                selectedCount++;
            }
        }

        // Strict comparison: with minSelected 1 and one box selected, that box is disabled; with
        // two selected, both are enabled again. Unselected boxes are never disabled here, so they
        // can always be selected.
        boolean enabled = selectedCount > minSelected;
        //enable/disable components according to sum of selected.
        for (Node<JCheckBox> node = components.next(); node.isNotHeader(); node = node.next()) {
            if (node.value.isSelected()) {
                node.value.setEnabled(enabled);
            }
        }

        return this;
    }
}
