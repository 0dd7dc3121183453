/*
 * Keeps the fair-value and reference samples of one market day for one base asset and writes them
 * to, or reads them from, a per-asset per-day text file. save writes a line with the day's
 * midnight millis, then one "timestamp=value" line per fvSamples entry, a separator line, and then
 * the bloombergSamples lines. load parses the same layout back, filling fvSamples until it reaches
 * the separator and bloombergSamples after it. Both lists are copy-on-write, so callers can add
 * samples while save iterates them.
 */
package com.dorrovan.mmm.utils.ui.graph;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;
import com.dorrovan.mmm.utils.ui.graph.GenericGraphSeriesData.GenericGraphSample;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateMidnight;

public class GraphData {
    /**
     * A line equal to this marker ends the first block; load compares whole lines against it with
     * equals.
     */
    private static final String SAMPLE_SEPARATOR = "$$$$";

    /**
     * Defaults to midnight of the current market day; save builds the file name from this value,
     * so an instance writes to the file of the day it was created for or loaded from.
     */
    public long cacheSaveDateMidnight= new DateMidnight(MarketTimeManager.instance.getMarketTime()).getMillis(); //day of today

    public List<GenericGraphSample> fvSamples = new CopyOnWriteArrayList<GenericGraphSample>();
    public List<GenericGraphSample> bloombergSamples = new CopyOnWriteArrayList<GenericGraphSample>();

    /**
     * One file per asset per day, e.g. <asset dir>/graph.<date in DateUtils.dateFormat>.dat; the
     * date part is the only thing that differs between a given asset's files.
     */
    public static String getGraphFileName(long cacheSaveDateMidnight, BaseAsset baseAsset) {
        String dateStr = DateUtils.dateToString(new Date(cacheSaveDateMidnight), DateUtils.dateFormat);
        return getDirectoryName(baseAsset) + "graph." + dateStr + ".dat";
    }

    public static String getDirectoryName(BaseAsset baseAsset) {
        // Every asset gets its own subfolder under the saved-data folder; loaders list this folder
        // to find earlier days.
        return DB4OConnectionProvider.savedDataFolder + "Graph/" + baseAsset.getName() + "/";
    }

    /**
     * Writes the whole file in one call, replacing any earlier content for the same day, so the
     * file always reflects both lists as they are now.
     */
    public void save(BaseAsset baseAsset) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.cacheSaveDateMidnight).append('\n');
        for (GenericGraphSample sample : fvSamples) {
            sb.append(sample.timestamp).append("=").append(sample.value).append('\n');
        }
        sb.append(SAMPLE_SEPARATOR).append('\n');
        for (GenericGraphSample sample : bloombergSamples) {
            sb.append(sample.timestamp).append("=").append(sample.value).append('\n');
        }
        String fileName = getGraphFileName(cacheSaveDateMidnight, baseAsset);
        try {
            FileUtils.writeStringToFile(new File(fileName), sb.toString());
        } catch (Exception e) {
            // Failures are reported through the UI and not rethrown, so the caller continues as if
            // the save had succeeded.
            PlatformUIUtils.reportErrorMsg("Can't save GraphData to file " + fileName, e);
        }
    }

    public static GraphData load(String fileName) {
        File file = new File(fileName);
        return load(file);
    }

    /**
     * Always returns a new instance: if the file is missing, both lists are empty and the date
     * keeps its default of today's market midnight.
     */
    public static GraphData load(File file) {
        GraphData data = new GraphData();
        if (file.exists()) {
            try {
                String snapshot = FileUtils.readFileToString(file);
                // Splitting on '\n' drops empty tokens, so blank lines in the file are skipped
                // rather than parsed.
                StringTokenizer stGen = new StringTokenizer(snapshot, "\n");
                if (stGen.hasMoreTokens()) {
                    // The first non-empty line must be a long; otherwise an exception is thrown,
                    // reported, and the instance keeps today's date with no samples.
                    data.cacheSaveDateMidnight = Long.parseLong(stGen.nextToken());
                    boolean finishedFvSamples = false;
                    String sampleStr;
                    while (stGen.hasMoreTokens()) {
                        sampleStr = stGen.nextToken();
                        if (sampleStr.equals(SAMPLE_SEPARATOR)) {
                            finishedFvSamples = true;
                            continue;
                        }
                        // For example, "1000=2.5" gives timestamp 1000 and value 2.5f. A line
                        // without '=' makes split[1] throw, which ends parsing.
                        String[] split = sampleStr.split("=");
                        if (!finishedFvSamples) {
                            data.fvSamples.add(new GenericGraphSample(Long.valueOf(split[0]), Float.valueOf(split[1])));
                        } else {
                            data.bloombergSamples.add(new GenericGraphSample(Long.valueOf(split[0]), Float.valueOf(split[1])));
                        }
                    }
                }
            } catch (Exception e) {
                // Samples parsed before the failure stay in the returned instance, so a damaged
                // file yields partial data rather than null.
                PlatformUIUtils.reportErrorMsg("Can't load Graph Data from file " + file.getName(), e);
            }
        }
        return data;
    }
}
