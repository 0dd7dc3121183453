/*
 * Resolves the tradable a single-leg message refers to by reading cntrId from its
 * contractDescription group and looking it up in the MarketsManager; returns null when that group
 * is absent.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageFields;
import com.dorrovan.mmm.model.markets.MarketsManager;

import org.openfast.GroupValue;
import org.openfast.Message;

public class ENBSParsersUtil {
	public static Tradable extractTradableFromSingleLegMsg(Message message, MarketsManager marketsManager) {
		GroupValue contractDescGroup = message.getGroup(ENBSMessageFields.contractDescription.name());
		if (contractDescGroup != null) {
			String contractId = contractDescGroup.getString(ENBSMessageFields.cntrId.name());

			return marketsManager.getTradable(contractId);
		}

		return null;
	}
}
