/*
 * Hands out sequential numeric user references prefixed by the ICE sender comp ID and padded so
 * the whole reference is 12 characters; the key passed to generate is ignored. init must run
 * before generate: it sets the OMS type, which names the snapshot file, and seeds the counter from
 * that file. The first generate call schedules a timer task that writes the counter's next value
 * to the file, letting a restart resume the sequence.
 */
package com.dorrovan.mmm.utils.userref;

import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ICEUserRefGenerator extends AbstractUserRefGenerator {
    private static final Logger log = Logger.getLogger(ICEUserRefGenerator.class);
    private final static String senderCompID = GlobalProperties.getInstance().getICESenderCompID();
    private final static long NUM_OF_CHAR_POSSIBILITIES = 10;

    public final static int KEY_LENGTH = 12;
    /**
     * These are the digits left after the prefix; e.g. a 4-character sender comp ID leaves 8, so
     * MAX_COMBINATIONS is 10^8 and MAX_UREF is 99999999.
     */
    private final static long NUM_OF_RANDOM_DIGITS = (KEY_LENGTH - senderCompID.length());
    final private static String keyLengthFormat = "%0"+NUM_OF_RANDOM_DIGITS+"d";
    private final static long MAX_COMBINATIONS = (long) Math.pow(NUM_OF_CHAR_POSSIBILITIES, NUM_OF_RANDOM_DIGITS);
    private final static long MAX_UREF = MAX_COMBINATIONS - 1;
    private final static long MIN_UREF = 1;
    private AtomicLong userRefCounter;
    private OMSType omsType;
    private boolean saveNextUsedUserRefTaskStarted = false;
    private static final String NextUserRefFileNameSuffix = "NextUserRef.txt";

    @Override
    public void init(OMSType omsType) {
        super.init(omsType);
        this.omsType = omsType;
        // omsType must be set first, because decideOnFirstUserRef builds the file name from it.
        userRefCounter = new AtomicLong(decideOnFirstUserRef());
    }

    @Override
    public String generate(long key) {
        long nextURef = userRefCounter.getAndIncrement();
        //restart counter if we reached max allowed
        if (nextURef > MAX_UREF) {
            userRefCounter.set(MIN_UREF);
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
        // Example: with 8 digits, counter 42 yields the sender comp ID plus "00000042".
        return senderCompID + String.format(keyLengthFormat ,nextURef);
    }
    @Override
    public long getMaxCombinations() {
        return MAX_COMBINATIONS;
    }

    private String getFileName(){
        return omsType.name() + NextUserRefFileNameSuffix;
    }


    private void saveNextUsedUserRef() {
        long nextUserRef = userRefCounter.get();
        try {
            final StringBuffer sb = new StringBuffer(String.valueOf(nextUserRef));
            FileUtils.writeStringToFile(new File(getFileName()), sb.toString());
        } catch (Exception e) {
            log.error("Could not save user ref to file", e);
        }
    }

    private long decideOnFirstUserRef() {
        try {
            File file = new File(getFileName());
            // A missing file, or unreadable or non-numeric content, starts the sequence at
            // MIN_UREF.
            if (!file.exists()) return MIN_UREF;
            String snapshot = FileUtils.readFileToString(file);
            return Long.parseLong(snapshot);
        } catch (Exception e) {

            log.error("Could not load first user ref from file", e);
            return MIN_UREF;
        }
    }
}
