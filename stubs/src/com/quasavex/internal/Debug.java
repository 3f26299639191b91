/*
 * Stand-in for the camera decoder library's debug log (see decoder.CortexDecoderLibrary).
 * debugLevel says how much is written: debug lines from 3 on, verbose lines from 5 on.
 */
package com.quasavex.internal;

import android.util.Log;

public class Debug {
    public static int debugLevel = 4;

    public static void debug(String tag, String message) {
        if (debugLevel >= 3) Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        if (debugLevel >= 5) Log.v(tag, message);
    }
}
