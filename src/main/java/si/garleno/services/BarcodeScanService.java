/*
 * Collects barcode text from two kinds of sources and hands each scan, trimmed, to the
 * BarcodeScanInterface from the latest start() call. One source is scan broadcasts, caught by a
 * BroadcastReceiver registered on the given activity. The other is an AIDC reader library
 * connection whose reads arrive through barcodeRead(). All state is static, so one activity and
 * callback are served at a time, and a new start() replaces the previous receiver and callback.
 * stop() unregisters the receiver, releases the reader, re-enables the virtual wedge and clears
 * the activity and callback. Neither path delivers anything while IFC.scanDispatchHookEnabled is
 * false.
 */
package si.garleno.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.intermec.aidc.AidcManager;
import com.intermec.aidc.BarcodeReadEvent;
import com.intermec.aidc.BarcodeReadListener;
import com.intermec.aidc.BarcodeReader;
import com.intermec.aidc.BarcodeReaderException;
import com.intermec.aidc.VirtualWedge;
import com.intermec.aidc.VirtualWedgeException;

import si.garleno.supportclasses.IFC;

/*
 * Used anywhere to process data coming from barcode scanners
 *
 * Every class using the scan service MUST run:
 * BarcodeScanService.start(activity, barcodeScanInterface);
 * and in the onPause() method of the activity run:
 * BarcodeScanService.stop();
 *
 * */

public class BarcodeScanService implements BarcodeReadListener {
    private static final String TAG = "BarcodeApp";
    /**
     * Set only by a successful AIDC onConnect and cleared by stop(). Both stay null when no
     * connection is made, which is why stop() checks them before use.
     */
    private static BarcodeReader bcr;
    private static VirtualWedge wedge;

    /**
     * Replaced on every start(). The AIDC onConnect callback registers whichever instance this
     * field holds when it runs.
     */
    public static BarcodeScanService scanService;

    /**
     * One filter is shared across start() calls, and the actions are added to it each time start()
     * runs.
     */
    private static IntentFilter intentFilter = new IntentFilter();
    private static Activity activity = null;
    private static BarcodeScanInterface barcodeScanInterface;
    /**
     * Receiver registered on the stored activity. Both start() and stop() unregister it through
     * that activity.
     */
    private static BroadcastReceiver scannBroadcastReceiver;

    private static boolean scanServiceIsStarted = false;

    /**
     * Net count of start() calls minus stop() calls; for example start, start, stop leaves 1.
     */
    private static int counter = 0;

