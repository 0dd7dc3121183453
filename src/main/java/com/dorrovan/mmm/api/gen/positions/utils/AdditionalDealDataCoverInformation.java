/*
 * Carries one immutable additional-deal-data string as a CoverInformation. getAlgoFlag always
 * returns null, so this object never supplies an algo flag.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

import com.dorrovan.mmm.quoting.AlgoFlag;
import com.dorrovan.mmm.quoting.CoverInformation;

public class AdditionalDealDataCoverInformation implements CoverInformation {

	public final  String additionalDealData;
	
	
	public AdditionalDealDataCoverInformation(String additionalDealData){
		this.additionalDealData = additionalDealData;
	}
	@Override
	public AlgoFlag getAlgoFlag() {
		return null;
	}
	
}
