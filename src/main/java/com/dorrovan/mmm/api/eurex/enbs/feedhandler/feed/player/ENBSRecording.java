/*
 * One recording, identified by its yyyyMMdd date string, that maps stream keys to recorded files.
 * Equality and hashing use only the date.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This {@link Recording} implementation, defines a single ENBS recording point that used by the {@link RecordingsManager}.
 * 
 */
public class ENBSRecording implements Recording {
    public final String recDate;
    /**
     * The loader fills this with keys of the form address_port, taken from each .play file name.
     */
    public final Map<String, File> recFilez = new HashMap<String, File>();
    
    public ENBSRecording(String recDate) {
        this.recDate = recDate;
    }
    
    public String toString() {
        return recDate;
    }
    
    /**
     * Throws PlatformException instead of returning null when no file exists for the key.
     */
    public File retrieveRecFile(String key) {
        File recFile = recFilez.get(key);
        if (recFile == null) {
            throw new PlatformException("ENBSRecording Error - Could not find recording file for key: "+key);
        }
        return recFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ENBSRecording that = (ENBSRecording) o;

        // Two recordings with the same date are equal even if their file maps differ.
        if (!recDate.equals(that.recDate)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return recDate.hashCode();
    }

    @Override
    public Date getDate() {
        // The date string is parsed again on each call; nothing is cached.
        return DateUtils.stringToDate("yyyyMMdd", recDate);
    }

    @Override
    public boolean isValid() {
        // No check is made: every recording reports itself valid.
        return true;
    }
}
