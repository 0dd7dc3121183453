/*
 * Single callback taking the tradable whose indicator changed.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.model.entity.Tradable;

public interface IndicatorChangeListener
{
	void indicatorChanged(final Tradable tradable);
}
