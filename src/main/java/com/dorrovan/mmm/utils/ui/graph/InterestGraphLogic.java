/*
 * Drives a multi-day interest graph for one tradable and its base asset, using the per-day files
 * of GraphData. loadSamples first runs initGraphLogic, which loads today's file and up to
 * graphMaxDaysToDisplay earlier files, then sets the x-axis range and work-day periods through
 * init. It then feeds the "FV" and "Ref" series from the earlier days oldest first, followed by
 * today. addSample records each live value both in the series and in todayData, so save persists
 * it to today's file. todayData and the axis fields are only set by loadSamples, so it must run
 * before addSample or createXAxis.
 */
package com.dorrovan.mmm.utils.ui.graph;

import com.dalrolio.capital.model.entity.tradabledescription.TradableDescription;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;
import com.dorrovan.mmm.utils.ui.graph.GenericGraphSeriesData.GenericGraphSample;

import java.awt.Font;
import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.apache.commons.io.comparator.NameFileComparator;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.Range;
import org.jfree.data.time.RegularTimePeriod;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class InterestGraphLogic extends GenericGraphLogic {
    /**
     * Read once when the class loads; it fixes the length of previousDaysData for every instance.
     */
    private static int graphMaxDaysToDisplay = GlobalProperties.getInstance().getInterestMaxDaysToDisplay();
    private GraphData todayData;
    /**
     * Filled from index 0 by loadPreviousDaysData in reverse file-name order; slots with no file
     * stay null.
     */
    private GraphData[] previousDaysData = new GraphData[graphMaxDaysToDisplay];

    private TradableDescription tradableDescription;
    private BaseAsset baseAsset;

    public InterestGraphLogic(TradableDescription tradableDescription, BaseAsset baseAsset) {
        // getSettingsFileName is static because it runs as an argument to the super constructor,
        // before this instance's fields are set.
        super(getSettingsFileName(tradableDescription), baseAsset.getName());
        this.tradableDescription = tradableDescription;
        this.baseAsset = baseAsset;
    }

    @Override
    protected NumberAxis initYAxis() {
        // Only futures whose base asset uses a base-32 step strategy get the special axis; every
        // other case uses the inherited axis.
        if (tradableDescription.getType().isFuture() && baseAsset.getFuturesStepStrategy().isBase32()) {
            return new Base32NumberAxis("");
        } else {
            return super.initYAxis();
        }
    }

    @Override
    public double getMinimumValue() {
        return -1000.0;
    }

    /**
     * Both ends keep the minutes and seconds of their inputs and only change the hour. For
     * example, earliest = a midnight and last = now at 14:35 give a range from 06:00 on the first
     * day to 22:35 today, matching WorkDayTimePeriod's 06:00–22:00 day.
     */
    public void init(long earliestDateMidnight, long lastDateMidnight) {
        DateTime startDate = new DateTime(earliestDateMidnight).withHourOfDay(6);
        DateTime endDate = new DateTime(lastDateMidnight).withHourOfDay(22);
        xRange = new Range(startDate.getMillis(), endDate.getMillis());
        start = new WorkDayTimePeriod(startDate.getDayOfMonth(), startDate.getMonthOfYear(), startDate.getYear());
        end = new WorkDayTimePeriod(endDate.getDayOfMonth(), endDate.getMonthOfYear(), endDate.getYear());
        periodLabels = new PeriodAxisLabelInfo[]{new PeriodAxisLabelInfo(WorkDayTimePeriod.class, new SimpleDateFormat("dd/MM"))};
        tickUnits = new TickUnits();
        tickUnits.add(new DateTickUnit(DateTickUnitType.DAY, 1));
    }

    private Range xRange;
    RegularTimePeriod start;
    RegularTimePeriod end;
    private PeriodAxisLabelInfo[] periodLabels;
    private TickUnits tickUnits;

    @Override
    public ValueAxis createXAxis(int offsetBack, float graphRangeInMinutes) {
        // Both parameters are ignored; the axis is built entirely from the fields set by init,
        // which are null until loadSamples has run.
        MyPeriodAxis x = new MyPeriodAxis(null, start, end);
        x.setLabelFont(new Font("david", Font.PLAIN, 20));
        x.setTickLabelFont(new Font("david", Font.PLAIN, 14));
        x.setVisible(true);

        x.setRange(xRange);
        x.setAutoRangeTimePeriodClass(WorkDayTimePeriod.class);
        x.setMajorTickTimePeriodClass(WorkDayTimePeriod.class);
        x.setLabelInfo(periodLabels);
        x.setStandardTickUnits(tickUnits);

        return x;
    }


    private static String getSettingsFileName(TradableDescription tradableDescription) {
        return DB4OConnectionProvider.savedDataFolder + "graph." + tradableDescription.getDisplayName() + ".settings.db4";
    }

    /**
     * Collects at most graphMaxDaysToDisplay files from the asset's folder, excluding today's
     * file, and loads them into previousDaysData starting at index 0.
     */
    private void loadPreviousDaysData(String todayFileName) {
        File dir = new File(GraphData.getDirectoryName(baseAsset));
        if (dir.exists()) {
            File[] allFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // todayFileName is a full path and name is a bare file name, so the contains
                    // test matches and excludes today's own file.
                    return name.startsWith("graph")
                            && !todayFileName.contains(name)
                            && !name.contains("Copy");
                }
            });

            // Descending name order puts the greatest date string first, and that is the order in
            // which the array slots are filled.
            Arrays.sort(allFiles, NameFileComparator.NAME_REVERSE);
            GraphData[] arrToUse = previousDaysData;
            int filesCount = 0;
            for (File file : allFiles) {
                GraphData data = GraphData.load(file);
                if (data != null) {
                    // The loop stops as soon as the array is full, so any remaining, smaller-named
                    // files are never read.
                    arrToUse[filesCount++] = data;
                    if (filesCount == graphMaxDaysToDisplay) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void loadSamples() {
        initGraphLogic();
        // Only the series named "FV" and "Ref" get history. Walking the array from its last index
        // down adds the smallest-named day first, and today's samples are appended last.
        for (GenericGraphSeriesData data : this.seriesDataList) {
            if (data.seriesName.equals("FV")) {
                for (int i = graphMaxDaysToDisplay - 1; i >= 0; i--) { //basically in reverse so that samples go from earliest to latest
                    if (previousDaysData[i] != null) {
                        for (GenericGraphSample sample : previousDaysData[i].fvSamples) {
                            data.addSample(sample);
                        }
                    }
                }
                for (GenericGraphSample sample : todayData.fvSamples) {
                    data.addSample(sample);
                }
            } else if (data.seriesName.equals("Ref")) {
                for (int i = graphMaxDaysToDisplay - 1; i >= 0; i--) { //basically in reverse so that samples go from earliest to latest
                    if (previousDaysData[i] != null) {
                        for (GenericGraphSample sample : previousDaysData[i].bloombergSamples) {
                            data.addSample(sample);
                        }
                    }
                }
                for (GenericGraphSample sample : todayData.bloombergSamples) {
                    data.addSample(sample);
                }
            }
        }
    }

    private void initGraphLogic() {
        DateMidnight today = new DateMidnight(MarketTimeManager.instance.getMarketTime()); //midnight
        String todayFileName = GraphData.getGraphFileName(today.getMillis(), baseAsset);
        todayData = GraphData.load(todayFileName);
        loadPreviousDaysData(todayFileName);
        long now = MarketTimeManager.instance.getMarketTime();
        long earliestDateMidnight = now;
        // Slots are filled from index 0 with no gaps, so the last non-null entry, the
        // smallest-named file, sets the start of the range. With no earlier files, the start is
        // now.
        for (GraphData data : previousDaysData) {
            if (data != null) {
                earliestDateMidnight = data.cacheSaveDateMidnight;
            }
        }
        init(earliestDateMidnight, now);
    }

    @Override
    public void addSample(float value, GenericGraphSeriesData data) {
        // The sample is stamped with the current market time, not the system clock.
        GenericGraphSample sample = new GenericGraphSample(MarketTimeManager.instance.getMarketTime(), value);
        data.addSample(sample);
        // Series other than "FV" and "Ref" are shown live but not written to today's file.
        if (data.seriesName.equals("FV")) {
            todayData.fvSamples.add(sample);
        } else if (data.seriesName.equals("Ref")) {
            todayData.bloombergSamples.add(sample);
        }
    }

    @Override
    public void save() {
        super.save();
        // todayData is null until loadSamples has run; in that case only the inherited settings
        // are saved.
        if (todayData != null) {
            todayData.save(baseAsset);
        }
    }
}
