/*
 * Maps the one-character message type in the header to Login, Heartbeat or Application. getByType
 * looks the code up in a map filled once when the enum loads, and returns null for any other
 * character.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.enums;

import java.util.HashMap;
import java.util.Map;

public enum KoreaOMSMessageTypeHFT {
    Login('L'),
    Heartbeat('H'),
    Application('D');

    private char id;

    private static Map<Character, KoreaOMSMessageTypeHFT> msgTypeMap = new HashMap<Character, KoreaOMSMessageTypeHFT>();

    KoreaOMSMessageTypeHFT(char id) {
        this.id = id;
    }

    public char getId() {
        return id;
    }

    public static KoreaOMSMessageTypeHFT getByType(char typeCode) {
        return msgTypeMap.get(typeCode);
    }

    static {
        for (KoreaOMSMessageTypeHFT messageTypeHFT : values()) {
            msgTypeMap.put(messageTypeHFT.getId(), messageTypeHFT);
        }
    }
}
