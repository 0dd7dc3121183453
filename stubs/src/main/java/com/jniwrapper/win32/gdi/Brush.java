/*
 * Stand-in for com.jniwrapper.win32.gdi.Brush of the commercial JNIWrapper WinPack library (no registry
 * serves it): a GDI brush handle; nothing is painted here.
 */
package com.jniwrapper.win32.gdi;

import com.jniwrapper.win32.Handle;

public class Brush extends Handle {

    public enum BrushStyle {
        NULL
    }

    public Brush(BrushStyle style) {
    }
}
