/*
 * Marks a table row for highlighting when its first model column holds a base asset that more than
 * one outstanding position refers to. A position counts when the asset is its main base asset or
 * either additional one. The position collection is kept by reference and scanned on every call,
 * so changes to it show on the next repaint.
 */
package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.settings.OutStandingPosition;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.awt.Component;
import java.util.Collection;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

/**
 * Highlights the outstanding position rows whose base asset (model column 0) is guarded by more
 * than one outstanding position, as main or additional base asset.
 */
public class HighlightMultipleGuardsPredicate implements HighlightPredicate {

    private final Collection<OutStandingPosition> outStandingPositions;

    public HighlightMultipleGuardsPredicate(Collection<OutStandingPosition> outStandingPositions) {
        this.outStandingPositions = outStandingPositions;
    }

    @Override
    public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
        // Rows whose first value is null or not a base asset are never highlighted.
        Object value = adapter.getValue(0);
        if (!(value instanceof BaseAsset)) {
            return false;
        }
        int guards = 0;
        for (OutStandingPosition position : outStandingPositions) {
            // A position naming the same asset in two slots still counts once, because the
            // or-chain stops at the first match. For example, two positions with the asset give
            // guards = 2, so the row is highlighted.
            if (value.equals(position.getBaseAssetInstance())
                    || value.equals(position.getAdditionalBaseAsset1Instance())
                    || value.equals(position.getAdditionalBaseAsset2Instance())) {
                guards++;
            }
        }
        return guards > 1;
    }
}
