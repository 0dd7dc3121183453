/*
 * Supplies per-stock amounts, weights and multipliers, plus the index base value, read from a
 * tab-separated OBX index file. The file is fetched over SFTP into a local folder under a name
 * built from the market date, or given directly through setObxFile. Parsed results are cached in
 * static fields. The getters reload the file when their value is missing or when a new file has
 * been set.
 */
package com.dorrovan.mmm.api.oslo;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.LabeledCSVParser;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.ftp.SFTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class OBXFtpAmountsProvider {
	private static final Logger log = Logger.getLogger(OBXFtpAmountsProvider.class);
	
    /**
     * SFTP settings are read once, when the class loads.
     */
    private static final String host = GlobalProperties.getInstance().getOBXFTPHost();
    private static final String user = GlobalProperties.getInstance().getOBXFTPUser();
    private static final String password = GlobalProperties.getInstance().getOBXFTPPassword();
    private static final int port = GlobalProperties.getInstance().getOBXFTPPort();
    private static final String directory = "data";
    private static final String directoryName = "OBX_FTP/";
    
    /**
     * The file that is parsed: either the dated download or the one passed to setObxFile.
     */
    private static File obxFile = null;
    private static Map<String, Float> FTPAmounts = null;
    private static Map<String, Float> FTPWeights = null;
    private static Double basePrice = (double) 0;
    private static Map<String, Long> Qi = null;
    /**
     * Set by setObxFile. loadFile clears it only after the set file parses without error.
     */
    private static boolean fileChanged = false;
    
    private static final int ISIN = 2;
    private static final int MULTIPLIER = 3;
    private static final int WEIGHT = 5;
    private static final int PRICE = 6;

    public static Map<String, Float> getFTPAmounts(Set<Stock> tradables) {
        if (FTPAmounts == null || fileChanged) {
            loadFile(tradables);
        }
        return FTPAmounts;
    }
    
    /**
     * Never triggers a load; it returns null until another getter has loaded the file, or after a
     * failed load.
     */
    public static Map<String, Float> getFTPWeights() {
        return FTPWeights;
    }
    
    public static Double getFTPBasePrice(Set<Stock> tradables) {
        // The starting value is 0, so the first call loads; an index value of exactly 0 would
        // cause a reload on every call.
        if (basePrice == 0 || fileChanged) {
            loadFile(tradables);
        }
        return basePrice;
    }

    public static Map<String, Long> getFTPQi(Set<Stock> tradables) {
        if (Qi == null || fileChanged) {
            loadFile(tradables);
        }
        return Qi;
    }
    
    /**
     * The next getter call parses this file instead of the dated download.
     */
    public static void setObxFile(File file) {
    	obxFile = file;
    	fileChanged = true;
    }

    private static void parseFile(File file, Set<Stock> tradables)
		throws Exception {

		FileInputStream fileInputStream = null;
		// Maps are replaced before parsing; a failure part way leaves them null.
		FTPAmounts = new HashMap<String, Float>();
		FTPWeights = new HashMap<String, Float>();
		Qi = new HashMap<String, Long>();
		
		try {
			fileInputStream = new FileInputStream(file);
			// LabeledCSVParser takes the first line as column labels; the getLine that follows
			// reads the first data row, from which the index value is taken by label.
			LabeledCSVParser parser = new LabeledCSVParser(new CSVParser(fileInputStream, '\t'));

			// First
			parser.getLine();
			
			// Second
			String index = parser.getValueByLabel("Index Value");
			
				// If the label is missing or the text is not a number, this throws, and the load
				// fails before any rows are read.
				basePrice = Double.valueOf(index);
		
		
			// Third
			parser.getLine();

			// Four
			parser.getLine();
			
			// Five
			parser.getLine();

			// Then all the amounts are read
		String[] line;
		// Rows are read to the end of the file. A row with fewer than seven columns or an
		// unparsable number throws and aborts the whole parse.
		while ((line  = parser.getLine()) != null) {
								
			String isin = line[ISIN];
			
			String qiString = line[MULTIPLIER];
			String weightString = line[WEIGHT];
			String priceString = line[PRICE];

		    Float weight = Float.parseFloat(weightString);
			Float price = Float.parseFloat(priceString);
			Long qi = Long.parseLong(qiString);
			
		    // Example: base value 500, weight 4 and price 50 give 500 * 100 * 0.04 / 50 = 40.
		    float amount = basePrice.floatValue() * 100 * (weight/100)/price;
			
			// Rows whose ISIN matches no stock are skipped. If several stocks share an ISIN, only
			// the first one found gets the values.
			for(Stock tradable: tradables) {
				if (tradable.getIsin().equals(isin)) {
					FTPAmounts.put(tradable.getId(), amount);
					FTPWeights.put(tradable.getId(), weight);
					Qi.put(tradable.getId(), qi);
					break;
				}
			}
		}
		} catch (Exception ex) {
			log.error("error parsing file from OBX ftp : could not get base price value");
			// Qi is cleared here and the amounts and weights are cleared by loadFile, so the next
			// getFTPAmounts or getFTPQi call retries the load.
			Qi = null;
			throw ex;
		} finally {
			if(fileInputStream != null)
				fileInputStream.close();
		}
	}

	/**
	 * Uses the dated download unless setObxFile has supplied a file. Every failure is logged and
	 * swallowed, leaving the getters to return null.
	 */
	private static void loadFile(Set<Stock> tradables) {
    	if (!fileChanged) {
	        // The name has the form OBX-<yyyyMMdd>-UK.xls, with the date taken from the market
	        // clock.
	        String fileName = "OBX-" + getDateStr() + "-UK.xls";
	        String outputLocation = directoryName + fileName;
	        File outputDir = new File(directoryName);
	        // mkdir creates only one level, which is enough for the relative OBX_FTP folder.
	        if (!outputDir.exists()) {
	        	outputDir.mkdir();
	        }
	        try {
	        	obxFile = new File(outputLocation);
				// A file already on disk for that date is reused, so each day's file is downloaded
				// at most once.
				if(!obxFile.exists()) {
					downloadFtp(fileName, outputLocation);
					if(!obxFile.exists()) {
						// Cleared so that no path to a missing file is left behind.
						obxFile = null;
						throw new PlatformException("Could not download Index Weights file from ftp");
					}				
				}
				parseFile(obxFile, tradables);
			} catch (Exception ex) {
				log.error("Error while getting weights from FTP: " + ex);
				FTPAmounts = null;
				FTPWeights = null;
			}
    	} else {
    		try {
    			parseFile(obxFile, tradables);
    			// Not reached when parsing fails, so the flag stays set and a bad file is parsed
    			// again on every getter call.
    			fileChanged =  false;
			} catch (Exception ex) {
				log.error("Error while getting weights from FTP: " + ex);
				FTPAmounts = null;
				FTPWeights = null;
			}
    	}
    }

    private static void downloadFtp(String fileName, String outputLocation)
		throws Exception {
		// Remote path is data/<fileName>. If connect throws, the exception reaches loadFile
		// without a disconnect.
		SFTPClient ftpClient = new SFTPClient(host, user, password, port);
		ftpClient.connect();
		try {
			log.info("Retrieving file - " + fileName + " - at - " + outputLocation);
			ftpClient.getFile(directory + "/" + fileName, outputLocation);
		} finally {
			// Runs even when getFile throws, so the connection is closed before the error
			// propagates.
			ftpClient.disconnect();
		}
        }

    /*
     * Formats date for the file name.
     */
    private static String getDateStr() {
        String dateFormat = "yyyyMMdd";
        // Uses market time truncated to midnight, not the system clock, so the file date follows
        // the market calendar.
        return DateUtils.dateToString(new DateMidnight(MarketTimeManager.instance.getMarketTime()).toDate(), dateFormat);
    }
}
