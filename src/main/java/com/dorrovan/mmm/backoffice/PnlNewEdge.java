/*
 * Downloads per-account report CSVs over FTP and keeps closing prices, cash balances and pending
 * cash in static maps that the spreadsheet functions read. reloadData walks the configured
 * accounts. For each account it finds the newest date prefix in the account's remote directory,
 * then each run method creates a local folder, downloads the date-prefixed file, checks that it
 * exists and parses it. Results are merged into the shared maps with putAll, so a reload
 * overwrites matching keys but leaves stale ones in place. The getters only read these maps.
 */
package com.dorrovan.mmm.backoffice;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.LabeledCSVParser;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;

public class PnlNewEdge {
    private static final Logger log = Logger.getLogger(PnlNewEdge.class);

    /**
     * Built during class initialization, so the FTP settings below are read from
     * ./BackOffice.properties once.
     */
    public static final BackOfficeProperties instance = new BackOfficeProperties("./BackOffice.properties");

    private static final String barakDomain = instance.getBarakFTPDomain();
    private static final String barakUser = instance.getBarakFTPUser();
    private static final String barakPassword = instance.getBarakFTPPassword();

    /**
     * Local download folders relative to the working directory; makeDir creates each one on first
     * use.
     */
    private static final String directoryNameClosingPrice = "newedgeposclosing/";
    private static final String directoryNameCashStock = "newedgeposcashstock/";
    private static final String directoryNameCashPending = "newedgeposcashpending/";


    /**
     * Suffixes appended to the date prefix, so prefix D gives the remote and local name
     * D_PENDING_TRADES.csv.
     */
    private static final String NameFileCashStock= "_SD_CASH_ANALYSIS_EU.csv";
    private static final String NameFileCashPending= "_PENDING_TRADES.csv";
    private static final String NameFileClosingPrice= "_TD_COMBINED_POS_BY_COUNTRY.csv";


    /**
     * The account name is appended with no separator, so account X maps to the remote directory
     * ALL/Newedge/X.
     */
    private static final String stocksRootDirectoryClosingPrice = "ALL/Newedge/";


    /**
     * Keyed by ticker across all accounts, so a ticker that appears in two accounts keeps the
     * price from whichever account is processed later.
     */
    private static Map<String,Double> closingPriceMap = new HashMap<>();
    private static Map<String,Double> cashPendingMap = new HashMap<>();
    /**
     * Holds the raw CONSIDERATION_BASE_CCY text, not a parsed number.
     */
    private static Map<String,String> cashStockMap = new HashMap<>();



    /**
     * Every construction triggers a full load into the same static maps.
     */
    public PnlNewEdge() throws Exception {
        reloadData();
    }

    /**
     * Follows the same download-and-check sequence as runClosingPrice, for the cash analysis file.
     * A missing local file throws PlatformException, which stops reloadData before the remaining
     * accounts.
     */
    private static Map<String, String> runCashStock(String stocksAccountFromProperty, String updatedDate) throws Exception {
        String stocksDirectory = stocksRootDirectoryClosingPrice + stocksAccountFromProperty;
        String fileName = updatedDate + NameFileCashStock;
        makeDir(directoryNameCashStock);
        String outputLocation = directoryNameCashStock + fileName;
        downloadBarakFtp(fileName, outputLocation, stocksDirectory);
        File file = new File(outputLocation);
        if (!file.exists())
            throw new PlatformException("Could not download new edge close price from, file=" + fileName);
        return parseFileCashStock(file, stocksAccountFromProperty);
    }

    private static Map<String, Double> runCashPending(String stocksAccountFromProperty, String updatedDate) throws Exception {
        String stocksDirectory = stocksRootDirectoryClosingPrice + stocksAccountFromProperty;
        String fileName = updatedDate + NameFileCashPending;
        makeDir(directoryNameCashPending);
        String outputLocation = directoryNameCashPending + fileName;
        downloadBarakFtp(fileName, outputLocation, stocksDirectory);
        File file = new File(outputLocation);
        if (!file.exists())
            throw new PlatformException("Could not download new edge close price from, file=" + fileName);
        return parseFileCashPending(file, stocksAccountFromProperty);
    }

    /**
     * The closing-price file is parsed without the account, so its map is keyed by ticker rather
     * than by account.
     */
    private static Map<String,Double> runClosingPrice(String stocksAccountFromProperty,String updatedDate) throws Exception {
        String stocksDirectory = stocksRootDirectoryClosingPrice + stocksAccountFromProperty;
        String filename = updatedDate + NameFileClosingPrice;
        makeDir(directoryNameClosingPrice);
        String outputLocation = directoryNameClosingPrice + filename;
        downloadBarakFtp(filename, outputLocation, stocksDirectory);
        File stockFile = new File(outputLocation);
        if (!stockFile.exists())
            throw new PlatformException("Could not download new edge close price from, file=" + filename);

        return parseFileClosingPrice(stockFile);
    }


    // The date prefix of the newest file (by name) in the given FTP directory
    private static String getDateUpdatedFile(String stocksDirectory) throws Exception {

        FTPClient ftpClient = new FTPClient(barakDomain, barakUser, barakPassword, stocksDirectory);
        ftpClient.connect();

        List<String> listFiles = ftpClient.listFiles();
        // Name order picks the newest file only when the date prefixes sort chronologically as
        // text. For the listing ["p2_b.csv","p1_a.csv"], "p2_b.csv" ends up last and "p2" is
        // returned. An empty listing makes get(-1) throw.
        listFiles.sort(Comparator.naturalOrder());
        return listFiles.get(listFiles.size() - 1).split("_")[0];
    }

