/*
 * Keeps the multi-leg tradables of one base asset. register adds each one to the inherited
 * registry and also appends it to a list in registration order, which every lookup scans linearly,
 * returning the first match or null. Lookups match on leg month indexes, on type plus first-leg
 * index, or, for inter-commodity legs, on indexes plus per-leg base assets. getMultiLegsSorted
 * chooses between two comparators according to global properties. initialize only sets a flag.
 */
package com.dorrovan.mmm.model.markets;

import com.dalrolio.capital.model.entity.InterCommodityMultiLeg;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.MultiLegType;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dorrovan.mmm.api.gen.util.feed.ImpliedCalculator;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiLegMarket extends TradableRegistryImpl<MultiLeg> {

	private final BaseAsset baseAsset;
	
	private final List<MultiLeg> multiLegs = new ArrayList<MultiLeg>();
	
	/**
	 * Public and null by default; nothing in this class assigns it.
	 */
	public ImpliedCalculator impliedCalculator = null;

	public MultiLegMarket(TradableRegistry<Tradable> masterOfTradables, BaseAsset baseAsset) {

		super(masterOfTradables);
		this.baseAsset = baseAsset;
	}

	public BaseAsset getBaseAsset() {
		return baseAsset;
	}

	/**
	 * Matches on leg count and on each leg's index at the same position. For example, [3, 5]
	 * matches a two-leg entry with indexes 3 then 5, but not 5 then 3.
	 */
	public MultiLeg getMultiLeg(int[] indexes) {
		
		for(MultiLeg multiLeg : multiLegs) {
			boolean matches = true;
			
			if(multiLeg.getNumberOfLegs() != indexes.length)
				continue;
			
			for(int i=0; i<indexes.length; i++) {
				
               if(multiLeg.getMonthSettings(i).getIndex() != indexes[i]) {
            	   	matches = false;
            	   	break;
            	   		
               }
			}
			
			if(matches)
				return multiLeg;
		}
		
		return null;
	}

    /**
     * Reads element 0 of the month settings, so every entry of the requested type must have at
     * least one leg.
     */
    public MultiLeg getMultiLeg(int firstMonthIndex, MultiLegType multiLegType) {
		
		for(MultiLeg multiLeg : multiLegs) {
			
			if(multiLeg.getMultiLegType() != multiLegType)
				continue;
			
               if(multiLeg.getMonthSettings()[0].getIndex() != firstMonthIndex)
            	   	continue;
               
               return multiLeg;
		}
		
		return null;
	}

	public MultiLeg getInterCommodityMultiLeg(BaseAsset[] baseAssets, int[] indexes) {
		
		for(MultiLeg multiLeg : multiLegs) {
			
			if(multiLeg.getMultiLegType() == MultiLegType.InterCommodity) {
				
				InterCommodityMultiLeg interCommodityMultiLeg = (InterCommodityMultiLeg) multiLeg;
				
				boolean matches = true;
				
				// A count mismatch skips the entry before any leg is read.
				if(multiLeg.getNumberOfLegs() != indexes.length)
					continue;
				
				// There is no break here, so every leg index is compared even after a mismatch.
				for(int i=0; i<indexes.length; i++) {
					
	               if(multiLeg.getMonthSettings(i).getIndex() != indexes[i])
	            	   	matches =false;
				}
				
				// Base assets are compared by position for as many entries as the argument holds,
				// calling equals on the leg's asset.
				for(int i=0; i<baseAssets.length; i++) {
					
					BaseAsset baseAsset = baseAssets[i];
					
					if(!interCommodityMultiLeg.getBaseAsset(i).equals(baseAsset))
						matches = false;
				}
				
				if(matches)
					return multiLeg;
			}
		}
		
		return null;
	}

	public Collection<MultiLeg> getMultiLegs() {
		
		return multiLegs;
	}

	public List<MultiLeg> getMultiLegsSorted() {
		
		// Sorts a copy so the registration-order list used by lookups is left unchanged.
		ArrayList<MultiLeg> multiLegsSorted = new ArrayList<MultiLeg>(multiLegs);

		// The interest comparator is chosen when BTSForInterest is true and either BTSForForex is
		// false or BTSForOil is true. For example, interest true, forex true and oil false selects
		// the default comparator.
		Comparator<MultiLeg> comparator = GlobalProperties.getInstance().isBTSForInterest() && (!GlobalProperties.getInstance().isBTSForForex() || GlobalProperties.getInstance().isBTSForOil()) ? multiLegComparatorForInterest : multiLegComparator;				
		
		Collections.sort(multiLegsSorted, comparator);

		return multiLegsSorted;
	}
	
    private boolean initialized = false;
	
	public void initialize() {
		
		initialized = true;
	}
	
	public boolean isInitialized() {
	
		return initialized;
	}
	
	@Override
	public void register(String id, MultiLeg multiLeg) {

		super.register(id, multiLeg);
		// Each call appends, so registering the same leg twice lists it twice.
		multiLegs.add(multiLeg);
	}

	public static final MultiLegComparator multiLegComparator = new MultiLegComparator();
	
	/**
	 * Orders by the first leg's days to expiration, then by spread duration in months, then by leg
	 * count, all ascending.
	 */
	public static class MultiLegComparator implements Comparator<MultiLeg> {

		@Override
		public int compare(MultiLeg multiLeg1, MultiLeg multiLeg2) {
			
			int compare = new Integer(multiLeg1.getMonthSettings(0).getDaysToExpiration()).compareTo(multiLeg2.getMonthSettings(0).getDaysToExpiration());
			
			if(compare == 0) {
				compare = new Integer(multiLeg1.getSpreadDurationInMonths()).compareTo(multiLeg2.getSpreadDurationInMonths());
				
				if(compare == 0)
					compare = new Integer(multiLeg1.getNumberOfLegs()).compareTo(multiLeg2.getNumberOfLegs());
			}
			
			return compare;
		}
	}
	
public static final MultiLegComparatorForInterest multiLegComparatorForInterest = new MultiLegComparatorForInterest();
	
	/**
	 * Puts inter-commodity legs first, then fewer legs, then Box legs first, then shorter spread
	 * duration, then the first leg's days to expiration.
	 */
	public static class MultiLegComparatorForInterest implements Comparator<MultiLeg> {

		@Override
		public int compare(MultiLeg multiLeg1, MultiLeg multiLeg2) {
			
			boolean is1InterCommodity = multiLeg1.getMultiLegType() == MultiLegType.InterCommodity;
			boolean is2InterCommodity = multiLeg2.getMultiLegType() == MultiLegType.InterCommodity;
						
			if(is1InterCommodity && !is2InterCommodity)
				return -1;
			else if(!is1InterCommodity && is2InterCommodity)
				return 1;
			else {
				
				if(multiLeg1.getNumberOfLegs() != multiLeg2.getNumberOfLegs()) {
					
					// The difference gives the sign. For example, 2 legs against 3 returns -1, so
					// the two-leg spread sorts first.
					return multiLeg1.getNumberOfLegs()-multiLeg2.getNumberOfLegs();
				}
				else {
					
					boolean is1Box = multiLeg1.getMultiLegType() == MultiLegType.Box;
					boolean is2Box = multiLeg2.getMultiLegType() == MultiLegType.Box;
					
					if(is1Box && !is2Box)
						return -1;
					else if(!is1Box && is2Box)
						return 1;
					else {
						
						if(multiLeg1.getSpreadDurationInMonths() != multiLeg2.getSpreadDurationInMonths()) {
							return multiLeg1.getSpreadDurationInMonths()-multiLeg2.getSpreadDurationInMonths();
						}
						else {
							return multiLeg1.getMonthSettings(0).getDaysToExpiration() - multiLeg2.getMonthSettings(0).getDaysToExpiration();
						}
					}
				}
			}
		}
	}
}
