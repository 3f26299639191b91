/*
 * Runs one Camera2 autofocus pass. When the preview request builder exists and the camera is
 * ready, it may send an AF start request and then an idle request on the shared capture session.
 * It then asks scheduleAutoFocus for another pass while autofocus stays enabled.
 */
package com.quasavex.decoder;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.quasavex.internal.Debug;

class AutoFocusTrigger implements Runnable {
    final CortexDecoderLibrary.Camera2 camera2;

    AutoFocusTrigger(CortexDecoderLibrary.Camera2 camera2) {
        this.camera2 = camera2;
    }

    @Override
    public void run() {
        Debug.debug("CDL.Camera2", "doAutoFocus.run()");
        // If either check fails, nothing is sent and scheduleAutoFocus is not called, so the pass
        // ends without asking for another.
        if ((this.camera2.previewRequestBuilder != null) && (this.camera2.library.cameraReady))
            try {
                CaptureRequest.Builder build = this.camera2.previewRequestBuilder;
                // Send the AF start trigger only once, then reset it to idle
                if (!this.camera2.library.afTriggerSent) {
                    // The flag is set before any capture, so if a capture throws, later passes
                    // still skip the start trigger.
                    this.camera2.library.afTriggerSent = true;
                    build.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                    Debug.debug("CDL.Camera2", "CONTROL_AF_TRIGGER = CONTROL_AF_TRIGGER_START");
                    this.camera2.captureSession.capture(build.build(), null, this.camera2.library.backgroundHandler);
                    build.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    this.camera2.captureSession.capture(build.build(), null, this.camera2.library.backgroundHandler);
                }
                if (this.camera2.library.autoFocusEnabled)
                    this.camera2.scheduleAutoFocus();
            } catch (Exception exception) {
                // Any failure, including from capture, is only logged, and scheduleAutoFocus is
                // skipped for this pass.
                Log.e("CDL.Camera2", "mCameraDevice.autoFocus(autoFocusCallback): " + exception);
            }
    }
}
