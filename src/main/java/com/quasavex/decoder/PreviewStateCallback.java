/*
 * Finishes preview setup once Camera2 reports that a capture session is configured. onConfigured
 * adopts the session, applies the library's settings to the camera's shared requestBuilder, and
 * then starts a repeating preview request plus one single capture. The settings are capture
 * request, control modes, image processing, frame rate, flash, zoom, white balance, exposure and
 * focus. The library's previewStarted flag is the shared state: onConfigured gives up when it is
 * false, and a configure failure or an access error clears it. The other lifecycle callbacks only
 * log.
 */
package com.quasavex.decoder;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.quasavex.camera.Focus;
import com.quasavex.internal.Debug;

class PreviewStateCallback
extends CameraCaptureSession.StateCallback {
    final CortexDecoderLibrary.Camera2 camera;

    PreviewStateCallback(CortexDecoderLibrary.Camera2 camera2) {
        this.camera = camera2;
    }

    @Override
    public void onActive(CameraCaptureSession cameraCaptureSession) {
        Debug.debug("CDL.Camera2", "onActive(" + cameraCaptureSession + ")");
        super.onActive(cameraCaptureSession);
    }

    @Override
    public void onClosed(CameraCaptureSession cameraCaptureSession) {
        Debug.debug("CDL.Camera2", "onClosed(" + cameraCaptureSession + ")");
        super.onClosed(cameraCaptureSession);
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Log.e("CDL.Camera2", "onConfigureFailed(" + cameraCaptureSession + ")");
        // Clearing the flag marks the preview as not running, so a later onConfigured will return
        // early.
        this.camera.library.previewStarted = false;
    }

    @Override
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        CaptureRequest.Builder builder;
        CaptureRequest.Key key;
        Debug.debug("CDL.Camera2", "onConfigured(CameraCaptureSession)");
        // The device can be closed between creating the session and this callback; returning here
        // leaves captureSession unset.
        if (this.camera.cameraDevice == null) {
            Debug.debug("CDL.Camera2", "onConfigured(): exiting because mCameraDevice is null");
            return;
        }
        // Preview was stopped before configuration finished, so the new session is not adopted.
        if (!this.camera.library.previewStarted) {
            Debug.debug("CDL.Camera2", "onConfigured(): exiting because preview is stopped");
            return;
        }
        // The session is stored before any setup step, so the catch block can close it if a later
        // call throws.
        this.camera.captureSession = cameraCaptureSession;
        try {
            // In Camera2 this value is in diopters and is the largest focus distance the lens
            // allows; it later caps the fixed focus distance.
            float f = this.camera.getMinimumFocusDistance();
            Debug.debug("CDL.Camera2", new StringBuilder().append("LENS_INFO_MINIMUM_FOCUS_DISTANCE ").append(f).toString());
            this.camera.configureCaptureRequest();
            this.camera.configureControlModes();
            this.camera.configureImageProcessing();
            this.camera.configureFrameRate();
            this.camera.access$4100(this.camera, true);
            // The focus mode is copied into a local so an unsupported fixed focus can fall back to
            // auto without changing the library setting.
            Focus focus = this.camera.library.focusMode;
            // FLASH_MODE 2 is torch, 0 is off
            if (this.camera.library.flashEnabled) {
                // The flash, zoom, white balance and exposure settings only go into the builder;
                // they take effect when the builder is built into the requests at the end.
                builder = this.camera.requestBuilder;
                key = CaptureRequest.FLASH_MODE;
                int n = 2;
                builder.set(key, n);
            } else {
                builder = this.camera.requestBuilder;
                key = CaptureRequest.FLASH_MODE;
                int n = 0;
                builder.set(key, n);
            }
            this.camera.setCameraZoom(this.camera.library.cameraZoomLevel, this.camera.library.cameraZoomMax);
            this.camera.setWhiteBalance(this.camera.library.whiteBalanceMode, this.camera.library.whiteBalanceValue);
            Log.i("Camera Running", "Camera2");
            if (this.camera.library.fixedExposureEnabled) {
                // The default exposure is a third of the sum of the range bounds, using long
                // division: for a range of [100000, 1000000] it is 1100000 / 3 = 366666.
                long l2 = (this.camera.getFixedExposureTimeRange()[0] + this.camera.getFixedExposureTimeRange()[1]) / 3;
                // A stored "custom_exposure_val" overrides the default and is then clamped into
                // the range, so a stored 50 with a range of [100, 1000] becomes 100.
                this.camera.library.exposureTime = this.camera.library.preferences.getLong("custom_exposure_val", l2);
                if (this.camera.library.exposureTime <= this.camera.getFixedExposureTimeRange()[0]) {
                    this.camera.library.exposureTime = this.camera.getFixedExposureTimeRange()[0];
                } else if (this.camera.library.exposureTime >= this.camera.getFixedExposureTimeRange()[1]) {
                    this.camera.library.exposureTime = this.camera.getFixedExposureTimeRange()[1];
                }
                this.camera.setFixedExposureTime();
            } else {
                // Compensation defaults to 0 and is clamped the same way, so a stored 20 with a
                // range of [-12, 12] becomes 12.
                this.camera.library.exposureCompensation = this.camera.library.preferences.getInt("custom_exposure_comp_val", 0);
                if (this.camera.library.exposureCompensation <= this.camera.getExposureCompensationRange()[0]) {
                    this.camera.library.exposureCompensation = this.camera.getExposureCompensationRange()[0];
                } else if (this.camera.library.exposureCompensation >= this.camera.getExposureCompensationRange()[1]) {
                    this.camera.library.exposureCompensation = this.camera.getExposureCompensationRange()[1];
                }
                this.camera.setExposureCompensation();
            }
            // In trigger mode, AF is set to Camera2's AUTO (1) and autoFocusRunnable runs
            // synchronously. The method then returns early and skips the fixed and continuous
            // focus logic below. Unlike the normal path, the repeating request here reports to
            // captureCallback.
            if (this.camera.library.autoFocusTriggerEnabled) {
                this.camera.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 1);
                this.camera.autoFocusRunnable.run();
                this.camera.captureSession.setRepeatingRequest(this.camera.requestBuilder.build(), this.camera.captureCallback, this.camera.library.cameraHandler);
                this.camera.captureSession.capture(this.camera.requestBuilder.build(), this.camera.captureCallback, this.camera.library.cameraHandler);
                return;
            }
            // Fixed focus needs manual focus support; without it, the local focus becomes
            // Focus_Auto and the next block picks a continuous AF mode.
            if (focus == Focus.Focus_Fix) {
                if (this.camera.isManualFocusSupported()) {
                    this.camera.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 0);
                    Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_OFF");
                    // The converted fixed distance is capped at the minimum-focus value f, so the
                    // requested distance never goes past the lens limit. The value d is only used
                    // in the log line.
                    float f2 = Math.min(this.camera.access$3400(this.camera, this.camera.library.fixedFocusDistance), f);
                    double d = this.camera.access$3300(this.camera, f2);
                    this.camera.requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, f2);
                    Debug.debug("CDL.Camera2", new StringBuilder().append("LENS_FOCUS_DISTANCE = ").append(f2).append(" diopters (").append(d).append(" inches)").toString());
                } else {
                    focus = Focus.Focus_Auto;
                }
            }
            // Continuous picture (4) is preferred over continuous video (3); if neither is
            // supported, CONTROL_AF_MODE is not set in this method.
            if (focus == Focus.Focus_Auto) {
                if (this.camera.isAfModeSupported(4)) {
                    this.camera.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 4);
                    Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                } else if (this.camera.isAfModeSupported(3)) {
                    this.camera.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 3);
                    Debug.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_VIDEO");
                }
            }
            // The repeating preview passes no callback, so its per-frame results are not
            // delivered. The single capture that follows reports to captureCallback.
            this.camera.captureSession.setRepeatingRequest(this.camera.requestBuilder.build(), null, this.camera.library.cameraHandler);
            this.camera.captureSession.capture(this.camera.requestBuilder.build(), this.camera.captureCallback, this.camera.library.cameraHandler);
            return;
        }
        catch (CameraAccessException cameraAccessException) {
            // Any access error during setup tears down the adopted session and clears
            // previewStarted, leaving the camera with no session and preview stopped.
            Log.e("CDL.Camera2", "Error in startCameraPreview:", cameraAccessException);
            this.camera.captureSession.close();
            this.camera.captureSession = null;
            this.camera.library.previewStarted = false;
            return;
        }
    }

    @Override
    public void onReady(CameraCaptureSession cameraCaptureSession) {
        Debug.debug("CDL.Camera2", "onReady(" + cameraCaptureSession + ")");
        super.onReady(cameraCaptureSession);
    }
}
