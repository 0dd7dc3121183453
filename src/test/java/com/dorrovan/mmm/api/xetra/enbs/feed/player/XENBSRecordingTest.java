/*
 * Checks that XENBSRecording reads a yyyyMMdd directory name as the matching date.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.player;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class XENBSRecordingTest {

	@Test
	public void dateIsReadFromTheDirectoryName() throws Exception {
		// XENBSRecordingsLoader names a recording by its directory, e.g. 20240315
		XENBSRecording recording = new XENBSRecording("20240315");
		// The expected value is midnight in the default time zone, and Date equality compares
		// exact milliseconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-15"), recording.getDate());
	}
}
