/*
 * Tracks the Camera2 device lifecycle. On open it stores the device, releases openLatch and starts
 * the preview. On disconnect or error it clears the stored device, releases the latch and closes
 * the device, so anything awaiting openLatch is released whether the open succeeded or failed.
 */
package com.quasavex.decoder;

import android.hardware.camera2.CameraDevice;

import com.quasavex.internal.Debug;

class Camera2StateCallback extends CameraDevice.StateCallback {
    final CortexDecoderLibrary.Camera2 camera2;

    Camera2StateCallback(CortexDecoderLibrary.Camera2 pCamera2) {
        camera2 = pCamera2;
    }

    @Override
    public void onClosed(CameraDevice cameradevice) {
        Debug.debug("CDL.Camera2", "onClosed(" + cameradevice + ")");
    }

    @Override
    public void onDisconnected(CameraDevice cameradevice) {
        Debug.debug("CDL.Camera2", "onDisconnected(" + cameradevice + ")");
        camera2.cameraDevice = null;
        camera2.openLatch.countDown();
        cameradevice.close();
    }

    @Override
    public void onError(CameraDevice cameradevice, int i) {
        Debug.debug("CDL.Camera2", "onError(" + cameradevice + ", error " + i + ")");
        camera2.openLatch.countDown();
        camera2.cameraDevice = null;
        // The numeric error is turned into a name only for the debug log; any code outside 1 to 5
        // logs as ERROR_UNKNOWN.
        String s;
        if (i == 1)
            s = "ERROR_CAMERA_IN_USE";
        else if (i == 2)
            s = "ERROR_MAX_CAMERAS_IN_USE";
        else if (i == 3)
            s = "ERROR_CAMERA_DISABLED";
        else if (i == 4)
            s = "ERROR_CAMERA_DEVICE";
        else if (i == 5)
            s = "ERROR_CAMERA_SERVICE";
        else
            s = "ERROR_UNKNOWN";
        Debug.debug("CDL.Camera2", "onError(" + s + ")");
        cameradevice.close();
    }

    @Override
    public void onOpened(CameraDevice cameradevice) {
        Debug.debug("CDL.Camera2", "onOpened(" + cameradevice + ")");
        // The device is stored before the latch is released, so a thread woken by the latch finds
        // it already set.
        camera2.cameraDevice = cameradevice;
        camera2.openLatch.countDown();
        camera2.library.startCameraPreview();
    }
}
