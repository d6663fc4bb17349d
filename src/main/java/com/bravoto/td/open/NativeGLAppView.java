/*
 * Declares the JNI entry points implemented in the native library td, which the static initializer
 * loads when the class is first initialised, before any instance exists. MainGLSurfaceView calls
 * init, the surface and draw callbacks, input, pause, resume, destroy and edit-text delivery on
 * the GL thread. getRequiredLogicalSize writes the logical width and height into the array it is
 * given.
 */
package com.bravoto.td.open;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NativeGLAppView {
    static {
        System.loadLibrary("td");
    }

    public native void onStart();

    public native void onStop();

    public native void init(Context context, GLSurfaceView view);

    public native void destroy(Context context, GLSurfaceView view);

    public native void onPause();

    public native void onResume();
    
    public native void editTextContent(String content);

    public native void onSurfaceCreated(GL10 gl, EGLConfig config);

    public native void onSurfaceChanged(GL10 gl, int width, int height);

    public native void onDrawFrame(GL10 gl);

    public native void onTouchEvent(int pointerCount, int[] actionType,
            float[] x, float[] y, int[] pointerId, double time);
    
    public native void onKeyDown(int keyCode);
    public native void onKeyUp(int keyCode);

    public native void getRequiredLogicalSize(float[] size, int len);
};
