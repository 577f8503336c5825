/*
 * Static logging hooks that CksNativeLibrary calls with the current call state, a source tag and a
 * message. As written, every method here discards its arguments, getLog returns null and DEBUG is
 * the constant false.
 */
package com.alvitec.dialer.ckslib;

import com.component.CallState;

public class CksLogger {

    public static final boolean DEBUG = false;

    public static void printError(CallState callstate, String sourceFile, String msg) {
    }

    public static void printInfo(CallState callstate, String sourceFile, String msg) {
    }
    public static void printDebug(CallState callstate, String sourceFile, String msg) {
    }
    public static void printNative(CallState callstate, String sourceFile, String msg) {
    }
    public static void clearLog() {
    }
    public static synchronized void addToLog(CallState callstate, String sourceFile, String msg) {
    }
    public static String getLog() {
        return null;
    }
}
