/*
 * Checks how K300Recording reads a dump file's name. A name of the form k300FeedV2_yyyy-MM-dd.dump
 * gives that date as its string and as its date. Any other name gives the file name as its string
 * and no date.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class K300RecordingTest {

	@Test
	public void dumpNameGivesItsDate() {
		K300Recording recording = new K300Recording(new File("./recs/k300FeedV2_2016-03-14.dump"));

		assertEquals("2016-03-14", recording.toString());
		// The expected date is local midnight on 14 March 2016, in the default time zone.
		assertEquals(new GregorianCalendar(2016, Calendar.MARCH, 14).getTime(), recording.getDate());
	}

	@Test
	public void otherNameHasNoDate() {
		K300Recording recording = new K300Recording(new File("./test/recordingV2.dump"));

		// Without the dated form, toString falls back to the bare file name and getDate is null.
		assertEquals("recordingV2.dump", recording.toString());
		assertNull(recording.getDate());
	}
}
