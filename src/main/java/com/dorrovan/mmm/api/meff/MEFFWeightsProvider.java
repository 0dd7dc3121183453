/*
 * Fetches two daily IBEX 35 spreadsheets from the MEFF FTP server for the last trading day and
 * caches their contents in static fields. The portfolio file gives amounts per tradable, and the
 * POND file gives a base price plus Qi values and weights per tradable. getFTPAmounts is the only
 * entry point that loads, reloading when nothing is cached or the trading day has changed; the
 * other getters just return whatever the last load left, which is null before any load or after a
 * failure. Files are kept in a local directory and downloaded only when missing there.
 */
package com.dorrovan.mmm.api.meff;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.positions.symbols.PositionServerSymbolMappingUtil;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ftp.FTPClient;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.CellType;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class MEFFWeightsProvider {

	private static final Logger log = Logger.getLogger(MEFFWeightsProvider.class);
	
	private static final String host = GlobalProperties.getInstance().getMEFFFTPHost();
	private static final String user = GlobalProperties.getInstance().getMEFFFTPUser();
	private static final String password = GlobalProperties.getInstance().getMEFFFTPPassword();
	private static final String directory = "";
	private static final String directoryName = "MEFF_FTP" + "/";
	
	/**
	 * Stored copies of the two files; set to null when a download does not produce them.
	 */
	private static File portfolioFile = null;
	private static File pondFile = null;
	
	private static Map<String, Float> FTPAmounts = null;
	private static Double basePrice = 0.0;
	private static Map<String, Long> Qi = null;
	private static Map<String, Float> FTPWeights = null;
	private static String lastTradingDay = null;


	public static Map<String, Float> getFTPAmounts(Map<String,Float> weights) {
		// A failed load leaves FTPAmounts null, so the next call tries again; a successful one is
		// reused until the trading day string changes.
		if (FTPAmounts == null || (lastTradingDay != null && !lastTradingDay.equals(getLastTradingDayStr()))){
			loadFilesFromFTP(weights);
		}
		return FTPAmounts;
	}
	
	public static Map<String, Float> getFTPWeights() {
		return FTPWeights;
	}
	
	public static Double getFTPBasePrice() {
		return basePrice;
	}
	
	public static Map<String, Long> getFTPQi() {
		return Qi;
	}
	
	/**
	 * Reads the first sheet from the third row on: column 0 is the tradable id and column 2 its
	 * amount. A missing or non-numeric amount counts as 0.
	 */
	private static void parseProtocolFile(File inputWorkbook, Map<String,Float> weights) throws Exception {
		Workbook w = Workbook.getWorkbook(inputWorkbook);
	    // Get the first sheet
	    Sheet sheet = w.getSheet(0);
	    
	    Cell[] tradableIdCol = sheet.getColumn(0);
	    Cell[] weightCol = sheet.getColumn(2);

	    FTPAmounts = new HashMap<String, Float>();
	    
		for (int i=2;i< tradableIdCol.length;i++) {
			String tradableId = tradableIdCol[i].getContents().trim();
			Float amount = 0f;
			try{
				Cell cell = weightCol[i];
				if (cell.getType() == CellType.NUMBER){ 
					NumberCell nc = (NumberCell)cell;
					amount = (float)nc.getValue();
				}
			}catch (Exception ex){
				log.error("error parsing file from MEFF ftp : could not get weight value for tradable "+tradableId );
			}
			// Rows are kept only if the id is a key of weights or maps to a position-server
			// symbol; anything else is dropped.
			if (weights.containsKey(tradableId)){
				FTPAmounts.put(tradableId, amount);
			}else{
				String mappedSymbol = PositionServerSymbolMappingUtil.getMappedSymbol(tradableId);
				if (mappedSymbol != null){
					FTPAmounts.put(mappedSymbol, amount);
				}
			}
		}
		
		w.close();
	}
		
	private static void parsePondFile(File inputWorkbook, Map<String,Float> weights) throws Exception {
		Workbook w = Workbook.getWorkbook(inputWorkbook);
	    // Get the first sheet
	    Sheet sheet = w.getSheet(0);
	    
	    try{
		    // jxl addresses cells as column then row, both from zero. If this cell is not numeric,
		    // basePrice keeps its earlier value.
		    Cell cell = sheet.getCell(4, 40); 
		    if (cell.getType() == CellType.NUMBER){ 
				  NumberCell nc = (NumberCell)cell;
				  basePrice = nc.getValue();
		    }
	    }catch (Exception ex){
	    	log.error("error parsing file from MEFF ftp : could not get base price value");
	    }
	    
	    // Data rows start at index 2: column 0 id, column 3 Qi, column 6 weight; unreadable
	    // numbers become 0.
	    Cell[] tradableIdCol = sheet.getColumn(0);
	    Cell[] qiCol = sheet.getColumn(3);
	    Cell[] weightCol = sheet.getColumn(6);
	    
	    Qi = new HashMap<String, Long>();
	    FTPWeights = new HashMap<String, Float>();
	    
		for (int i=2;i< tradableIdCol.length;i++) {
			String tradableId = tradableIdCol[i].getContents().trim();
			Long qi = 0L;
			try{
				Cell cell = qiCol[i];
				if (cell.getType() == CellType.NUMBER){ 
					NumberCell nc = (NumberCell)cell;
					qi = (long)nc.getValue();
				}
			}catch (Exception ex){
				log.error("error parsing file from MEFF ftp : could not get qi value for tradable "+tradableId);
			}
			
			Float weight = 0f;
			try{
				Cell cell = weightCol[i];
				if (cell.getType() == CellType.NUMBER){ 
					NumberCell nc = (NumberCell)cell;
					weight = (float)nc.getValue();
				}
			}catch (Exception ex){
				log.error("error parsing file from MEFF ftp : could not get qi value for tradable "+tradableId);
			}

			if (weights.containsKey(tradableId)){
				Qi.put(tradableId, qi);
				FTPWeights.put(tradableId, weight);
			}else{
				String mappedSymbol = PositionServerSymbolMappingUtil.getMappedSymbol(tradableId);
				if (mappedSymbol != null){
					Qi.put(mappedSymbol, qi);
					FTPWeights.put(mappedSymbol, weight);
				}
			}
		}
		
		w.close();
	}
	
	private static void loadFilesFromFTP(Map<String,Float> weights){
		// Names start with the last trading day as yyyyMMdd, so each day's files are fetched and
		// cached under their own names.
		String portfolioFileName = getLastTradingDayStr()+"_IND_Portfolio IBEX 35\u00ae.xls";
		String portfolioOutputLocation = directoryName+portfolioFileName;
		
		String pondFileName = getLastTradingDayStr()+"_IND_POND_IBEX 35\u00ae.xls";
		String pondOutputLocation = directoryName+pondFileName;
		
		File dir = new File(directoryName);
		if (!dir.exists()){
			dir.mkdir();
		}
		try{
			portfolioFile = new File(portfolioOutputLocation);
			pondFile = new File(pondOutputLocation);
			// If either file is missing, both are downloaded again; a file still absent afterwards
			// aborts the load with an exception.
			if (!portfolioFile.exists() || !pondFile.exists()){
				downloadFtp(new String[]{portfolioFileName, pondFileName}, new String[]{portfolioOutputLocation, pondOutputLocation});
				if (!portfolioFile.exists()){
					portfolioFile = null;
					throw new PlatformException("Could not download file from ftp: "+portfolioFileName);
				}
				if (!pondFile.exists()){
					pondFile =null;
					throw new PlatformException("Could not download file from ftp: "+pondFileName);
				}
			}
			parseProtocolFile(portfolioFile, weights);
			parsePondFile(pondFile, weights);
			 // Recorded only after both files parse, so a failure leaves the previous day's value
			 // in place.
			 lastTradingDay = getLastTradingDayStr();
		}catch (Exception ex){	
			PlatformUIUtils.reportErrorMsg("Error while getting weights from FTP for files "+portfolioFileName+", "+pondFileName+": "+ex);
			// On any failure, every cached result is cleared and the error is shown to the user.
			FTPAmounts = null;
			FTPWeights = null;
			Qi = null;
			basePrice = 0.0;
		}
	}
	
	private static void downloadFtp(String[] fileNames, String[] outputLocation) throws Exception{
		// Connects once and fetches each file in order to the matching output path.
		FTPClient ftpClient = new FTPClient(host,user,password,"");
		
		ftpClient.connect();
		
		for (int i=0; i<fileNames.length; i++){
			log.info("Retrieving file - " + fileNames[i] + " - at - " + outputLocation[i]);
			ftpClient.getFile(fileNames[i],outputLocation[i]);
		}
	}
	
	private static String getLastTradingDayStr() {
		// The trading day is always based on the first configured base asset.
		BaseAsset firstBaseAsset = BaseAssetUtils.getBaseAssetByPegasusId(GlobalProperties.getInstance().getBaseAssets()[0]);
		return getLastTradingDayStr(firstBaseAsset);
	}
	
	private static String dateFormat = "yyyyMMdd";
	private static String getLastTradingDayStr(BaseAsset baseAsset) {
		// One day back unless the asset's settlement model gives another offset; e.g. market time
		// on a Wednesday with offset 1 gives Tuesday's date.
		int daysDiffFromLastBusinessDay = 1;
		SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
		if (settlementMarketModel!=null){
			daysDiffFromLastBusinessDay=settlementMarketModel.getLastBusinessDayDaysDiff();
		}
		Date lastBusinessDay = new DateMidnight(MarketTimeManager.instance.getMarketTime()).minusDays(daysDiffFromLastBusinessDay).toDate();
		return DateUtils.dateToString(lastBusinessDay, dateFormat);
	}
}
