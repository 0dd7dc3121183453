/*
 * Checks that logging an order send writes an audit file even when the audit folder does not yet
 * exist. The test removes the folder first and logs one order. It then polls for up to about five
 * seconds until exactly one matching file appears. The folder and its matching files are removed
 * again after the test.
 */
package com.dorrovan.mmm.api.newedge;

import static org.junit.Assert.assertTrue;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.AccountNumberWrapper;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtension;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import java.io.File;
import java.io.FileFilter;

import org.junit.After;
import org.junit.Test;

public class NewedgeSGXAuditTrailTest {

	private final File folder = new File("AuditTrail");
	/**
	 * Only files with this prefix are counted or deleted, so other files in the folder are left
	 * alone.
	 */
	private final FileFilter auditFiles = file -> file.getName().startsWith("ExampleTrading_AuditTrail_SGX_");

	@Test
	public void writesTheLineWhenTheAuditTrailFolderIsMissing() throws Exception {
		removeAuditFiles();
		Stock stock = new Stock(new StockTradableIdentifier("SGX1", "SGX1", TradableType.stock, Exchange.ELSE));
		// The stock is given an exchange extension over an empty series before the order is
		// logged.
		stock.ext = new OmnetTradableExtension(new OmnetSeries());
		Order order = new Order("1", stock, 0L, 5, 10f, OrderStatus.Sent, BuySell.buy,
				new AccountNumberWrapper("ACC1"), ExecutionType.LMT, "U1", OrderType.LMT);

		new NewedgeSGXAuditTrail().logOrderSend(order, null);

		for (int i = 0; i < 100 && (!folder.isDirectory() || folder.listFiles(auditFiles).length == 0); i++) {
			Thread.sleep(50);
		}
		assertTrue(folder.isDirectory() && folder.listFiles(auditFiles).length == 1);
	}

	@After
	public void removeAuditFiles() {
		if (folder.isDirectory()) {
			for (File file : folder.listFiles(auditFiles)) {
				file.delete();
			}
			// Deleting a directory only succeeds once it is empty, which is why the matching files
			// go first.
			folder.delete();
		}
	}
}
