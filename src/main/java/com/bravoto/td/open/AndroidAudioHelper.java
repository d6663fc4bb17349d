/*
 * Plays one background track at a time through a single static MediaPlayer and can pause and
 * resume it. Each call to playBackgroundMusic replaces the earlier player. mIsPaused records a
 * pause made by pauseBackgroundMusic, so resume restarts only music paused that way, not a track
 * that ended on its own.
 */
package com.bravoto.td.open;

import android.media.MediaPlayer;

public class AndroidAudioHelper {
    private static MediaPlayer mBackgroundMusic;
    private static boolean mIsPaused; // 由 pauseBackgroundMusic 暂停

    public static void playBackgroundMusic(String path, boolean isLoop) {
        if (mBackgroundMusic != null) {
            mBackgroundMusic.release();
        }
        mIsPaused = false;
        mBackgroundMusic = new MediaPlayer();
        try {
            mBackgroundMusic.setDataSource(path);
            mBackgroundMusic.setLooping(isLoop);
            mBackgroundMusic.prepare();
            mBackgroundMusic.start();
        } catch (Exception e) {
            e.printStackTrace();
            mBackgroundMusic.release();
            mBackgroundMusic = null;
        }
    }

    public static void pauseBackgroundMusic() {
        if (mBackgroundMusic != null && mBackgroundMusic.isPlaying()) {
            mBackgroundMusic.pause();
            mIsPaused = true;
        }
    }

    public static void resumeBackgroundMusic() {
        if (mBackgroundMusic != null && mIsPaused) {
            mBackgroundMusic.start();
            mIsPaused = false;
        }
    }
}
