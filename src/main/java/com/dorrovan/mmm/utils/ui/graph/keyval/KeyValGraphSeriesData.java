/*
 * Holds one named, coloured series whose samples stay sorted by key, so the key range can be read
 * from the first and last keys. addSample overwrites the value at an existing key, and setSample
 * replaces all samples; the keys must be mutually comparable.
 */
package com.dorrovan.mmm.utils.ui.graph.keyval;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class KeyValGraphSeriesData<K extends Number, V extends Number> {
    public final String seriesName;
    public final Color seriesColor;
    public final ConcurrentSkipListMap<K, V> samples = new ConcurrentSkipListMap<K, V>();
    public boolean showLine = true;
    public boolean showShape = true;

    public KeyValGraphSeriesData(String seriesName, Color seriesColor){
        this.seriesName = seriesName;
        this.seriesColor = seriesColor;
    }

    public void addSample(K openTime, V value) {
        samples.put(openTime, value);
    }

    public void setSample(Map<? extends K, ? extends V> sample) {
        samples.clear();
        samples.putAll(sample);
    }
}
