/*
 * A recording identified by its date string in yyyyMMdd form, with files kept by group key in the
 * "address_port" form the changer builds. Equality, hashing and the display name depend only on
 * the date, so two recordings of the same day compare equal whatever files they hold.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KoreaRecording implements Recording {
	public final String recDate;
	/**
	 * Filled outside this class; retrieveRecFile only reads it.
	 */
	public final Map<String, File> recFilez = new HashMap<String, File>();
	
	public KoreaRecording(String recDate) {
		this.recDate = recDate;
	}
	
	@Override
	public String toString() {
		return recDate;
	}
	
	/**
	 * Throws rather than returning null, so any key without a file stops the caller.
	 */
	public File retrieveRecFile(String key) {
		File recFile = recFilez.get(key);
		if (recFile == null) 
			throw new PlatformException("KoreaRecording Error - Could not find recording file for key: " + key);
		return recFile;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		KoreaRecording that = (KoreaRecording) o;
		
		if (!recDate.equals(that.recDate)) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return recDate.hashCode();
	}
	
	@Override
	public Date getDate() {
		// Parses recDate as yyyyMMdd, the same date that processFixDataMessagesFromFile uses to
		// set market time.
		return DateUtils.stringToDate("yyyyMMdd", recDate);
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
