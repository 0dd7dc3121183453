package com.dorrovan.mmm.modules.ui.Highlighters;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

/**
 * Column 1 decides the whole row; other columns read the column 1 value of their row, so the
 * answer does not depend on render order.
 */
class NewStocksInIndexBalanceHighlightPredicate implements HighlightPredicate{

	Map<Integer,Boolean> rows2Highlight;
	NewStockModuleContext moduleContext;
	
	NewStocksInIndexBalanceHighlightPredicate( NewStockModuleContext moduleContext){
		this.moduleContext = moduleContext;
		rows2Highlight = new HashMap<Integer,Boolean>();
	}
	
	@Override
	public boolean isHighlighted(Component component, ComponentAdapter ca) {
		// The TA25 tradable id set is looked up again on every cell render.
		Set<String> ta25TradableIDs = moduleContext.getIndexesAndWeights().getIndex(TABaseAsset.TA25).getTradableIds();
		
		if(ca.column == 1){
			// A row is highlighted when its column 1 value is not a TA25 tradable id.
			boolean rowHighlight = !ta25TradableIDs.contains(ca.getString());
			rows2Highlight.put(ca.row, rowHighlight);
			return rowHighlight;
		}else{
			// Other columns decide from the column 1 value of the same row.
			boolean rowHighlight = !ta25TradableIDs.contains(ca.getString(ca.convertColumnIndexToModel(1)));
			rows2Highlight.put(ca.row, rowHighlight);
			return rowHighlight;
		}
	}
	
}
