/*
 * Returns the first cracker whose getFixVersion equals versionString. If none matches, including
 * when no crackers are passed, it throws UnsupportedOperationException.
 */
package com.dorrovan.mmm.api.fix.messageCracker;

public class FixMessageCrackerFactory {
    public static MyMessageCracker createMessageCracker(String versionString, MyMessageCracker... messageCrackers) {
        for(MyMessageCracker messageCracker : messageCrackers) {
            if(messageCracker.getFixVersion().equals(versionString)) {
                return messageCracker;
            }
        }

        throw new UnsupportedOperationException("Could not find message cracker for fix version " +  versionString);
    }
}