    /**
     * Opens a fresh connection for each download, so with the date lookup each account costs four
     * connections per reload.
     */
    private static void downloadBarakFtp(String fileName, String outputLocation, String stocksDirectory) throws Exception {
        FTPClient ftpClient;
        ftpClient = new FTPClient(barakDomain, barakUser, barakPassword, stocksDirectory);
        ftpClient.connect();
        ftpClient.getFile(fileName, outputLocation);

    }


    /**
     * LabeledCSVParser takes the first row as labels. Each later row maps BLOOMBERG_TICKER to
     * CLOSING_PRICE, and a repeated ticker keeps its last row. A row whose price fails to parse is
     * logged and skipped. If the file can't be opened, an empty map is returned instead of an
     * exception.
     */
    private static Map<String,Double> parseFileClosingPrice(File file) throws BiffException, IOException {
        Map<String,Double> closingPriceListCurrentAccount = new HashMap<>();
        String[] line;

        FileInputStream fileInputStream;
        try { fileInputStream = new FileInputStream(file);
            LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));

            while ((line = parser.getLine()) != null) {
                try {
                    String closingPrice = parser.getValueByLabel("CLOSING_PRICE");
                    String closingPriceBLOOMBERG_TICKER = parser.getValueByLabel("BLOOMBERG_TICKER");
                    closingPriceListCurrentAccount.put(closingPriceBLOOMBERG_TICKER, Double.parseDouble(closingPrice));
                } catch (Exception e) {
                    log.error("Could not parse line " + Arrays.toString(line));
                }
            }

        } catch (Exception e) {
            log.error("Could not read from file ");
        }
            return closingPriceListCurrentAccount;


    }

    /**
     * Keeps only rows whose DESCRIPTION is exactly "Closing Balance" and stores their value under
     * the account. With several such rows the last one wins; with none, the account gets no entry
     * and getCashStock returns null.
     */
    private static Map<String,String> parseFileCashStock(File file, String account) throws BiffException, IOException {
        Map<String,String> cashStockListCurrentAccount = new HashMap<>();
        String[] line;

    FileInputStream fileInputStream;
        try { fileInputStream = new FileInputStream(file);
        LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));


        while ((line = parser.getLine()) != null) {
            try {
                if(Objects.equals(parser.getValueByLabel("DESCRIPTION"), "Closing Balance")) {
                    String cashStock = parser.getValueByLabel("CONSIDERATION_BASE_CCY");
                    cashStockListCurrentAccount.put(account,cashStock );
                }
            } catch (Exception e) {
                log.error("Could not parse line " + Arrays.toString(line));
            }
        }

        } catch (Exception e) {
            log.error("Could not read from file ");
        }
        return (cashStockListCurrentAccount);


    }

    /**
     * Sums NET_CONSIDERATION_BASE over all rows, so rows of 100.5 and -40 give 60.5. Unparseable
     * rows are skipped. A file with only a header still records 0.0, but a file that can't be
     * opened records nothing.
     */
    private static Map<String,Double> parseFileCashPending(File file, String account) throws BiffException, IOException {

        Map<String,Double> cashPendingCurrentAccount = new HashMap<>();
        String[] line;
        Double cashPending = 0.0;

        FileInputStream fileInputStream;
        try { fileInputStream = new FileInputStream(file);
            LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream));



            while ((line = parser.getLine()) != null) {
                try {
                        cashPending = cashPending + Double.parseDouble(parser.getValueByLabel("NET_CONSIDERATION_BASE"));
                } catch (Exception e) {
                    log.error("Could not parse line " + Arrays.toString(line));
                }
            }
            cashPendingCurrentAccount.put(account, cashPending);


        } catch (Exception e) {
                log.error("Could not read from file ");
            }
        return cashPendingCurrentAccount;
        }


    /**
     * mkdir creates a single level, which is enough because each folder name here is one level
     * under the working directory.
     */
    private static void makeDir(String directoryName) {
        File outputDir = new File(directoryName);
        if (!outputDir.exists())
            outputDir.mkdir();

    }


    /**
     * Returns only the newest date prefix, and it reads a fresh FTP listing instead of the loaded
     * maps.
     */
    public static String getFileNameByAccount(String account) throws Exception {
        return (getDateUpdatedFile(stocksRootDirectoryClosingPrice + account));
    }



    /**
     * Returns null for an unknown ticker, which is also the result before any load has succeeded.
     */
    public static Double getClosingPrice(String bloombergTicker) {
        if(closingPriceMap.containsKey(bloombergTicker))
            return closingPriceMap.get(bloombergTicker);
        else
            return null;
        }

    public static String getCashStock(String account) throws Exception {
        if(cashStockMap.containsKey(account))
            return cashStockMap.get(account);
        else
            return null;
    }

    /**
     * An unknown account reads as 0.0, the same value as an account with zero pending cash.
     */
    public static double getCashPending(String account) throws Exception {
        if(cashPendingMap.containsKey(account))
            return cashPendingMap.get(account);
        else
            return 0.0;
    }

    /**
     * An exception for one account propagates out of the loop, so later accounts stay unloaded
     * while the data merged for earlier accounts remains.
     */
    public static void reloadData() throws Exception {

        String[] accounts = instance.getAccountsForNewEdge();
        for (String account : accounts) {
            String updatedDate = getDateUpdatedFile(stocksRootDirectoryClosingPrice + account);
            closingPriceMap.putAll(runClosingPrice(account, updatedDate));
            cashStockMap.putAll(runCashStock(account,updatedDate));
            cashPendingMap.putAll(runCashPending(account,updatedDate));
        }
    }
}
