/*
 * Collects latency samples for one address/port feed. Each time sampleCount samples are in, it
 * logs their min, integer average and max at info level, then resets. The fields are updated
 * without synchronization.
 */
package com.dorrovan.mmm.utils;

import org.apache.log4j.Logger;

/**
 * Latency samples of one feed: after every sampleCount samples logs their minimum, average and
 * maximum, and starts over.
 */
public class LatencyStat {

    private static final Logger log = Logger.getLogger(LatencyStat.class);

    private final String name;
    private final int sampleCount;
    private int count;
    private long sum;
    /**
     * min starts at Integer.MAX_VALUE and max at MIN_VALUE, so the first sample replaces both.
     */
    private int min;
    private int max;

    public LatencyStat(String address, int port, int sampleCount) {
        this.name = address + "/" + port;
        this.sampleCount = sampleCount;
        reset();
    }

    private void reset() {
        count = 0;
        sum = 0;
        min = Integer.MAX_VALUE;
        max = Integer.MIN_VALUE;
    }

    public void add_sample(int latency) {
        count++;
        sum += latency;
        min = Math.min(min, latency);
        max = Math.max(max, latency);
        // Example with sampleCount 3 and samples 5, 7, 10: sum is 22 and the average is 22/3 = 7
        // by integer division. That line is logged, then reset runs. A sampleCount of 0 or less
        // logs every sample.
        if (count >= sampleCount) {
            log.info("Latency of " + name + " over " + count + " samples: min " + min + ", avg " + (sum / count)
                    + ", max " + max);
            reset();
        }
    }
}
