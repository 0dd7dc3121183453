/*
 * Stand-in for com.jniwrapper.win32.Msg of the commercial JNIWrapper WinPack library (no registry serves it):
 * the user32 MSG structure, only passed to the stand-in message functions, so it has no members here.
 */
package com.jniwrapper.win32;

import com.jniwrapper.Structure;

public class Msg extends Structure {
}
