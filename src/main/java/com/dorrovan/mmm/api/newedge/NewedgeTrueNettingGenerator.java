/*
 * Nets all stock deals in the deals container into one CSV row per stock, writes the recap to a
 * local folder, and schedules an email of that file. Deals are grouped by stock, and the stocks
 * are ordered by a fixed rank table. Each stock's net quantity and volume-weighted price become a
 * row, and stocks whose deals net to zero produce no row. The trade date and the file name both
 * come from the market time manager.
 */
package com.dorrovan.mmm.api.newedge;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dorrovan.mmm.api.gen.positions.client.DealsContainer;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.mail.MailSender;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class NewedgeTrueNettingGenerator {

	private final static Logger log = Logger.getLogger(NewedgeTrueNettingGenerator.class);
	
	protected static final String trueNettingFolderName = "./newedgeTruNet/";

	/**
	 * Ranks keyed by Reuters symbol; a lower number sorts earlier in the report.
	 */
	private static Map<String, Integer> stocksOrderRank = new HashMap<String, Integer>();
	static {
		stocksOrderRank.put("GAZPq.L", 0);
		stocksOrderRank.put("TATNxq.L", 1);
		stocksOrderRank.put("MFONq.L", 2);
		stocksOrderRank.put("VTBRq.L", 3);
		stocksOrderRank.put("SNGSyq.L", 4);
		stocksOrderRank.put("NKELyq.L", 5);
		stocksOrderRank.put("LKOHyq.L", 6);
		stocksOrderRank.put("ROSNq.L", 7);
		stocksOrderRank.put("SSAq.L", 8);
		stocksOrderRank.put("MGNTq.L", 9);
		stocksOrderRank.put("SVSTq.L", 10);
		stocksOrderRank.put("URKAq.L", 11);
		stocksOrderRank.put("SBNCyq.L", 12);
		stocksOrderRank.put("NVTKq.L", 13);
		stocksOrderRank.put("NLMKq.L", 14);
	}
	
	/**
	 * Listed Reuters symbols sort by rank first; any unlisted stock sorts after them. Equal ranks
	 * and two unlisted stocks compare as equal.
	 */
	private static Comparator<Stock> stockComparator = new Comparator<Stock>() {

		@Override
		public int compare(Stock o1, Stock o2) {
			Integer rank1 = stocksOrderRank.get(o1.getReutersSymbol());
			Integer rank2 = stocksOrderRank.get(o2.getReutersSymbol());
			
			if (rank1 == null)
				return (rank2 == null) ? 0 : 1;
			
			if (rank2 == null)
				return -1;
			
			return rank1.compareTo(rank2);
		}
	};
	
	/**
	 * The customer value is written as the first column of every row.
	 */
	public static void generateTrueNettingReport(final String customer) {
		
		Map<Stock, List<Deal>> stockDeals = new LazyMap<Stock, List<Deal>>() {
			@Override	protected List<Deal> create(Stock key) { return new ArrayList<Deal>(); }
		};
		
		for (Deal deal : DealsContainer.getInstance().getAllDeals()) {
			
			// Only stock deals are grouped; deals on any other tradable are left out of the
			// report.
			if (deal.getTradable().isStock()) {
				
				Stock stock = (Stock)deal.getTradable();
				
				stockDeals.get(stock).add(deal);
			}
		}
		
		StringBuilder output = new StringBuilder()
						.append("Customer,Trade Date,Settlement,Broker code,")
						.append("Quantity,Price,Fees,Tax,Security Code,Security Code Name,Comission,Currency,Trade Type,")
						.append("User NT Logon,IM Percent,Trade Time,Tax Multiplier,ExtComission,NEW PBS ID,Instruction,Client UTR\n");
		
		String date = DateUtils.dateToString(new Date(MarketTimeManager.instance.getMarketTime()), "dd/MM/yyyy");
		
		List<Stock> stocksSorted = new ArrayList<Stock>(stockDeals.keySet());
		// Ranked stocks come first in rank order, and unranked stocks follow in no defined order
		// because the comparator treats them as equal.
		Collections.sort(stocksSorted, stockComparator);
		for (Stock stock : stocksSorted) {
		
			List<Deal> deals = stockDeals.get(stock);
			
			double activitySum = 0;
			int netPosition = 0;
			for (Deal deal : deals) {
				
				// Each price is first rounded to the stock's tick step at that price, so the
				// average is built from prices on the tick grid.
				double dealPrice = Stuff.round(deal.getPrice(), stock.getStep(deal.getPrice()));
				activitySum -= dealPrice * deal.getAmount() * deal.getBuySell().getMult();
				
				netPosition += deal.getAmount() * deal.getBuySell().getMult();
			}
			
			if (netPosition != 0) {
				int amount = Math.abs(netPosition);
				// Average price is the absolute value of activity divided by net quantity. For
				// buys of 100 at 10.0 and 50 at 13.0, activity is 1650 and net is 150 (same sign
				// multiplier), giving 11.0, rounded to six decimals.
				double price = Stuff.round(Math.abs(activitySum / netPosition), 0.000001);
				BuySell action = netPosition > 0 ? BuySell.buy : BuySell.sell;
				
				output.append(customer).append(",");
				output.append(date).append(",");
				// Settlement, fees, tax and commission are left empty.
				output.append(",");
				output.append("MERRILL LYNCH,");
				output.append(amount).append(",");
				output.append(price).append(",,,");
				output.append(stock.getSedol()).append(",SEDOL,");
				output.append(",");
				// The currency comes from getCurrency rather than straight from the stock, so an
				// attached extension can override it.
				output.append(getCurrency(stock).getBloombergName()).append(",");
				output.append(action.getChar()).append(",");
				output.append("PBSUPLOAD,,,,,,New,\n");
			}
		}
		
		File psFolder = new File(trueNettingFolderName);
		if (!psFolder.exists())
			psFolder.mkdir();
		
		String fileName = 
			trueNettingFolderName
			+ "BarakEquityRecap" 
			+ DateUtils.dateToString(new Date(MarketTimeManager.instance.getMarketTime()), "ddMMyyyy")
			+ ".csv";
		
		final File file = new File(fileName);
		
		try {
			// A failed write is only logged; the email task is still scheduled and checks for the
			// file when it runs.
			FileUtils.writeStringToFile(file, output.toString());
		} catch (IOException e) {
			log.error("Can't write to file " + fileName, e);
		}
		
		// The mail is sent later from the global timer with delay argument 15000, and the task
		// captures the file and date for that moment.
		GlobalTimer.getInstance().scheduleTask(
			new ScheduledTask() {
				@Override
				public void onTimer() {
					
					if (file.exists()) {
						
						MailSender.sendMailFromPegasus(
								GlobalProperties.getInstance().getNewedgeTrueNetAccountMailRecipients(), 
								new String[] {}, 
								new String[] {"recap@trading.example"}, 
								"", 
								"Barak trade recap " + date, 
								file);
						
					} else {
						log.error("Can't send true net file, file does not exist");
					}
				}
			},
			15000);
	}
	
	/**
	 * An IDStockExt base asset takes precedence, and its currency extension wins over its own
	 * currency; otherwise the stock's own currency is used.
	 */
	private static Currency getCurrency(Stock stock) {
		
		if (stock.ext instanceof IDStockExt) {
			
			IDStockExt ext = (IDStockExt)stock.ext;
			
			if (ext.baseAsset != null) {
				
				if (ext.baseAsset.getCurrencyExtension() != null) {
					return ext.baseAsset.getCurrencyExtension().currency.getCurrency();
				} else {
					return ext.baseAsset.getCurrency();
				}
			}
		}
		
		return stock.getCurrency();
	}
}
