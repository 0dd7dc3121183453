/*
 * Stand-in for com.jniwrapper.win32.ui.WindowProc of the commercial JNIWrapper WinPack library (no registry
 * serves it): a window procedure callback with the message fields it receives; the default handling does nothing.
 */
package com.jniwrapper.win32.ui;

import com.jniwrapper.Callback;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;

public abstract class WindowProc extends Callback {

    protected Wnd _wnd = new Wnd();
    protected UInt _msg = new UInt();
    protected Pointer.Void _wParam = new Pointer.Void();
    protected Pointer.Void _lParam = new Pointer.Void();
    protected Pointer.Void _result = new Pointer.Void();

    protected WindowProc() {
        init(new Parameter[]{_wnd, _msg, _wParam, _lParam}, _result);
    }

    public void callback() {
    }
}
