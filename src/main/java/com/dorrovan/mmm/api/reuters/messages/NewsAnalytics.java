/*
 * Reads a news analytics message from its SEPARATOR-delimited key=value form into newsId, time and
 * a list of per-asset scores, and toMap writes the same three fields back in that order.
 */
package com.dorrovan.mmm.api.reuters.messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Analytics of one news item: the item id and the scores per asset, which travel space-separated
 * in the "scores" field.
 */
public class NewsAnalytics extends ReutersMessage {

	private final String newsId;
	private final String time;
	private final List<AnalyticsScore> analyticsScores = new ArrayList<AnalyticsScore>();

	public NewsAnalytics(String message) {
		Map<String, String> map = parse(message);
		this.newsId = value(map, "newsId");
		this.time = value(map, "time");
		// Trimming first and splitting on runs of spaces leaves no empty tokens; a missing or
		// blank field gives an empty list.
		String scores = value(map, "scores").trim();
		if (!scores.isEmpty())
			for (String score : scores.split(" +"))
				analyticsScores.add(new AnalyticsScore(score));
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<AnalyticsScore> getAnalyticsScores() {
		return analyticsScores;
	}

	@Override
	protected Map<String, String> toMap() {
		Map<String, String> map = newMap();
		map.put("newsId", newsId);
		map.put("time", time);
		StringBuilder sb = new StringBuilder();
		// Scores are rejoined with single spaces, e.g. "A:1:0.5   B:0:1" reads back as "A:1:0.5
		// B:0:1.0".
		for (AnalyticsScore score : analyticsScores)
			sb.append(sb.length() > 0 ? " " : "").append(score);
		map.put("scores", sb.toString());
		return map;
	}
}
