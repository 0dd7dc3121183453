/*
 * Creates a hidden 1×1 native window and runs a Win32 message loop for it. The window's procedure
 * forwards each message it receives to a NewSivronMessageListener. GetMessage retrieves only
 * messages for windows owned by the calling thread, so run() has to execute on the thread that
 * built the window. Other threads reach that loop by posting to the handle returned from getHwnd.
 * setKill clears the loop flag and destroys the window.
 */
package com.dorrovan.mmm.api.sivron.agent;

import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Library;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.gdi.Brush;
import com.jniwrapper.win32.system.Module;
import com.jniwrapper.win32.ui.WindowProc;
import com.jniwrapper.win32.ui.Wnd;
import com.jniwrapper.win32.ui.WndClass;
import com.dorrovan.mmm.api.sivron.agent.sml.NewSivronMessageListener;
import com.dorrovan.mmm.utils.PlatformEnvironment;

public class TransparentNativeWindow {
    private final Wnd hWnd;
    private final Library user = new Library("user32");
    private final Function getMessage = user.getFunction("GetMessageA", null);
    private final Function translateMessage = user.getFunction("TranslateMessage", null);
    private final Function dispatchMessage = user.getFunction("DispatchMessageA", null);
    private final Function destroyWindow = user.getFunction("DestroyWindow", null);


    /**
     * Checked once per loop pass; setKill sets it false.
     */
    private boolean on;

    public TransparentNativeWindow(NewSivronMessageListener nsml) {
        String className = getClass().getName();
        WindowProc transparentWindowProc = new TransparentWindowProc(nsml);
        WndClass wndClass = new WndClass(transparentWindowProc, className);
        // A NULL brush leaves the background unpainted.
        wndClass.setBackground(new Brush(Brush.BrushStyle.NULL));

        wndClass.register();
        int extStyle = 13565952;
        int style = 776;
        String caption = "Transparent Native Dialog";
        Module hModule = Module.getCurrent();
        Wnd nullParent = new Wnd();
        Handle NULL = new Handle();
        // The window is 1×1 pixels at (1,1), with no parent and no menu.
        hWnd = Wnd.createWindow(style, getClass().getName(), caption, extStyle,
                1, 1, 1, 1, nullParent, NULL, hModule, NULL);

        on = true;
    }

    public Wnd getHwnd() {
        return hWnd;
    }

    public void run() {
        hWnd.show(Wnd.ShowWindowCommand.SHOW);
        hWnd.show(Wnd.ShowWindowCommand.HIDE);

        Msg msg = new Msg();
        Pointer msgPointer = new Pointer(msg);
        Bool result = new Bool();
        // The null window filter together with the zero min and max filters makes GetMessage
        // return any message for any window of this thread.
        Pointer _hSplash = new Pointer((Msg) null);

        // message pump; runs until setKill() clears the flag
        while (on) {
            // GetMessage blocks until a message arrives, so clearing the flag takes effect only
            // after the next message.
            getMessage.invoke(result, msgPointer, _hSplash, new UInt32(0), new UInt32(0));
            // A false result skips dispatch; the loop itself ends only when the flag is cleared.
            if (!result.getValue()) {
                continue;
            }

            translateMessage.invoke(null, msgPointer);
            dispatchMessage.invoke(null, msgPointer);
        }
    }

    public void setKill() {
        on = false;
        if (hWnd != null) {
            hWnd.show(Wnd.ShowWindowCommand.SHOW);
            Bool b = Bool.FALSE;
            destroyWindow.invoke(b, hWnd);
        }
    }

    /**
     * Bridges native window messages to the listener. wParam is narrowed to int and lParam is kept
     * as long. Any Throwable is reported to the platform environment so it does not cross the
     * native callback. The base callback then runs for every message.
     */
    private static class TransparentWindowProc extends WindowProc {

        private final NewSivronMessageListener nsml;

        private TransparentWindowProc(NewSivronMessageListener platformMessageListener) {
            nsml = platformMessageListener;
        }

        @Override
        public void callback() {
            int message = (int) _msg.getValue();
            int wParam = (int) _wParam.getValue();
            long lParam = _lParam.getValue();
            try {
                nsml.handle(_wnd, message, wParam, lParam);
            } catch (Throwable e) {
                PlatformEnvironment.getInstance().handleException(e);
            }
            super.callback();
        }
    }
}
