/*
 * Checks that the launch intent opens BaseGameActivity and that the first surface initialises the
 * engine once before creating and sizing its surface. A later surface does not initialise it
 * again. Each frame delivers the queued input and then one drawFrame.
 */
package com.bravoto.td.open;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {
    @Test
    public void launcherStartsTheEngineAndFramesFeedIt() {
        Game game = new Game();
        assertEquals(BaseGameActivity.class.getName(), game.launchIntent.getComponent().getClassName());

        ShadowNativeGLAppView.sCalls.clear();
        game.surface(480, 320);
        assertEquals(asList("init", "surfaceCreated", "surfaceChanged 480x320"), ShadowNativeGLAppView.sCalls);
        // a lost GL context gives a new surface: the engine is not initialised again
        ShadowNativeGLAppView.sCalls.clear();
        game.surface(480, 320);
        assertEquals(asList("surfaceCreated", "surfaceChanged 480x320"), ShadowNativeGLAppView.sCalls);

        // At 0,0 the scaling leaves both coordinates at zero.
        game.view.dispatchTouchEvent(Game.touch(MotionEvent.ACTION_DOWN, 0, 0));
        assertEquals(asList("touch 0 down 0.0,0.0", "drawFrame"), game.frame());
        // With no new input, each further frame is only a draw.
        for (int i = 0; i < 3; ++i) {
            assertEquals(asList("drawFrame"), game.frame());
        }
    }
}
