/*
 * A named, coloured series of timestamped float samples, each appended at the tail of a
 * header-linked list. Samples added without a time get the current market time. List order is the
 * order of the add calls, and timestamps are not sorted or checked.
 */
package com.dorrovan.mmm.utils.ui.graph;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.awt.Color;

public class GenericGraphSeriesData {
	public final String seriesName;
	public final Color seriesColor;
	public final Header<GenericGraphSample> samples = new Header<GenericGraphSample>();

	public static class GenericGraphSample {
		public final long timestamp;
		public final float value;

		public GenericGraphSample(long timestamp, float value) {
			this.timestamp = timestamp;
			this.value = value;
		}
	}

	public GenericGraphSeriesData(String seriesName, Color seriesColor) {
		this.seriesName = seriesName;
		this.seriesColor = seriesColor;
	}

	public void addSample(float value) {
		addSample(value, MarketTimeManager.instance.getMarketTime());
	}

	public void addSample(float value, long time) {
		samples.addLast(new GenericGraphSample(time, value));
	}

	public void addSample(GenericGraphSample sample) {
		samples.addLast(sample);
	}
}
