/*
 * One recorded day. It holds the date string and a map from stream key to that stream's file.
 * Equality and hash code use only the date, so two recordings of the same day are equal whatever
 * files they hold. A lookup of a missing key throws instead of returning null.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.player;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class XENBSRecording implements Recording {
    public final String recDate;
    /**
     * The loader fills this map, keyed by the part of each file name that comes before ".play".
     */
    public final Map<String, File> recFilez = new HashMap<String, File>();

    public XENBSRecording(String recDate) {
        this.recDate = recDate;
    }

    @Override
    public String toString() {
        return recDate;
    }

    public File retrieveRecFile(String key) {
        File recFile = recFilez.get(key);
        if (recFile == null) {
            // A missing stream fails here with a PlatformException rather than passing null on to
            // the player.
            throw new PlatformException("XENBSRecording Error - Could not find recording file for key: " + key);
        }
        return recFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XENBSRecording that = (XENBSRecording) o;

        // The file map is ignored, which keeps equals consistent with hashCode.
        if (!recDate.equals(that.recDate)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return recDate.hashCode();
    }

    @Override
    public Date getDate() {
        return DateUtils.stringToDate("yyyyMMdd", recDate);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
