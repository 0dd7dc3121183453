package com.dorrovan.mmm.api.gen.positions.ui;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

/**
 * Highlights the rows of the deals table whose deal was given a new portfolio that is not yet
 * sent to the positions server.
 */
public class PSDealsManagerPredicates implements HighlightPredicate {
    private final List<DealBeanUIManager> dealsList;

    public PSDealsManagerPredicates(List<DealBeanUIManager> dealsList) {
        this.dealsList = dealsList;
    }

    @Override
    public boolean isHighlighted(Component component, ComponentAdapter componentAdapter) {
        // Sorting or filtering makes view rows differ from list indices, so convert to the model
        // row before indexing. The component must be a JTable.
        int row = ((JTable) componentAdapter.getComponent()).convertRowIndexToModel(componentAdapter.row);
        // convertRowIndexToModel gives -1 for a row outside the view, and the list may have shrunk
        // since the row was painted.
        if (row < 0 || row >= dealsList.size()) {
            return false;
        }
        DealBeanUIManager deal = dealsList.get(row);
        // Setting the new portfolio back to the current one removes the highlight. A deal with a
        // null current portfolio is highlighted once any new name is set.
        return deal.getNewPortfolioName() != null && !deal.getNewPortfolioName().equals(deal.getPortfolioName());
    }
}
