/*
 * Reads balance records from the agent until it returns null. For each record whose account and
 * tradable are known, it builds a new SimplePosition from the start-of-day quantity, today's fill
 * quantity, trade sum and open buy and sell quantities, and stores it in the shared map under the
 * tradable's id. When the client is not listening to the positions server, the same values are
 * also written into the tradable's online position, and the OMS is told when a tracked value
 * changed or when special account mode is on. A numeric field that fails to parse is logged and
 * counted as zero, so one bad field does not drop the record.
 */
package com.dorrovan.mmm.api.sivron.oms.sml;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.util.ParseUtil;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.PositionChangedMsgHandler;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Map;

import org.apache.log4j.Logger;

public class SivronOMSPositionChangedMsgHandler implements PositionChangedMsgHandler
{
	private static final Logger		log		= Logger.getLogger(SivronOMSPositionChangedMsgHandler.class);
	/**
	 * Read once when the class loads, so later changes to the property have no effect.
	 */
	private static final boolean	specialAccountModeForRisk = GlobalProperties.getInstance().isSpecialAccountModeForRisk();

	private final SivronAgent						sivronAgent;
	private final MarketsManager					marketsManager;
	private final OMS								oms;
	/**
	 * Supplied by the caller and written here; a later record for the same tradable replaces the
	 * earlier entry.
	 */
	private final Map<String, SimplePosition>	simplePositionsMap;

	public SivronOMSPositionChangedMsgHandler(SivronAgent sivronAgent, MarketsManager marketsManager, OMS oms, Map<String, SimplePosition> simplePositionsMap)
	{
		this.sivronAgent = sivronAgent;
		this.marketsManager = marketsManager;
		this.oms = oms;
		this.simplePositionsMap = simplePositionsMap;
	}

	@Override
	public void handle()
	{
		Map<String,String> resultMap = this.sivronAgent.fetchBalanceNew();

		while (resultMap != null)
		{
			String account = resultMap.get("1");
			OMSAccount omsAccount = this.oms.getAccount(account);

			if (omsAccount != null)
			{
				// The key is the decimal form of the parsed int, so padding in the field does not
				// affect the lookup.
				String tradableId = String.valueOf(ParseUtil.myIntParse(resultMap.get("48").trim()));
				Tradable tradable = this.marketsManager.getTradable(tradableId);
				
				if (tradable != null)
				{
					int startAmount = parseAmountDealWithException(tradable, "startAmount",
							resultMap.get("StartDayQty").trim());
					
					int amountDoneToday = parseAmountDealWithException(tradable, "amountDoneToday",
							resultMap.get("FillQty").trim());
					
					// TradeSum is parsed as a float, so a fractional sum keeps its fractional part.
					float totalActivitySum = parseSumDealWithException(tradable, "totalActivitySum",
							resultMap.get("TradeSum").trim());
					
					int currentBuyOpenOrderAmount = parseAmountDealWithException(tradable, "buyOpenOrders",
							resultMap.get("BuyOrderQty").trim());
					
					int currentSellOpenOrderAmount = parseAmountDealWithException(tradable, "sellOpenOrders",
							resultMap.get("SellOrderQty").trim());

					// The account comes from the tradable's current online position, not from the
					// record's account field.
					SimplePosition simplePosition =
							new SimplePosition(tradable.getPosition().getOnlinePosition().getAccount(), tradable, startAmount, amountDoneToday, totalActivitySum,
											currentBuyOpenOrderAmount, currentSellOpenOrderAmount);

					this.simplePositionsMap.put(tradable.getId(), simplePosition);

					//в случае не пушечной позиции
					if (!PositionsServerClientState.getInstance().isListeningToPositionsServer())
					{
						SimplePosition position = tradable.getPosition().getOnlinePosition();
						
						// The comparison runs before the setters below overwrite the old values.
						// Only start amount, amount done today and activity sum count, and the sum
						// is compared exactly as a float, so a change in open-order quantities
						// alone sends no notification unless special mode is on.
						boolean realChange =
								startAmount != position.getStartAmount() || amountDoneToday != position.getAmountDoneToday()
										|| totalActivitySum != position.getTotalActivitySum();
						
						position.setStartAmount(startAmount);
						position.setAmountDoneToday(amountDoneToday);
						position.setAmounts(startAmount, amountDoneToday);
						position.setTotalActivitySum(totalActivitySum);
						position.setCurrentBuyOpenOrderAmount(currentBuyOpenOrderAmount);
						position.setCurrentSellOpenOrderAmount(currentSellOpenOrderAmount);

						if (specialAccountModeForRisk)
							tradable.getPosition().setAccount(omsAccount.getAccount());

						// направим только соответствующему SimplePosition
						if (realChange || specialAccountModeForRisk)
							this.oms.positionChanged(tradable.getPosition());
					}
				}
			}

			resultMap = this.sivronAgent.fetchBalanceNew();
		}

	}

	/**
	 * A failed parse returns 0, so a bad field cannot be told apart from a real zero quantity once
	 * it is stored.
	 */
	private static int parseAmountDealWithException(Tradable tradable, String type, String data)
	{
		try
		{
			return ParseUtil.myIntParse(data);
		}
		catch (Exception ex)
		{
			log.error("Exception parsing " + type + " for tradable " + tradable.getName() + ", data : " + data, ex);
			return 0;
		}
	}

	private static float parseSumDealWithException(Tradable tradable, String type, String data)
	{
		try
		{
			// Thousands separators are removed first, so a value such as "1,234.5" reaches the
			// parser as "1234.5".
			return ParseUtil.myFloatParse(data.replace(",", ""));
		}
		catch (Exception ex)
		{
			log.error("Exception parsing " + type + " for tradable " + tradable.getName() + ", data : " + data, ex);
			return 0;
		}
	}
}
