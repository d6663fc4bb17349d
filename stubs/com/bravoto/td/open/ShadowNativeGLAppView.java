// Stand-in for the native game engine (libtd, behind NativeGLAppView's native methods), which is not in this
// repository: a Robolectric shadow that keeps each call with its arguments in order, prints it as one line
// ("engine: init"), and answers getRequiredLogicalSize with a design size of its own.
package com.bravoto.td.open;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NativeGLAppView.class)
public class ShadowNativeGLAppView {
    public static final int DESIGN_WIDTH = 960;
    public static final int DESIGN_HEIGHT = 640;
    private static final String[] TOUCH_ACTIONS = { "down", "up", "move", "cancel" };

    public static final List<String> sCalls = new ArrayList<String>();

    private static void call(String line) {
        sCalls.add(line);
        System.out.println("engine: " + line);
    }

    @Resetter
    public static void reset() {
        sCalls.clear();
    }

    // no native library to load
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void init(Context context, GLSurfaceView view) {
        call("init");
    }

    @Implementation
    protected void destroy(Context context, GLSurfaceView view) {
        call("destroy");
    }

    @Implementation
    protected void onPause() {
        call("onPause");
    }

    @Implementation
    protected void onResume() {
        call("onResume");
    }

    @Implementation
    protected void editTextContent(String content) {
        call("editTextContent " + content);
    }

    @Implementation
    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
        call("surfaceCreated");
    }

    @Implementation
    protected void onSurfaceChanged(GL10 gl, int width, int height) {
        call("surfaceChanged " + width + "x" + height);
    }

    @Implementation
    protected void onDrawFrame(GL10 gl) {
        call("drawFrame");
    }

    // one "id action x,y" a pointer
    @Implementation
    protected void onTouchEvent(int pointerCount, int[] actionType, float[] x, float[] y, int[] pointerId, double time) {
        StringBuilder line = new StringBuilder("touch");
        for (int i = 0; i < pointerCount; ++i) {
            line.append(i == 0 ? " " : "; ").append(pointerId[i]).append(' ').append(TOUCH_ACTIONS[actionType[i]])
                    .append(' ').append(x[i]).append(',').append(y[i]);
        }
        call(line.toString());
    }

    @Implementation
    protected void onKeyDown(int keyCode) {
        call("keyDown " + keyCode);
    }

    @Implementation
    protected void onKeyUp(int keyCode) {
        call("keyUp " + keyCode);
    }

    @Implementation
    protected void getRequiredLogicalSize(float[] size, int len) {
        size[0] = DESIGN_WIDTH;
        size[1] = DESIGN_HEIGHT;
    }
}
