/*
 * Highlights a cell when its whole string value equals the expression given at construction,
 * ignoring case.
 */
package com.dorrovan.mmm.modules.ui.Highlighters;

import java.awt.Component;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class OrderHighlightPredicate implements HighlightPredicate {

	private String expression;
	
	public OrderHighlightPredicate(String pred){
		expression = pred;
	}
	
	/**
	 * "Buying" and "BUYING" both match "buying", but "buying now" does not.
	 */
	@Override
	public boolean isHighlighted(Component component, ComponentAdapter componentAdapter) {
		return componentAdapter.getString().equalsIgnoreCase(expression);
	}

}
