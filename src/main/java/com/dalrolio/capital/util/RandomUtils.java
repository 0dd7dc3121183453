/*
 * A singleton wrapper around one Random with a fixed seed, so the same sequence of values repeats
 * on every run.
 */
package com.dalrolio.capital.util;

import java.util.Random;

public class RandomUtils {

	private static RandomUtils ourInstance = new RandomUtils();

	public static RandomUtils getInstance() {
		return ourInstance;
	}

	private Random random = new Random();

	private RandomUtils() {
		random.setSeed(563756);
	}

	// gives a random value between 0 and 1
	public float nextFloat() {
		return random.nextFloat();
	}

	public int randomizeAmount(int amount, double percentToRandomize) {
		// Scales amount by a factor in [1 - p, 1) and truncates; amount 100, p 0.2 and a draw of
		// 0.5 give 0.9 * 100 = 90.
		return (int) ((1 -percentToRandomize + percentToRandomize * nextFloat()) * amount);
	}
}
