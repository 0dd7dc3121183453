/*
 * Stand-in for com.jniwrapper.win32.ui.WndClass of the commercial JNIWrapper WinPack library (no registry
 * serves it): a window class; registering it has no visible effect here.
 */
package com.jniwrapper.win32.ui;

import com.jniwrapper.win32.gdi.Brush;

public class WndClass {

    public WndClass(WindowProc windowProc, String className) {
    }

    public void setBackground(Brush brush) {
    }

    public void register() {
    }
}
