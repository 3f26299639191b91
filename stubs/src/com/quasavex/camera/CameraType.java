/* Stand-in for the camera decoder library's camera choice (see decoder.CortexDecoderLibrary). */
package com.quasavex.camera;

public enum CameraType {
    BackFacing, FrontFacing
}
