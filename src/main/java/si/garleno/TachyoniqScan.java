/*
 * Runs one barcode scan through a decoder library and returns the first decoded text to the
 * calling activity as the SCAN_RESULT extra. onCreate writes a fixed set of default settings into
 * the private "TACHYONIQ" preference store, puts the library's camera preview into the layout and
 * asks for camera and storage access. onResume starts a scan once both are granted. Each start
 * first runs every stored key through pushPreference, which turns it into a decoder setting or a
 * symbology property. Without an activated license the user picks a license file instead, which
 * onActivityResult reads and hands to the library; decoded data comes back through the library
 * callbacks, which stop the camera and finish the activity.
 */
package si.garleno;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.quasavex.camera.CameraType;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.decoder.CortexDecoderLibraryCallback;
import com.quasavex.internal.Debug;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.Symbologies;
import com.quasavex.symbology.SymbologyType;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import si.garleno.supportclasses.GarlenoToolbar;

/**
 * Implements both library callback interfaces so that decode results and license activation
 * outcomes are reported straight to this activity; onCreate registers it with setCallback(this)
 * right after getting the shared library object.
 */
public class TachyoniqScan extends AppCompatActivity implements CortexDecoderLibraryCallback, LicenseCallback {
    /**
     * Shared by the Log calls and the library's Debug calls, so output from both can be filtered
     * under one tag.
     */
    static final String TAG = "TachyoniqScan";

    /**
     * onRequestPermissionsResult has a branch for each of these three codes, but requestPermission
     * is called only once in this class, with CAMERA_STORAGE_PERMISSION_CODE. So in practice only
     * the combined branch is reached by requests made here.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 35;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 36;
    private static final int CAMERA_STORAGE_PERMISSION_CODE = 37;

    DisplayMetrics displayMetrics;

    private RelativeLayout mCameraFrame;
    private SharedPreferences prefs;

    /**
     * Bound to the main looper, so the camera start task posted by postStartCameraAndDecodeTask
     * runs on the UI thread after the current UI work finishes, whichever thread posted it.
     */
    private Handler mMainHandler;

    /**
     * One shared instance is obtained in onCreate and released in onDestroy with
     * closeSharedObject; every camera, decoding and settings call in this class goes through it.
     */
    private CortexDecoderLibrary mCortexDecoderLibrary;

    private View mCameraPreview;

    /**
     * Shows the text of the last decode. resetBarcodeResultUI clears it on pause and when the user
     * taps to scan again.
     */
    private TextView mBarcodeResult;
    /**
     * Hint view that startScanning hides. Nothing shown here makes it visible again.
     */
    private TextView mTap;

    private boolean mSuccessfulScan = false;
    private boolean mScanning = false;
    /**
     * Set true in onPause and back to false in onResume. The posted start task checks it so that a
     * start queued just before a pause does not begin decoding, though it still starts the
     * preview.
     */
    private boolean mStopDecoding = false;
    /**
     * Loaded from "picklist_mode" in each onResume. While it is true the preview runs but
     * startDecoding is never called, and pushPreference also sets the decoder tolerance to 0.
     */
    private boolean mPicklistMode;
    private boolean mTargetLocator = false;

    private App mApplication;

    /**
     * Request code for the license file chooser opened by startScanningAndDecoding.
     * onActivityResult matches it before it reads anything.
     */
    private static int SELECT_FILE =  3;

    /**
     * The order matters. requestPermission reads indices 0 and 1 for its rationale check, and the
     * combined result branch needs exactly two grant results.
     */
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * The defaults are written before super.onCreate and replace whatever was stored, so on every
     * creation these keys go back to these values. Keys not written here, such as focus,
     * resolution or camera_type, keep any value stored earlier.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Create default shared preferences on app creation
        prefs = this.getSharedPreferences(
                "TACHYONIQ", Context.MODE_PRIVATE);
        // apply() updates the in-memory map at once and writes to disk later, so pushPreference
        // below and the later pushPreferences already see these values.
        prefs.edit().putBoolean("code128", true).apply();
        prefs.edit().putString("encoding_character", "UTF-8").apply();
        prefs.edit().putInt("seekbar_value", 1).apply();
        prefs.edit().putBoolean("n_barcodes", true).apply();

        prefs.edit().putBoolean("low_contrast_mode", true).apply();
        prefs.edit().putString("direct_part_marking", "0").apply();
        prefs.edit().putString("decode_data_parsing", "0").apply();

        prefs.edit().putBoolean("vibrate_on_scan", true).apply();
        prefs.edit().putBoolean("beep_mode", true).apply();
        prefs.edit().putString("beep_sounds", "1").apply();
        prefs.edit().putString("beep_sounds", "1").apply();
        prefs.edit().putBoolean("continuous_scan_mode", false).apply();
        prefs.edit().putBoolean("large_data_display", false).apply();
        prefs.edit().putBoolean("picklist_mode", false).apply();
        // Stored as a string because pushPreference turns it into a number with Integer.parseInt.
        // "4" parses cleanly, so the call below cannot throw.
        prefs.edit().putString("debug_level", "4").apply();
        prefs.edit().putBoolean("debug_mode", false).apply();
        prefs.edit().putBoolean("decode_count", false).apply();
        prefs.edit().putString("save_images", "0").apply();

