/*
 * Declares static char arrays, each initialized empty, in us, them and peer series, next to a main
 * method whose body is empty.
 */
package com.dorrovan.mmm.api.sivron;

public class EladEncTest {

    static char[] us1 = {
    };

    static char[] peer1_0 = {
    };

    static char[] them1 = {};

    public static void main(String[] args) throws Exception {
    }

    static char[] us2 = {
    };
    static char[] us3 = {
    };

    static char[] them2 = {};

    static char[] us4 = {
    };

    static char[] them3 = {
    };
    static char[] us5 = {
    };

    static char[] them4 = {};

}
