/*
 * Reads a news headline message into id, time, headline and subject codes from its key=value form,
 * and toMap writes the four fields back in that order.
 */
package com.dorrovan.mmm.api.reuters.messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A news story headline with its subject codes, e.g. "N2:LEN" (scheme:code); subjects travel
 * space-separated in the "subjects" field.
 */
public class NewsItem extends ReutersMessage {

	private final String id;
	private final String time;
	private final String headline;
	private final List<String> subjects;

	public NewsItem(String message) {
		Map<String, String> map = parse(message);
		this.id = value(map, "id");
		this.time = value(map, "time");
		this.headline = value(map, "headline");
		String subjectsStr = value(map, "subjects").trim();
		// A blank field gives a growable ArrayList, otherwise Arrays.asList gives a fixed-size
		// list, so adding to or removing from getSubjects throws UnsupportedOperationException in
		// that case.
		this.subjects = subjectsStr.isEmpty() ? new ArrayList<String>() : Arrays.asList(subjectsStr.split(" +"));
	}

	public List<String> getSubjects() {
		return subjects;
	}

	@Override
	protected Map<String, String> toMap() {
		Map<String, String> map = newMap();
		map.put("id", id);
		map.put("time", time);
		map.put("headline", headline);
		StringBuilder sb = new StringBuilder();
		// Subjects are rejoined with single spaces, e.g. "N2:LEN   N2:US" reads back as "N2:LEN
		// N2:US".
		for (String subject : subjects)
			sb.append(sb.length() > 0 ? " " : "").append(subject);
		map.put("subjects", sb.toString());
		return map;
	}
}
