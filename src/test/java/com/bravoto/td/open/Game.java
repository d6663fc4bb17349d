package com.bravoto.td.open;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

// The game as the launcher starts it, with the GL display stand-in at hand.
class Game {
    final Intent launchIntent;
    final ActivityController<BaseGameActivity> controller;
    final BaseGameActivity activity;
    final MainGLSurfaceView view;
    final ShadowGLSurfaceView display;

    Game() {
        Application app = RuntimeEnvironment.getApplication();
        // Taken from the package manager, so the manifest's launcher entry decides which activity
        // starts.
        launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(BaseGameActivity.class, launchIntent).setup();
        activity = controller.get();
        // The activity sets the view as its content, so it is the content frame's first child.
        view = (MainGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        display = Shadow.extract(view);
    }

    // the view laid out at the surface's size, as on a device
    Game surface(int width, int height) {
        // Lays the view out at the same size as the GL surface, so view size and surface size
        // agree.
        view.layout(0, 0, width, height);
        display.surface(width, height);
        return this;
    }

    // what the engine receives in the next frame
    List<String> frame() {
        // Cleared first so only this frame's calls come back; the copy survives later clears.
        ShadowNativeGLAppView.sCalls.clear();
        display.frame();
        return new ArrayList<String>(ShadowNativeGLAppView.sCalls);
    }

    // fingers with ids 0, 1, ... at x0, y0, x1, y1, ...
    static MotionEvent touch(int action, float... xy) {
        // An odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; ++i) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, button state, device, edge flags, source and flags are 0; both
        // precisions are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
