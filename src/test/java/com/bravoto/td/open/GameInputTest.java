/*
 * Drives the game through its activity and view and checks what the engine records. Touches are
 * scaled to the logical size, with an action for each pointer. Game keys are forwarded as down and
 * up, volume keys change the music stream, and closeApp finishes the activity.
 */
package com.bravoto.td.open;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameInputTest {
    /**
     * Pointer index 1 is shifted into the action's index bits, marking the second finger for
     * POINTER_DOWN and POINTER_UP.
     */
    private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    @Test
    public void touchesReachTheEngineInLogicalCoordinates() {
        Game game = new Game();
        game.view.dispatchTouchEvent(Game.touch(MotionEvent.ACTION_DOWN, 240, 160));
        game.surface(480, 320);
        assertEquals("dropped before the engine is initialised", asList("drawFrame"), game.frame());

        game.view.dispatchTouchEvent(Game.touch(MotionEvent.ACTION_DOWN, 240, 160));
        game.view.dispatchTouchEvent(Game.touch(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 240, 160, 24, 16));
        game.view.dispatchTouchEvent(Game.touch(MotionEvent.ACTION_MOVE, 120, 80, 48, 32));
        game.view.dispatchTouchEvent(Game.touch(MotionEvent.ACTION_POINTER_UP | POINTER_1, 120, 80, 48, 32));
        game.view.dispatchTouchEvent(Game.touch(MotionEvent.ACTION_UP, 120, 80));
        // Coordinates are scaled from the 480x320 surface to the 960x640 logical size the engine
        // reports, a factor of 2, so 240,160 becomes 480,320. Each event lists every finger that
        // is down, each with its own action, so a finger that is not changing shows as move.
        assertEquals(asList("touch 0 down 480.0,320.0",
                "touch 0 move 480.0,320.0; 1 down 48.0,32.0",
                "touch 0 move 240.0,160.0; 1 move 96.0,64.0",
                "touch 0 move 240.0,160.0; 1 up 96.0,64.0",
                "touch 0 up 240.0,160.0",
                "drawFrame"), game.frame());
    }

    @Test
    public void gameKeysReachTheEngineAndVolumeKeysSetTheMusicVolume() {
        Game game = new Game().surface(480, 320);
        // Back, Menu, a D-pad key and Enter are all consumed, and their key codes 4, 82, 21 and 66
        // reach the engine unchanged.
        for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_ENTER }) {
            assertTrue(game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        assertEquals(asList("keyDown 4", "keyUp 4", "keyDown 82", "keyUp 82", "keyDown 21", "keyUp 21",
                "keyDown 66", "keyUp 66", "drawFrame"), game.frame());
        // Because Back is consumed, it does not finish the activity.
        assertFalse(game.activity.isFinishing());

        AudioManager audio = (AudioManager) game.activity.getSystemService(Context.AUDIO_SERVICE);
        // Setting the volume to 5 lets one step up and one step down be seen as 6 and then 5; the
        // last frame shows these keys never reach the engine.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // another key is Android's: unhandled by an activity with default key handling
        assertFalse(game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(asList("drawFrame"), game.frame());
    }

    @Test
    public void closeAppFinishesTheActivity() {
        Game game = new Game().surface(480, 320);
        // closeApp is static, yet it finishes the activity created here.
        MainGLSurfaceView.closeApp();
        assertTrue(game.activity.isFinishing());
    }
}
