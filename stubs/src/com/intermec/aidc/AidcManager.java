/*
 * Stand-in for the Intermec AIDC SDK's AidcManager (the scanner service of Intermec handhelds).
 * This device has no such service: connecting succeeds at once and hands over a reader without
 * scanner hardware (see BarcodeReader), so scans keep arriving through the broadcasts that
 * BarcodeScanService registers.
 */
package com.intermec.aidc;

import android.content.Context;

public class AidcManager {
    public interface IServiceListener {
        void onConnect();

        void onDisconnect();
    }

    private static IServiceListener listener;

    public static void connectService(Context context, IServiceListener serviceListener) {
        listener = serviceListener;
        serviceListener.onConnect();
    }

    public static void disconnectService() {
        IServiceListener connected = listener;
        listener = null;
        if (connected != null) connected.onDisconnect();
    }
}
