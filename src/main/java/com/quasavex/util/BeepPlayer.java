/*
 * Plays one of four bundled sounds through a SoundPool held in a static field and shared by all
 * instances. Each constructor releases any earlier pool and loads the four sounds into a new one,
 * so only the newest instance holds valid sound IDs. changeSound picks the sound that play uses.
 * play makes a sound only while enabled is true, and enabled starts out false. release drops the
 * shared pool for every instance.
 */
package com.quasavex.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.quasavex.cortexdecoderlibrary.R;

public class BeepPlayer {
    /**
     * Shared across instances and guarded by locking on BeepPlayer.class; it is null after
     * release.
     */
    private static SoundPool soundPool;
    private final int beepSoundId;
    private final int carbSoundId;
    private final int computerSoundId;
    private final int toneSoundId;
    boolean enabled = false;
    private int currentSound;

    public BeepPlayer(Context context) {
        synchronized (BeepPlayer.class) {
            if (soundPool != null)
                soundPool.release();
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        }
        // These IDs are valid only in the pool created above, and stop meaning anything once
        // another constructor replaces that pool.
        this.beepSoundId = soundPool.load(context, R.raw.beep, 1);
        this.carbSoundId = soundPool.load(context, R.raw.carbiliconbeep, 1);
        this.computerSoundId = soundPool.load(context, R.raw.computerboop, 1);
        this.toneSoundId = soundPool.load(context, R.raw.tonebeep, 1);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
    }

    /**
     * "2", "3" and "4" pick the other sounds; "1" or any other string selects the default beep.
     */
    public void changeSound(String selected) {
        switch (selected) {
            case "2":
                this.currentSound = this.carbSoundId;
                return;
            case "3":
                this.currentSound = this.computerSoundId;
                return;
            case "4":
                this.currentSound = this.toneSoundId;
                return;
            case "1":
            default:
                this.currentSound = this.beepSoundId;
                return;
        }
    }

    /**
     * Plays at full volume on both channels, with priority 0, no loop and normal rate. It does
     * nothing while enabled is false or after release.
     */
    public synchronized void play() {
        synchronized (BeepPlayer.class) {
            if (this.enabled && soundPool != null)
                soundPool.play(this.currentSound, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * The pool is static, so after this call play on any instance does nothing until a new
     * BeepPlayer is built.
     */
    public synchronized void release() {
        synchronized (BeepPlayer.class) {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        }
    }
}
