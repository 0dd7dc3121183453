/*
 * Paints last-column cells, as picked by BalanceSumHighlightPredicate, with a white background and
 * magenta text.
 */
package com.dorrovan.mmm.modules.ui.Highlighters;

import java.awt.Color;

import org.jdesktop.swingx.decorator.ColorHighlighter;

public class BalanceSumHighlighter extends ColorHighlighter {

	public BalanceSumHighlighter() {
		super(new BalanceSumHighlightPredicate(),  Color.WHITE, Color.MAGENTA);
	}
	
	

}
