/*
 * Turns the token/value pairs of one feed message into a new IDSubscribedDataMsg by walking the
 * pair list once and copying each recognised token's value into a field. Numeric values are parsed
 * with Javolution's TypeFormat. A value that fails to parse is logged together with the whole
 * message and leaves its field as it was, so the pairs after it are still read. Several tokens
 * write the same field, so when more than one is present, the one that comes later in the message
 * wins.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.lse.IDLSEExMarkerCode;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.orderbased.IDOrderBasedL2BidAskDepthCondition;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class IDMsgParser {

	private static final Logger log = Logger.getLogger(IDMsgParser.class);

	/**
	 * Builds a fresh message on every call, so a field with no matching pair keeps whatever
	 * IDSubscribedDataMsg starts it with.
	 */
	public static IDSubscribedDataMsg parse(Header<IDKeyVal> msgData) {
		IDSubscribedDataMsg sDataMsg = new IDSubscribedDataMsg();
		// The header is the sentinel of a circular list and the walk stops on returning to it, so
		// an empty list yields an untouched message.
		for(Node<IDKeyVal> node = msgData.next(); node.isNotHeader(); node = node.next()) {
			IDKeyVal kv = node.value;
			// Pairs without a safeToken are skipped, because switching on a null enum would throw
			// NullPointerException.
			if(kv.safeToken != null) {
				switch(kv.safeToken) {
				case Symbol:
					sDataMsg.symbol = kv.value;
					break;
				case SrcID:
					sDataMsg.srcID = kv.value;
					break;
				// Both trade price tokens feed tradePrice, so with both present the later pair
				// decides the value.
				case TradePrice:
				case TradeCondPrice:
					try {
						sDataMsg.tradePrice = TypeFormat.parseFloat(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse tradePrice, message is " + msgData.useManualString(), e);
					}
					break;
				case AggressorSide:
					try {
						final int aggressorSideInt = TypeFormat.parseInt(kv.value);
						// Code 1 gives buy and 2 gives sell; any other integer, such as 0 or 3,
						// sets null and overwrites an earlier side.
						sDataMsg.aggressorSide = aggressorSideInt == 1 ? BuySell.buy : aggressorSideInt == 2 ? BuySell.sell : null;
					} catch (Exception e) {
						log.warn("Could not parse aggressorSide, message is " + msgData.useManualString(), e);
					}
					break;
				case IndicativePrice:
				case LSEIndicativePrice:
				case AuctionPrice:
				case TheoreticalOpen:
					// An empty value is skipped quietly and keeps the earlier price, whereas cases
					// without this check hand it to the parser and rely on the catch.
					if (!kv.value.isEmpty()) {
						try {
							sDataMsg.indicativePrice = TypeFormat.parseFloat(kv.value);
						} catch (Exception e) {
							log.warn("Could not parse indicativePrice, message is " + msgData.useManualString(), e);
						}
					}
					break;
				case IndicativeVolume:
				case LSEIndicativeVolume:
				case AuctionVol:
				case TheoreticalOpenCloseVolume:
					try {
						// Parsed as a long and then narrowed, so a volume above the int range
						// wraps instead of failing, e.g. 2147483648 becomes -2147483648.
						sDataMsg.indicativeVolume = (int) TypeFormat.parseLong(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse indicativeVolume, message is " + msgData.useManualString(), e);
					}
					break;
				case TradeSize:
				case TradeCondSize:
					try {
						sDataMsg.tradeSize = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse tradeSize, message is " + msgData.useManualString(), e);
					}
					break;
				case TotalVolume:
					try {
						// Kept as a long, unlike the int fields around it.
						sDataMsg.totalVolume = TypeFormat.parseLong(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse totalVolume, message is " + msgData.useManualString(), e);
					}
					break;
				case AskAmountL1:
					try {
						// The empty check sits inside the try, so an empty value neither parses
						// nor logs, and the previous amount stays.
						if (!kv.value.isEmpty())
							sDataMsg.askAmL1 = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse askAmL1, message is " + msgData.useManualString(), e);
					}
					break;
				case BidAmountL1:
					try {
						if (!kv.value.isEmpty())
							sDataMsg.bidAmL1 = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse bidAmL1, message is " + msgData.useManualString(), e);
					}
					break;
				case AskL1:
					try {
						if (!kv.value.isEmpty())
							sDataMsg.askL1 = TypeFormat.parseFloat(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse askL1, message is " + msgData.useManualString(), e);
					}
					break;
				case BidL1:
					try {
						if (!kv.value.isEmpty())
							sDataMsg.bidL1 = TypeFormat.parseFloat(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse bidL1, message is " + msgData.useManualString(), e);
					}
					break;
				// No empty check here, so an empty count goes to the parser and any failure only
				// logs a warning.
				case AskCount:
					try {
						sDataMsg.askCount = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse AskCount, message is " + msgData.useManualString(), e);
					}
					break;
				case BidCount:
					try {
						sDataMsg.bidCount = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse BidCount, message is " + msgData.useManualString(), e);
					}
					break;
				case TradeHigh:
					try {
						if (!kv.value.isEmpty())
							sDataMsg.tradeHigh = TypeFormat.parseFloat(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse TradeHigh, message is " + msgData.useManualString(), e);
					}
					break;
				case TradeLow:
					try {
						if (!kv.value.isEmpty())
							sDataMsg.tradeLow = TypeFormat.parseFloat(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse TradeLow, message is " + msgData.useManualString(), e);
					}
					break;
				case TradeOpen:
					try {
						if (!kv.value.isEmpty())
							sDataMsg.openPrice = TypeFormat.parseFloat(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse OpenPrice, message is " + msgData.useManualString(), e);
					}
					break;
				case SettlePrice:
					try {
						sDataMsg.settlementPrice = TypeFormat.parseFloat(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse SettlementPrice, message is "
								+ msgData.useManualString(), e);
					}
					break;
				case OrderPosition:
					try {
						sDataMsg.orderPos = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse orderPos, message is " + msgData.useManualString(), e);
					}
					break;
				// Plain and order-based level-two tokens share the same four fields, so one
				// message can carry either form.
				case AskAmountL2: 
				case OrderBasedAskAmountL2:
					try {
						sDataMsg.askAmL2 = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse askAmL2, message is " + msgData.useManualString(), e);
					}
					break;
				case BidAmountL2:
				case OrderBasedBidAmountL2:
					try {
						sDataMsg.bidAmL2 = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse bidAmL2, message is " + msgData.useManualString(), e);
					}
					break;
				case AskL2:
				case OrderBasedAskL2:
					try {
						sDataMsg.askL2 = TypeFormat.parseFloat(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse askL2, message is " + msgData.useManualString(), e);
					}
					break;
				case BidL2:
				case OrderBasedBidL2:
					try {
						sDataMsg.bidL2 = TypeFormat.parseFloat(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse bidL2, message is " + msgData.useManualString(), e);
					}
					break;
				case MarketPhase:
				case InstrumentStatus:
				case MarketPeriodCode:
				case TradeStatus:
					// Four status tokens collapse into one instrumentStatusCode; the last
					// non-empty parseable one wins.
					if(!kv.value.isEmpty()) {
						try {
							sDataMsg.instrumentStatusCode = TypeFormat.parseInt(kv.value);
						} catch (Exception e) {
							log.warn("Could not parse instrumentStatusCode, message is " + msgData.useManualString(), e);
						}
					}
					break;
				case TradeCondition:
					try {
						sDataMsg.tradeTypeCode = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse tradeTypeCode, message is " + msgData.useManualString(), e);
					}
					break;
				case LSETradeTimeInd:
					try {
						sDataMsg.tradeTimeCode  = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse tradeTimeCode, message is " + msgData.useManualString(), e);
					}
					break;
				case LSEExMarkerCode:
					try {
						int exMarketCodeInt = TypeFormat.parseInt(kv.value);
						// A code missing from tradeTypes leaves exMarkerCode unchanged without any
						// warning; only a non-numeric value logs.
						IDLSEExMarkerCode exMarketCode = IDLSEExMarkerCode.tradeTypes.get(exMarketCodeInt);
						if(exMarketCode != null)
							sDataMsg.exMarkerCode = exMarketCode;
					} catch (Exception e) {
						log.warn("Could not parse exMarkerCode, message is " + msgData.useManualString(), e);
					}
					break;
				// Both status dates are stored as raw strings with no parsing.
				case StatusStartDate:
					sDataMsg.exMarkerStartDate = kv.value;
					break;
				case StatusEndDate:
					sDataMsg.exMarkerEndDate = kv.value;
					break;
				// Dividend tokens are only logged, not stored; the symbol shown is whatever
				// sDataMsg.symbol holds at that point, so it is set only if the Symbol pair came
				// earlier.
				case DivDate:
				case DivRecordDate:
				case AnnouncementDividendDate:
				case ExDividendDay:
					log.info("------------" + sDataMsg.symbol + " :: " + kv.safeToken + " = " + kv.value);
					break;
				case DivPrice:
					log.info("------------" + sDataMsg.symbol + " :: " + "DivPrice" + " = " + kv.value);
					break;
				case OrderBasedOrderId:
					try {
						// Uses the JDK parser rather than TypeFormat, and keeps the full long
						// range.
						sDataMsg.orderId = Long.parseLong(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse orderId, message is " + msgData.useManualString(), e);
					}
					break;
				case OrderBasedRecordReset:
					// The reset flag is set only by the value "0"; any other value leaves it as it
					// was, and no case in this method ever sets a flag back to false.
					if(kv.value.equals("0")) {
						sDataMsg.isReset = true;
					}
					break;
				case OrderBasedBidDepthCond:
					// A value that fails to parse is logged and the field is left as it was.
					try {
						sDataMsg.bidDepthCond = IDOrderBasedL2BidAskDepthCondition.translate(Integer.parseInt(kv.value));
					} catch (Exception e) {
						log.warn("Could not parse bidDepthCond, message is " + msgData.useManualString(), e);
					}
					break;
				case OrderBasedAskDepthCond:
					try {
						sDataMsg.askDepthCond = IDOrderBasedL2BidAskDepthCondition.translate(Integer.parseInt(kv.value));
					} catch (Exception e) {
						log.warn("Could not parse askDepthCond, message is " + msgData.useManualString(), e);
					}
					break;
				case OrderBasedOrderDelete:
					// Only the value "1" marks a delete.
					if(kv.value.equals("1")) {
						sDataMsg.isDelete = true;
					}
					break;
				case OrderBasedRefreshInd:
					if(kv.value.equals("1")) {
						sDataMsg.isRefresh = true;
					}
					break;
				// The mere presence of a next or previous order id marks a refresh, whatever its
				// value.
				case OrderBasedNextOrderId:
					sDataMsg.isRefresh = true;
					break;
				case OrderBasedPrevOrderId:
					sDataMsg.isRefresh = true;
					break;
				case OrderBasedTopBookMarker:
					// Top of book is flagged by "0", the opposite of the delete and refresh flags,
					// which use "1".
					if(kv.value.equals("0")) {
						sDataMsg.isTopOfBook = true;
					}
					break;
				case TradeAutoVWAP:
					if (!kv.value.isEmpty()) {
						try {
							sDataMsg.tradeAutoVWAP = TypeFormat.parseFloat(kv.value);
						} catch (Exception e) {
							log.warn("Could not parse tradeAutoVWAP, message is " + msgData.useManualString(), e);
						}
					}
					break;
				case IdleCount:
					try {
						// Stored as an int, while the two counters below are stored as longs.
						sDataMsg.idleCount = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse idleCount, message is " + msgData.useManualString(), e);
					}
					break;
				case MsgCount:
					try {
						sDataMsg.msgCount  = TypeFormat.parseLong(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse msgCount, message is " + msgData.useManualString(), e);
					}
					break;
				case LostBlockCount:
					try {
						sDataMsg.lostBlockCount  = TypeFormat.parseLong(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse lostBlockCount, message is " + msgData.useManualString(), e);
					}
					break;
				case OutbufUsagePercent:
					try {
						sDataMsg.outbufUsagePercent  = TypeFormat.parseInt(kv.value);
					} catch (Exception e) {
						log.warn("Could not parse outbufUsagePercent, message is " + msgData.useManualString(), e);
					}
					break;
				// Tokens not listed here are ignored without logging.
				default:
					break;
				}
			}
		}
		return sDataMsg;
	}
}
