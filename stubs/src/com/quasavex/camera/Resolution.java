/* Stand-in for the camera decoder library's decoding resolutions (see decoder.CortexDecoderLibrary). */
package com.quasavex.camera;

public enum Resolution {
    Resolution_640x480, Resolution_1280x720, Resolution_1920x1080, Resolution_3840x2160
}
