/*
 * Forwards the results of a Camera2 capture session to a CortexDecoderLibrary.Camera2 instance and
 * logs every capture event under the "CDL.Camera2" tag. Each override first calls the base class.
 * Only completed results and partial (progressed) results go on, both to the camera's access$4000.
 * Failures, aborts, sequence ends and capture starts are only logged.
 */
package com.quasavex.decoder;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import com.quasavex.internal.Debug;

class PreviewCaptureCallback
extends CameraCaptureSession.CaptureCallback {
    /**
     * The camera whose access$4000 receives capture results. It is set once in the constructor and
     * read on every forwarded result.
     */
    final CortexDecoderLibrary.Camera2 camera;

    PreviewCaptureCallback(CortexDecoderLibrary.Camera2 camera2) {
        this.camera = camera2;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        Debug.debug("CDL.Camera2", "onCaptureCompleted");
        super.onCaptureCompleted(cameraCaptureSession, captureRequest, totalCaptureResult);
        // The final metadata for a request goes to the same method as the partial metadata at
        // onCaptureProgressed.
        this.camera.access$4000(this.camera, totalCaptureResult);
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureFailure captureFailure) {
        Debug.debug("CDL.Camera2", "onCaptureFailed");
        // Nothing is retried or forwarded, so a failed frame just yields no result to the camera.
        super.onCaptureFailed(cameraCaptureSession, captureRequest, captureFailure);
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureResult captureResult) {
        Debug.debug("CDL.Camera2", "onCaptureProgressed");
        super.onCaptureProgressed(cameraCaptureSession, captureRequest, captureResult);
        // Camera2 may call this several times before onCaptureCompleted for the same request, so
        // access$4000 can see one request's metadata more than once.
        this.camera.access$4000(this.camera, captureResult);
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession cameraCaptureSession, int n) {
        Debug.debug("CDL.Camera2", "onCaptureSequenceAborted");
        super.onCaptureSequenceAborted(cameraCaptureSession, n);
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession cameraCaptureSession, int n, long l) {
        Debug.debug("CDL.Camera2", "onCaptureSequenceCompleted");
        super.onCaptureSequenceCompleted(cameraCaptureSession, n, l);
    }

    @Override
    public void onCaptureStarted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, long l, long l2) {
        Debug.debug("CDL.Camera2", "onCaptureStarted");
        super.onCaptureStarted(cameraCaptureSession, captureRequest, l, l2);
    }
}
