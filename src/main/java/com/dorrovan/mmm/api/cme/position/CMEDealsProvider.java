/*
 * Reads a CSV file of fills into SimpleDeal objects, one per data line that parses, using the
 * file's first line as the column labels. Each row's contract is resolved through the
 * MarketsManager, and its fill time is read in CST under one of two date patterns. A row that
 * fails anywhere is logged with its raw fields and skipped, so the returned list may be shorter
 * than the file or empty. The stream is closed in the finally block whether or not reading fails.
 */
package com.dorrovan.mmm.api.cme.position;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.LabeledCSVParser;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.model.SimpleDeal;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;

public class CMEDealsProvider {

    private static final Logger log = Logger.getLogger(CMEDealsProvider.class);

    public static List<SimpleDeal> parseDealsFile(File dealFile, MarketsManager marketsManager) throws BiffException, IOException {

        List<SimpleDeal> deals = new ArrayList<SimpleDeal>();
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(dealFile);
            final LabeledCSVParser labeledCSVParser = new LabeledCSVParser(new CSVParser(fis));

            String[] fields;
            // getLine returns the next data row, or null at end of file; the values fetched by
            // label below refer to this current row.
            while ((fields = labeledCSVParser.getLine()) != null) {
                try {
                    final String symbol = labeledCSVParser.getValueByLabel("Contract");
                    final String orderId = labeledCSVParser.getValueByLabel("Client Order ID");
                    final String sideStr = labeledCSVParser.getValueByLabel("B/S");
                    final int fillQty = Integer.parseInt(labeledCSVParser.getValueByLabel("Fill Qty"));
                    final float fillPrice = Float.parseFloat(labeledCSVParser.getValueByLabel("Fill Price"));
                    final String fillTimeStr = labeledCSVParser.getValueByLabel("Fill Time (CST)");

                    // symbols shorter than two characters are rejected here
                    final String baseAssetString = symbol.substring(0, symbol.length() - 2);
                    // For symbol "XYZ9" the base string is "XY", the month code 'Z' and the year
                    // code '9'.
                    final char monthCode = symbol.charAt(symbol.length() - 2);
                    final char yearCode = symbol.charAt(symbol.length() - 1);

                    final Tradable tradable = marketsManager.getTradable(symbol);
                    // Only the exact strings "BUY" and "SELL" map to a side; any other value
                    // leaves buySell null and the deal is still built.
                    final BuySell buySell = sideStr.equals("BUY") ? BuySell.buy : (sideStr.equals("SELL") ? BuySell.sell : null);

                    SimpleDeal simpleDeal = new SimpleDeal(tradable, buySell, fillQty, fillPrice);
                    simpleDeal.tradableId = symbol;
                    simpleDeal.orderId = orderId;

                    try {
                        // A fill time that fails the millisecond pattern, for any exception, is
                        // retried as day/month/year without milliseconds; if that also fails, the
                        // exception reaches the outer catch and the row is dropped.
                        simpleDeal.dealTimeInMillis = DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss.SSS", fillTimeStr, TimeZone.getTimeZone("CST")).getTime();
                    } catch (Exception e) {
                        simpleDeal.dealTimeInMillis = DateUtils.stringToDate("dd/MM/yyyy HH:mm:ss", fillTimeStr, TimeZone.getTimeZone("CST")).getTime();
                    }

                    deals.add(simpleDeal);

                } catch (Exception e) {
                    log.error("Could not parse line " + Arrays.toString(fields), e);
                }
            }

        } finally {
            if (fis != null) fis.close();
        }
        return deals;
    }
}
