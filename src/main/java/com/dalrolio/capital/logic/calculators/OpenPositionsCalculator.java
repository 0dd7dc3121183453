package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.entity.TradablePosition;
import com.dalrolio.capital.model.enums.MarketDirection;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.OptionSign;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.closures.PositionClosures;
import com.dalrolio.capital.util.predicates.closures.TradablePositionClosures;

import java.util.Collection;
import java.util.Map;

/**
 * 
 * This class designed to know the number of opened positions for contracts.
 *
 */
public abstract class OpenPositionsCalculator {
	
	/**
	 * 
	 * @param positions
	 * @param marketDirection
	 * @return the sum of the open positions of all months, each month calculated separately.
	 */
	public static Double calculateOpenPositionsSum(Collection<TradablePosition> positions,MarketDirection marketDirection) {
		// Starts at zero, so an empty collection yields 0 rather than null.
		Double openPositions = 0d;
		//we separate the positions to groups by month.
		Map<Month, Collection<TradablePosition>> monthPositions = Predicates.from(positions).groupBy(PositionClosures.getOptionMonth);
		// Each month is computed on its own and the results are added, so offsets in one month
		// never cancel positions in another.
		for (Month month : monthPositions.keySet()) {
			// Unboxes and reboxes the Double on every pass; a null from calculateOpenPositions
			// would throw here.
			openPositions = openPositions + calculateOpenPositions(monthPositions.get(month),marketDirection);
		}
		return openPositions;
	}


	/**
	 * 
	 * @param positions - of a certain contract and month.
	 * @param marketDirection
	 * @return the call and put amounts on the side of the market direction, plus twice the Call1 and Future amounts less the offset contracts.
	 */
	private static Double calculateOpenPositions(Collection<TradablePosition> positions,MarketDirection marketDirection) {
		// Nested grouping by option type, then sign; every type/sign lookup below assumes both
		// levels hold an entry.
		Map<OptionType,Map<OptionSign,Collection<TradablePosition>>>	monthTypeSignPositions = Predicates.from(positions).groupBy(PositionClosures.getOptionType,TradablePositionClosures.getOptionSign);
		// For an Up market the long calls count and for a Down market the short calls count; puts
		// take the opposite sign.
		OptionSign	callSign = marketDirection.equals(MarketDirection.Up)?OptionSign.Long:OptionSign.Short;
		OptionSign	putSign = marketDirection.equals(MarketDirection.Up)?OptionSign.Short:OptionSign.Long;
		// Call1 and Future amounts weigh double; the offset contracts are subtracted inside the
		// doubled term, so each offset removes two.
		return 	PositionsCalculator.sumAmount(monthTypeSignPositions.get(OptionType.Call).get(callSign)) + 
				PositionsCalculator.sumAmount(monthTypeSignPositions.get(OptionType.Put).get(putSign)) + 
				2d*(PositionsCalculator.sumAmount(monthTypeSignPositions.get(OptionType.Call1).get(callSign)) + PositionsCalculator.sumAmount(monthTypeSignPositions.get(OptionType.Future).get(callSign))
						- calculateOffsetContracts(positions));
	}
	
	/**
	 * Always returns 0 in the shown code; the two groupings are built but not read.
	 */
	public static int calculateOffsetContracts(Collection<TradablePosition> positions) {
		Map<OptionSign,Collection<TradablePosition>>							monthSignPositions = Predicates.from(positions).groupBy(TradablePositionClosures.getOptionSign);
		Map<OptionType,Map<OptionSign,Collection<TradablePosition>>>			monthTypeSignPositions = Predicates.from(positions).groupBy(PositionClosures.getOptionType,TradablePositionClosures.getOptionSign);
		return 0;
	}

}