    /**
     * Called by the AIDC reader, not necessarily on the UI thread, so the callback is posted to
     * the stored activity's UI thread.
     */
    @Override
    public void barcodeRead(BarcodeReadEvent barcodeReadEvent) {

        // Local copies keep the callback and activity seen at read time, even if stop() nulls the
        // static fields before the posted Runnable runs.
        final BarcodeScanInterface scanInterface = barcodeScanInterface;
        final Activity currentActivity = activity;
        if(IFC.scanDispatchHookEnabled && scanInterface != null && currentActivity != null ) {
            final String barcode = barcodeReadEvent.getBarcodeData().trim();
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanInterface.onBarcodeScanned(barcode);
                }
            });
        }

    }

    //ANY CLASS USING THE SCAN SERVICE, MUST RUN
    public static void start(Activity _activity, BarcodeScanInterface _barcodeScanInterface) {

        // Registers a fresh receiver for the scan broadcast actions and asks the AIDC library to
        // connect. Both can be active on one device, so either path may deliver a scan.
        scanServiceIsStarted = true;

        counter++;
        // Removes the receiver still registered on the previous activity when start() is called
        // again without stop(). A failure such as an already unregistered receiver is ignored.
        if(scannBroadcastReceiver!=null && activity != null) {
            try {activity.unregisterReceiver(scannBroadcastReceiver);}catch(Exception ignored){}
        }
        activity = _activity;
        barcodeScanInterface = _barcodeScanInterface;
        scanService = new BarcodeScanService();

        intentFilter.addAction("si.garleno.action.RECVR");
        intentFilter.addAction("com.android.server.scannerservice.broadcast");

        //cipherlab
        intentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
        intentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");


        // Registered without a handler, so it runs on the main thread and calls the callback
        // directly, unlike barcodeRead().
        scannBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String source = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.source");

                // When the source extra equals "scanner" in any case, the text is read from the
                // data_string extra whatever the action is. All other intents are read by action
                // below.
                if( source!=null && source.equalsIgnoreCase("scanner")  ) {
                    // get the data from the intent
                    String data = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");

                    if (data != null && data.length() > 0 && IFC.scanDispatchHookEnabled) {
                        if (barcodeScanInterface != null) barcodeScanInterface.onBarcodeScanned(data.trim());
                    }
                    //datawedge end
                }
                else {
                    // Each action uses its own extra key. An unlisted action leaves data null, so
                    // nothing is delivered.
                    String data = null;


                    if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                        data = intent.getStringExtra("Decoder_Data");
                    } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
                        data = intent.getStringExtra("Decoder_Data");
                    } else if (intent.getAction().equals("si.garleno.action.RECVR")) {
                        data = intent.getStringExtra("data");
                        // For this action the fallback order is "data", then "Decoder_Data", then
                        // the first element of the string array extra. Example: only the array
                        // ["ABC123 "] present gives "ABC123 ", which is delivered as "ABC123".
                        if (data == null) data = intent.getStringExtra("Decoder_Data");

                        //mellerix scanner
                        String[] densoData = intent.getStringArrayExtra("com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.BARCODE_DATA");
                        if (data == null && densoData != null && densoData.length > 0)
                            data = densoData[0];
                    } else if (intent.getAction().equals("com.android.server.scannerservice.broadcast")) {
                        data = intent.getStringExtra("m3scannerdata");
                    }

                    // Empty strings are dropped as well as null. The callback field is read at
                    // delivery time, so a broadcast arriving after stop() is ignored.
                    if (data != null && data.length() > 0 && IFC.scanDispatchHookEnabled) {
                        if (barcodeScanInterface != null) barcodeScanInterface.onBarcodeScanned(data.trim());
                    }


                }

            }
        };
        //register broadcast receiver for scan intents
        if(scannBroadcastReceiver!=null) {
            try {activity.unregisterReceiver(scannBroadcastReceiver);}catch(Exception ignored){}
        }
        activity.registerReceiver(scannBroadcastReceiver, intentFilter);


        //NB for intermec devices
        try {
            // Any exception from connecting is caught below and only logged. The reader and wedge
            // then stay null, and only the broadcast path delivers scans.
            AidcManager.connectService(activity, new AidcManager.IServiceListener() {
                @Override
                public void onConnect() {
                    try {
                        bcr = new BarcodeReader();
                        wedge = new VirtualWedge();
                        // The wedge is switched off while this class holds the reader so reads
                        // come through the listener; stop() turns it back on.
                        wedge.setEnable(false); //deactivate wedge scanning
                        try {
                            if (bcr != null) {
                                bcr.setScannerEnable(true);
                                // Reads scanService at callback time, so the listener is the
                                // instance from the most recent start().
                                bcr.addBarcodeReadListener(scanService);
                            }
                        } catch (BarcodeReaderException e) {
                            e.printStackTrace();
                        }
                    } catch (BarcodeReaderException | VirtualWedgeException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDisconnect() {
                }
            });
        } catch(Exception e) {
            Log.i("BSS", "Intermec AidcManager unhandled exception - code probably not executed on intermec device");
        }



    }

    //ANY CLASS USING THE SCAN SERVICE, MUST RUN on pause
    public static void stop() {
        // Precondition: a prior start(), because the stored activity and receiver are used
        // directly here.
        counter--;
        //cleanup
        activity.unregisterReceiver(scannBroadcastReceiver); //close defined broadcast receiver
        try {
            if(wedge != null) {
                // The wedge is restored before the reader is closed, so a VirtualWedgeException
                // skips closing the reader and leaves bcr set.
                wedge.setEnable(true); //reactivate wedge scanning
                wedge = null;
            }
            if(bcr != null) {
                bcr.close(); //release the barcode reader
                bcr = null;
            }
        } catch (VirtualWedgeException e) {
            e.printStackTrace();
        }

        // Called whether or not a connection was ever made.
        AidcManager.disconnectService();

        // With the callback cleared, later broadcasts and new reader events deliver nothing.
        activity = null;
        barcodeScanInterface = null;
        scanServiceIsStarted = false;
    }

    //call after start to check if service is started and eligible for onclick event handling
    public static boolean serviceIsStarted() {
        return scanServiceIsStarted;
    }

    public static int counter() {
        return counter;
    }

    /**
     * Implementations receive each scan already trimmed. Scans from barcodeRead() arrive on the UI
     * thread.
     */
    public interface BarcodeScanInterface {
        public void onBarcodeScanned(String barcode);
    }

}
