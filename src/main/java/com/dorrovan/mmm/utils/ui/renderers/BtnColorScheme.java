/*
 * Holds a button's background colour for its normal and its pressed state.
 */
package com.dorrovan.mmm.utils.ui.renderers;

import java.awt.Color;

public class BtnColorScheme {

    final public Color normal;
    final public Color pressed;

    public BtnColorScheme(Color normal, Color pressed) {
        this.normal = normal;
        this.pressed = pressed;
    }
}
