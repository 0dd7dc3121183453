/*
 * Holds the three files of one recording: replies, requests and time stamp. Equality and hash
 * depend only on the replies file. The string form is the first ten characters of that file's
 * name, which getDate parses as yyyy-MM-dd and the player turns into its exit status.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed.player;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;

import java.io.File;
import java.util.Date;

public class FNXRecording implements Recording
{
	public final File repliesMainFile, requestsFile, timestampFile;

	public FNXRecording(File repliesMainFile, File requestsFile, File timestampFile)
	{
		this.repliesMainFile = repliesMainFile;
		this.requestsFile = requestsFile;
		this.timestampFile = timestampFile;
	}

	/**
	 * substring(0,10) throws for names shorter than ten characters; the loader's filter only
	 * admits names containing "_FNXFeedRepliesMain.dump", which is longer.
	 */
	@Override public String toString() { return repliesMainFile.getName().substring(0,10); }

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		FNXRecording that = (FNXRecording) o;
		if (!repliesMainFile.equals(that.repliesMainFile)) return false;
		return true;
	}

	@Override public int hashCode() { return repliesMainFile.hashCode(); }

    /**
     * The recording's day, from the yyyy-MM-dd prefix FNXRecorderFeed gives its files.
     */
    @Override
    public Date getDate() {
        return DateUtils.stringToDate("yyyy-MM-dd", toString());
    }

    @Override
    public boolean isValid() {
        // Every recording reports itself valid.
        return true;
    }
}
