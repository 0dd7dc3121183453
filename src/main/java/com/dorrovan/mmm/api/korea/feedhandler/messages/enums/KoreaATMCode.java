/*
 * Maps the integer codes 0 to 3 to at-the-money classifications, with Futures at 0 and ATM, ITM
 * and OTM at 1 to 3.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaATMCode {
    Futures(0),
    ATM(1),
    ITM(2),
    OTM(3);

    private int value;

    KoreaATMCode(int i) {
        value = i;

    }

    public int getValue() {
        return value;
    }

    /**
     * The switch repeats the constructor values; any other int, such as 4 or -1, returns null
     * rather than throwing.
     */
    public static KoreaATMCode getATMCode(int i) {
        switch (i) {
            case 0:
                return Futures;
            case 1:
                return ATM;
            case 2:
                return ITM;
            case 3:
                return OTM;
            default: {
                return null;
            }
        }

    }

}
