/*
 * Gathers the feed descriptors of one product, one slot for each of service A and B crossed with
 * snapshot and delta. registerFeed places each descriptor by its service and type, and a later
 * descriptor for the same slot overwrites the earlier one. Slots stay null until registered.
 * Identity rests on productNum alone.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import org.apache.log4j.Logger;

public class ProductFeeds {
	private static final Logger log = Logger.getLogger(ProductFeeds.class);
	
	public final int productNum;
	public final BaseAsset baseAsset;
	public final TradableType type;
	public FeedDesc snapshotA = null;
	public FeedDesc deltaA = null;
	public FeedDesc snapshotB = null;
	public FeedDesc deltaB = null;
	

	public ProductFeeds(int productNum, BaseAsset baseAsset, TradableType type) {
		this.productNum = productNum;
		this.baseAsset = baseAsset;
		this.type = type;
	}
	
	public void registerFeed(FeedDesc desc){
		if (desc.service==FeedService.ServiceA && desc.type==FeedType.Snapshot){
			snapshotA = desc;
		}else if (desc.service==FeedService.ServiceA && desc.type==FeedType.Delta){
			deltaA = desc;
		}else if (desc.service==FeedService.ServiceB && desc.type==FeedType.Snapshot){
			snapshotB = desc;
		}else if (desc.service==FeedService.ServiceB && desc.type==FeedType.Delta){
			deltaB = desc;
		}else{
			// Any other service and type combination is logged and dropped, leaving every slot
			// unchanged.
			log.warn("Unknown desc tried to register: " + desc.service + " " + desc.type );
		}
	}
	
	/**
	 * Two instances with the same productNum are equal even when their asset, type or descriptors
	 * differ.
	 */
	@Override
	public boolean equals( Object o )
	{
		if ( this == o ) return true;
		if ( o == null || getClass() != o.getClass() ) return false;

		ProductFeeds that = (ProductFeeds) o;

		if (productNum != that.productNum) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		return productNum;
	}
}
