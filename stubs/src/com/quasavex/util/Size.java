/* Stand-in for the camera decoder library's image size (see decoder.CortexDecoderLibrary). */
package com.quasavex.util;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
