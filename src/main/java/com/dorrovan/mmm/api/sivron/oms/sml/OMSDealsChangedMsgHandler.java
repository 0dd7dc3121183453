/*
 * Reads deal records from the agent one map at a time until the agent returns null, parses each
 * into a Deal and keeps only those whose order status is approved. Only after the whole batch is
 * read does it pass each kept deal to the listener registry, in the order the records arrived. A
 * failing listener call is reported as a warning and the loop moves on to the next deal. Records
 * whose account is unknown to the OMS, whose tradable is unknown to the markets manager, or whose
 * order id is not numeric are dropped without any report.
 */
package com.dorrovan.mmm.api.sivron.oms.sml;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ParseUtil;
import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.DealsChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.oms.sml.parsers.SivronDealHappenedListenersRegistry;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Map;

public class OMSDealsChangedMsgHandler implements DealsChangedMsgHandler
{
	private final SivronAgent		sivronAgent;
	private final MarketsManager	marketsManager;
	private final OMS				oms;
	
	public OMSDealsChangedMsgHandler(SivronAgent sivronAgent, MarketsManager marketsManager, OMS oms)
	{
		this.sivronAgent = sivronAgent;
		this.marketsManager = marketsManager;
		this.oms = oms;
	}

	@Override
	public void handle()
	{
		Header<Deal> deals = new Header<Deal>();
		
		Map<String,String> data = sivronAgent.fetchDealsOnce();
		
		// A null on the first fetch is reported, and the loop below then never runs; a null later
		// on is the normal end of the batch.
		if (data == null)
		{
			PlatformUIUtils.reportErrorMsg("fetchOrdersOnceNew returned null - call a programmer");
		}
		
		while (data != null)
		{
			Deal deal = parse(data);
			
			if (deal != null)
			{
				if (deal.getOrderStatus() != null && deal.getOrderStatus().isApproved())
				{
					// Deals are appended at the tail, and the walk below starts at the first node
					// and stops on reaching a header node, so listeners see deals in fetch order.
					deals.addLast(deal);
				}
			}
			data = sivronAgent.fetchDealsOnce();
		}
		
		
		Node<Deal> currentNode = deals.next();
		while (currentNode.isNotHeader())
		{
			Deal currentDeal = currentNode.value;
			
			try
			{
				// Each deal gets its own try, so one listener failure does not stop the deals
				// after it.
				SivronDealHappenedListenersRegistry.dealHappened(currentDeal);
			}
			catch (Exception ex)
			{
				PlatformEnvironment.getInstance().handleException(
						new PlatformException(ex.getMessage(), ExceptionSeverity.warning, ex)
				);
			}
			
			currentNode = currentNode.next();
		}
	}
	
	private Deal parse(Map<String,String> data)
	{		
		String accountNumber = data.get("1");
		OMSAccount account = oms.getAccount(accountNumber);

		if (account != null)
		{
			// The lookup key is the decimal form of the parsed int, with no padding or leading
			// zeros, whatever padding the record's field had.
			String tradableId = Integer.toString(ParseUtil.myIntParse(data.get("48").trim()));
			Tradable tradable = this.marketsManager.getTradable(tradableId);
			
			if (tradable != null)
			{
				String transactionId = data.get("11").trim();
				
				if (!this.isOrderIdValid(transactionId))
					return null;
				
				// A missing side, amount or status, or a status that is not an integer, throws in
				// here; the error is reported and parse falls through to return null.
				try
				{	
					String buySell = data.get("54");
					// "B" maps to buy, "S" to sell, and any other value leaves the side null
					// instead of failing.
					BuySell bs =
							buySell.equals("B") ? BuySell.buy :
								buySell.equals("S") ? BuySell.sell : null;
							
					int amount = ParseUtil.myIntParse(data.get("32"));
					float price = ParseUtil.myFloatParse(data.get("31"));
							
					String status = data.get("39");
					OrderStatus statusEnum = OrderStatus.getFromStatusID(Integer.parseInt(status));
					
					String tsTime = data.get("60");
					
					// The order id, tradable id and account number come straight from the record;
					// the final argument is always null here.
					Deal deal =
							new Deal(
									transactionId, tradableId, amount, price, bs, statusEnum, accountNumber, tsTime, null);
					
					deal.setTradable(tradable);
					
					return deal;
				}
				catch (Exception ex)
				{
					PlatformUIUtils.reportErrorMsg("Error parsing deal message from sivron - " + ex.getMessage(), ex);
				}
			}
		}
		
		return null;
		
	}
	
	private boolean isOrderIdValid(String orderId)
	{
		// Only numeric ids are accepted.
		return
			StringUtils.isNumeric(orderId);
	}
	
}
