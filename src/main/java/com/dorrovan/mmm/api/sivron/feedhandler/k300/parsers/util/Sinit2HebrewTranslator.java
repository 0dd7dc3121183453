/*
 * Converts a sinit-encoded string to Hebrew characters and reverses it for right-to-left order,
 * while each run of digits keeps its left-to-right order. '`' through 'z' map to U+05D0–U+05EA,
 * and every other byte is copied unchanged.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.util;

public class Sinit2HebrewTranslator {

	// create translator from sinit encoding to hebrew ('@' marks chars that are kept as is):
	private static final char[] sin2Heb = new char[256];
	static {
		// '@' marks a slot with no mapping, so translate falls back to the input byte.
		for (int ii=0;ii<sin2Heb.length;ii++) { sin2Heb[ii]   = '@'; }
		sin2Heb['`'] = '\u05d0'; sin2Heb['a'] = '\u05d1'; sin2Heb['b'] = '\u05d2'; sin2Heb['c'] = '\u05d3'; 
		sin2Heb['d'] = '\u05d4'; sin2Heb['e'] = '\u05d5'; sin2Heb['f'] = '\u05d6'; sin2Heb['g'] = '\u05d7';
		sin2Heb['h'] = '\u05d8'; sin2Heb['i'] = '\u05d9'; sin2Heb['j'] = '\u05da'; sin2Heb['k'] = '\u05db'; 
		sin2Heb['l'] = '\u05dc'; sin2Heb['m'] = '\u05dd'; sin2Heb['n'] = '\u05de'; sin2Heb['o'] = '\u05df';
		sin2Heb['p'] = '\u05e0'; sin2Heb['q'] = '\u05e1'; sin2Heb['r'] = '\u05e2'; sin2Heb['s'] = '\u05e3'; 
		sin2Heb['t'] = '\u05e4'; sin2Heb['u'] = '\u05e5'; sin2Heb['v'] = '\u05e6'; sin2Heb['w'] = '\u05e7';
		sin2Heb['x'] = '\u05e8'; sin2Heb['y'] = '\u05e9'; sin2Heb['z'] = '\u05ea';
	}

	public static String translate(String sinit) {
		if (sinit.isEmpty())  { return ""; }

		// Each byte yields exactly one output char, which is why hebchar is sized by the byte
		// count. Indexing sin2Heb with the signed byte expects ASCII input.
		byte[] sinitBA = sinit.getBytes();
		char[] hebchar = new char[sinitBA.length];
		int dstInd =0;

		// loop msg from behind:
		for (int srcInd=sinitBA.length-1; srcInd>=0; srcInd--) {
			byte sinChar = sinitBA[srcInd];
			if (isDigit(sinChar)) {
				// store digit:
				int orig = srcInd;
				int beginOfNumInd = srcInd;
				// srcInd moves back with the run, so the outer loop resumes just before the
				// number.
				while (((srcInd-1) >= 0) && isDigit(sinitBA[srcInd-1])) {
					// check if next char is also a numeric digit:
					srcInd--;
					beginOfNumInd--;
				}
				// insert number as is:
				for (int kk=beginOfNumInd; kk<=orig; kk++) {
					hebchar[dstInd++] = (char) sinitBA[kk]; 
				}
			}
			else {					
				char hebChar = sin2Heb[sinChar];
				if (hebChar == '@')  { hebChar = (char)sinChar; }
				hebchar[dstInd++] = hebChar;
			}
		}
		return new String(hebchar);
	}

	private static boolean isDigit(byte aByte) {
		return ((aByte >= '0') && (aByte <= '9'));
	}

	public static void main(String[] args) {
		System.out.println("|"+Sinit2HebrewTranslator.translate("567 rah 786 rah")+"|");
	}
}