        prefs.edit().putBoolean("multi_res_mode", false).apply();


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tachyoniq_scan);
        // The toolbar becomes the action bar with the up arrow on and the title hidden; a press on
        // the arrow goes to onSupportNavigateUp.
        Toolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mApplication = (App)getApplication();


        // Sets Debug.debugLevel from the value just written, before any other setting is sent. All
        // other keys are pushed only when a scan starts.
        pushPreference(prefs, "debug_level");

        // Gets the library's shared instance, which is released in onDestroy. The callback must be
        // registered before scanning so that results reach this activity.
        mCortexDecoderLibrary = CortexDecoderLibrary.sharedObject(this, "");
        mCortexDecoderLibrary.setCallback(this);
        mPicklistMode = false;
        // The preview view is inserted at child index 0 of the scanner frame. A RelativeLayout
        // draws later children on top, so the result text and other overlays stay visible above
        // the camera image.
        mCameraPreview = mCortexDecoderLibrary.getCameraPreview();
        mCameraFrame = (RelativeLayout) findViewById(R.id.cortex_scanner_view);
        mCameraFrame.addView(mCameraPreview, 0);

        mBarcodeResult = (TextView) findViewById(R.id.barcode_result);
        mTap = (TextView) findViewById(R.id.tap_to_scan_again);

        // Handler used only to post the camera start onto the main thread.
        mMainHandler = new Handler(Looper.getMainLooper());

        displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the size and density of the default display.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Multi-frame decoding is off at creation. onResume sets it again from
        // "multi_frame_decode", so the stored value wins once the activity is visible.
        mCortexDecoderLibrary.enableMultiFrameDecoding(false);

        // Runtime permission requests exist only from API 23. On older releases the permissions
        // are granted at install time, and onResume starts scanning without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for both permissions together when either one is missing, so the result branch
            // always gets both answers.
            if(!checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !checkPermissions(Manifest.permission.CAMERA)){
                requestPermission(PERMISSIONS,CAMERA_STORAGE_PERMISSION_CODE);
            }
        }

        // The floating button takes the same path as onResume: scan at once with an active
        // license, otherwise open the license file chooser.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               startScanningAndDecoding();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar's up arrow like the back button and reports the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        // Resets the per-visit flags and rereads the mode settings before starting, so changes
        // made in the store while the activity was away take effect here.
        super.onResume();
        mStopDecoding = false;
        mPicklistMode = prefs.getBoolean("picklist_mode", false);
        mTargetLocator = prefs.getBoolean("barcode_locator", false);
        mSuccessfulScan = false;

        // Replaces the false set in onCreate with the stored choice; when the key is absent the
        // default keeps it off.
        mCortexDecoderLibrary.enableMultiFrameDecoding(prefs.getBoolean("multi_frame_decode", false));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Both permissions must be held. On the first launch, before the user answers the
            // request from onCreate, nothing starts here.
            if(checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkPermissions(Manifest.permission.CAMERA)){
                startScanningAndDecoding();
            }
        } else{
            startScanningAndDecoding();
        }

    }

    @Override
    public void onPause() {
        // Sets the stop flag before any camera call, so a start task still queued on the handler
        // will not start decoding after the camera is closed.
        Debug.debug(TAG, "onPause()");
        super.onPause();
        mStopDecoding = true;
        // stopCamera only stops decoding, and closeCamera then stops decoding again, stops the
        // preview and closes the camera. The result text is cleared last.
        stopCamera();
        closeCamera();
        resetBarcodeResultUI();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared decoder object. No method of this activity may touch
        // mCortexDecoderLibrary after this call.
        mCortexDecoderLibrary.closeSharedObject();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a SELECT_FILE request that ended in RESULT_OK is handled; a cancelled chooser or
        // any other request code falls through with no action.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE && resultCode == Activity.RESULT_OK) {
            // Get the Uri of the selected file
            Uri uri = data.getData();
            // A missing Uri or stream ends the method silently, and the license is left as it was.
            if ( uri == null){
                return;
            }
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                if ( in == null){
                    return;
                }
                // readLine strips each line ending, and a '\n' is added after every line. For
                // example, a file holding "A\r\nB" with no final newline becomes "A\nB\n", so the
                // library always gets '\n' line breaks and a trailing newline.
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line).append('\n');
                }
                String s = total.toString();
                Log.d(TAG, "License file read, " + s.length() + " chars");
                // Passes the whole text to the library. The activation outcome comes back through
                // onActivationResult, which shows a toast.
                mCortexDecoderLibrary.loadLicenseFile(s);

            } catch (Exception e) {
                // Any read or load failure is only logged, and the user sees no message.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * With an activated license:
     * 1. Push preferences to library
     * 2. Start scanning
     * Otherwise let the user pick a license file.
     */
    private void startScanningAndDecoding() {

        // Push updated or new preferences to library
        if (mCortexDecoderLibrary.isLicenseActivated()) {
            // Settings are pushed on every start, not once, so any change written to the store
            // since the last scan reaches the decoder before the camera runs.
            pushPreferences();

            startScanning();
        }else {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "Select V2C File"),SELECT_FILE);
        }

    }

    /**
     * The underlying camera will be started and begin decoding.
     */
    void startScanning() {
        // Called from startScanningAndDecoding and the tap listener. It hides the hint, turns off
        // tap-to-restart while a scan is running, and then queues the camera start.
        Debug.debug(TAG, "startScanning()");

        // runOnUiThread runs the change at once on the UI thread and posts it from any other
        // thread, so calling startScanning from any thread is allowed.
        runOnUiThread(new Runnable() {
            public void run() {
                mTap.setVisibility(View.INVISIBLE);
            }
        });

        // Removing the listener stops taps during a scan from starting a second one. stopScanning
        // puts tapListener back once a result has arrived.
        mCameraFrame.setOnClickListener(null);
        postStartCameraAndDecodeTask();
    }

    /**
     * Post a runnable to start the camera preview, then start the decoder
     */
    private void postStartCameraAndDecodeTask() {
        // The preview is always started, even in picklist mode or after onPause set the stop flag.
        // The two flags are read when the task runs, not when it is posted.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mCortexDecoderLibrary.startCameraPreview();

                // Don't decode in picklist mode.
                if (!mPicklistMode && !mStopDecoding) {
                    mCortexDecoderLibrary.startDecoding();
                }
            }
        });
    }

    /**
     * The underlying camera will stop decoding and reset its state.
     */
    void stopScanning(boolean dofeedback) {
        // Stops decoding before the preview and makes the camera frame tappable, so that one tap
        // starts a new scan through tapListener.
        Debug.debug(TAG, "stopScanning()");
        mCortexDecoderLibrary.stopDecoding();

        mCameraFrame.setOnClickListener(tapListener);
        mCortexDecoderLibrary.stopCameraPreview();
    }

    public void stopCamera() {
        // Stops decoding only; the preview keeps running and the camera stays open.
        Debug.debug(TAG, "stopCamera()");
        mCortexDecoderLibrary.stopDecoding();
    }

    public void closeCamera() {
        // Order is decoding, then preview, then the camera itself, so nothing is still reading
        // frames when the camera is closed.
        Debug.debug(TAG, "closeCamera()");
        mCortexDecoderLibrary.stopDecoding();
        mCortexDecoderLibrary.stopCameraPreview();
        mCortexDecoderLibrary.closeCamera();
    }

    /**
     * Installed by stopScanning after a result. A tap clears the shown result and the success flag
     * and starts scanning again; startScanning then removes this listener until the next result.
     */
    View.OnClickListener tapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Debug.debug(TAG, "onClick()");
            resetBarcodeResultUI();
            mSuccessfulScan = false;

            startScanning();
        }
    };

    private boolean checkPermissions(String Permission) {
        // Checks against the application context. The result is true only for PERMISSION_GRANTED;
        // a denied or never-asked permission both give false.
        int result = ActivityCompat.checkSelfPermission(getApplicationContext(), Permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The caller must pass at least two permissions, because indices 0 and 1 are read without a
     * length check; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    private void requestPermission(final String[] permissions,int request) {

        // The rationale is shown when the system says so for either permission, which covers the
        // case where only one of the two was refused before.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permissions[0])||
                        ActivityCompat.shouldShowRequestPermissionRationale(this,
                                permissions[1]);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            // The indefinite snackbar stays until acted on, and the permission request goes out
            // only when the user taps its OK action, with the same array and request code.
            Snackbar.make(
                    findViewById(R.id.main_view),
                    "Obvezno",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(TachyoniqScan.this,
                                    permissions,
                                    request);
                        }
                    })
                    .show();
        } else {
            // When no rationale is needed the request goes out at once. Its answer comes back in
            // onRequestPermissionsResult.
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            ActivityCompat.requestPermissions(TachyoniqScan.this,
                    permissions,
                    request);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each branch treats an empty grantResults array as a cancelled dialog and only logs it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionResult");

        // Camera-only answer. After a grant the camera starts only if the license is both
        // activated and not expired, and this path skips pushPreferences and the hint change.
        if(requestCode == CAMERA_PERMISSIONS_REQUEST_CODE){
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                if(mCortexDecoderLibrary.isLicenseActivated() && !mCortexDecoderLibrary.isLicenseExpired()){
                    // Reuses the posted start task, so the picklist and stop flags still decide
                    // whether decoding begins.
                    postStartCameraAndDecodeTask();
                }
            } else {
                // Permission denied, notify the user via a SnackBar.
                showSnackBarForPermissions();
            }
        } else if (requestCode == STORAGE_PERMISSIONS_REQUEST_CODE) {
            // Storage-only answer. A grant goes through startScanningAndDecoding, which may open
            // the license chooser instead of scanning.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                startScanningAndDecoding();
            } else {
                // Permission denied, notify the user via a SnackBar.
                showSnackBarForPermissions();
            }
        } else if (requestCode == CAMERA_STORAGE_PERMISSION_CODE){
            // Combined answer for the request made in onCreate.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                // Permission was granted.
            }else {
                // Permission denied, notify the user via a SnackBar.
                showSnackBarForPermissions();
            }
        }

    }

    /**
     * Same message as the rationale, but with no action. It stays up and gives the user no way to
     * request the permissions again from it.
     */
    private void showSnackBarForPermissions() {
        Snackbar.make(
                findViewById(R.id.main_view),
                "Obvezno",
                Snackbar.LENGTH_INDEFINITE)
                .show();
    }

    @Override
    public void barcodeDecodeFailed(boolean successfulScanWithinFrame) {

    }

    @Override
    public void receiveBarcodeCorners(int[] point) {

    }

    @Override
    public void receivedDecodedData(String bData, SymbologyType bSymbology) {
        // we've finished a scan, so ignore any other incoming scans until we reset
        mCortexDecoderLibrary.stopDecoding();
        // Stopping the preview along with decoding freezes the camera, so no second result can
        // arrive before the activity finishes.
        mCortexDecoderLibrary.stopCameraPreview();

        // true makes the UI update also call stopScanning, which puts the tap listener back.
        updateBarcodeData(bData, null, true);
    }

    @Override
    public void receivedMultipleDecodedData(String[] bData, SymbologyType[] bSymbology) {

        // Same shutdown as the single result, so no more callbacks arrive during the loop.
        mCortexDecoderLibrary.stopDecoding();
        mCortexDecoderLibrary.stopCameraPreview();

        // Each element goes through updateBarcodeData, which sets the result and calls finish each
        // time. The last call's extra is what is returned: for ["A","B"] the caller gets "B", and
        // the text view ends on "B". An empty array stops the camera without setting a result,
        // finishing or putting back the tap listener.
        for (int i = 0; i < bData.length; i++) {
            updateBarcodeData(bData[i], null, true);
        }
    }

    private void resetBarcodeResultUI() {
        // Clears only the text. The scan state is reset by the callers.
        mBarcodeResult.setText("");
    }

    private void updateBarcodeData(final String data, final SymbologyType symbology, final boolean scanType) {

        // The text change and stopScanning run on the UI thread. setResult and finish below run on
        // the calling thread right away, not waiting for this runnable.
        runOnUiThread(new Runnable() {
            public void run() {
                TextView textView = mBarcodeResult;
                textView.setText(data);

                if (scanType) {
                    stopScanning(false);
                }
            }
        });

        // push result and back to calling activity
        Intent intent = new Intent();
        // The caller reads the decoded text from the "SCAN_RESULT" extra of a RESULT_OK result.
        intent.putExtra("SCAN_RESULT", data);
        setResult(Activity.RESULT_OK, intent);
        // The activity ends after the first result. The pause and destroy callbacks that follow
        // close the camera and release the decoder object.
        finish();
    }

    @Override
    public void onActivationResult(LicenseStatusCode i) {

        // Logs the status code before the user is told anything.
        Log.d(TAG, "onActivationResult:"+i);

        // Only LicenseStatus_LicenseValid counts as success; every other status code shows the
        // second toast. Neither branch starts a scan, so after a successful load the user starts
        // one with the button or by resuming.
        switch(i) {
            case LicenseStatus_LicenseValid:
                Toast.makeText(this, "Licencirano", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "Neveljavno", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeviceIDResult(int i, String s) {

    }

    @Override
    public void multiFrameDecodeCount(int i) {

    }

    /**
     * Push existing (or changed) preferences to the decoder.
     */
    private void pushPreferences() {
        // Query and send defaults/updates to decoder
        for (Map.Entry<String,?> prefEntry:  prefs.getAll().entrySet()) {
            // Each key has its own try block. A value of the wrong type, for example, raises a
            // ClassCastException that is logged, and the remaining keys are still pushed.
            try {
                pushPreference(prefs, prefEntry.getKey());
            } catch (Exception e) {
                Log.e(TAG, "Error pushing preference " + prefEntry.getKey() + ":", e);
            }
        }
    }

    /*
     * Sends the value stored under the given key to the decoder library.
     */
    public void pushPreference(SharedPreferences pref, String key) {

        // These five keys are skipped entirely and nothing is logged for them; all other keys go
        // on to the mapping below.
        if ( key.equals("focus.Back-Facing") || key.equals("focus.Front-Facing") || key.equals("illumination.Back-Facing") ||
                key.equals("illumination.Front-Facing") || key.equals("App Restrictions")) {
            // Ignore
        }
        else {
            // Logged for every key that is not skipped, including keys that later turn out to be
            // unknown.
            Debug.debug(TAG, "Sending preference " + key + " to decoder");
            //######### MISC CONFIGURATION #########
            if (key.equals("focus")) {
                // The string must match exactly, case included. A missing key gives "ERROR", and
                // any unmatched value is only logged, leaving the decoder's focus unchanged.
                String s = pref.getString(key, "ERROR");
                Debug.debug(TAG, "Sending preference " + key + "=" + s + " to decoder");
                if (s.equals("Auto")) {
                    mCortexDecoderLibrary.setFocus(Focus.Focus_Auto);
                }
                else if (s.equals("Fixed")) {
                    mCortexDecoderLibrary.setFocus(Focus.Focus_Fix);
                }
                else if (s.equals("Far")) {
                    mCortexDecoderLibrary.setFocus(Focus.Focus_Far);
                }
                else {
                    Log.e(TAG, "Unknown focus setting: " + s);
                }
            }
            else if (key.equals("camera_type")) {
                // Only "Back-Facing" and "Front-Facing" change the camera; anything else is logged
                // and the current camera is kept.
                String s = pref.getString(key, "ERROR");
                Debug.debug(TAG, "Sending preference " + key + "=" + s + " to decoder");
                if (s.equals("Back-Facing")) {
                    mCortexDecoderLibrary.setCameraType(CameraType.BackFacing);
                }
                else if (s.equals("Front-Facing")) {
                    mCortexDecoderLibrary.setCameraType(CameraType.FrontFacing);
                }
                else {
                    Log.e(TAG, "Unknown camera type: " + s);
                }
            }
            else if (key.equals("resolution")) {
                // The spaces around the "x" are part of the match. "1920x1080" without spaces, for
                // example, is logged as unknown, and the resolution stays as it was.
                String s = pref.getString(key, "ERROR");
                Debug.debug(TAG, "Sending preference " + key + "=" + s + " to decoder");
                if (s.equals("3840 x 2160")) {
                    mCortexDecoderLibrary.setDecoderResolution(Resolution.Resolution_3840x2160);
                }
                else if (s.equals("1920 x 1080")) {
                    mCortexDecoderLibrary.setDecoderResolution(Resolution.Resolution_1920x1080);
                }
                else if (s.equals("1280 x 720")) {
                    mCortexDecoderLibrary.setDecoderResolution(Resolution.Resolution_1280x720);
                }
                else if (s.equals("640 x 480")) {
                    mCortexDecoderLibrary.setDecoderResolution(Resolution.Resolution_640x480);
                }
                else {
                    Log.e(TAG, "Unknown resolution setting: " + s);
                }
            }
            else if (key.equals("illumination")) {
                // Boolean mapped directly to the torch; absent means off.
                boolean b = pref.getBoolean(key, false);
                Debug.debug(TAG, "Sending preference " + key + "=" + b + " to decoder");
                mCortexDecoderLibrary.setTorch(b);
            }
            else if (key.equals("low_contrast_mode")) {
                // onCreate writes true, so low-contrast decoding is on unless the key is changed
                // later in the same activity instance.
                boolean b = pref.getBoolean(key, false);
                Debug.debug(TAG, "Sending preference " + key + "=" + b + " to decoder");
                mCortexDecoderLibrary.lowContrastDecodingEnabled(b);
            }
            else if (key.equals("large_data_display")) {
                // not sent to the decoder
            }
            else if (key.equals("vibrate_on_scan")) {
                // onCreate writes true, so vibration on scan is on by default.
                boolean b = pref.getBoolean(key, false);
                Debug.debug(TAG, "Sending preference " + key + "=" + b + " to decoder");
                mCortexDecoderLibrary.enableVibrateOnScan(b);
            }
            else if (key.equals("exposure_setting")) {
                // Turns on fixed exposure mode when true.
                boolean b = pref.getBoolean(key, false);
                Debug.debug(TAG, "Sending preference " + key + "=" + b + " to decoder");
                mCortexDecoderLibrary.enableFixedExposureMode(b);
            }
            else if (key.equals("continuous_scan_mode")) {
                // not sent to the decoder
            }
            else if (key.equals("beep_mode")) {
                // onCreate writes true, so the beep player is on; the sound is chosen by
                // beep_sounds.
                boolean b = pref.getBoolean(key, false);
                Debug.debug(TAG, "Sending preference " + key + "=" + b + " to decoder");
                mCortexDecoderLibrary.enableBeepPlayer(b);
            }
            else if (key.equals("encoding_character")) {
                // The charset name is passed as stored. onCreate writes "UTF-8".
                String s = pref.getString(key, "ERROR");
                Debug.debug(TAG, "Sending preference " + key + "=" + s + " to decoder");
                mCortexDecoderLibrary.setEncodingCharsetName(s);
            }
            else if (key.equals("beep_sounds")) {
                // The sound identifier is passed to the library as a string without being checked;
                // onCreate writes "1".
                String s = pref.getString(key, "ERROR");
                Debug.debug(TAG, "Sending preference " + key + "=" + s + " to decoder");
                mCortexDecoderLibrary.changeBeepPlayerSound(s);
            }
            else if (key.equals("seekbar_value")) {
                // Read as an int, so the key must be stored as one. onCreate writes 1, so the
                // decoder is set to one barcode.
                Integer i = pref.getInt(key, 0);
                Debug.debug(TAG, "Sending preference " + key + "=" + Integer.toString(i) + " to decoder");
                mCortexDecoderLibrary.setNumberOfBarcodesToDecode(i);
            }
            else if (key.equals("n_barcodes")) {
                // onCreate writes true, so the decoder is told to look for exactly the count set
                // by seekbar_value.
                Boolean nbc = pref.getBoolean(key, false);
                mCortexDecoderLibrary.setExactlyNBarcodes(nbc);
            }
            else if (key.equals("picklist_mode")) {
                // handled on the activity side
                if (pref.getBoolean(key, false)) {
                    // Tolerance 0 in picklist mode and 10 otherwise. Whether decoding starts at
                    // all in picklist mode is decided separately by mPicklistMode.
                    mCortexDecoderLibrary.setDecoderToleranceLevel(0);
                }
                else {
                    mCortexDecoderLibrary.setDecoderToleranceLevel(10);
                }
            }
            else if (key.equals("debug_mode")) {
                boolean b = pref.getBoolean(key, false);
                Debug.debug(TAG, "Sending preference " + key + "=" + b + " to decoder");
                // The debug flag turns on capture of scanned images; onCreate writes false.
                mCortexDecoderLibrary.enableScannedImageCapture(b);
            }
            else if (key.equals("decode_count")) {
                boolean b = pref.getBoolean(key, false);
                Debug.debug(TAG, "Sending preference " + key + "=" + b + " to decoder");
                // onCreate writes false, so decodes-per-minute counting is off.
                mCortexDecoderLibrary.enableDecodeCountPerMin(b);
            }
            else if (key.equals("save_images")) {
                // Ignore
                String str = pref.getString("save_images", "0");
            }
            // Data Parsing Properties
            else if (key.equals("decode_data_parsing")) {
                // Each value from "0" to "6" picks one parsing type together with the fixed
                // property string written beside it, passed on unchanged. Any other value leaves
                // the current parsing setting as it is. onCreate writes "0", so parsing is off.
                String s = pref.getString("decode_data_parsing", "0");

                switch(s) {
                    case "0":
                        mCortexDecoderLibrary.setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_Disabled, "");
                        break;
                    case "1": // DL
                        mCortexDecoderLibrary.setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_DLParsing, "00000308130328130331091845584578130648320668320678320681010");
                        break;
                    case "2": // String Match + Replace
                        mCortexDecoderLibrary.setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_StrMatchReplace, "00+_aI`+_aI`!,,|12^0OK:^B019\\x01@");
                        break;
                    case "3": // GS1
                        mCortexDecoderLibrary.setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_GS1Parsing, "00+_aI`+_aI`|;^3^C#/0D016\\x01@");
                        break;
                    case "4": // ISO
                        mCortexDecoderLibrary.setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_ISOParsing, "00+_aI`+_aI`00C\\x01@");
                        break;
                    case "5": // UDI
                        mCortexDecoderLibrary.setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_UDIParsing, "00+_aI`+_aI`00C\\x01@");
                        break;
                    case "6": // JSON DL Parsing
                        mCortexDecoderLibrary.setDataParsingProperty(CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_JSONDLParsing, "00000308130328130331091845584578130648320668320678320681010");
                        break;
                    default: break;
                }
            }
            else if (key.equals("decode_data_format")) {
                // true applies the fixed formatting string; false passes null in its place.
                boolean b = pref.getBoolean("decode_data_format", false);
                if (b) {
                    mCortexDecoderLibrary.setDataFormatting("00+_aI`+_aI`<P>!2,5,<S>017\\x01@");
                }
                else {
                    mCortexDecoderLibrary.setDataFormatting(null);
                }
            }
            else if (key.equals("debug_level")) {
                // Integer.parseInt throws NumberFormatException for a non-numeric string. In
                // pushPreferences that is caught and logged, and the level stays as it was.
                Debug.debugLevel = Integer.parseInt(pref.getString("debug_level", "4"));
            }
            else if (key.equals("autofocus_reset_count")) {
                // Boolean handed to the library's reset-by-count autofocus option.
                boolean b = pref.getBoolean("autofocus_reset_count", false);
                mCortexDecoderLibrary.setAutoFocusResetByCount(b);
            }
            else if (key.equals("autofocus_reset_interval")) {
                // Boolean handed to the library's autofocus-interval option.
                boolean b = pref.getBoolean("autofocus_reset_interval", false);
                mCortexDecoderLibrary.setAutoFocusAndInterval(b);
            }
            else if (key.equals("custom_exposure_val")) {
                // not sent to the decoder
            }
            else if (key.equals("custom_exposure_comp_val")) {
                // not sent to the decoder
            }
            else if (key.equals("cameraAPI")) {
                // not sent to the decoder
            }
            else if (key.equals("direct_part_marking")) {
                // Default is disabled
                String s = pref.getString("direct_part_marking", "0");
                // Unlike the parsing switch, an unknown value here falls back to the disabled
                // setting. "7", for example, sets CD_DPM_Disabled, the same as "0".
                switch(s) {
                    case "0":
                        mCortexDecoderLibrary.setDPMProperty(CortexDecoderLibrary.CD_DPMType.CD_DPM_Disabled); break;
                    case "1":
                        mCortexDecoderLibrary.setDPMProperty(CortexDecoderLibrary.CD_DPMType.CD_DPM_DarkOnLight); break;
                    case "2":
                        mCortexDecoderLibrary.setDPMProperty(CortexDecoderLibrary.CD_DPMType.CD_DPM_LightOnDark);  break;
                    case "3":
                        mCortexDecoderLibrary.setDPMProperty(CortexDecoderLibrary.CD_DPMType.CD_DPM_LaserChemEtch);  break;
                    default:
                        mCortexDecoderLibrary.setDPMProperty(CortexDecoderLibrary.CD_DPMType.CD_DPM_Disabled);
                }
            }
            else if (key.equals("multi_res_mode")) {
                // onCreate writes false, so multi-resolution decoding is off.
                boolean b = pref.getBoolean(key, false);
                mCortexDecoderLibrary.enableMultiResolutionDecoding(b);
            }

            else {
                // Now handle symbology properties for all keys
                boolean b = pref.getBoolean(key, false);
                // b is read before the key is known. A non-boolean value that reaches this point
                // throws ClassCastException here, for example code11_checksum stored as a string
                // or code128_min_chars stored as an int, and pushPreferences logs it. In each
                // branch below a fresh properties object is built, configured through setters that
                // take the application context, and then dropped.
                Debug.debug(TAG, "Symbology " + key + " enabled? " + b);

                if (key.equals("aztec")) {
                    Symbologies.AztecProperties aztec = new Symbologies.AztecProperties();
                    // Rereading with default true only matters when the key is absent, which
                    // cannot happen for keys from pushPreferences. The one flag drives both enable
                    // and mirror decoding, and polarity is always Either.
                    b = pref.getBoolean(key, true);
                    aztec.setEnabled(getApplicationContext(), b);
                    aztec.setMirrorDecodingEnabled(getApplicationContext(), b);
                    aztec.setPolarity(getApplicationContext(), Symbologies.AztecPropertiesPolarity.AztecPropertiesPolarity_Either);
                }
                else if (key.equals("code11")) {
                    Symbologies.Code11Properties code11 = new Symbologies.Code11Properties();
                    code11.setEnabled(getApplicationContext(), b);

                    // "1" and "2" pick the one-digit checksum, "3" and "4" the two-digit one; "2"
                    // and "4" also strip it. "0" turns the checksum off, and any other value
                    // leaves the checksum settings unchanged.
                    String s = pref.getString("code11_checksum", "0");
                    switch (s) {
                        case "0":
                            code11.setChecksumProperties(getApplicationContext(), Symbologies.Code11PropertiesChecksum.Code11PropertiesChecksum_Disabled);
                            code11.setStripChecksumEnabled(getApplicationContext(), false);
                            break;
                        case "1":
                            code11.setChecksumProperties(getApplicationContext(), Symbologies.Code11PropertiesChecksum.Code11PropertiesChecksum_Enabled1Digit);
                            code11.setStripChecksumEnabled(getApplicationContext(), false);
                            break;
                        case "2":
                            code11.setChecksumProperties(getApplicationContext(), Symbologies.Code11PropertiesChecksum.Code11PropertiesChecksum_Enabled1Digit);
                            code11.setStripChecksumEnabled(getApplicationContext(), true);
                            break;
                        case "3":
                            code11.setChecksumProperties(getApplicationContext(), Symbologies.Code11PropertiesChecksum.Code11PropertiesChecksum_Enabled2Digit);
                            code11.setStripChecksumEnabled(getApplicationContext(), false);
                            break;
                        case "4":
                            code11.setChecksumProperties(getApplicationContext(), Symbologies.Code11PropertiesChecksum.Code11PropertiesChecksum_Enabled2Digit);
                            code11.setStripChecksumEnabled(getApplicationContext(), true);
                            break;
                        default: break;
                    }
                }
                else if (key.equals("code128")) {
                    Symbologies.Code128Properties code128 = new Symbologies.Code128Properties();
                    // The minimum length comes from code128_min_chars, default 1. onCreate writes
                    // code128 as true, so Code 128 is on by default.
                    b = pref.getBoolean(key, true);
                    code128.setEnabled(getApplicationContext(), b);
                    code128.setMinChars(getApplicationContext(), pref.getInt("code128_min_chars", 1));
                }
                else if (key.equals("code32")) {
                    Symbologies.Code32Properties code32 = new Symbologies.Code32Properties();
                    code32.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("code39")) {
                    Symbologies.Code39Properties code39 = new Symbologies.Code39Properties();
                    b = pref.getBoolean("code39", true);
                    code39.setEnabled(getApplicationContext(), b);

                    // The minimum length defaults to 1 and ASCII mode to off. Both are read from
                    // their own keys each time code39 itself is pushed.
                    code39.setMinChars(getApplicationContext(), pref.getInt("code39_min_chars", 1));
                    code39.setAsciiModeEnabled(getApplicationContext(), pref.getBoolean("code39_ascii_support", false));

                    // "0" turns the check character off, "1" checks it, "2" checks it and strips
                    // it; other values change nothing.
                    String s = pref.getString("code39_checksum", "0");
                    switch (s) {
                        case "0":
                            code39.setChecksumProperties(getApplicationContext(), Symbologies.Code39PropertiesChecksum.Code39PropertiesChecksum_Disabled);
                            break;
                        case "1":
                            code39.setChecksumProperties(getApplicationContext(), Symbologies.Code39PropertiesChecksum.Code39PropertiesChecksum_Enabled);
                            break;
                        case "2":
                            code39.setChecksumProperties(getApplicationContext(), Symbologies.Code39PropertiesChecksum.Code39PropertiesChecksum_EnabledStripCheckCharacter);
                            break;
                        default:
                            break;
                    }

                }
                else if (key.equals("code49")) {
                    Symbologies.Code49Properties code49 = new Symbologies.Code49Properties();
                    code49.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("code93")) {
                    Symbologies.Code93Properties code93 = new Symbologies.Code93Properties();
                    // Enabled with a minimum length from code93_min_chars, default 1.
                    b = pref.getBoolean(key, true);
                    code93.setEnabled(getApplicationContext(), b);
                    code93.setMinChars(getApplicationContext(), pref.getInt("code93_min_chars", 1));
                }
                else if (key.equals("codabar")) {
                    Symbologies.CodabarProperties codabar = new Symbologies.CodabarProperties();
                    b = pref.getBoolean(key, true);
                    codabar.setEnabled(getApplicationContext(), b);
                    // Codabar's default minimum is 4 characters, higher than the 1 used by the
                    // other linear codes here. The checksum mapping is the same as Code 39's.
                    codabar.setMinChars(getApplicationContext(), pref.getInt("codabar_min_chars", 4));
                    String s = pref.getString("codabar_checksum", "0");
                    switch (s) {
                        case "0":
                            codabar.setChecksumProperties(getApplicationContext(), Symbologies.CodabarPropertiesChecksum.CodabarPropertiesChecksum_Disabled);
                            break;
                        case "1":
                            codabar.setChecksumProperties(getApplicationContext(), Symbologies.CodabarPropertiesChecksum.CodabarPropertiesChecksum_Enabled);
                            break;
                        case "2":
                            codabar.setChecksumProperties(getApplicationContext(), Symbologies.CodabarPropertiesChecksum.CodabarPropertiesChecksum_EnabledStripCheckCharacter);
                            break;
                        default:
                            break;
                    }
                }
                else if (key.equals("codablockf")) {
                    Symbologies.CodablockFProperties codablockf = new Symbologies.CodablockFProperties();
                    codablockf.setEnabled(getApplicationContext(), b);
                }

                else if (key.equals("composite_code")) {
                    Symbologies.CompositeCodeProperties ccProps = new Symbologies.CompositeCodeProperties();
                    // Enable is always sent. The CC-A, CC-B and CC-C options are sent only when
                    // composite is on.
                    ccProps.setEnabled(getApplicationContext(), b);

                    // The CC-A/B/C sub-options are only set when composite codes are enabled
                    if (b) {
                        // Each sub-option defaults to b, which is true inside this branch, so an
                        // absent "cca" key turns CC-A on. A stored "cca" key also reaches
                        // pushPreference on its own and ends in the unknown-key log.
                        ccProps.setCcaDecodingEnabled(getApplicationContext(), pref.getBoolean("cca", b));
                        ccProps.setCcbDecodingEnabled(getApplicationContext(), pref.getBoolean("ccb", b));
                        ccProps.setCccDecodingEnabled(getApplicationContext(), pref.getBoolean("ccc", b));
                    }
                }
                else if (key.equals("data_matrix")) {
                    Symbologies.DataMatrixProperties dmProps = new Symbologies.DataMatrixProperties();
                    // The one flag drives enable, extended rectangles and mirror decoding, with
                    // polarity fixed to Either.
                    b = pref.getBoolean(key, true);
                    dmProps.setEnabled(getApplicationContext(), b);
                    dmProps.setExtendedRectEnabled(getApplicationContext(), b);
                    dmProps.setMirrorDecodingEnabled(getApplicationContext(), b);
                    dmProps.setPolarity(getApplicationContext(), Symbologies.DataMatrixPropertiesPolarity.DataMatrixPropertiesPolarity_Either);
                }
                else if (key.equals("ean13")) {
                    Symbologies.EAN13Properties ean13 = new Symbologies.EAN13Properties();
                    b = pref.getBoolean(key, true);
                    // Enable uses the ean13 key. The supplement, space and require-supplement
                    // options are read from their own keys, each defaulting to off.
                    ean13.setEnabled(getApplicationContext(), b);

                    // these are user configurable
                    b = pref.getBoolean("ean13_2digit_supp", false);
                    ean13.setSupplemental2DigitDecodingEnabled(getApplicationContext(), b);
                    b = pref.getBoolean("ean13_5digit_supp", false);
                    ean13.setSupplemental5DigitDecodingEnabled(getApplicationContext(), b);
                    b = pref.getBoolean("ean13_add_space", false);
                    ean13.setAddSpaceEnabled(getApplicationContext(), pref.getBoolean("ean13_add_space", false));
                    b = pref.getBoolean("ean13_require_supp", false);
                    ean13.setRequireSupplemental(getApplicationContext(), pref.getBoolean("ean13_require_supp", false));
                }
                else if (key.equals("ean8")) {
                    Symbologies.EAN8Properties ean8 = new Symbologies.EAN8Properties();
                    b = pref.getBoolean(key, true);
                    // Same pattern as EAN-13, using the ean8_ keys.
                    ean8.setEnabled(getApplicationContext(), b);

                    // these are user configurable
                    b = pref.getBoolean("ean8_2digit_supp", false);
                    ean8.setSupplemental2DigitDecodingEnabled(getApplicationContext(), b);
                    b = pref.getBoolean("ean8_5digit_supp", false);
                    ean8.setSupplemental5DigitDecodingEnabled(getApplicationContext(), b);
                    b = pref.getBoolean("ean8_add_space", false);
                    ean8.setAddSpaceEnabled(getApplicationContext(), pref.getBoolean("ean8_add_space", false));
                    b = pref.getBoolean("ean8_require_supp", false);
                    ean8.setRequireSupplemental(getApplicationContext(), pref.getBoolean("ean8_require_supp", false));
                }
                else if (key.equals("grid_matrix")) {
                    Symbologies.GridMatrixProperties gridMatrixProps = new Symbologies.GridMatrixProperties();
                    // The one flag drives enable and mirror decoding, with polarity fixed to
                    // Either.
                    gridMatrixProps.setEnabled(getApplicationContext(), b);
                    gridMatrixProps.setMirrorDecodingEnabled(getApplicationContext(), b);
                    gridMatrixProps.setPolarity(getApplicationContext(), Symbologies.GridMatrixPropertiesPolarity.GridMatrixPropertiesPolarity_Either);
                }
                else if (key.equals("dot_code")) {
                    Symbologies.DotCodeProperties dcProps = new Symbologies.DotCodeProperties();
                    // Same pattern as Grid Matrix: enable and mirror follow the flag, and polarity
                    // is Either.
                    dcProps.setEnabled(getApplicationContext(), b);
                    dcProps.setMirrorDecodingEnabled(getApplicationContext(), b);
                    dcProps.setPolarity(getApplicationContext(), Symbologies.DotCodePropertiesPolarity.DotCodePropertiesPolarity_Either);
                }
                else if (key.equals("gs1_databar")) {
                    Symbologies.GS1DataBar14Properties odb = new Symbologies.GS1DataBar14Properties();
                    // Enable and the sub-option gate read the same stored value here, so they
                    // agree. The five variants are sent only when it is true, each defaulting to
                    // on.
                    odb.setEnabled(getApplicationContext(), pref.getBoolean(key, true));
                    if (b) {
                        b = pref.getBoolean("gs1databar_omni", true);
                        odb.setOmniTruncatedDecodingEnabled(getApplicationContext(), b);

                        b = pref.getBoolean("gs1databar_stacked_omni", true);
                        odb.setStackedDecodingEnabled(getApplicationContext(), b);

                        b = pref.getBoolean("gs1databar_limited", true);
                        odb.setLimitedDecodingEnabled(getApplicationContext(), b);

                        b = pref.getBoolean("gs1databar_expanded", true);
                        odb.setExpandedDecodingEnabled(getApplicationContext(), b);

                        b = pref.getBoolean("gs1databar_expanded_stacked", true);
                        odb.setExpandedStackDecodingEnabled(getApplicationContext(), b);
                    }
                }
                else if (key.equals("hanxin_code")) {
                    Symbologies.HanXinCodeProperties hxProps = new Symbologies.HanXinCodeProperties();
                    // Only the enable flag is sent.
                    hxProps.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("hong_kong_2_of_5")) {
                    Symbologies.HongKong2of5Properties hongKong2o5 = new Symbologies.HongKong2of5Properties();
                    // Uses the Symbology2of5PropertiesChecksum values that IATA, Matrix, NEC and
                    // Straight 2 of 5 also use: "0" off, "1" check, "2" check and strip, and other
                    // values change nothing.
                    hongKong2o5.setEnabled(getApplicationContext(), b);
                    String s = pref.getString("hk2o5_checksum", "0");
                    switch (s) {
                        case "0":
                            hongKong2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_Disabled);
                            break;
                        case "1":
                            hongKong2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_Enabled);
                            break;
                        case "2":
                            hongKong2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter);
                            break;
                        default:
                            break;
                    }
                }
                else if (key.equals("iata_2_of_5")) {
                    Symbologies.IATA2of5Properties iata = new Symbologies.IATA2of5Properties();
                    iata.setEnabled(getApplicationContext(), b);
                    // Also sends a minimum length from iata2o5_min_chars, default 1.
                    iata.setMinChars(getApplicationContext(), pref.getInt("iata2o5_min_chars", 1));
                    String s = pref.getString("iata2o5_checksum", "0");
                    switch (s) {
                        case "0":
                            iata.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_Disabled);
                            break;
                        case "1":
                            iata.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_Enabled);
                            break;
                        case "2":
                            iata.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter);
                            break;
                        default:
                            break;
                    }

                }
                else if (key.equals("interleaved_2_of_5")) {
                    Symbologies.Interleaved2of5Properties interleaved2o5 = new Symbologies.Interleaved2of5Properties();
                    b = pref.getBoolean(key, true);
                    // Reject-partial-decode and short-quiet-zone default to off. The minimum
                    // length defaults to 8, the highest default in this method.
                    interleaved2o5.setEnabled(getApplicationContext(), b);

                    // these are user settable
                    b = pref.getBoolean("interleaved2o5_reject_partialDecode", false);
                    interleaved2o5.setRejectPartialDecode(getApplicationContext(), b);
                    b = pref.getBoolean("interleaved2o5_allow_shortQuietZone", false);
                    interleaved2o5.setAllowShortQuietZone(getApplicationContext(), b);
                    interleaved2o5.setMinChars(getApplicationContext(), pref.getInt("interleaved2o5_min_chars", 8));

                    // Has its own checksum type but the same "0", "1", "2" mapping as the other 2
                    // of 5 codes.
                    String s = pref.getString("interleaved2o5_checksum", "0");
                    switch (s) {
                        case "0":
                            interleaved2o5.setChecksumProperties(getApplicationContext(), Symbologies.Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_Disabled);
                            break;
                        case "1":
                            interleaved2o5.setChecksumProperties(getApplicationContext(), Symbologies.Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_Enabled);
                            break;
                        case "2":
                            interleaved2o5.setChecksumProperties(getApplicationContext(), Symbologies.Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter);
                            break;
                        default:
                            break;
                    }
                }
                else if (key.equals("maxi_code")) {
                    Symbologies.MaxiCodeProperties mc = new Symbologies.MaxiCodeProperties();
                    // Only the enable flag is sent.
                    mc.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("matrix_2_of_5")) {
                    Symbologies.Matrix2of5Properties m2o5 = new Symbologies.Matrix2of5Properties();
                    // Enable plus the shared 2 of 5 checksum mapping, read from
                    // matrix2o5_checksum.
                    m2o5.setEnabled(getApplicationContext(), b);
                    String s = pref.getString("matrix2o5_checksum", "0");
                    switch (s) {
                        case "0":
                            m2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_Disabled);
                            break;
                        case "1":
                            m2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_Enabled);
                            break;
                        case "2":
                            m2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter);
                            break;
                        default:
                            break;
                    }
                }
                else if (key.equals("micropdf417")) {
                    Symbologies.MicroPDF417Properties mpdf417 = new Symbologies.MicroPDF417Properties();
                    // Only the enable flag is sent.
                    mpdf417.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("microqr")) {
                    Symbologies.MicroQRProperties microqr = new Symbologies.MicroQRProperties();
                    // Only the enable flag is sent; the default true again applies only when the
                    // key is absent.
                    b = pref.getBoolean(key, true);
                    microqr.setEnabled(getApplicationContext(), b);

                }
                else if (key.equals("msi_plessey")) {
                    Symbologies.MSIPlesseyProperties msip = new Symbologies.MSIPlesseyProperties();
                    msip.setEnabled(getApplicationContext(), b);
                    // Also sends a minimum length from msiplessey_min_chars, default 1.
                    msip.setMinChars(getApplicationContext(), pref.getInt("msiplessey_min_chars", 1));
                    // Values come in pairs: "1"/"2" Mod10, "3"/"4" Mod10_10, "5"/"6" Mod11_10. The
                    // odd value keeps the check digits and the even value strips them. "0" turns
                    // checking off, and any other value changes nothing.
                    String s = pref.getString("msiplessey_checksum", "0");
                    switch (s) {
                        case "0":
                            msip.setChecksumProperties(getApplicationContext(), Symbologies.MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_Disabled);
                            msip.setStripChecksumEnabled(getApplicationContext(), false);
                            break;
                        case "1":
                            msip.setChecksumProperties(getApplicationContext(), Symbologies.MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10);
                            msip.setStripChecksumEnabled(getApplicationContext(), false);
                            break;
                        case "2":
                            msip.setChecksumProperties(getApplicationContext(), Symbologies.MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10);
                            msip.setStripChecksumEnabled(getApplicationContext(), true);
                            break;
                        case "3":
                            msip.setChecksumProperties(getApplicationContext(), Symbologies.MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10_10);
                            msip.setStripChecksumEnabled(getApplicationContext(), false);
                            break;
                        case "4":
                            msip.setChecksumProperties(getApplicationContext(), Symbologies.MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10_10);
                            msip.setStripChecksumEnabled(getApplicationContext(), true);
                            break;
                        case "5":
                            msip.setChecksumProperties(getApplicationContext(), Symbologies.MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod11_10);
                            msip.setStripChecksumEnabled(getApplicationContext(), false);
                            break;
                        case "6":
                            msip.setChecksumProperties(getApplicationContext(), Symbologies.MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod11_10);
                            msip.setStripChecksumEnabled(getApplicationContext(), true);
                            break;
                        default:
                            break;
                    }
                }

                else if (key.equals("nec_2_of_5")) {
                    Symbologies.NEC2of5Properties nec2o5 = new Symbologies.NEC2of5Properties();
                    // Enable plus the shared 2 of 5 checksum mapping, read from nec2o5_checksum.
                    nec2o5.setEnabled(getApplicationContext(), b);
                    String s = pref.getString("nec2o5_checksum", "0");
                    switch (s) {
                        case "0":
                            nec2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_Disabled);
                            break;
                        case "1":
                            nec2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_Enabled);
                            break;
                        case "2":
                            nec2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter);
                            break;
                        default:
                            break;
                    }
                }
                else if (key.equals("pdf417")) {
                    Symbologies.PDF417Properties pdf417 = new Symbologies.PDF417Properties();
                    // Only the enable flag is sent.
                    b = pref.getBoolean(key, true);
                    pdf417.setEnabled(getApplicationContext(), b);

                }
                else if (key.equals("plessey")) {
                    Symbologies.PlesseyProperties plessey = new Symbologies.PlesseyProperties();
                    // Only the enable flag is sent.
                    plessey.setEnabled(getApplicationContext(), b);

                }
                else if (key.equals("qr_code")) {
                    Symbologies.QRProperties qrcode = new Symbologies.QRProperties();
                    // The one flag drives enable, Model 1 decoding and mirror decoding, with
                    // polarity fixed to Either.
                    b = pref.getBoolean(key, true);
                    qrcode.setEnabled(getApplicationContext(), b);
                    qrcode.setModel1DecodingEnabled(getApplicationContext(), b);
                    qrcode.setMirrorDecodingEnabled(getApplicationContext(), b);
                    qrcode.setPolarity(getApplicationContext(), Symbologies.QRPropertiesPolarity.QRPropertiesPolarity_Either);
                }
                else if (key.equals("straight_2_of_5")) {
                    Symbologies.Straight2of5Properties straight2o5 = new Symbologies.Straight2of5Properties();
                    // Enable plus the shared 2 of 5 checksum mapping, read from
                    // straight2o5_checksum.
                    straight2o5.setEnabled(getApplicationContext(), b);
                    String s = pref.getString("straight2o5_checksum", "0");
                    switch (s) {
                        case "0":
                            straight2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_Disabled);
                            break;
                        case "1":
                            straight2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_Enabled);
                            break;
                        case "2":
                            straight2o5.setChecksumProperties(getApplicationContext(), Symbologies.Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter);
                            break;
                        default:
                            break;
                    }
                }
                else if (key.equals("telepen")) {
                    Symbologies.TelepenProperties telepen = new Symbologies.TelepenProperties();
                    // Only the enable flag is sent.
                    telepen.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("trioptic")) {
                    Symbologies.TriopticProperties trioptic = new Symbologies.TriopticProperties();
                    // Only the enable flag is sent.
                    trioptic.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("upc-a")) {
                    Symbologies.UPCAProperties upca = new Symbologies.UPCAProperties();
                    b = pref.getBoolean(key, true);
                    // Same options as EAN-13, but the sub-option values go straight into the
                    // setters without passing through b.
                    upca.setEnabled(getApplicationContext(), b);

                    // these are user configurable
                    upca.setSupplemental2DigitDecodingEnabled(getApplicationContext(), pref.getBoolean("upca_2digit_supp", false));
                    upca.setSupplemental5DigitDecodingEnabled(getApplicationContext(), pref.getBoolean("upca_5digit_supp", false));
                    upca.setAddSpaceEnabled(getApplicationContext(), pref.getBoolean("upca_add_space", false));
                    upca.setRequireSupplemental(getApplicationContext(), pref.getBoolean("upca_require_supp", false));
                }
                else if (key.equals("upc-e")) {
                    Symbologies.UPCEProperties upce = new Symbologies.UPCEProperties();
                    b = pref.getBoolean(key, true);
                    // Same options as UPC-A, plus UPC-E expansion, off by default.
                    upce.setEnabled(getApplicationContext(), b);

                    // these are user configurable
                    upce.setSupplemental2DigitDecodingEnabled(getApplicationContext(), pref.getBoolean("upce_2digit_supp", false));
                    upce.setSupplemental5DigitDecodingEnabled(getApplicationContext(), pref.getBoolean("upce_5digit_supp", false));
                    upce.setAddSpaceEnabled(getApplicationContext(), pref.getBoolean("upce_add_space", false));
                    upce.setRequireSupplemental(getApplicationContext(), pref.getBoolean("upce_require_supp", false));
                    upce.setExpansionEnabled(getApplicationContext(), pref.getBoolean("upce_enable_expansion", false));
                }
                // Postal codes
                else if (key.equals("australia_post")) {
                    Symbologies.AustraliaPostProperties ap = new Symbologies.AustraliaPostProperties();
                    // The postal codes from here down send only their enable flag, taken from the
                    // boolean read before the chain.
                    ap.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("canada_post")) {
                    Symbologies.CanadaPostProperties cp = new Symbologies.CanadaPostProperties();
                    cp.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("dutch_post")) {
                    Symbologies.DutchPostProperties dp = new Symbologies.DutchPostProperties();
                    dp.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("japan_post")) {
                    Symbologies.JapanPostProperties jp = new Symbologies.JapanPostProperties();
                    jp.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("korea_post")) {
                    Symbologies.KoreaPostProperties kp = new Symbologies.KoreaPostProperties();
                    kp.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("royal_mail")) {
                    Symbologies.RoyalMailProperties rm = new Symbologies.RoyalMailProperties();
                    rm.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("usps_intelligent_mail")) {
                    Symbologies.USPSIntelligentMailProperties usps = new Symbologies.USPSIntelligentMailProperties();
                    usps.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("usps_planet")) {
                    Symbologies.USPSPlanetProperties usps = new Symbologies.USPSPlanetProperties();
                    usps.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("usps_postnet")) {
                    Symbologies.USPSPostnetProperties usps = new Symbologies.USPSPostnetProperties();
                    usps.setEnabled(getApplicationContext(), b);
                }
                else if (key.equals("upu")) {
                    Symbologies.UPUProperties upu = new Symbologies.UPUProperties();
                    upu.setEnabled(getApplicationContext(), b);
                }
                else {
                    // Reached by any boolean key with no branch of its own, including sub-option
                    // keys such as ean13_add_space that were already used inside their symbology's
                    // branch; such a key is only logged.
                    Log.e(TAG, "Unknown preference key" + key );
                }
            }
        }
    }

}
