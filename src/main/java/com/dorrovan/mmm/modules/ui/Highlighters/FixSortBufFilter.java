/*
 * Passes every input row through unchanged, mapping rows to themselves in both directions, and
 * lets refresh run only while a pipeline exists and its sort controller holds no sort keys.
 */
package com.dorrovan.mmm.modules.ui.Highlighters;

import org.jdesktop.swingx.decorator.Filter;

public class FixSortBufFilter extends Filter{	
	
	@Override
	public int getSize() {
		return getInputSize();
	}


	@Override
	protected void init() {
		
	}


	@Override
	protected void reset() {
		
	}


	@Override
	protected void filter() {
		
	}


	/**
	 * View row 3 maps to model row 3.
	 */
	@Override
	protected int mapTowardModel(int viewRow) {
		return viewRow;
	}


	@Override
	protected int mapTowardView(int rowIndex) {
		return rowIndex;
	}


	// refresh only while no sort keys are set
	@Override
	public void refresh() {
		if (null != pipeline && pipeline.getSortController().getSortKeys().size() == 0) {
			super.refresh();
		}
	}
	
	
}
