/*
 * Forwards JTabbedPane selection changes to registered Tab objects: the selected index minus
 * numberOfTabsToIgnore is the key into the tab map, and that Tab's selected method runs. Being a
 * Tab itself, it can be registered under an outer pane, so that a nested pane re-notifies its
 * current tab.
 */
package com.dorrovan.mmm.utils.ui.tabs;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class TabbedPaneState implements ChangeListener, Tab {
    private final static Logger log = Logger.getLogger(TabbedPaneState.class);
    final private JTabbedPane tabbedPane;
    /**
     * number of tabs we are adding from ui point of view
     * not managed by this class
     */
    final private int numberOfTabsToIgnore;

    final private Map<Integer, Tab> tabs = new HashMap<Integer, Tab>();

    public TabbedPaneState(JTabbedPane tabbedPane) {
        this(tabbedPane, 0);
    }

    public TabbedPaneState(JTabbedPane tabbedPane, int numberOfTabsToIgnore) {
        this.tabbedPane = tabbedPane;
        this.numberOfTabsToIgnore = numberOfTabsToIgnore;
        tabbedPane.addChangeListener(this);
    }

    public TabbedPaneState addTab(int id, Tab tab) {
        tabs.put(id, tab);
        return this;
    }

    /**
     * Move tabs beginning from index and forward one place to the right
     */
    public TabbedPaneState addTabAndShiftForward(int id, Tab tab) {
        // Example: with keys 0, 1 and 2 and an insert at 1, old 1 and 2 are copied to 2 and 3,
        // then the new tab takes 1, giving new, old1, old2 at keys 1 to 3. If id is free, nothing
        // moves.
        if (tabs.containsKey(id)) {
            log.info("Tab already exists, id=" + id);
            Map<Integer, Tab> newTabsIndices = new HashMap<Integer, Tab>();
            for (Integer tabId : tabs.keySet()) {
                if (tabId >= id)
                    newTabsIndices.put(tabId + 1, tabs.get(tabId));
            }
            for (Integer newTabId : newTabsIndices.keySet())
                tabs.put(newTabId, newTabsIndices.get(newTabId));
        }

        tabs.put(id, tab);
        return this;
    }

    public Collection<Tab> getTabs() {
        return tabs.values();
    }

    /**
     * remove a Tab
     */
    public void removeTab(Tab tab) {
        Integer tabID = null;
        for (Integer id : tabs.keySet()) {
            // Uses an identity comparison; the remaining ids are not renumbered, so later tabs
            // keep their keys.
            if (tabs.get(id) == tab)
                tabID = id;
        }
        if (tabID != null) {
            tabs.remove(tabID);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        chooseSelectedTab();

    }

    @Override
    public void selected() {
        chooseSelectedTab();
    }

    private void chooseSelectedTab() {
        int index = tabbedPane.getSelectedIndex();
        if (index > -1) {
            // Example: with two ignored tabs, index 3 looks up key 1; the ignored tabs give
            // negative keys, find nothing and trigger nothing.
            Tab tab = tabs.get(index - numberOfTabsToIgnore);
            if (tab != null)
                tab.selected();
        }

    }

}
