/*
 * Matches cells whose row sits at one fixed tree depth; MSBusinessUI uses four of these to tint
 * rows at depths 0 to 3.
 */
package com.dorrovan.mmm.management.station.ui;

import java.awt.Component;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class MSDepthPredicate implements HighlightPredicate {
    private int depth;

    public MSDepthPredicate(int depth) {
        this.depth = depth;
    }

    @Override
    public boolean isHighlighted(Component component, ComponentAdapter componentAdapter) {
        return depth == componentAdapter.getDepth();
    }
}
