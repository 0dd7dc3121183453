/*
 * Writes a small ticks CSV to a temporary folder and checks that the loader builds a step strategy
 * per tick type. Type 120 has ranges starting at 0 and 5, so price 10, above the last minimum,
 * takes that row's 0.05. Type 130 has a single range, so price 1 takes 0.001.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.util.refdata;

import static org.junit.Assert.assertEquals;

import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BATSChiX_TicksRefDataLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void priceAboveLastMinPriceTakesLastTickSize() throws Exception {
		File csv = tmp.newFile("ticks.csv");
		String rows = "tick_type,min_price,tick_size\n"
				+ "ticks,,\n"
				+ "120,0,0.01\n"
				+ "120,5,0.05\n"
				+ "130,0,0.001\n";
		Files.write(csv.toPath(), rows.getBytes(StandardCharsets.US_ASCII));

		Map<String, RangeStepStrategy> strategies = BATSChiX_TicksRefDataLoader.load(csv.getPath());

		assertEquals(0.05, strategies.get("120").getStep(10, null, null), 1e-9);
		assertEquals(0.001, strategies.get("130").getStep(1, null, null), 1e-9);
	}
}
