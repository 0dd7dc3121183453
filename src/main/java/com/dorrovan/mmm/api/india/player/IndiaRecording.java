/*
 * Describes one recorded day: its options and futures files, its yyyy-MM-dd date string and the
 * symbols per tradable type. Equality, hashing and toString use the date string alone, so two
 * recordings of the same day are equal whatever their files.
 */
package com.dorrovan.mmm.api.india.player;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class IndiaRecording implements Recording {

	public final File optionsFile;
    public final File futuresFile;
    public final String dateStr;
    /**
     * The player iterates the option and future sets when processing fixed data, so both keys need
     * a set.
     */
    public Map<TradableType, Set<String>> symbolsByTT;

    public IndiaRecording(File optionsFile, File futuresFile, String dateStr, Map<TradableType, Set<String>> symbolsByTT) {
        this.optionsFile = optionsFile;
        this.futuresFile = futuresFile;
        this.dateStr = dateStr;
        this.symbolsByTT = symbolsByTT;
    }

    @Override
    public String toString() {
        return dateStr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IndiaRecording that = (IndiaRecording) o;

        return dateStr != null ? dateStr.equals(that.dateStr) : that.dateStr == null;

    }

    @Override
    public int hashCode() {
        return dateStr != null ? dateStr.hashCode() : 0;
    }

    @Override
    public Date getDate() {
        // The player sets the market time from this date on its first start.
        return DateUtils.stringToDate("yyyy-MM-dd", dateStr);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
