/*
 * Checks that Reuters messages parse the SEPARATOR-delimited key=value wire form. NewsItem must
 * split subjects and write quoted CSV, and NewsAnalytics must split scores and write the wire text
 * back unchanged.
 */
package com.dorrovan.mmm.api.reuters.messages;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ReutersMessageTest {

	private static final String S = ReutersMessage.SEPARATOR;

	@Test
	public void newsItemReadsSubjectsAndWritesQuotedCsv() {
		// The subjects are separated by two spaces, yet only two subjects may come out.
		String wire = "id=nL5N1" + S + "time=09:30:00" + S + "headline=Oil, \"up\"" + S + "subjects=N2:CRU  N2:LEN" + S;
		NewsItem item = new NewsItem(wire);

		assertEquals(Arrays.asList("N2:CRU", "N2:LEN"), item.getSubjects());
		// The headline holds a comma, so it is quoted and its inner quotes are doubled. The
		// subjects are joined again with a single space.
		assertEquals("nL5N1,09:30:00,\"Oil, \"\"up\"\"\",N2:CRU N2:LEN", item.toCSVString());
	}

	@Test
	public void newsAnalyticsReadsScoresAndWritesTheSameWireForm() {
		String wire = "newsId=nL5N1" + S + "time=09:30:01" + S + "scores=VOD.L:1:0.85 BP.L:-1:0.4" + S;
		NewsAnalytics analytics = new NewsAnalytics(wire);

		assertEquals(2, analytics.getAnalyticsScores().size());
		assertEquals("VOD.L", analytics.getAnalyticsScores().get(0).getId());
		assertEquals("BP.L", analytics.getAnalyticsScores().get(1).getId());
		// toString must give back the exact input, trailing separator included.
		assertEquals(wire, analytics.toString());
	}
}
