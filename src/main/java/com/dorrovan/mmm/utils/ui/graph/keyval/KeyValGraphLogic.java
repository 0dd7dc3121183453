/*
 * Keeps a chart's axis settings, loaded from and saved to a DB4O file under a settings file name,
 * along with the list of series the chart draws. The X axis range and tick come from the sorted
 * sample keys of all series. The Y axis range and tick come from the settings, which callers may
 * change directly before calling save.
 */
package com.dorrovan.mmm.utils.ui.graph.keyval;

import com.dorrovan.mmm.utils.db4o.DB4OHelper;
import com.dorrovan.mmm.utils.ui.graph.GenericGraphSettings;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.Range;

public class KeyValGraphLogic<K extends Number, V extends Number> {

    /** The file name of settings */
    private final String settingsFileName;
    private final String name;

    /** The settings */
    public final GenericGraphSettings settings;

    /** The series data for chart */
    public final List<KeyValGraphSeriesData<K,V>> seriesDataList = new ArrayList<KeyValGraphSeriesData<K, V>>();

    /**
     * If the load gives null, default settings are used instead, so settings is never null after
     * construction.
     */
    public KeyValGraphLogic(String settingsFileName, String name) {
        this.settingsFileName = settingsFileName;
        this.name = name;
        final GenericGraphSettings settings =
                DB4OHelper.load(settingsFileName, GenericGraphSettings.class);
        this.settings = (settings != null) ? settings : new GenericGraphSettings();
    }


    public void save(){
        DB4OHelper.save(settingsFileName, settings);
    }

    /**
     * Averages the positive values and the non-positive values separately, then adds the two
     * means. Zero counts with the negatives and null values are skipped, so the values 4, 6 and -2
     * give 5 + -2 = 3.
     */
    public float getCenter() {
        float sum1 = 0, sum2 = 0;
        int k1 = 0, k2 = 0;
        for(KeyValGraphSeriesData<K,V> seriesData : seriesDataList){
            for(V value : seriesData.samples.values()){
                if(value != null){
                    final float f = value.floatValue();
                    if(f > 0){
                        sum1 += f;
                        k1++;
                    } else {
                        sum2 += f;
                        k2++;
                    }
                }
            }
        }

        if (k1 > 0 && k2 > 0) {
            return (sum1 / k1 + sum2 / k2);
        }
        if (k1 > 0) {
            return (sum1 / k1);
        }
        if (k2 > 0) {
            return (sum2 / k2);
        }

        // With no non-null samples, the midpoint of the current settings range is returned.
        return ((settings.highRange + settings.lowRange) / 2);
    }

    public ValueAxis createXAxis() {
        final NumberAxis x = new NumberAxis();

        // X-Axis font
        x.setLabelFont(new Font("david", Font.PLAIN, 14));
        x.setTickLabelFont(new Font("david", Font.PLAIN, 12));
        x.setVisible(true);

        final Range range = extractKeyRange();
        x.setRange(range);
        x.setTickUnit(new NumberTickUnit(extractXTickUnit(range)));

        return x;
    }

    /**
     * Takes the smallest first key and the largest last key across the non-empty series, which
     * relies on the samples being sorted, then pads one unit on each side. Keys 3 to 40 give 2 to
     * 41. Because max starts at 0, the upper bound is at least 1.
     */
    protected Range extractKeyRange() {
        double min = Double.MAX_VALUE;
        double max = 0;

        for (KeyValGraphSeriesData<K, V> seriesData : seriesDataList) {
            if (!seriesData.samples.isEmpty()) {
                final double newMin = seriesData.samples.firstKey().doubleValue();
                final double newMax = seriesData.samples.lastKey().doubleValue();
                if (newMin < min) {
                    min = newMin;
                }
                if (newMax > max) {
                    max = newMax;
                }
            }
        }

        // When no series has samples, min is still Double.MAX_VALUE, and clamping it gives the
        // range -1 to 1.
        if (min > max)
            min = max;

        return new Range(min - 1, max + 1);
    }

    /**
     * Divides the span by ten and rounds up to a multiple of 15: a span of 39 gives 3.9, then 15,
     * and a span of 200 gives 20, then 30.
     */
    protected double extractXTickUnit(Range range) {
        double len = (range.getUpperBound() - range.getLowerBound()) / 10;

        len = Math.ceil(len / 15.0d) * 15.0d;
        return Math.max(1, len);
    }

    /**
     * Reads the settings range and graphTick at call time, so changes to the settings appear the
     * next time the axis is built.
     */
    public ValueAxis createYAxis() {
        final NumberAxis y = initYAxis();

        // Y-Axis font
        y.setLabelFont(new java.awt.Font("david", Font.PLAIN, 14));
        y.setTickLabelFont(new java.awt.Font("david", Font.PLAIN, 12));

        // Y axis size
        y.setRange(settings.lowRange, settings.highRange);
        y.setVisible(true);

        y.setTickUnit(new NumberTickUnit(settings.graphTick));

        return y;
    }

    protected NumberAxis initYAxis() {
        return new NumberAxis("");
    }

    public double getMinimumValue() {
        return -10000.0;
    }

    public double getMaximumValue() {
        return 10000.0;
    }

    public Dimension getChartDimension(){
        return new Dimension(740, 200);
    }

    public String getName() {
        return name;
    }
}
