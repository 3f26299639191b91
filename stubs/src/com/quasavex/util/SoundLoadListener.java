/*
 * Stand-in for the camera decoder library's sound-loading listener of BeepPlayer: the player
 * stays silent until its sounds are loaded.
 */
package com.quasavex.util;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    private final BeepPlayer player;

    SoundLoadListener(BeepPlayer player) {
        this.player = player;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status == 0) player.enabled = true;
    }
}
