/*
 * Builds ITCH snapshot messages as internal message strings for a tradable. These are add-order
 * messages for every resting order on each book side, a trade message for the last deal, an order
 * book state message, and an end-of-snapshot marker. All methods are static and keep no state:
 * each fills one message object and converts it with toInternalMessageString. Prices become
 * integers by multiplying by the tradable's ITCHTradableExt priceDenominator and rounding.
 */
package com.dorrovan.mmm.api.nlx.snapshotServer.util;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.OrderBasedNativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.itch.ITCHMessageTypes;
import com.dorrovan.mmm.api.itch.ITCHTradingStatus;
import com.dorrovan.mmm.api.itch.messages.ITCHAddOrderMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHEndOfSnapshotMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderBookStateMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHTradeMessage;
import com.dorrovan.mmm.api.itch.util.ITCHTradableExt;

import java.util.ArrayList;
import java.util.List;

public class NLXMessageCreator {
	
	public static String createEndOfSnapshotMessage(int seqNum) {
		ITCHEndOfSnapshotMessage endOfSnapshotMessage = new ITCHEndOfSnapshotMessage();
		// The sequence number is written as its decimal digits, e.g. 42 becomes the chars '4','2'.
		endOfSnapshotMessage.sequenceNum = String.valueOf(seqNum).toCharArray();
		return endOfSnapshotMessage.toInternalMessageString();
	}
	
	/**
	 * Messages come out grouped in a fixed order: bids, then asks, then implied bids, then implied
	 * asks.
	 */
	public static List<String> createAddOrderMessages(Tradable tradable) {
		List<String> messageList = new ArrayList<String>();
		
		messageList.addAll(createMessages(tradable.getBids()));
		messageList.addAll(createMessages(tradable.getAsks()));
		messageList.addAll(createMessages(tradable.getImpliedBids()));
		messageList.addAll(createMessages(tradable.getImpliedAsks()));
		
		return messageList;
	}
	
	private static List<String> createMessages(Quotes quotes) {
		// The order book is walked from the node after its header until the header is reached
		// again, so an empty book yields an empty list.
		CNode<OrderBasedNativeQuote<Long>> marker = quotes.auxFullOrderBook.next();
		List<String> messageList = new ArrayList<String>();
		// The tradable id must be a numeric string, otherwise Integer.parseInt throws
		// NumberFormatException.
		int tradableId = Integer.parseInt(quotes.getTradable().getId());
		ITCHTradableExt ext = (ITCHTradableExt)quotes.getTradable().ext;
		
		while(marker.isNotHeader()) {
			OrderBasedNativeQuote<Long> orderBasedNativeQuote = marker.value;
			// One message is produced per order in the price layer, and the layer's key is used as
			// the message's order id.
			for (Long id : orderBasedNativeQuote.layerOrders.keySet()) {
				NativeQuote nativeQuote = orderBasedNativeQuote.getOrder(id);
				ITCHAddOrderMessage message = new ITCHAddOrderMessage(ITCHMessageTypes.AddOrder);
				message.orderBookId = tradableId;
				message.side = quotes.action.isBuy() ? 'B' : 'S';
				// Price is scaled to an integer by the denominator and rounded to the nearest unit,
				// e.g. 12.34 with denominator 100 gives 1234.
				message.price = Math.round(nativeQuote.price * ext.priceDenominator);
				message.quantity = nativeQuote.amount;
				message.orderId = id;
				// Only implied quotes set orderAttributes to 8192; other messages keep the field's
				// default value.
				if (quotes.isImplied()) {
					message.orderAttributes = 8192;
				}
				messageList.add(message.toInternalMessageString());
			}
			marker = marker.next();
		}
		return messageList;
	}
	
	public static String createTradeMessage(Tradable tradable) {
		ITCHTradeMessage tradeMessage = new ITCHTradeMessage();
		ITCHTradableExt ext = (ITCHTradableExt)tradable.ext;
		tradeMessage.orderBookId = Integer.parseInt(tradable.getId());
		// quantity holds the last deal's volume, while executedQuantity holds the tradable's total
		// volume.
		tradeMessage.quantity = tradable.getLastDealVolume();
		tradeMessage.tradePrice = Math.round(tradable.getLastDealPrice() * ext.priceDenominator);
		tradeMessage.executedQuantity = tradable.getVolume();
		return tradeMessage.toInternalMessageString();
	}
	
	public static String createBookStateMessage(Tradable tradable) {
		ITCHOrderBookStateMessage tradeMessage = new ITCHOrderBookStateMessage();
		tradeMessage.orderBookId = Integer.parseInt(tradable.getId());
		// The tradable's trading phase is mapped to an ITCH status, and that status code becomes
		// the state name.
		tradeMessage.stateName = ITCHTradingStatus.getStatusByPhase(tradable.getTradingPhase()).code.toCharArray();
		return tradeMessage.toInternalMessageString();
	}
}
