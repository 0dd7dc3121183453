package com.dorrovan.mmm.utils.market;

/**
 * <ul>
 * <li><code>successfulFind</code> - if finds exact market price that leads to delta = 0  <br>
 * <li><code>NonAccurateTechnic</code> - if non accurate technic has been used <br>
 * <li><code>FaultFind</code> - if fault in find <br>
 * </ul>
 *
 */
public enum MarketZeroDeltaRetrieverStatus {
	successfulFind, NonAccurateTechnic, FaultFind
}
