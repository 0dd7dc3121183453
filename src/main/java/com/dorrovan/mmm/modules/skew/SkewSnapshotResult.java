/*
 * Holds one snapshot row as read from the database. This covers its id, parsed strike and skew
 * pairs, complex flag, month, market value, days to expiration and error flag. It also records how
 * old the row was when fetched. The fields are assigned only in the constructor, and getSkewList
 * returns the list it was given.
 */
package com.dorrovan.mmm.modules.skew;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class SkewSnapshotResult{
	
	public final int snapshotId;
	private final List<StrikeSkewPairModel> skewList;
	private final boolean complex;
	/**
	 * Measured once at fetch time, so it does not grow as the result is held.
	 */
	private final long timeDiff;
	private final Date timestamp;
	private final String month;
	private float marketValue = 0f;
        private int daysToExpiration=0;
	private boolean errorDetected=false;

	public SkewSnapshotResult(int snapshotId, List<StrikeSkewPairModel> skewList, boolean complex, 
                long timeDiff, Date timestamp, String month, float marketValue, int daysToExpiration,boolean errorDetected) {
		this.snapshotId = snapshotId;
		this.skewList = skewList;
		this.complex = complex;
		this.timeDiff = timeDiff;
		this.timestamp = timestamp;
		this.month = month;
		this.marketValue = marketValue;
                this.daysToExpiration=daysToExpiration;
		this.errorDetected = errorDetected;
	}

	public List<StrikeSkewPairModel> getSkewList() {
		return skewList;
	}

	public boolean isComplex() {
		return complex;
	}

	public long getTimeDiff() {
		return timeDiff;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getMonth() {
		return month;
	}

	public float getMarketValue() {
		return marketValue;
	}
        
       public int getDaysToExpiration() {
		return daysToExpiration;
	} 
	
	/**
	 * Builds a map sorted by strike in ascending order. If the list repeats a strike, the later
	 * pair's skew wins. For example, pairs (105, 0.3), (100, 0.2), (105, 0.4) give {100=0.2,
	 * 105=0.4}.
	 */
	public TreeMap<Float, Double> convertSkewListToMap() {
		final TreeMap<Float, Double> skewMap = new TreeMap<Float, Double>();
		List<StrikeSkewPairModel> skewList = this.getSkewList();
		for (StrikeSkewPairModel sspm : skewList) {
			skewMap.put(sspm.getStrikeValue(), sspm.getSkew());
		}
		return skewMap;
	}
	
	public boolean errorDetected(){
		return errorDetected;
	}
}
