/*
 * Marks a cell for highlighting by its position alone, never by its value; BalanceSumHighlighter
 * pairs it with colors.
 */
package com.dorrovan.mmm.modules.ui.Highlighters;

import java.awt.Component;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

class BalanceSumHighlightPredicate implements HighlightPredicate{

	/**
	 * With five columns, only the cell at column index 4 matches.
	 */
	@Override
	public boolean isHighlighted(Component component, ComponentAdapter componentAdapter) {
		// highlight only the last column (the balance sum)
		return componentAdapter.column == componentAdapter.getColumnCount()-1;
	}

}
