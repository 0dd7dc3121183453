/*
 * Matches cells whose text is "On" (positive mode) or "Off" (negative mode), optionally only in
 * chosen columns; MSBusinessUI pairs one of each on column 1 with green and red text.
 */
package com.dorrovan.mmm.management.station.ui;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class MSHighlightOnOffPredicate implements HighlightPredicate {
    private final Set<Integer> columnsToHighlight;
    private boolean isPositive;

    public MSHighlightOnOffPredicate(boolean isPositive, int... columnsToHighlight) {
        this.isPositive = isPositive;
        // An empty column list leaves the set null, which means every column qualifies.
        if (0 < columnsToHighlight.length) {
            this.columnsToHighlight = new HashSet<Integer>();
            for (int i : columnsToHighlight) {
                this.columnsToHighlight.add(i);
            }
        } else {
            this.columnsToHighlight = null;
        }
    }

    @Override
    public boolean isHighlighted(Component component, ComponentAdapter componentAdapter) {
        int currCol = componentAdapter.column;
        if (null != columnsToHighlight && !columnsToHighlight.contains(currCol))
            return false;

        // Any other text, such as a blank cell, matches neither mode.
        String val = (String) componentAdapter.getValue();
        return (isPositive && val.equals("On")) || (!isPositive && val.equals("Off"));
    }
}
