/*
 * Stand-in for com.jniwrapper.win32.ui.Wnd of the commercial JNIWrapper WinPack library (no registry serves it):
 * a window handle. user32 cannot run here, so windows are never shown and messages sent to them go nowhere.
 */
package com.jniwrapper.win32.ui;

import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.system.Module;

public class Wnd extends Handle {

    public enum ShowWindowCommand {
        HIDE, SHOW
    }

    public static Wnd createWindow(int style, String className, String windowName, int extStyle,
            int x, int y, int width, int height, Wnd parent, Handle menu, Module instance, Handle param) {
        return new Wnd();
    }

    public void show(ShowWindowCommand command) {
    }

    public void sendMessageEx(int message, int wParam, int lParam) {
    }

    public void postMessage(int message, int wParam, int lParam) {
    }
}
