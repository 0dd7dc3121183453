/*
 * Returns the first supplied cracker, in argument order, whose reported FIX version equals the
 * requested string; with no match, including an empty argument list or a null version, it throws
 * UnsupportedOperationException.
 */
package com.dorrovan.mmm.api.fixonix.messageCracker;

public class OnixMessageCrackerFactory {
	
	public static OnixMessageCracker createMessageCracker(String versionString, OnixMessageCracker... messageCrackers) {
		for (OnixMessageCracker messageCracker : messageCrackers) {
			if (messageCracker.getFixVersion().equals(versionString)) {
				return messageCracker;
			}
		}
		throw new UnsupportedOperationException("Could not find message cracker for fix version " + versionString);
	}
}
