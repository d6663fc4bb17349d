/*
 * Checks that pausing the activity pauses the engine and the background music, drops touch and key
 * input and stops engine frames. Resume restarts both the engine and the music. Music that
 * finished on its own is not restarted.
 */
package com.bravoto.td.open;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PauseResumeTest {
    private MediaPlayer mMusic;

    private MediaPlayer play(String path, boolean isLoop) {
        // Giving the path a 1000 ms duration lets ShadowMediaPlayer prepare and play it, and the
        // create listener captures the player that AndroidAudioHelper makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mMusic = player);
        AndroidAudioHelper.playBackgroundMusic(path, isLoop);
        assertTrue(mMusic.isPlaying());
        return mMusic;
    }

    private void input(Game game) {
        game.view.dispatchTouchEvent(Game.touch(MotionEvent.ACTION_DOWN, 240, 160));
        game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pauseHoldsEngineInputAndMusicUntilResume() {
        Game game = new Game().surface(480, 320);
        // no music was ever started: it stays silent
        game.controller.pause().resume();
        assertEquals(asList("onPause", "onResume", "drawFrame"), game.frame());

        MediaPlayer music = play("/sdcard/td/bgm.ogg", true);
        input(game);
        game.controller.pause();
        assertFalse(music.isPlaying());
        input(game);
        // Neither the input sent just before pausing nor the input sent while paused reaches the
        // engine, and paused frames draw nothing.
        assertEquals(asList("onPause"), game.frame());
        assertEquals(asList(), game.frame());

        game.controller.resume();
        assertTrue(music.isPlaying());
        assertEquals(asList("onResume", "drawFrame"), game.frame());
        assertEquals(asList("drawFrame"), game.frame());

        game.controller.pause().stop().destroy();
        // Stopping and destroying after the pause adds only destroy.
        assertEquals(asList("onPause", "destroy"), game.frame());
    }

    @Test
    public void musicThatHasEndedDoesNotResume() {
        Game game = new Game().surface(480, 320);
        MediaPlayer music = play("/sdcard/td/win.ogg", false);
        // Two seconds of main-looper time pass the 1000 ms duration, so the non-looping track
        // ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(music.isPlaying());
        game.controller.pause().resume();
        // The ended track was never paused by pauseBackgroundMusic, so resume leaves it stopped.
        assertFalse(music.isPlaying());
    }
}
