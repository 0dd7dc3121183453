/*
 * Checks that getAddress pulls the multicast group address out of a recorded playback file's name.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KoreaMulticastPlayerFeedTest {

	@Test
	public void recordedFileNameGivesItsMulticastGroup() {
		// named as KoreaRecorder writes it: CEFUPlaybackFile.<date>_<address>_<port>.play
		String name = "CEFUPlaybackFile.20261211_233.37.54.71_15001.play";

		// The expected address is the text between the date and the port.
		assertEquals("233.37.54.71", KoreaMulticastPlayerFeed.getAddress(name));
	}
}
