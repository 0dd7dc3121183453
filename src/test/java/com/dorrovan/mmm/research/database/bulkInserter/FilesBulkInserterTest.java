/*
 * Writes one preBulk file whose relative id overflows an int, so the replacer's Integer.valueOf
 * throws while that file is prepared. The test passes only if bulkInsertFiles returns without
 * throwing within the 20-second timeout.
 */
package com.dorrovan.mmm.research.database.bulkInserter;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.junit.Test;

public class FilesBulkInserterTest {

	@Test(timeout = 20000)
	public void returnsWhenPreparingAFileFails() throws Exception {
		File folder = Files.createTempDirectory("tradable").toFile();
		File preBulk = new File(folder, "2_AtomicChange.preBulk");
		Files.write(preBulk.toPath(), "@acid+3000000000,5\n".getBytes("UTF-8"));
		// The relative id does not fit an int, so preparing the file throws.
		MatchReplacer atomicChangeIdReplacer = new MatchReplacer(Pattern.compile("@acid\\+(\\d+)")) {
			@Override
			public String replacement(MatchResult m) {return "" + (1000 + Integer.valueOf(m.group(1)));}
		};

		new FilesBulkInserter(null).bulkInsertFiles(folder, atomicChangeIdReplacer);

		// Cleanup runs only after bulkInsertFiles returns, so a timeout or an exception leaves the
		// temporary folder behind.
		for (File f : folder.listFiles())
			f.delete();
		folder.delete();
	}
}
