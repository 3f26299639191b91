/*
 * Handles each Camera1 autofocus result, whether it succeeded or not, by clearing the focusing
 * flag. While autofocus is enabled it asks the library to schedule the next focus on the callback
 * handler.
 */
package com.quasavex.decoder;

import android.hardware.Camera;

import com.quasavex.internal.Debug;

class Camera1AutoFocusCallback implements Camera.AutoFocusCallback {
    final CortexDecoderLibrary.Camera1 camera1;

    Camera1AutoFocusCallback(CortexDecoderLibrary.Camera1 pCamera1) {
        camera1 = pCamera1;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        camera1.focusing = false;
        Debug.debug("CDL.Camera1", "onAutoFocus(success " + success + ")");
        if (camera1.library.autoFocusEnabled)
            camera1.library.scheduleAutoFocus(camera1.camera,
                    camera1.library.callbackHandler);
    }
}
