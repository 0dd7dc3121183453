/*
 * Serves the rows of one table from many tradable folders. manageTradableFiles opens one reader
 * per tradable, keyed by its id, and a caller then asks each reader in turn for the rows tagged
 * with a given relative atomic change id. Readers only move forward through their files, so ids
 * must be requested in the order the rows appear in each file.
 */
package com.dorrovan.mmm.research.database.bulkInserter;

import com.dorrovan.mmm.utils.PeekableScanner;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.log4j.Logger;

public class TradableReaderManager {
	private static final Logger log = Logger.getLogger(TradableReaderManager.class);
	private Map<Integer,TradableReader> tradableReaderMap;
	private String tableName;
	
	public TradableReaderManager(String tableName) {
		tradableReaderMap = new HashMap<Integer,TradableReader>();
		this.tableName = tableName;
	}
	
	public void manageTradableFiles(File tradableFolder, Set<MatchReplacer> replacers) {
		int tradableId = BulkInserter.getTradableId(tradableFolder);
		log.debug("Managing files for tradableId " + tradableId);
		// A later folder with the same tradable id replaces the earlier reader.
		tradableReaderMap.put(tradableId,new TradableReader(tradableFolder,replacers));
	}

	public TradableReader getTradableReader(String tradableId){
		return getTradableReader(Integer.valueOf(tradableId));
	}
	
	public TradableReader getTradableReader(int tradableId){
		return this.tradableReaderMap.get(tradableId);
	}
	public class TradableReader {
		private Map<String,PeekableScanner> fileScanners;
		private Set<MatchReplacer> replacers;

		public TradableReader (File tradableFolder, Set<MatchReplacer> replacers){
			this.fileScanners = new HashMap<String, PeekableScanner>();
			this.replacers = replacers;
			try {
				if (tradableFolder.isDirectory()) {
					// An empty tableName matches any file named like "<n>_<x>.preBulk" for n from
					// 2 to 6; otherwise tableName itself is the regex, in which each dot matches
					// any character.
					for (File preBulkFile : tradableFolder.listFiles((java.io.FileFilter) new RegexFileFilter(TradableReaderManager.this.tableName.isEmpty() ? "(.*)[2-6]_(.*).preBulk" : TradableReaderManager.this.tableName))) {
						// Empty files get no scanner, so read returns null for them.
						if (preBulkFile.length() > 0)
							this.fileScanners.put(preBulkFile.getName(), new PeekableScanner(preBulkFile,"\n"));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public String read(String table, String expectedAcId) {
			PeekableScanner scanner = fileScanners.get(table);
			if (scanner != null) {
				String matchReplace = "";
				// Consumes consecutive lines that start with "@acid+<id>,", rewrites each with the
				// replacers and ends it with "\n"; it stops at the first line with a different
				// prefix.
				while(scanner.hasNext() && scanner.peek().startsWith("@acid+" + expectedAcId + ","))
					matchReplace += MatchReplacer.matchReplace(scanner.next(), replacers) + "\n";
				// An empty result while the next row carries a smaller id means that row was never
				// requested; it is logged and left in place.
				if (matchReplace.isEmpty() && 
						Integer.valueOf(expectedAcId) > Integer.valueOf(
									scanner.peek().substring(scanner.peek().indexOf('+'),
											scanner.peek().indexOf(','))))
					log.warn(table + " - Expecting relative acId " + expectedAcId + " but row is: " + scanner.peek());
				// A fully read file is closed and dropped, so later reads of that table return
				// null.
				if (!scanner.hasNext()) {
					scanner.close();
					fileScanners.remove(table);
				}
				return matchReplace;
			}
			return null;
		}
		
		public void close(){
			for (PeekableScanner scanner : this.fileScanners.values())
				scanner.close();
		}
	}
}
