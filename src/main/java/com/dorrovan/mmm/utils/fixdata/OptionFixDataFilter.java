/*
 * Static checks on incoming option data: days to expiration against a configured minimum, strike
 * legality, and two special strike cases. The minimum and the blockCall1AndFriends flag are read
 * once at class load, so later property changes have no effect here; the flag switches all three
 * strike checks together.
 */
package com.dorrovan.mmm.utils.fixdata;

import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.log4j.Logger;

public class OptionFixDataFilter {

	private static final int minDaysToExp = GlobalProperties.getInstance().getMinDaysToExpiration();
	public static boolean isDays2ExpLegal(int days2Exp){
		return (days2Exp>=minDaysToExp);
	}
	
	private static final Logger log = Logger.getLogger(OptionFixDataFilter.class); 
	public static final boolean blockCall1AndFriends = GlobalProperties.getInstance().getBlockCall1AndFriends();
	
	public static boolean isStrikeLegal(BaseAsset baseAsset, float strikeValue){
		float indexMultiplier = baseAsset.getIndexMultiplier();
		// Strike times index multiplier: a product of 0 is always illegal, and a product of 1 only
		// while blocking is on, e.g. strike 0.5 with multiplier 2 gives 1.
		boolean legal = strikeValue*indexMultiplier != 0 && (!blockCall1AndFriends || strikeValue*indexMultiplier != 1); 
		if (!legal) log.error("illegal strike "+strikeValue+" for base asset "+baseAsset.getName());
		return legal;
	}
	
	public static boolean isStrikeFuture(BaseAsset baseAsset, float strikeValue) {
		return (!blockCall1AndFriends && baseAsset.getExchange()==Exchange.TA && strikeValue == 0);
	}
	public static boolean isStrikeCall1(Call call){
		if (blockCall1AndFriends) return false;
		float strikeValue = call.getStrikeValue() * call.getBaseAssetMultiplier() / call.getBaseAsset().getBaseAssetMultiplier(call.getStrikeGroup().getExpirationDate());
		if (strikeValue == 1) return true;
		
		// Rounding to two places absorbs float error from the division above: 0.996 becomes 1.00
		// and matches, while 0.994 becomes 0.99 and does not.
		BigDecimal bigDecimal = new BigDecimal(strikeValue).setScale(2, RoundingMode.HALF_UP);
		return (bigDecimal.floatValue() == 1);
	}
}
