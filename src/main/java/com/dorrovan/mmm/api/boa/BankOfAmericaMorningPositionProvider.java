/*
 * Builds the morning position for one configured account from a spreadsheet fetched over SFTP.
 * getMorningPosition makes sure a local folder exists, downloads the .xls files into it, and
 * parses the most recently modified one; it throws if there is none. parseFile keeps only the rows
 * whose account column matches and sums their rounded amounts for each resolved tradable, or for
 * each unrecognized symbol when none resolves. getTradable reads symbols ending in '#' as options,
 * using a regex for base asset, month letter, day, year and strike; any other symbol is looked up
 * as a stock id.
 */
package com.dorrovan.mmm.api.boa;

import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.LazyMap;
import com.dorrovan.mmm.api.gen.positions.MorningPositionResult;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.ExpiryMonth;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.ftp.SFTPClient;

import java.io.File;
import java.io.FileFilter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class BankOfAmericaMorningPositionProvider {
    private static final Logger log=Logger.getLogger(BankOfAmericaMorningPositionProvider.class);

    /**
     * The SFTP settings and account are read once, when the class loads.
     */
    private static final String host=GlobalProperties.getInstance().getBOAFTPHost();
    private static final String user=GlobalProperties.getInstance().getBOAFTPUser();
    private static final String password=GlobalProperties.getInstance().getBOAFTPPassword();
    private static final int port=GlobalProperties.getInstance().getBOAFTPPort();
    private static final String account=GlobalProperties.getInstance().getBOAAccount();
    /**
     * A relative path from the working directory; downloaded files collect here across runs.
     */
    private static final String directoryName="boapos/";

    // #################### PUBLIC METHODS ####################

    public static MorningPositionResult getMorningPosition(MarketsManager marketsManager) throws Exception{
        File outputDir=new File(directoryName);
        if(!outputDir.exists()){
            // mkdir creates only the last level, which is enough for this single-level name.
            outputDir.mkdir();
        }

        downloadFilesFromFtp(directoryName);
        // The file with the latest modification time is chosen. If nothing newer was downloaded,
        // this can be a file left from an earlier run.
        File file=getNewestFileFromDirectory(outputDir);

        if(file!=null&&file.exists()){
            return parseFile(file,marketsManager);
        }

        throw new PlatformException("Could not download BOA morning position file from ftp");
    }

    public static MorningPositionResult parseFile(File file,MarketsManager marketsManager) throws Exception{
        log.info("Parsing file "+file.getName());
        // create returns 0, the starting total that the summing in the loop relies on for a
        // tradable seen for the first time.
        Map<Tradable,Integer> positionsMap=new LazyMap<Tradable,Integer>(){

            @Override
            protected Integer create(Tradable tradable){
                return 0;
            }

        };

        Map<MorningPositionResult.UnrecognizedTradable,Integer> unknownTradablesMap=new LazyMap<MorningPositionResult.UnrecognizedTradable,Integer>(){

            @Override
            protected Integer create(MorningPositionResult.UnrecognizedTradable unrecognizedTradable){
                return 0;
            }

        };


        // Only the first sheet of the legacy .xls workbook is read.
        Workbook workbook=Workbook.getWorkbook(file);
        Sheet sheet=workbook.getSheet(0);

        // Columns are zero-based: 7 holds the account, 0 the symbol and 2 the amount.
        Cell[] accountNumbers=sheet.getColumn(7);
        Cell[] symbols=sheet.getColumn(0);
        Cell[] amounts=sheet.getColumn(2);

        // Starts at 1 to skip the header row.
        for(int i=1;i<accountNumbers.length;i++){
            String accountNumber=accountNumbers[i].getContents();
            if(accountNumber.trim().equals(account)){
                String symbol=symbols[i].getContents();
                // Thousands separators are stripped before rounding. For example, "1,234.6"
                // becomes 1235, and -2.5 rounds to -2.
                String amountStr=amounts[i].getContents().replaceAll(",","");
                int amount=Math.round(Float.parseFloat(amountStr));

                Tradable tradable=getTradable(marketsManager,symbol);
                if(tradable!=null){
                    // Rows for the same tradable add up; for example, 100 and -30 give 70.
                    positionsMap.put(tradable,positionsMap.get(tradable)+amount);
                }
                else{
                    log.error("Could not find tradable for symbol "+symbol);
                    MorningPositionResult.UnrecognizedTradable unrecognizedTradable=new MorningPositionResult.UnrecognizedTradable(symbol);
                    unknownTradablesMap.put(unrecognizedTradable,unknownTradablesMap.get(unrecognizedTradable)+amount);
                }
            }
        }

        return new MorningPositionResult(positionsMap,unknownTradablesMap);
    }


    /**
     * Groups are a lazy 1–4 character base of letters or spaces, one month letter, a two-digit
     * day, a two-digit year, then the strike after B. For example, "ABCF1524B5000#" gives base
     * ABC, letter F, day 15, year 24 and strike 5000.
     */
    private static final Pattern optionSymbolPattern=Pattern.compile("^([A-Z ]{1,4}?)([A-Z])(\\d{2})(\\d{2})B(\\d+)\\#$");
    private static Tradable getTradable(MarketsManager marketsManager,String symbol){
        if(symbol.endsWith("#")){ //Option symbols end with '#'
            Matcher matcher=optionSymbolPattern.matcher(symbol);
            if(matcher.matches()){
                String baseAssetSymbol=matcher.group(1);
                char monthChar=matcher.group(2).charAt(0);
                String day=matcher.group(3);
                String yearStr=matcher.group(4);
                String strikeStr=matcher.group(5);

                // Group 1 is passed as captured, including any spaces.
                BaseAsset baseAsset=BaseAssetUtils.getBaseAssetByHebName(baseAssetSymbol);
                if(baseAsset!=null){
                    OptionsMarket optionsMarket=marketsManager.getOptionsMarket(baseAsset);
                    if(optionsMarket!=null){

                        boolean isCall=true;
                        // The letter is tried as a call code first and then as a put code, which
                        // also decides isCall; if neither matches, month stays null and the lookup
                        // fails.
                        ExpiryMonth month=EurexMonthCodes.CallExpiryMonths.translate(monthChar);
                        if(month==null){
                            isCall=false;
                            month=EurexMonthCodes.PutExpiryMonths.translate(monthChar);
                        }
                        if(month!=null){
                            // The year is taken to be in the 2000s, so 24 becomes 2024. The strike
                            // is in hundredths, so 5000 becomes 50.0.
                            int year=2000+Integer.parseInt(yearStr);
                            float strike=Integer.parseInt(strikeStr)/100F;
                            int dayOfMonth=Integer.parseInt(day);

                            StrikeGroup sg=optionsMarket.getStrikeGroupForMonthAndYear(month.name(),year);
                            // The monthly group is used only when its expiry day equals the
                            // symbol's day; otherwise, or when the strike is missing, the weekly
                            // group for that date is tried next.
                            if(sg!=null&&new DateTime(sg.getExpirationDate()).getDayOfMonth()==dayOfMonth){
                                Strike strikeObj=sg.getStrike(strike);
                                if(strikeObj!=null){
                                    return isCall?strikeObj.getCall():strikeObj.getPut();
                                }
                            }

                            sg=optionsMarket.getWeeklyStrikeGroupByDate(year,month.name(),dayOfMonth);
                            if(sg!=null){
                                Strike strikeObj=sg.getStrike(strike);
                                if(strikeObj!=null){
                                    return isCall?strikeObj.getCall():strikeObj.getPut();
                                }
                            }

                        }
                    }
                }
            }

            // Any failed step ends here with null, and parseFile then records the symbol as
            // unrecognized.
            return null;
        }
        else{
            // A non-option symbol is passed unchanged as the stock id.
            return marketsManager.getStockMarket().getById(symbol);
        }
    }

    private static File getNewestFileFromDirectory(File directory){
        // Only regular files are considered, so subfolders are skipped.
        File[] files=directory.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file){
                return file.isFile();
            }
        });

        // Starting at MIN_VALUE lets the first file always win; an empty folder returns null,
        // which getMorningPosition turns into a PlatformException.
        long lastMod=Long.MIN_VALUE;
        File newestFile=null;
        for(File file:files){
            if(file.lastModified()>lastMod){
                newestFile=file;
                lastMod=file.lastModified();
            }
        }
        return newestFile;
    }

    private static void downloadFilesFromFtp(String outputDir) throws Exception{
        SFTPClient sftpClient=new SFTPClient(host,user,password,port);
        sftpClient.connect();
        try {
            // disconnect runs in finally so the session closes even when the download throws; the
            // exception still propagates.
            sftpClient.getFilesByPattern("*.xls",outputDir);
        } finally {
            sftpClient.disconnect();
        }
    }
}
