/*
 * Base module that writes detected market events to a daily CSV file under ./MarketEvents/, named
 * after the market date. The first connected call in the process creates or truncates that file
 * and writes a header row. addMarketEvent formats one line and hands it to a single-thread
 * executor that appends it. Writes from every instance are therefore serialized and kept off the
 * caller's thread. The file reference is static, so all instances share one file for the whole
 * process. MarketEventsPlayer finds the same file through generateFileName.
 */
package com.dorrovan.mmm.utils.research;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.ModuleImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public abstract class MarketEventsDetector<T extends Tradable, Y extends ModuleContext> extends ModuleImpl<T, Y> {
    protected static final Logger log = Logger.getLogger(MarketEventsDetector.class);

    // CONSTANTS /////////////////////////////////////////////////////////////////////////////////////////////////////
    protected static final String filePathFolder = "./MarketEvents/";
    protected static final String filePathPrefix = "MarketEvents_";
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected Format dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * A single shared worker keeps appended lines in the order they were submitted.
     */
    private static ExecutorService saveDealToFileTPExecutor = Executors.newFixedThreadPool(1);
    private static File file = null;

    public MarketEventsDetector(Y moduleContext) {
        super(moduleContext);
    }

    @Override
    public void connected() {
        super.connected();

        // file is static and never reset, so later connections keep writing to the file chosen
        // first, even after the market date changes.
        if (file == null) {
            // Midnight on the market clock, so the file name follows the market's day rather than
            // the wall clock.
            Date date = new DateMidnight(MarketTimeManager.instance.getMarketTime()).toDate();

            File folder = new File(filePathFolder);
            if (!folder.exists()) {
                // mkdir creates only the last folder level. If that fails, the writer below throws
                // and the error is logged.
                folder.mkdir();
            }

            String filePath = generateFileName(date);
            // Assigned before the header is written, so later appends still target this file even
            // if the header write fails.
            file = new File(filePath);

            BufferedWriter fileWriter;
            try {
                fileWriter = new BufferedWriter(new FileWriter(file, false));
                fileWriter.write(getHeadlines());
                fileWriter.close();
            } catch (Exception e) {
                log.error("Could not save headlines to file " + filePath, e);
            }
        }
    }

    protected static String generateFileName(Date date) {
        // Produces a path of the form ./MarketEvents/MarketEvents_<yyyyMMdd>.csv.
        return filePathFolder + filePathPrefix + DateUtils.dateToString(date, "yyyyMMdd") + ".csv";
    }

    public List<ModuleImpl> createExtraModules() {
        return new ArrayList<ModuleImpl>();
    }

    public void addMarketEvent(long timestamp, BaseAsset baseAsset, String description) {

        Date date = new Date(timestamp);


        // Column order is epoch millis, asset name, description, then HH:mm:ss.SSS in the JVM's
        // default time zone. The player reads only the first column, so commas inside the
        // description do not affect it.
        StringBuilder sb = new StringBuilder().
                append(timestamp).
                append(",").
                append(baseAsset.getName()).
                append(",").
                append(description).
                append(",").
                append(dateFormat.format(date).
                        toString()).
                append("\n");
        appendLineToFile(sb.toString());
    }

    private void appendLineToFile(final String line) {
        saveDealToFileTPExecutor.submit(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                // Lines submitted before connected has set the file are dropped.
                if (file != null) {
                    BufferedWriter fileWriter;
                    try {
                        // The file is reopened in append mode for each line, so a failed write
                        // loses only that line.
                        fileWriter = new BufferedWriter(new FileWriter(file, true));
                        fileWriter.write(line);
                        fileWriter.close();
                    } catch (Exception e) {
                        log.error("Could not save line to file " + file.getName(), e);
                    }
                }
                return null;
            }
        });
    }

    private String getHeadlines() {
        StringBuilder sb = new StringBuilder().append("Time").append(",").append("BaseAsset").append(",").append("Description").append("\n");
        return sb.toString();
    }
}
