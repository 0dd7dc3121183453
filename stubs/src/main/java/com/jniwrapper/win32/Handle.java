/*
 * Stand-in for com.jniwrapper.win32.Handle of the commercial JNIWrapper WinPack library (no registry serves it):
 * a Windows handle, held as a pointer-wide number.
 */
package com.jniwrapper.win32;

import com.jniwrapper.Pointer;

public class Handle extends Pointer.Void {
}
