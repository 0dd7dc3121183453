/*
 * Converts between a sorted strike-to-skew map and a text form. The text holds pairs as strike,
 * comma, skew, with the pairs separated by semicolons. Serializing writes the strikes in ascending
 * order, using Float's default text and skews with exactly two decimals. Parsing reads the pairs
 * back in text order. For example, {100.0=0.123, 105.0=-0.5} becomes "100.0,0.12;105.0,-0.50".
 */
package com.dorrovan.mmm.modules.skew;

import com.dorrovan.mmm.modules.utils.Stuff;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.NavigableSet;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class SkewSnapshotSerializer {
    public static final String EXPORT_STRIKE_SKEW_DELIMITER = ",";
    public static final String EXPORT_NEXT_PAIR_DELIMITER = ";";
    /**
     * US symbols keep the decimal point as '.', which Double.parseDouble reads back. A locale with
     * a decimal comma would clash with the comma delimiter.
     */
    private static final NumberFormat skewFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    static {
        skewFormat.setMaximumFractionDigits(2);
        skewFormat.setMinimumFractionDigits(2);
    }
	
	public static String serializeSkewSnapshot(TreeMap<Float, Double> skewMap) {
		NavigableSet<Float> strikes = skewMap.navigableKeySet();
		String snapshot = "";
		// Walks the keys with higher() until it returns null. An empty map makes first() throw
		// NoSuchElementException.
		for (Float currStrike = strikes.first(); currStrike != null; currStrike = strikes.higher(currStrike)) {
			snapshot += currStrike + EXPORT_STRIKE_SKEW_DELIMITER + 
                                    skewFormat.format(skewMap.get(currStrike)) + EXPORT_NEXT_PAIR_DELIMITER;
		}
		// The string built above always ends with the pair delimiter.
		return Stuff.removeLastChar(snapshot);
	}
	
	/**
	 * Returns null when the text has no tokens, for example "" or ";;". Empty tokens are skipped,
	 * so ";;" yields nothing. A pair without a comma part throws NoSuchElementException, and a
	 * non-numeric value throws NumberFormatException. Both propagate to the caller.
	 */
	public static List<StrikeSkewPairModel> parseSkewSnapshot(String skewSnapshot) {
                List<StrikeSkewPairModel> skewList = null;
		
                StringTokenizer st = new StringTokenizer(skewSnapshot, EXPORT_NEXT_PAIR_DELIMITER);
                if (st.hasMoreTokens()) {
                    skewList = new LinkedList<StrikeSkewPairModel>();
                    while (st.hasMoreTokens()) {
                            String strikeSkewPairStr = st.nextToken();
                            StringTokenizer stInner = new StringTokenizer(strikeSkewPairStr, EXPORT_STRIKE_SKEW_DELIMITER);
					
                            // since we store the strike in string, maybe the parsing would not be valid. 
                            String strikeStr = stInner.nextToken().trim();
                            float strike = Float.parseFloat(strikeStr);
                            
                            String skewStr = stInner.nextToken().trim();
                            Double skew = Double.parseDouble(skewStr);
                            StrikeSkewPrimitivePair pair = new StrikeSkewPrimitivePair();
                            pair.setStrike(strike);
                            pair.setSkew(skew);
                            skewList.add(pair);
                    }
		}
		
		return skewList;
	}

}
