/*
 * Stand-in for the camera decoder library's common face of its Camera1 and Camera2 drivers (see
 * decoder.CortexDecoderLibrary): how the display is turned against the camera sensor, in degrees.
 */
package com.quasavex.camera;

public abstract class CameraWrapper {
    protected int displayOrientation;

    public int getDisplayOrientationWrtCamera() {
        return displayOrientation;
    }
}
