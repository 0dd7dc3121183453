/*
 * Loads futures contracts for one base asset. process sends a wildcard query on the asset's
 * level-1 exchange, using the slow feed type for stocks and fast otherwise. The reply listener
 * builds at most one Contract from each reply message. A Symbol key creates the contract and
 * resolves its month. An ExpirationDate key sets the year, expiry and days to expiry and hands the
 * contract to the manager. When no such key came and an exchange parser exists, that parser
 * supplies the expiry. A QueryStatus key marks the context's data as collected, notifies the
 * Listener and returns true. A contract whose days to expiry fail the filter is dropped.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.utils.ExpiryMonth;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.io.IOException;
import java.util.Date;

import javolution.text.TypeFormat;

public class IDFuturesFixDataParser {

	private final FuturesFixDataManager fixDataManager;
	private final BaseAssetFixDataCTX fixDataCTX;
	private final IDFuturesFixDataParser.Listener listener;
	
	public IDFuturesFixDataParser(FuturesFixDataManager fixDataManager, BaseAssetFixDataCTX fixDataCTX, Listener listener) {
		this.fixDataManager = fixDataManager;
		this.fixDataCTX = fixDataCTX;
		this.listener = listener;
	}
	
	public void process(IDFeed feed) throws IOException {
		final TABaseAsset baseAsset = fixDataCTX.baseAsset;
		final IDBaseAssetExt ext = ((IDBaseAssetExt)baseAsset.idExt);
		// Default position of the month code inside each returned symbol.
		final int wcLen = ext.futuresExt.monthCharIndex;
		IDFeed.FeedType feedType = baseAsset.isStock() ? IDFeed.FeedType.slow : IDFeed.FeedType.fast;
		feed.queryWildCard(ext.futuresExt.tradableExt.level1Exchange, ext.futuresExt.wildcard, new IDQueryReplyListener() {
			
			public boolean replyReceived(IDMessage msg) {
				// Contract, symbol and month index are per message, so each reply message
				// describes at most one contract.
				Contract contract = null;
				boolean contractAdded = false;
				String symbol = "";
				int monthIndex = wcLen;
				for(Node<IDKeyVal> node=msg.keyvals.next(); node.isNotHeader(); node=node.next()) {
					IDKeyVal kv = node.value;
					if(kv.safeToken != null) {
						switch(kv.safeToken) {
						case YestTradeClosePrice:
							contract.basePrice = TypeFormat.parseFloat(kv.value);
							break;
						case ExpirationDate:
						case ExpirationDate2:
							addContract(contract, kv.value);
							contractAdded = true;
							break;
						case QueryStatus:
							fixDataCTX.fixDataCollected = true;
							listener.fixDataProcessed(fixDataCTX);
							// Returns at once, so keys after QueryStatus in the same message are
							// not read.
							return true;
                        case TradeHigh:
                            contract.tradeHighPrice = TypeFormat.parseFloat(kv.value);
                            break;
                        case TradeLow:
                            contract.tradeLowPrice = TypeFormat.parseFloat(kv.value);
                            break;
						case Symbol:
							symbol = kv.value;
							char monthCode = symbol.charAt(wcLen);
							// A '-' at the month position or an "S:" prefix makes the whole
							// message be skipped, with no contract built.
							if (monthCode == '-' || symbol.startsWith("S:")) {
								return false;
							}
							if (ext.exchangeParser == null || ext.exchangeParser.shouldParseFuture(symbol)) {
                                // the month code follows the last backslash when the symbol has a double one
                                if (symbol.contains("\\\\")) {
                                    monthIndex = symbol.lastIndexOf('\\')+1;
                                } else if (symbol.contains("\\")) {
                                    monthIndex = symbol.indexOf('\\')+1;
                                }
								// Worked example: "ABC\Z4" holds one backslash at index 3, so
								// monthIndex is 4 and the month code is 'Z'.
								monthCode = symbol.charAt(monthIndex);
								contract = new Contract(symbol, baseAsset.exchange, baseAsset, ContractType.Future);
                                String monthName;
                                if (ext.exchangeParser == null) {
                                    // Without an exchange parser, month codes are read as Eurex
                                    // futures codes; otherwise the parser maps the code.
                                    ExpiryMonth month = EurexMonthCodes.FutureExpiryMonths.translate( monthCode );
                                    monthName = month.name();
                                } else {
                                    monthName = ext.exchangeParser.getFutureMonthFromSymbol( monthCode );
                                }
                                contract.month = monthName;
								contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
							} else {
								return false;
							}
							break;
						}
					}
				}
				// Falls back to the exchange parser only when no ExpirationDate key already
				// handled this contract.
				if (!contractAdded && contract != null && ext.exchangeParser != null) {
				    String expirationDate = ext.exchangeParser.addFutureContractSpecificFields(baseAsset, contract, symbol, monthIndex);
				    if (expirationDate != null && !symbol.equals("")) { addContract(contract, expirationDate); }
                }
				return false;
			}

			private void addContract(Contract contract, String value) {
				// value is read as yyyyMMdd, so "20250321" gives year "2025".
				contract.year = value.substring(0,4);
				contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", value);
                // Today is taken as midnight of the market time, not the system clock.
                Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
                // Worked example: an expiry 10 days after today with 2 days to subtract for this
                // base asset gives 8.
                contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) -
                                                   GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
                // A rejected contract is dropped silently, and the ExpirationDate path has already
                // set contractAdded, so the fallback is not tried either.
                if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
                    return;
                }
				fixDataManager.addContract(contract);
			}
		}, feedType);
	}
	
	public static interface Listener {
		void fixDataProcessed(BaseAssetFixDataCTX fixDataCTX);
	}
}
