/*
 * Maps between prime-broker and swap account numbers and records which stocks are held on swap.
 * The forward map is read from global properties when the class loads. initSwapAccounts must run
 * before getPBAccount or isSwapStock return anything but their pass-through or false defaults,
 * because it loads the swap stock ids from a local index file and builds the reverse map.
 */
package com.dorrovan.mmm.api.baml;

import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class BAMLSwapAccountUtil {

	private static Set<String> swapStocks = new HashSet<String>();

	private static Map<String, String> PBAccountToSwap = GlobalProperties.getInstance().getSwapAccountForBAML();

	/**
	 * This map is the reverse of PBAccountToSwap and stays empty until initSwapAccounts runs. If
	 * two PB accounts share one swap account, the one iterated last wins.
	 */
	private static Map<String, String> swapAccountToPB = new HashMap<String, String>();

	/**
	 * An unmapped account is returned as given, so callers always get a usable value.
	 */
	public static String getSwapAccount(String PBAccount) {
		return PBAccountToSwap.containsKey(PBAccount)? PBAccountToSwap.get(PBAccount): PBAccount;
	}

	public static String getPBAccount(String swapAccount) {
		return swapAccount != null && swapAccountToPB.containsKey(swapAccount) ? swapAccountToPB.get(swapAccount) : swapAccount;
	}

	public static boolean isSwapStock(Stock stock) {
		// A stock counts as swap if its own id is listed, or if it has an originalListing whose id
		// is listed.
		return swapStocks.contains(stock.getId()) || stock.originalListing != null && swapStocks.contains(stock.originalListing.getId());
	}

	public static void initSwapAccounts() {
		initStocksAccountMap();
		for (String account : PBAccountToSwap.keySet()) {
			swapAccountToPB.put(PBAccountToSwap.get(account), account);
		}
	}

	private static void initStocksAccountMap() {

		File file = new File(getAccountsFileName());
		// A missing file leaves the swap stock set empty without any message.
		if (file.exists()) {
			try {
				List list = FileUtils.readLines(file);
				for (Object lineObject : list) {
					String line = (String) lineObject;
					// Each line is read as id,account. For example, "ABC,Swap" adds ABC, while
					// "ABC,Cash" or a line with no comma is skipped, and the match on "Swap" is
					// case-sensitive.
					String[] s = line.split(",");
					if (s.length >= 2) {
						String id = s[0];
						String account = s[1];

						if (account.equals("Swap")) {
							swapStocks.add(id);
						}
					}
				}
			} catch (Exception ex) {
				// Ids added before the failure are kept.
				PlatformUIUtils.reportInfoMsg("Failed parsing file " + getAccountsFileName());
			}
		}
	}

	private static String getAccountsFileName() {
		// This relative name resolves against the process working directory.
		return "BAMLStockAccount.index";
	}
}
