/*
 * Drives the Camera2 preview from the TextureView surface lifecycle. When the surface appears it
 * records its size, sets up the camera, applies the view transform and starts the preview. A size
 * change only reapplies the transform, and destruction clears the surface and size, then stops the
 * preview.
 */
package com.quasavex.decoder;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import com.quasavex.util.Size;

class Camera2SurfaceListener implements TextureView.SurfaceTextureListener {
    final CortexDecoderLibrary.Camera2 camera2;

    Camera2SurfaceListener(CortexDecoderLibrary.Camera2 pCamera2) {
        camera2 = pCamera2;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfacetexture, int i, int j) {
        Log.e("CDL.Camera2", "onSurfaceTextureAvailable " + i + " x " + j);
        camera2.previewSize = new Size(i, j);
        camera2.setUpCamera();
        camera2.configureTransform(i, j);
        camera2.library.startCameraPreview();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfacetexture) {
        Log.e("CDL.Camera2", "onSurfaceTextureDestroyed");
        camera2.previewSurface = null;
        camera2.previewSize = null;
        camera2.stopCameraPreview(camera2.library.releaseOnStop);
        // Returning false tells the TextureView not to release the SurfaceTexture itself;
        // releasing it is left to the client.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfacetexture, int i, int j) {
        Log.e("CDL.Camera2", "onSurfaceTextureSizeChanged " + i + " x " + j);
        camera2.configureTransform(i, j);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfacetexture) {
    }
}
