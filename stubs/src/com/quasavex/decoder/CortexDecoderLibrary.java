/*
 * Stand-in for the camera barcode decoder library (its public class; the tree holds some of the
 * library's own helpers in this package and in com.quasavex.util). It has no decoder engine and
 * no licence engine, and its licence stays in force: activation and licence files are refused
 * (the native part below answers every request with a failure, which LicenseActivator and
 * LicenseFileUpdater report to the screen), isLicenseActivated() is always false, and without a
 * licence the library opens no camera and decodes nothing. Settings are kept, not applied.
 */
package com.quasavex.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.internal.Debug;
import com.quasavex.util.BeepPlayer;
import com.quasavex.util.PrefUtil;
import com.quasavex.util.Size;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class CortexDecoderLibrary {
    private static final String TAG = "CDL";

    public enum LicenseType {CD_License_Gemalto}

    public enum CD_DPMType {CD_DPM_Disabled, CD_DPM_DarkOnLight, CD_DPM_LightOnDark, CD_DPM_LaserChemEtch}

    public enum CD_DataParsingType {
        CD_DataParsing_Disabled, CD_DataParsing_DLParsing, CD_DataParsing_JSONDLParsing,
        CD_DataParsing_StrMatchReplace, CD_DataParsing_GS1Parsing, CD_DataParsing_UDIParsing,
        CD_DataParsing_ISOParsing
    }

    public enum CD_DecoderSecurityLevel {
        CD_DecoderSecurityLevel0, CD_DecoderSecurityLevel1, CD_DecoderSecurityLevel2,
        CD_DecoderSecurityLevel3, CD_DecoderSecurityLevel11, CD_DecoderSecurityLevel12,
        CD_DecoderSecurityLevel21
    }

    public enum CD_PerformanceType {
        CD_PerformanceType_LOW_CONTRAST, CD_PerformanceType_MULTICODE, CD_PerformanceType_DPM,
        CD_PerformanceType_PARSE_DL, CD_PerformanceType_PARSE_GS1, CD_PerformanceType_PARSE_UDI
    }

    /** The native part of the library: no decoder and no licence engine behind it. */
    public static class NativeLibrary {
        final Map<Integer, Object> configuration = new HashMap<>();

        public String getinfo(int[] status) {
            status[0] = -1;
            return "";
        }

        /** Refuses every activation ("0" and "00" would be success). */
        public String activate(String licenseKey, String storagePath) {
            return "-1";
        }

        /** Refuses every licence file: result[0] keeps the failure the caller preset. */
        public void update(String licenseContent, int[] result) {
        }
    }

    private static final NativeLibrary nativeLibrary = new NativeLibrary();
    private static CortexDecoderLibrary sharedObject;

    public static int decodeCount;
    public static LicenseType licenseType;

    final SharedPreferences preferences;
    final SharedPreferences.Editor prefs;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Handler callbackHandler = handler;
    final Handler cameraHandler;
    final Handler backgroundHandler;
    private final HandlerThread backgroundThread = new HandlerThread("CortexDecoderLibrary");
    private final Context context;
    private final View cameraPreview;
    private final Map<String, Object> settings = new HashMap<>();
    private final DecodeCountResetter decodeCountResetter = new DecodeCountResetter(this);
    private BeepPlayer beepPlayer;
    CortexDecoderLibraryCallback callback;

    boolean cameraReady, previewStarted, releaseOnStop = true;
    boolean autoFocusEnabled, autoFocusTriggerEnabled, afTriggerSent;
    boolean flashEnabled, fixedExposureEnabled;
    Focus focusMode = Focus.Focus_Auto;
    float fixedFocusDistance, cameraZoomLevel = 1f, cameraZoomMax = 1f;
    int whiteBalanceMode, whiteBalanceValue, exposureCompensation;
    long exposureTime;

    private CortexDecoderLibrary(Context context) {
        this.context = context;
        preferences = PrefUtil.preferences(context);
        prefs = preferences.edit();
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        cameraHandler = backgroundHandler;
        cameraPreview = new View(context);
    }

    /** The one library object; each call starts an activation with the given key. */
    public static synchronized CortexDecoderLibrary sharedObject(Context context, String licenseKey) {
        if (sharedObject == null) sharedObject = new CortexDecoderLibrary(context);
        sharedObject.backgroundHandler.post(new LicenseActivator(sharedObject, licenseKey));
        return sharedObject;
    }

    public static NativeLibrary getNativeLibrary() {
        return nativeLibrary;
    }

    public static void CRD_Set(int code, int value) {
        nativeLibrary.configuration.put(code, value);
    }

    public static void CRD_Set(int code, ByteBuffer value) {
        nativeLibrary.configuration.put(code, value);
    }

    public void closeSharedObject() {
        synchronized (CortexDecoderLibrary.class) {
            if (sharedObject == this) sharedObject = null;
        }
        handler.removeCallbacks(decodeCountResetter);
        enableBeepPlayer(false);
        backgroundThread.quitSafely();
    }

    public void setCallback(CortexDecoderLibraryCallback callback) {
        this.callback = callback;
    }

    void postCallback(Runnable runnable) {
        callbackHandler.post(runnable);
    }

    // ---- licence ----

    public boolean isLicenseActivated() {
        return false;
    }

    public boolean isLicenseExpired() {
        return !isLicenseActivated();
    }

    public void loadLicenseFile(String licenseContent) {
        backgroundHandler.post(new LicenseFileUpdater(this, licenseContent));
    }

    /** Reached only after a successful activation, which the native part never gives. */
    void initStandard() {
    }

    /** Reached only after a successful activation, which the native part never gives. */
    void initGemalto() {
    }

    // ---- camera and decoding: nothing opens without a licence ----

    public View getCameraPreview() {
        return cameraPreview;
    }

    public void startCameraPreview() {
        Log.w(TAG, "No activated licence: the camera stays closed");
    }

    public void stopCameraPreview() {
        previewStarted = false;
    }

    public void startDecoding() {
        Log.w(TAG, "No activated licence: nothing is decoded");
    }

    public void stopDecoding() {
        Debug.debug(TAG, "stopDecoding()");
    }

    public void closeCamera() {
        cameraReady = false;
    }

    void scheduleAutoFocus(Camera camera, Handler handler) {
        // No camera is opened (see startCameraPreview), so no focus loop runs.
    }

    // ---- settings: kept for a decoder engine that is not there ----

    public void setFocus(Focus focus) {
        focusMode = focus;
    }

    public void setTorch(boolean on) {
        flashEnabled = on;
    }

    public void enableFixedExposureMode(boolean enable) {
        fixedExposureEnabled = enable;
    }

    public void setCameraType(CameraType cameraType) {
        settings.put("cameraType", cameraType);
    }

    public void setDecoderResolution(Resolution resolution) {
        settings.put("resolution", resolution);
    }

    public void lowContrastDecodingEnabled(boolean enable) {
        settings.put("lowContrast", enable);
    }

    public void enableVibrateOnScan(boolean enable) {
        settings.put("vibrate", enable);
    }

    public void setEncodingCharsetName(String charsetName) {
        settings.put("charset", charsetName);
    }

    public void setNumberOfBarcodesToDecode(int number) {
        settings.put("numberOfBarcodes", number);
    }

    public void setExactlyNBarcodes(boolean exactly) {
        settings.put("exactlyNBarcodes", exactly);
    }

    public void setDecoderToleranceLevel(int level) {
        settings.put("toleranceLevel", level);
    }

    public void enableScannedImageCapture(boolean enable) {
        settings.put("imageCapture", enable);
    }

    public void enableMultiFrameDecoding(boolean enable) {
        settings.put("multiFrame", enable);
    }

    public void enableMultiResolutionDecoding(boolean enable) {
        settings.put("multiResolution", enable);
    }

    public void setDataParsingProperty(CD_DataParsingType type, String property) {
        settings.put("dataParsing", type);
        settings.put("dataParsingProperty", property);
    }

    public void setDataFormatting(String formatting) {
        settings.put("dataFormatting", formatting);
    }

    public void setDPMProperty(CD_DPMType type) {
        settings.put("dpm", type);
    }

    public void setAutoFocusResetByCount(boolean enable) {
        settings.put("autoFocusResetByCount", enable);
    }

    public void setAutoFocusAndInterval(boolean enable) {
        settings.put("autoFocusInterval", enable);
    }

    public void enableDecodeCountPerMin(boolean enable) {
        handler.removeCallbacks(decodeCountResetter);
        if (enable) handler.postDelayed(decodeCountResetter, 60000L);
    }

    public void enableBeepPlayer(boolean enable) {
        if (enable && beepPlayer == null) {
            beepPlayer = new BeepPlayer(context);
        } else if (!enable && beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    public void changeBeepPlayerSound(String sound) {
        if (beepPlayer != null) beepPlayer.changeSound(sound);
    }

    /**
     * The Camera1 driver's state that Camera1AutoFocusCallback uses. The stand-in opens no camera
     * (see startCameraPreview).
     */
    public static class Camera1 extends CameraWrapper {
        final CortexDecoderLibrary library;
        Camera camera;
        boolean focusing;

        Camera1(CortexDecoderLibrary library) {
            this.library = library;
        }
    }

    /**
     * The Camera2 driver's state and questions that the library's camera callbacks in this package
     * use. The stand-in opens no camera (see startCameraPreview), so it knows no lens: it reports
     * no manual focus, no autofocus modes and empty exposure ranges.
     */
    public static class Camera2 extends CameraWrapper {
        final CortexDecoderLibrary library;
        final CountDownLatch openLatch = new CountDownLatch(1);
        final Runnable autoFocusRunnable = new AutoFocusTrigger(this);
        final PreviewCaptureCallback captureCallback = new PreviewCaptureCallback(this);
        CameraDevice cameraDevice;
        CameraCaptureSession captureSession;
        CaptureRequest.Builder requestBuilder, previewRequestBuilder;
        Surface previewSurface;
        Size previewSize;

        Camera2(CortexDecoderLibrary library) {
            this.library = library;
        }

        void setUpCamera() {
        }

        void configureTransform(int width, int height) {
        }

        void configureCaptureRequest() throws android.hardware.camera2.CameraAccessException {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            previewRequestBuilder = requestBuilder;
        }

        void configureControlModes() {
        }

        void configureImageProcessing() {
        }

        void configureFrameRate() {
        }

        void scheduleAutoFocus() {
            library.backgroundHandler.postDelayed(autoFocusRunnable, 1000L);
        }

        void stopCameraPreview(boolean release) {
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (release && cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            library.previewStarted = false;
        }

        float getMinimumFocusDistance() {
            return 0f;
        }

        boolean isManualFocusSupported() {
            return getMinimumFocusDistance() > 0f;
        }

        boolean isAfModeSupported(int mode) {
            return false;
        }

        long[] getFixedExposureTimeRange() {
            return new long[]{0L, 0L};
        }

        int[] getExposureCompensationRange() {
            return new int[]{0, 0};
        }

        void setFixedExposureTime() {
            requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, library.exposureTime);
        }

        void setExposureCompensation() {
            requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, library.exposureCompensation);
        }

        void setCameraZoom(float zoomLevel, float zoomMax) {
        }

        void setWhiteBalance(int mode, int value) {
            requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, mode);
        }

        /** Marks the camera ready (or not) for autofocus requests. */
        void access$4100(Camera2 camera2, boolean ready) {
            camera2.library.cameraReady = ready;
        }

        /** A capture result: the decoder engine would take the frame; there is none. */
        void access$4000(Camera2 camera2, CaptureResult result) {
        }

        /** Focus distance in inches to diopters (1 / metres). */
        float access$3400(Camera2 camera2, float inches) {
            return 39.37f / inches;
        }

        /** Diopters to inches. */
        double access$3300(Camera2 camera2, float diopters) {
            return 39.37 / diopters;
        }
    }
}
