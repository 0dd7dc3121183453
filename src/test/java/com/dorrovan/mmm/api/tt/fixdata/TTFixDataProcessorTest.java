/*
 * Checks that a stock listed in two index files is counted in both indexes, so the first index
 * becomes complete. The test writes two index files to the working directory and registers one TT
 * extension for both base assets. It builds a FIX resource whose only working part records every
 * message sent. It then runs the data request, answers each request for the shared symbol with a
 * security definition, and checks that the first index now holds the stock's id. The static
 * extension entries and the index files are removed afterwards.
 */
package com.dorrovan.mmm.api.tt.fixdata;

import static org.junit.Assert.assertTrue;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.FixProtocol;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.MarketDataProcessor;
import com.dorrovan.mmm.api.fix.versions.FixProtocolTT;
import com.dorrovan.mmm.api.tt.TTBaseAssetExtension;
import com.dorrovan.mmm.api.tt.TTStockExt;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.IndexGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quickfix.Message;
import quickfix.field.SecurityID;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityResponseID;
import quickfix.field.SecurityType;
import quickfix.field.Symbol;
import quickfix.field.TotalNumSecurities;
import quickfix.fix42.SecurityDefinition;

public class TTFixDataProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aStockListedInTwoIndexFilesCountsInBoth() throws Exception {
		// Global settings are shared by the whole run and are set before anything in this test is
		// built.
		GlobalProperties.getInstance().setProperty("sql_db_url", "jdbc:mysql://127.0.0.1:3306/schemaName");
		GlobalProperties.getInstance().setProperty("workOffline", "true");
		File properties = tmp.newFile("fix.properties");
		// The resource is given this file as its settings, which names the symbol provider class.
		FileUtils.writeStringToFile(properties, "symbolProvider=com.dorrovan.mmm.api.fix.symbology.TTSymbolProvider\n");
		// The index files are read from the working directory.
		File first = new File(TABaseAsset.TA25.getName() + ".index");
		File last = new File(TABaseAsset.TA100.getName() + ".index");
		// TA25 lists only SHARED, while TA100 lists SHARED and OTHER; no definition is ever sent
		// for OTHER.
		FileUtils.writeStringToFile(first, "SHARED\n");
		FileUtils.writeStringToFile(last, "SHARED\nOTHER\n");
		TTStockExt stockExt = new TTStockExt("XTA", Exchange.TA, null);
		// Both base assets get an extension holding the same stock extension.
		TTBaseAssetExtension.ttExtensions.put(TABaseAsset.TA25, new TTBaseAssetExtension(null, null, null, null, stockExt));
		TTBaseAssetExtension.ttExtensions.put(TABaseAsset.TA100, new TTBaseAssetExtension(null, null, null, null, stockExt));
		try {
			List<TradableGroup> groups = Arrays.<TradableGroup>asList(IndexGroup.get(TABaseAsset.TA25), IndexGroup.get(TABaseAsset.TA100));
			final List<Message> sent = new ArrayList<Message>();
			AbstractFixResource fixResource = new AbstractFixResource(null, null, new MarketsManager(groups, null, null), null, null,
					new IndexesAndWeights(null), null, null, properties.getPath(), null, null) {
				// Connection and setup steps do nothing, and sendMessage only records the message,
				// so the test can answer the requests itself.
				protected FixDataProcessor initFixDataProcessor() { return null; }
				protected MarketDataProcessor initMarketDataProcessor() { return null; }
				protected void initialize() {}
				public void connect() {}
				public void disconnect() {}
				public void sendMessage(Message message) { sent.add(message); }
				public FixProtocol getActiveProtocol() { return new FixProtocolTT(); }
			};
			TTFixDataProcessor processor = new TTFixDataProcessor();
			processor.requestFixData(fixResource, null, Predicates.<TradableGroup>any());

			for (Message request : sent) {
				// Only the shared symbol gets a definition. It reuses the request's own id so that
				// the answer carries the id of the request it replies to.
				if (request.getString(Symbol.FIELD).equals("SHARED")) {
					SecurityDefinition definition = new SecurityDefinition(new SecurityReqID(request.getString(SecurityReqID.FIELD)),
							new SecurityResponseID("R1"), new TotalNumSecurities(1));
					definition.set(new SecurityType("CS"));
					definition.set(new SecurityID("SHARED-ID"));
					definition.set(new Symbol("SHARED"));
					processor.handleSecurityDefinitionMessage(definition);
				}
			}

			// The first index lists only the shared stock, so it is complete and inflated.
			assertTrue(IndexGroup.get(TABaseAsset.TA25).containsStockID("SHARED-ID"));
		} finally {
			// The extension map is static, so its entries are removed to keep them out of later
			// tests.
			TTBaseAssetExtension.ttExtensions.remove(TABaseAsset.TA25);
			TTBaseAssetExtension.ttExtensions.remove(TABaseAsset.TA100);
			first.delete();
			last.delete();
		}
	}
}
