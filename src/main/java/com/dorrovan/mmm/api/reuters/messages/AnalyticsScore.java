package com.dorrovan.mmm.api.reuters.messages;

/**
 * The analytics of one news item for one asset: its id (the code routes are matched on), the
 * sentiment class (1 positive, 0 neutral, -1 negative) and the relevance from 0 to 1. Written as
 * "id:sentimentClass:relevance".
 */
public class AnalyticsScore {

	private final String id;
	private final int sentimentClass;
	private final double relevance;

	public AnalyticsScore(String score) {
		// Expects 3 parts; fewer throw ArrayIndexOutOfBoundsException, and extra parts are
		// ignored.
		String[] parts = score.split(":");
		this.id = parts[0];
		this.sentimentClass = Integer.parseInt(parts[1]);
		// A non-numeric class or relevance throws NumberFormatException.
		this.relevance = Double.parseDouble(parts[2]);
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id + ":" + sentimentClass + ":" + relevance;
	}
}
