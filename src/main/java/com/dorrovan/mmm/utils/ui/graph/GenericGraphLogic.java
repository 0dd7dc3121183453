/*
 * Holds a graph's persisted axis settings and its series, and builds the chart axes from them.
 * Settings are loaded from a DB4O file at construction, with defaults when nothing is stored, and
 * written back by save. The x axis shows a window of market time ending just after now, optionally
 * shifted back by whole minutes. The y axis takes its range and tick from the settings. Several
 * public methods return fixed values or do nothing, so subclasses can override them.
 */
package com.dorrovan.mmm.utils.ui.graph;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.db4o.DB4OHelper;

import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.Range;
import org.joda.time.DateTime;

public class GenericGraphLogic {
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	
    private final String settingsFileName;
    private final String name;
	public final GenericGraphSettings settings;
	public final List<GenericGraphSeriesData> seriesDataList = new ArrayList<>();
	
	public GenericGraphLogic(String settingsFileName, String name) {
    	this.settingsFileName = settingsFileName;
    	this.name = name;
		GenericGraphSettings settings = DB4OHelper.load(settingsFileName, GenericGraphSettings.class);
        this.settings = settings!=null ? settings : new GenericGraphSettings();
	}
	
	public void save() {
		DB4OHelper.save(settingsFileName, settings);
	}
	
	// average of the positive and negative means of the last samples, or the middle of the range if there are none
	public float getCenter() {
    	float sumPositive=0;
    	float sumNegative=0;
    	int countPositive=0;
    	int countNegative=0;
    	for(GenericGraphSeriesData seriesData : seriesDataList) {
    		if(seriesData.samples.prev().isNotHeader()) {
    			float value = seriesData.samples.prev().value.value;
    			if(value>0) {
    				sumPositive += value;
    				countPositive++;
    			} else {
    				sumNegative += value;
    				countNegative++;
    			}
    		}
    	}
    	// The two means are added, not halved: last samples 4, 2 and -1 give 3 + (-1) = 2. A last
    	// value of zero counts as negative. With no samples and the default range 0..1000, the
    	// result is 500.
    	return countPositive>0 && countNegative>0 ? (sumPositive/countPositive + sumNegative/countNegative) : countPositive>0 ? sumPositive/countPositive : countNegative>0 ? sumNegative/countNegative : (settings.highRange+settings.lowRange)/2;
	}
	
	public void loadSamples() {}
	
	public void addSample(float value, GenericGraphSeriesData data) {}

	
	// assumption: GenericGraphSample are stored in their order in the LinkedList
	public long getFirstSampleTime() {
		long now = MarketTimeManager.instance.getMarketTime();
		long firstSample = now;
		for(GenericGraphSeriesData seriesData : seriesDataList) { // take the first sample
			if(seriesData.samples.next().isNotHeader()) {
				long sampleTimestamp = seriesData.samples.next().value.timestamp;
				if(sampleTimestamp< firstSample)
					firstSample = sampleTimestamp;
			}
		}
		// Only samples earlier than now can replace the start value. If none can, the start falls
		// back to 9:30:00.000 of the current market day in the default time zone.
		if(firstSample==now)
			firstSample = new DateTime(MarketTimeManager.instance.getMarketTime())
				.withHourOfDay(9)
				.withMinuteOfHour(30)
				.withSecondOfMinute(0)
				.withMillisOfSecond(0)
				.getMillis();
		return firstSample;
	}
	
	public ValueAxis createXAxis(int offsetBack, float graphRangeInMinutes) {
    	DateAxis x = new DateAxis();
        x.setLabelFont(new Font("david", Font.PLAIN, 20));
        x.setTickLabelFont(new Font("david", Font.PLAIN, 14));
        x.setVisible(true);
        x.setRange(extractRange(offsetBack, graphRangeInMinutes));
        x.setDateFormatOverride(dateFormat);
        x.setTickUnit(new DateTickUnit(DateTickUnitType.MINUTE, 2, dateFormat));
        return x;
    }

    protected Range extractRange(int offsetBack, float graphRangeInMinutes) {
    	// The window ends 10,000 ms after the current market time, moved back offsetBack minutes
    	// when that is non-zero.
    	long lastTS = MarketTimeManager.instance.getMarketTime()+10000;
    	if(offsetBack!=0) {
    		lastTS = new DateTime(lastTS).minusMinutes(offsetBack).getMillis();
    	}
    	// Example: market time 10:05:03, offset 0, range 5 minutes; the end is 10:05:13 and the
    	// start 10:00:13, rounded down to 10:00:10.
    	long firstTS = new DateTime(lastTS).minusSeconds(Math.round(graphRangeInMinutes*60)).getMillis();
    	// start rounded down to a 10-second boundary
    	return new Range(firstTS/10000*10000, lastTS);
    }

	public ValueAxis createYAxis() {
    	NumberAxis y = initYAxis();
        y.setLabelFont(new Font("david", Font.PLAIN, 14));
        y.setTickLabelFont(new Font("david", Font.PLAIN, 12));
        y.setRange(settings.lowRange, settings.highRange);
        y.setVisible(true);
        y.setTickUnit(new NumberTickUnit(settings.graphTick));
        return y;
	}

	/**
	 * Hook for the y-axis type; createYAxis then sets fonts, range and tick on whatever this
	 * returns.
	 */
	protected NumberAxis initYAxis() {
		return new NumberAxis("");
	}

	public double getMinimumValue() { return 0.0; }

	public double getMaximumValue() { return 10000.0; }

	public boolean moveBackVisible() { return true; }

	public Dimension getChartDimension() {
		return new Dimension(740, 200);
	}

	public String getName() {
		return name;
	}
}
