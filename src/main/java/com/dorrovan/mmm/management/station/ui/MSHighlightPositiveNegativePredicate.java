/*
 * Matches cells whose text parses as a number that is zero or more (positive mode) or below zero
 * (negative mode), optionally limited to chosen columns; MSBusinessUI uses it on columns 2 and 3
 * for green and red text.
 */
package com.dorrovan.mmm.management.station.ui;

import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.awt.Component;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class MSHighlightPositiveNegativePredicate implements HighlightPredicate {
    private final Set<Integer> columnsToHighlight;
    private boolean isPositive;

    public MSHighlightPositiveNegativePredicate(boolean isPositive, int... columnsToHighlight) {
        this.isPositive = isPositive;
        // No columns given leaves the set null, so every column is tested.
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
        try {
            int currCol = componentAdapter.column;
            if (null != columnsToHighlight && !columnsToHighlight.contains(currCol))
                return false;

            String valStr = (String) componentAdapter.getValue();
            Number val = MSBusinessTreeTableNode.longFormatter.parse(valStr);

            // Zero counts as positive: for text "0" the positive predicate matches and the
            // negative one does not.
            return (isPositive && val.doubleValue() >= 0) || (!isPositive && val.doubleValue() < 0);
        } catch (ParseException e) {
            // A parse failure is reported and the cell stays unhighlighted.
            PlatformUIUtils.reportErrorMsg("Failed parsing value", e);

            return false;
        }
    }
}
