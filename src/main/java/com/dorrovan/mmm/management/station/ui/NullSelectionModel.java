package com.dorrovan.mmm.management.station.ui;

import javax.swing.DefaultListSelectionModel;

/**
 * A selection model that never selects anything, for tables whose rows are not to be selected.
 */
public class NullSelectionModel extends DefaultListSelectionModel {

    /**
     * Both interval calls are ignored, so clicks and select-all leave the selection empty.
     */
    @Override
    public void setSelectionInterval(int index0, int index1) {
    }

    @Override
    public void addSelectionInterval(int index0, int index1) {
    }
}
