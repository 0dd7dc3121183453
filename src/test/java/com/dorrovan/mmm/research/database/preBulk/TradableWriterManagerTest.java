/*
 * Registers two stocks with a TradableWriterManager that writes into a temporary folder, then has
 * two threads record 20000 trading-phase changes each, one thread per stock, at the same time.
 * After onAppShutdown, atomicChangeId.key must hold one line per change, and each line must start
 * with a distinct id before its first colon. The concurrent writes may therefore neither drop a
 * line nor reuse an id.
 */
package com.dorrovan.mmm.research.database.preBulk;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class TradableWriterManagerTest {

	@Test
	public void tradablesRecordedOnTwoThreadsGetDistinctKeyLines() throws Exception {
		File folder = Files.createTempDirectory("rec").toFile();
		final TradableWriterManager twm = new TradableWriterManager(folder.getPath(), new Date(0));
		final Stock first = new Stock(new StockTradableIdentifier("TA", "TA", TradableType.stock, Exchange.TA));
		final Stock second = new Stock(new StockTradableIdentifier("TB", "TB", TradableType.stock, Exchange.TA));
		twm.manageTradable(first, 1, 2);
		twm.manageTradable(second, 2, 2);
		final int changes = 20000;
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			final Stock stock = t == 0 ? first : second;
			threads[t] = new Thread(() -> {
				for (int i = 0; i < changes; i++)
					twm.tradingPhase(stock, new BarakTimestamp(i, i));
			});
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		// Called only after both joins, so it runs once every change has been recorded, and the
		// key file is read only after it.
		twm.onAppShutdown();

		List<String> keyLines = Files.readAllLines(new File(folder, "atomicChangeId.key").toPath());
		Set<String> ids = new HashSet<String>();
		for (String line : keyLines)
			ids.add(line.split(":")[0]);
		// With changes = 20000 both checks expect 40000: the line count catches lost lines and the
		// set size catches repeated ids.
		assertEquals(2 * changes, keyLines.size());
		assertEquals(2 * changes, ids.size());
		FileUtils.deleteDirectory(folder);
	}
}
