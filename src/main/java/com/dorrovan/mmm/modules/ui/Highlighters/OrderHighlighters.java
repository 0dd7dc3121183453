/*
 * Builds two color highlighters for order cells: cells reading "buying" get a white background
 * with green text, and "selling" white with red.
 */
package com.dorrovan.mmm.modules.ui.Highlighters;

import java.awt.Color;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.Highlighter;

public class OrderHighlighters {

	/**
	 * Each call returns a new highlighter with its own predicate.
	 */
	public Highlighter buyHightlighter(){
		OrderHighlightPredicate pre = new OrderHighlightPredicate("buying");
		return new ColorHighlighter(pre, Color.WHITE, Color.GREEN);
	}
	
	public Highlighter sellHightlighter(){
		OrderHighlightPredicate pre = new OrderHighlightPredicate("selling");
		return new ColorHighlighter(pre, Color.WHITE, Color.RED);
	}
	
}
