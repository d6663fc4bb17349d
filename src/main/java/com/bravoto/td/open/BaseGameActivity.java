/*
 * Hosts one MainGLSurfaceView as the whole content and passes the activity's lifecycle and key
 * events on to it.
 */
package com.bravoto.td.open;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class BaseGameActivity extends Activity {
    private MainGLSurfaceView mGLView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLView = new MainGLSurfaceView(this);
        setContentView(mGLView);
        mGLView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }

    @Override
    protected void onDestroy() {
        mGLView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view gets each key first, and only a key it does not consume gets Activity's default
        // handling.
        return mGLView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mGLView.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }
}
