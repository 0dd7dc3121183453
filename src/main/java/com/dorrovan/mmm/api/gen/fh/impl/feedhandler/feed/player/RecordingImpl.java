/*
 * Represents one recording named by a yyyyMMdd date string, together with a map from key to
 * recorded file. Equality and hashing use only the date string, so two instances with the same
 * date are equal even if their file maps differ.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RecordingImpl implements Recording{

	public final String recDate;
	/**
	 * This map is public and mutable, and retrieveRecFile reads it, so whatever fills it decides
	 * which keys resolve.
	 */
	public final Map<String, File> recFilez = new HashMap<String, File>();

	public RecordingImpl(String recDate){
		
		this.recDate = recDate;
	}
	
	@Override
	public String toString() {
		
		return recDate;
	}
	
	/**
	 * A missing key raises PlatformException and never returns null.
	 */
	public File retrieveRecFile(String key) {
		
		File recFile = recFilez.get(key);
		
		if (recFile == null)
			throw new PlatformException("Recording Error - Could not find recording file for key: " + key);
		
		return recFile;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		
		if (o == null || getClass() != o.getClass()) 
			return false;

		RecordingImpl that = (RecordingImpl) o;

		if (!recDate.equals(that.recDate)) return false;

		return true;
	}

	@Override
	public int hashCode() {

		return recDate.hashCode();
	}

	@Override
	public Date getDate() {
		
		// Parses the same string that toString returns, using the yyyyMMdd pattern, e.g.
		// "20240115".
		return DateUtils.stringToDate("yyyyMMdd", recDate);
	}

	@Override
	public boolean isValid() {
		
		return true;
	}

}
