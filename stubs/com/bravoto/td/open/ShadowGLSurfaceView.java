// Stand-in for GLSurfaceView's GL thread and EGL surface, which Robolectric lacks: a Robolectric shadow that holds
// the renderer, the events queued for the GL thread and the render mode, and plays the display as the GL thread
// does: a surface of a given size, then frames.
package com.bravoto.td.open;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private GLSurfaceView.Renderer mRenderer;
    private final List<Runnable> mEventQueue = new ArrayList<Runnable>();
    private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
    }

    @Implementation
    protected synchronized void queueEvent(Runnable r) {
        mEventQueue.add(r);
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }

    /**
     * Does nothing in this stub, unlike GLSurfaceView, whose onResume restarts its GL thread.
     */
    @Implementation
    protected void onResume() {
    }

    // the GL thread runs the queued events first, then the surface is made and sized
    public void surface(int width, int height) {
        runQueuedEvents();
        mRenderer.onSurfaceCreated(null, null);
        mRenderer.onSurfaceChanged(null, width, height);
    }

    // one pass of the GL thread: the queued events, then a frame unless rendering waits for requestRender
    public void frame() {
        runQueuedEvents();
        if (mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            mRenderer.onDrawFrame(null);
        }
    }

    private void runQueuedEvents() {
        List<Runnable> events;
        synchronized (this) {
            events = new ArrayList<Runnable>(mEventQueue);
            mEventQueue.clear();
        }
        for (Runnable r : events) {
            r.run();
        }
    }
}
