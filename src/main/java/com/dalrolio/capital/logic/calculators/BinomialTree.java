/*
 * Holds a recombining binomial tree as one sorted map per period, keyed by stock price, with each
 * node value starting as null. Layer i holds the prices s*d^i*(u/d)^j for j = 0..i, plus q*a^i
 * while i <= k, so ascending key order puts the all-down node first. Every accessor counts layers
 * from the end: period 1 is the last layer, period getLayers() is the root, and period 0 is out of
 * range. The ups argument indexes a layer's keys in ascending order.
 */
package com.dalrolio.capital.logic.calculators;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BinomialTree {
	private List<Map<Double, Double>> layers;

	// create Binomial Tree
	public BinomialTree(final double s, final double u, final double d, final int periods) {
		this(s, u, d, 0.0, 0, 0.0, periods);
	}

	public BinomialTree(final double s, final double u, final double d, final double q, final int k, final double a,
			final int periods) {
		// populate the step prices of the Binomial Tree
		layers = new ArrayList<Map<Double, Double>>(periods + 1);
		for (int i = 0; i <= periods; ++i) {
			Map<Double, Double> layer = new TreeMap<Double, Double>();
			double s0 = s * Math.pow(d, i);
			double derValue = i <= k ? q * Math.pow(a, i) : 0;
			for (int j = 0; j <= i; ++j) {
				layer.put(s0 + derValue, null);
				s0 *= u / d;
			}
			layers.add(layer);
		}
	}

	/**
	 * Number of layers
	 * 
	 * @return number of layer in the binomial tree
	 */
	public int getLayers() {
		return layers.size();
	}

	public Double getNode(int period, double key) {
		// A missing price prints a message and yields null rather than throwing.
		Map<Double, Double> layer = layers.get(layers.size() - (period));
		if (!layer.containsKey(key)) {
			System.out.println("ERROR!");
		}
		return layer.get(key);
	}

	public void setNode(int period, double key, double value) {
		Map<Double, Double> layer = layers.get(layers.size() - (period));
		layer.put(key, value);
	}

	public Double getKey(int period, int ups) {
		Map<Double, Double> layer = layers.get(layers.size() - (period));
		return (Double) layer.keySet().toArray()[ups];
	}

	public Double getValue(int period, int ups) {
		Map<Double, Double> layer = layers.get(layers.size() - (period));
		return (Double) layer.values().toArray()[ups];
	}

	public Double getValue(int period, int ups, double value) {
		Map<Double, Double> layer = layers.get(layers.size() - (period));
		Double existingValue = (Double) layer.values().toArray()[ups];
		// The given value is stored only when the node has none yet, and the method returns
		// whichever value the node then holds.
		if (existingValue == null) {
			layer.put(getKey(period, ups), value);
			return value;
		} else {
			return existingValue;
		}
	}

	public void setValue(int period, int ups, double value) {
		Map<Double, Double> layer = layers.get(layers.size() - (period));
		layer.put(getKey(period, ups), value);
	}

}
