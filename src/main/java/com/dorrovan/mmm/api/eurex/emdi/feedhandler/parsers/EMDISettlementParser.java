/*
 * Applies intra-day settlement prices from EMDI Settlement messages to tradables of a fixed set of
 * product numbers. The tradable map is built once in the constructor, so tradables added to the
 * markets manager later are never matched. For each accepted message, parse filters by template
 * and market segment, looks up the tradable by SecurityID, and hands the first entry's price to
 * EMDIParsersUtil.handleNewSettlement.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.live.EMDILiveFeed;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageFields;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageTemplate;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class EMDISettlementParser extends AbstractParser {

	
	private Logger log = Logger.getLogger(EMDISettlementParser.class);
	
	/**
	 * Product numbers compared against each message's MarketSegmentID.
	 */
	private final Set<Integer> products;
	private final Map<String, Tradable> tradables;
	
	/**
	 * Set only when a live feed is registered; it stays null for any other feed type.
	 */
	private String ipAndPort;

	@Override
	public void registerFeed(Feed feed) {
		if (feed instanceof EMDILiveFeed) {
			this.ipAndPort = ((EMDILiveFeed) feed).getLiveHelper().getMainIpAndPort();
		}
	}
	
	@Override
	public void setPacket(Object packet, String ipAndPort){}

	public EMDISettlementParser(MarketsManager marketsManager, Set<Integer> products) {
		this.products = products;
		
		this.tradables = EMDIParsersUtil.getTradables(marketsManager, products);
	}

	@Override
	public void parse(Object msgObj) {
		// msgObj must be an OpenFAST Message, otherwise the cast throws ClassCastException.
		Message message = ((Message)msgObj);
		String msgTemplateName = message.getTemplate().getName();
		
		// Messages with any other template are dropped silently.
		if (!EMDIMessageTemplate.Settlement.name().equals(msgTemplateName)) {
			return;
		}
		
		int productNum = message.getInt(EMDIMessageFields.MarketSegmentID.name());
		// Filtering by segment first means messages from other products never reach the tradable
		// lookup or the log below.
		if (!products.contains(productNum)) {
			return;
		}

		String tradableId = EMDIParsersUtil.extractTradable(message);
		if ((tradableId != null) && (tradables.containsKey(tradableId))) {
			SequenceValue seq = message.getSequence(EMDIMessageFields.MDFullGrp.name());
			
			// only the first entry of the sequence is used
			GroupValue gv = seq.get(0);
			// The double price is narrowed to float to match the tradable setters.
			float price = (float) gv.getDouble(EMDIMessageFields.MDEntryPx.name());
			EMDIParsersUtil.handleNewSettlement(tradables.get(tradableId), price, "Intra-day");
		} else {
			log.info("Could not find tradableId " + tradableId);
		}
	}

}
