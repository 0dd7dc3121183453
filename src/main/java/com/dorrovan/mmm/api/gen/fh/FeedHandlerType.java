package com.dorrovan.mmm.api.gen.fh;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies a feed handler: either one of the known feeds, or a fix/onix feed named with a suffix
 * (such as "fixMEFF"). Used as a map key, so equal names mean equal types.
 */
public interface FeedHandlerType {

    String name();

    enum FeedHandlerTypeEnum implements FeedHandlerType {
        Sivron, SivronTest, InteractiveData, Fixnetix, EurexEnBS, EurexEMDI, EurexEOBI, XetraEnBS, Bloomberg, SimLight,
        fix, onix, dx, MXHSV, Ukraine, India, KRX, Omnet, BitCoin, Liffe, CME, MDP3, Client, ICE, NFX, NLX, LSE,
        Scorpion, MultiFeed;

        /** Every constant by its lowercased name. */
        public final static Map<String, FeedHandlerType> stringToFeedHandlerType = new HashMap<String, FeedHandlerType>();

        static {
            for (FeedHandlerTypeEnum type : values()) {
                // If two constants lowercased to the same key, the later one would replace the
                // earlier.
                stringToFeedHandlerType.put(type.name().toLowerCase(), type);
            }
        }
    }

    class FeedHandlerTypeWithSuffix implements FeedHandlerType {

        private final String name;

        public FeedHandlerTypeWithSuffix(String name) {
            this.name = name;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only to another suffixed type with the same name, never to an enum constant,
            // even one with that name.
            return o instanceof FeedHandlerTypeWithSuffix && name.equals(((FeedHandlerTypeWithSuffix) o).name);
        }

        @Override
        public int hashCode() {
            // Hashes the name so that hashing agrees with equals for map keys.
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
