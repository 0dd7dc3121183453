/*
 * Rewrites text by regex: each MatchReplacer pairs a pattern with a replacement chosen by its
 * subclass, replace substitutes every match, and the static helpers chain several replacers over a
 * string or over each line of a file. Replacers run in the order given, so each one sees the
 * output of the one before.
 */
package com.dorrovan.mmm.research.database.bulkInserter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class MatchReplacer {
	private static final Logger log = Logger.getLogger(MatchReplacer.class);
	private final Pattern pattern;
	
	public MatchReplacer (Pattern pattern) {
		this.pattern = pattern;
	}
	
	public abstract String replacement(MatchResult m);

	/**
	 * Writes each input line, rewritten and followed by rowdelim, to a new temp file beside the
	 * input whose name starts with the input's name and ends in .csv. It returns that file, or
	 * null after logging an I/O error.
	 */
	public static File matchReplace(File inputFile, String rowdelim, MatchReplacer... replacers) {
		try {
			File outputFile = File.createTempFile(inputFile.getName(), ".csv", inputFile.getParentFile());
			BufferedWriter outputWriter = new BufferedWriter(new FileWriter(outputFile));
			Scanner reader = new Scanner(new FileInputStream(inputFile));
			while (reader.hasNext())
				outputWriter.write(MatchReplacer.matchReplace(reader.nextLine(), replacers) + rowdelim);
			reader.close(); outputWriter.close();
			return outputFile;
		} catch (FileNotFoundException e) {
			log.error(e);
		} catch (IOException e) {
			log.error(e);
		}
		return null;
	}

	public static String matchReplaceToString(File inputFile, String rowdelim, MatchReplacer... replacers) {
		String matchReplace = "";
		try {
			Scanner reader = new Scanner(new FileInputStream(inputFile));
			while (reader.hasNext())
				matchReplace += MatchReplacer.matchReplace(reader.nextLine(), replacers) + rowdelim;
			reader.close(); 
			return matchReplace;
		} catch (FileNotFoundException e) {
			log.error(e);
		}
		return null;
	}

	public static String matchReplace (String text, MatchReplacer... replacers) {
		for (MatchReplacer replacer : replacers)
			text = replacer.replace(text);
		return text;
	}

	/**
	 * Works like the varargs form, but a HashSet gives no fixed order, so the result is only
	 * predictable when the replacers do not depend on each other's output.
	 */
	public static String matchReplace (String text, Set<MatchReplacer> replacers) {
		for (MatchReplacer replacer : replacers)
			text = replacer.replace(text);
		return text;
	}
	
	public String replace(String input) {
		StringBuffer sb = new StringBuffer();
		Matcher m = pattern.matcher(input);
		while (m.find()) {
			// The replacement passes through appendReplacement, where $ and backslash have special
			// meaning; the replacers in these files only return digits.
			m.appendReplacement(sb, replacement(m.toMatchResult()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
	
}
