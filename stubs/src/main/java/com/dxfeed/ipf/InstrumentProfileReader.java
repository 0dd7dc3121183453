package com.dxfeed.ipf;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for dxFeed's InstrumentProfileReader: reads an instrument profile file in the text
 * format. A line "#TYPE::=TYPE,FIELD,..." names the fields of the records of that type; each record
 * is a comma separated line starting with its type, values with commas or quotes being quoted
 * ("" inside quotes is a quote). Other lines starting with # are comments.
 */
public class InstrumentProfileReader {

	public List<InstrumentProfile> readFromFile(String fileName) throws IOException {
		List<InstrumentProfile> profiles = new ArrayList<InstrumentProfile>();
		Map<String, List<String>> formats = new HashMap<String, List<String>>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				if (line.startsWith("#")) {
					int definition = line.indexOf("::=");
					if (definition > 0 && !line.startsWith("##")) {
						formats.put(line.substring(1, definition), split(line.substring(definition + 3)));
					}
					continue;
				}
				List<String> values = split(line);
				List<String> format = formats.get(values.get(0));
				if (format == null) {
					throw new IOException("Record of undefined type " + values.get(0) + " in " + fileName);
				}
				InstrumentProfile profile = new InstrumentProfile();
				for (int i = 0; i < format.size() && i < values.size(); i++) {
					profile.setField(format.get(i), values.get(i));
				}
				profiles.add(profile);
			}
		} finally {
			reader.close();
		}
		return profiles;
	}

	private static List<String> split(String line) {
		List<String> values = new ArrayList<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					value.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					value.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				values.add(value.toString());
				value.setLength(0);
			} else {
				value.append(c);
			}
		}
		values.add(value.toString());
		return values;
	}
}
