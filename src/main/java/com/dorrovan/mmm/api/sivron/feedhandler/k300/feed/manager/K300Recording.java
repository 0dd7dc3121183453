package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.manager;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;

import java.io.File;
import java.util.Date;

/**
 * One K300 V2 dump file, as KReader writes it: "k300FeedV2_yyyy-MM-dd.dump". Identity is the file.
 */
public class K300Recording implements Recording {

	private static final String datePattern = "yyyy-MM-dd";

	public final File file;

	public K300Recording(File file) {
		this.file = file;
	}

	/**
	 * The date part of the file name, or the whole name when it does not follow the dump naming.
	 */
	@Override
	public String toString() {
		String name = file.getName();
		// With no underscore indexOf gives -1, so start is 0 and the whole name is returned.
		int start = name.indexOf('_') + 1;
		// For "k300FeedV2_" the underscore is at 10, so the date runs from 11 to 21, ten
		// characters.
		int end = start + datePattern.length();
		return start > 0 && end <= name.length() && DateUtils.validate(datePattern, name.substring(start, end)) ? name.substring(start, end) : name;
	}

	/**
	 * Null when the file name carries no date.
	 */
	@Override
	public Date getDate() {
		String dateStr = toString();
		// toString falls back to the whole name, so the date is validated again before parsing.
		return DateUtils.validate(datePattern, dateStr) ? DateUtils.stringToDate(datePattern, dateStr) : null;
	}

	@Override
	public boolean isValid() {
		// False once the file has been removed, or when the path is a directory.
		return file.isFile();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return file.equals(((K300Recording) o).file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}
}
