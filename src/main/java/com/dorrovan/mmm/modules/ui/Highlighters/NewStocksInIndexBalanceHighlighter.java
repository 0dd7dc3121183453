/*
 * Colors cells blue with white text whenever their row's column 1 ID is missing from the context's
 * TA25 tradable IDs.
 */
package com.dorrovan.mmm.modules.ui.Highlighters;

import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;

import java.awt.Color;

import org.jdesktop.swingx.decorator.ColorHighlighter;

public class NewStocksInIndexBalanceHighlighter extends ColorHighlighter {

	public NewStocksInIndexBalanceHighlighter(NewStockModuleContext modulecontext) {
		super(new NewStocksInIndexBalanceHighlightPredicate(modulecontext),  Color.BLUE, Color.WHITE);
	}
	
	

}
