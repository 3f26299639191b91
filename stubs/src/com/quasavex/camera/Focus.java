/* Stand-in for the camera decoder library's focus modes (see decoder.CortexDecoderLibrary). */
package com.quasavex.camera;

public enum Focus {
    Focus_Auto, Focus_Fix, Focus_Far
}
