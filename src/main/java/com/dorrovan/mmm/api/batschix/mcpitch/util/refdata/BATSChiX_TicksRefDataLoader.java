package com.dorrovan.mmm.api.batschix.mcpitch.util.refdata;

import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;
import com.dorrovan.mmm.utils.FileReadCSV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one RangeStepStrategy per tick type from a CSV of (tick_type, min_price, tick_size) rows.
 */
public class BATSChiX_TicksRefDataLoader
{
	private enum TicksCSVCols
	{
		tick_type(0),
		min_price(1),
		tick_size(2);
		
		private final int col;
		
		private TicksCSVCols(int col)
		{
			this.col = col;
		}
	}
	
	/**
	 * Rows of one tick type must be contiguous and sorted by min price. Rows 120 at 0.01 then 120
	 * at 5 at 0.05 give one range from 0 to 5 with step 0.01 and one from 5 up with step 0.05.
	 */
	public static Map<String, RangeStepStrategy> load(String ticksCSVFilename)
	{
		List<String[]> ticksList = FileReadCSV.readDelimitredFileSimple(ticksCSVFilename, ",");

		Map<String, List<RangeStepStrategy.PriceRange>> ticksMap = new HashMap<>();
		float lastMinPrice = 0;
		double lastTickSize = 0;
		int ticksListSize = ticksList.size();
		// The first two rows are headers and are skipped.
		for (int i = 2; i < ticksListSize; i++)
		{
			String[] recordStrArr = ticksList.get(i);
			
			String category = recordStrArr[TicksCSVCols.tick_type.col].trim();
			String minPriceStr = recordStrArr[TicksCSVCols.min_price.col].trim();
			
			//	each max price of the PriceRange is taken from the min price of the previous line
			List<RangeStepStrategy.PriceRange> priceRanges = ticksMap.get(category);
			// The first row of a category only records its price and tick size; closed ranges are
			// emitted from the second row on.
			if (priceRanges == null)
			{
				priceRanges = new ArrayList<>();
				ticksMap.put(category, priceRanges);	
			}
			else
			{
				float currMinPrice = Float.parseFloat(minPriceStr);
				// The previous row's tick size applies up to this row's min price.
				priceRanges.add(new RangeStepStrategy.PriceRange(lastMinPrice, currMinPrice, lastTickSize));
			}
			
			lastMinPrice = Float.parseFloat(minPriceStr);
			// A row without a tick size keeps the previous tick size.
			if (recordStrArr.length > 2)		//	ignore wrong-data lines
			{
				String tickSizeStr = recordStrArr[TicksCSVCols.tick_size.col].trim();
				lastTickSize = Double.parseDouble(tickSizeStr);
			}
			//	the last row of a category starts its top band, open above
			if (i == ticksListSize - 1 || !category.equals(ticksList.get(i + 1)[TicksCSVCols.tick_type.col].trim()))
			{
				priceRanges.add(new RangeStepStrategy.PriceRange(lastMinPrice, null, lastTickSize));
			}
		}
		
		Map<String, RangeStepStrategy> stepStrategyMap = new HashMap<>();
		for (Map.Entry<String, List<RangeStepStrategy.PriceRange>> entry : ticksMap.entrySet())
		{
			stepStrategyMap.put(entry.getKey(), new RangeStepStrategy(entry.getKey(), entry.getValue()));
		}
		return stepStrategyMap;
	}
	
	public static void main(String[] args)
	{
		load("/home/user/Workspace-Maya/platform/runenv/Infrastructure/BATS-ChiX/RefData/BATSTicks-PROD.csv");
	}
}
