/*
 * Issues sequential 10-digit zero-padded user references from a configured first-to-last range,
 * ignoring the key. The constructor seeds the counter from a snapshot file. The first generate
 * call schedules a timer task that saves the market time and the next counter value there. A saved
 * counter is reused only on the same market day, so a process started on a new day begins at
 * firstUREF.
 */
package com.dorrovan.mmm.utils.userref;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class KoreaUserRefGenerator extends StandardUserRefGenerator {
    private static final Logger log = Logger.getLogger(KoreaUserRefGenerator.class);

    private final static int KEY_LENGTH = 10;
    final private static String keyLengthFormat = "%0" + KEY_LENGTH + "d";
    private static final long firstUREF = KoreaGlobalProperties.getInstance().getOMSFirstOrderId();
    private static final long lastUREF = KoreaGlobalProperties.getInstance().getOMSLastOrderId();
    private final static long MAX_COMBINATIONS = lastUREF - firstUREF;
    private final AtomicLong userRefCounter;
    private boolean saveNextUsedUserRefTaskStarted = false;
    private static final String DELIM = "$$";

    public KoreaUserRefGenerator() {
        userRefCounter = new AtomicLong(decideOnFirstUserRef());
    }

    @Override
    public long getMaxCombinations() {
        return MAX_COMBINATIONS;
    }

    @Override
    public String generate(long key) {
        long nextURef = userRefCounter.getAndIncrement();
        // Both bounds are issued: a value equal to lastUREF is returned, and only the one after it
        // triggers the fatal report and a restart at firstUREF.
        if (nextURef > lastUREF) {
            PlatformUIUtils.reportFatalMsg("Reached max user ref, restarting - report to the programmer!");
            userRefCounter.set(firstUREF);
            nextURef = userRefCounter.getAndIncrement();

        }
        if (!saveNextUsedUserRefTaskStarted) {
            saveNextUsedUserRefTaskStarted = true;
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    saveNextUsedUserRef();
                }
            }, 0, 1000);
        }
        // Example: 42 becomes "0000000042"; a value wider than 10 digits is printed in full, not
        // cut.
        return String.format(keyLengthFormat, nextURef);
    }

    private static final String NextUserRefFileName = "koreaNextUserRef.txt";


    private void saveNextUsedUserRef() {
        long nextUserRef = userRefCounter.get();
        try {
            // The snapshot is the market time, "$$", then the counter's next value, e.g.
            // "<time>$$1005". The saved number is the next one to issue, not the last one issued.
            final StringBuffer sb = new StringBuffer(String.valueOf(MarketTimeManager.instance.getMarketTime())).append(DELIM).append(nextUserRef);
            FileUtils.writeStringToFile(new File(NextUserRefFileName), sb.toString());
        } catch (Exception e) {
            log.error("Could not save user ref to file", e);
        }
    }

    private long decideOnFirstUserRef() {
        try {
            File file = new File(NextUserRefFileName);
            if (file.exists()) {
                String snapshot = FileUtils.readFileToString(file);
                // StringTokenizer treats each '$' as a delimiter and skips runs of them, so "$$"
                // splits the snapshot into exactly two tokens.
                final StringTokenizer stGen = new StringTokenizer(snapshot, DELIM);
                if (stGen.hasMoreTokens()) {
                    long fileTime = Long.parseLong(stGen.nextToken());
                    //use the saved counter only if the file was written today (market time)
                    boolean fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).isBefore(fileTime);
                    if (fromToday) {
                        return Long.parseLong(stGen.nextToken());
                    }
                }
            }
        } catch (Exception e) {
            log.error("Could not load first user ref from file", e);
        }
        // A missing file, a snapshot from an earlier day, or any parse error falls back to
        // firstUREF.
        return firstUREF;
    }
}
