/*
 * A recording identified by its date string, holding its fix-data and market-data dump files.
 * Equality and hashing use only the date string, so two recordings with the same date but
 * different files count as equal.
 */
package com.dorrovan.mmm.api.fix.feedhandler.player;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;

import java.io.File;
import java.util.Date;

public class FixRecording implements Recording {

	private final String recDate;
	public final File fixDataFile;
	public final File marketDataFile;

	public FixRecording(String recDate, File fixDataFile, File marketDataFile) {
		this.recDate = recDate;
		this.fixDataFile = fixDataFile;
		this.marketDataFile = marketDataFile;
	}	

	@Override
	public String toString() {
		return recDate;
	}

	@Override
	public Date getDate() {
		// Parses the stored string with the yyyyMMdd pattern.
		return DateUtils.stringToDate("yyyyMMdd", recDate);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FixRecording that = (FixRecording) o;

		// Null-safe: two recordings whose dates are both null are equal.
		return recDate != null ? recDate.equals(that.recDate) : that.recDate == null;

	}

	@Override
	public int hashCode() {
		return recDate != null ? recDate.hashCode() : 0;
	}

}
