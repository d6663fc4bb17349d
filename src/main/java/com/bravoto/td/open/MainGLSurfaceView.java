/*
 * Hosts a native OpenGL ES 2.0 renderer and feeds it input. Touch and key events arrive on the UI
 * thread, are converted into TouchEvent/SFKeyEvent records and appended to two lists under the
 * view's monitor. The render thread empties both lists at the start of each frame, forwards them
 * to NativeGLAppView, then draws, so native code receives input only on the GL thread. start()
 * installs the renderer, and native init runs once on the first surface creation. Pause, resume,
 * destroy and edit-text results are handed to the GL thread with queueEvent, and a static
 * reference to the last constructed view serves the static entry points.
 */
package com.bravoto.td.open;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainGLSurfaceView extends GLSurfaceView {
    /**
     * Length of every per-pointer array in TouchEvent.
     */
    private final static int MAX_POINTS = 10;

    /**
     * Snapshot of all pointers of one MotionEvent in parallel arrays; only the first mPointerCount
     * slots are filled and mTime is in seconds.
     */
    public static class TouchEvent {
        final static int POINT_DOWN = 0;
        final static int POINT_UP = 1;
        final static int POINT_MOVE = 2;
        final static int POINT_CANCEL = 3;

        int mPointerCount;
        int[] mActionType = new int[MAX_POINTS];
        float[] mEventX = new float[MAX_POINTS];
        float[] mEventY = new float[MAX_POINTS];
        int[] mPointerId = new int[MAX_POINTS];
        double mTime = 0;

        TouchEvent() {
            for (int i = 0; i < MAX_POINTS; ++i) {
                // Slots never written by convert keep pointer id -1.
                mPointerId[i] = -1;
            }
        }
    }
    
    public static class SFKeyEvent {
    	final static int KEY_DOWN = 0;
    	final static int KEY_UP = 1;
    	int mActionType;
    	int mKeyCode;
    	
    	SFKeyEvent(int keyType, int keyCode) {
    		mActionType = keyType;
    		mKeyCode = keyCode;
    	}
    }

    private NativeGLAppView mNativeHandler;
    private Renderer mRenderer;
    /**
     * Logical width and height reported by native code, written on the GL thread in the surface
     * callbacks and read on the UI thread by convertX/convertY.
     */
    private float[] mRequiredLogicalSize = new float[2];
    private BaseGameActivity mActivity;
    
    /**
     * Also blocks queuing of key events; it is set in onPause and cleared only inside the GL task
     * queued by onResume.
     */
    private boolean mIsPaused; // 为true时不处理touchevent事件
    /**
     * Input is dropped until native init has run; onDestroy resets it so a later surface creation
     * would init again.
     */
    private boolean mIsInited;
    /**
     * Keeps openIMEKeyboard from opening a second dialog until editModeExit clears it.
     */
    private boolean mIsShowEdit;

    private long mLastTime;
    
    /**
     * Last constructed view, used by the static methods; they require at least one view to exist.
     */
    private static MainGLSurfaceView mainView;

    /**
     * Guarded by this view's monitor, because the UI thread adds and the GL thread removes.
     */
    private List<TouchEvent> mTouchEvents = new LinkedList<TouchEvent>();
    
    private List<SFKeyEvent> mKeyEvents = new LinkedList<SFKeyEvent>();

    public MainGLSurfaceView(BaseGameActivity context) {
        super(context);
        initView(context);
    }

    /**
     * Scales pixels to logical units, e.g. logical width 960 on a 1920-pixel view turns x = 960
     * into 480.
     */
    float convertX(float x) {
        return mRequiredLogicalSize[0] * x / getWidth();
    }
    float convertY(float y) {
        return mRequiredLogicalSize[1] * y / getHeight();
    }

    private void initView(BaseGameActivity context) {
        mNativeHandler = new NativeGLAppView();

        setEGLContextClientVersion(2);
        // RGBA 8-8-8-8 colour with a 24-bit depth buffer and an 8-bit stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 24, 8);

        // Asks, through reflection, for the EGL context to be kept across pause; if the method
        // cannot be found or called, the exception is printed and the default behaviour stays.
        try {
            Method m = getClass()
                    .getMethod("setPreserveEGLContextOnPause", new Class[] { boolean.class } );
            m.setAccessible(true);
            m.invoke(this, new Object[] { Boolean.valueOf(true) });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        mActivity = context;
        mainView = this;
    }

    public void start() {
        mRenderer = new Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                if (mNativeHandler != null) {
                    // Native init runs only once per handler even when the surface is recreated;
                    // every creation and size change still refreshes the logical size.
                    if (!mIsInited) {
                        mNativeHandler.init(mActivity, MainGLSurfaceView.this);
                        mIsInited = true;
                    }
                    mNativeHandler.onSurfaceCreated(gl, config);
                    mNativeHandler.getRequiredLogicalSize(mRequiredLogicalSize, 2);
                }
            }

            public void onSurfaceChanged(GL10 gl, int w, int h) {
                if (mNativeHandler != null) {
                    mNativeHandler.onSurfaceChanged(gl, w, h);
                    mNativeHandler.getRequiredLogicalSize(mRequiredLogicalSize, 2);
                }
            }

            public void onDrawFrame(GL10 gl) {
            	// Paces frames to at least 1000/mGameFps ms apart; with 30 fps the budget is 33 ms
            	// (integer division), so 10 ms elapsed sleeps 23 ms and 40 ms elapsed sleeps 0. A
            	// negative gap from a clock change is clamped to 0.
            	long gap = System.currentTimeMillis() - mLastTime;
            	if (gap < 0) gap = 0;
            	long fpsgap = Math.max(0, 1000/AndroidHelper.mGameFps - gap);
            	if (fpsgap > 0) {
	            	try {
						Thread.sleep(fpsgap);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	}
            	// Taken after the sleep, so the next gap covers the previous frame's work plus the
            	// wait for the next callback.
            	mLastTime = System.currentTimeMillis();
            	
                if (mNativeHandler != null) {
                	// Takes the size once and removes from the head, so events go out in arrival
                	// order, touch before keys, and anything added meanwhile waits for the next
                	// frame.
                	synchronized (MainGLSurfaceView.this) {
		                int count = mTouchEvents.size();
		                for (; count > 0; --count) {
		                    TouchEvent evt = mTouchEvents.remove(0);
		                    mNativeHandler.onTouchEvent(evt.mPointerCount, evt.mActionType, evt.mEventX,
		                            evt.mEventY, evt.mPointerId, evt.mTime);
		                }
		                count = mKeyEvents.size();
		                for (; count > 0; --count) {
		                	SFKeyEvent evt = mKeyEvents.remove(0);
		                	switch (evt.mActionType) {
		                	case SFKeyEvent.KEY_DOWN:
		                		mNativeHandler.onKeyDown(evt.mKeyCode);
		                		break;
		                	case SFKeyEvent.KEY_UP:
		                		mNativeHandler.onKeyUp(evt.mKeyCode);
		                		break;
		                	}
		                }
                	}
                    // Drawing runs outside the lock, so the UI thread can keep queuing input
                    // during a frame.
                    mNativeHandler.onDrawFrame(gl);
                }
            }
        };

        // GLSurfaceView accepts setRenderer only once, so start must be called exactly once per
        // view.
        setRenderer(mRenderer);
    }

    /**
     * Only the pointer at getActionIndex gets actionType and the rest are marked as moves, e.g. a
     * second finger going down gives slot 1 POINT_DOWN and slot 0 POINT_MOVE.
     */
    private TouchEvent convert(MotionEvent event, int actionType) {
        TouchEvent evt = new TouchEvent();

        evt.mPointerCount = event.getPointerCount();
        evt.mTime = System.currentTimeMillis() / 1000.0;
        for (int i = 0; i < evt.mPointerCount; ++i) {
            evt.mActionType[i] = (i == event.getActionIndex()) ? actionType : TouchEvent.POINT_MOVE;

            evt.mEventX[i] = convertX(event.getX(i));
            evt.mEventY[i] = convertY(event.getY(i));
            evt.mPointerId[i] = event.getPointerId(i);
        }

        return evt;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (mNativeHandler == null) {
            return false;
        }

        TouchEvent evt = null;
        // First and additional pointer downs both map to POINT_DOWN, and OUTSIDE is treated as a
        // cancel; other actions such as hover make no event.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN:
            evt = convert(event, TouchEvent.POINT_DOWN);
            break;
        case MotionEvent.ACTION_MOVE:
            evt = convert(event, TouchEvent.POINT_MOVE);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            evt = convert(event, TouchEvent.POINT_CANCEL);
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            evt = convert(event, TouchEvent.POINT_UP);
            break;
        default:
            break;
        }

        // The event is still reported as consumed while paused or before init; it is just not
        // queued.
        if (evt == null || mIsPaused || !mIsInited)
            return true;
        
        synchronized (this) {
        	mTouchEvents.add(evt);
        }

        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mNativeHandler == null) {
            return false;
        }
        
        boolean handled = false;
        
        // These keys go to native code only while running and initialised, but are reported as
        // handled in every case, so the default handling for back or menu never runs here.
        switch (keyCode) {
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_BACK:
        	if (!mIsPaused && mIsInited) {
	    		synchronized (this) {
	    			mKeyEvents.add(new SFKeyEvent(SFKeyEvent.KEY_DOWN, keyCode));
	    		}
        	}
    		handled = true;
    		break;
        // Volume keys change the music stream directly with the system volume UI and never reach
        // native code.
        case KeyEvent.KEYCODE_VOLUME_UP:
        	{
	        	AudioManager mgr = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
	        	mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	        	handled = true;
        	}
        	break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	{
	        	AudioManager mgr = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
	        	mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	        	handled = true;
        	}
        	break;
        default:
        	handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mNativeHandler == null) {
            return false;
        }

        boolean handled = false;

        // Same key set as onKeyDown; volume key releases fall through to the default handler.
        switch (keyCode) {
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_BACK:
            if (!mIsPaused && mIsInited) {
	            synchronized (this) {
	            	mKeyEvents.add(new SFKeyEvent(SFKeyEvent.KEY_UP, keyCode));
	            }
            }
            handled = true;
        	break;
        default:
        	handled = super.onKeyUp(keyCode, event);
        }
 
        return handled;
    }

    public void onPause() {
        // Native pause runs on the GL thread, and switching to when-dirty stops continuous frames.
        queueEvent(new Runnable() {
            public void run() {
                if (mNativeHandler != null) {
                    mNativeHandler.onPause();
                }
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        AndroidAudioHelper.pauseBackgroundMusic();

        mIsPaused = true;
        // Clearing the queues keeps input captured before the pause from being replayed after
        // resume.
        synchronized (this) {
        	mTouchEvents.clear();
        	mKeyEvents.clear();
        }
    }

    public void onResume() {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        // Continuous rendering is restored before the GL thread is resumed.
        super.onResume();

        queueEvent(new Runnable() {
            public void run() {
                // Does nothing if the view was never paused or native init has not run; otherwise
                // input is accepted again only after native resume.
                if (mIsPaused && mIsInited && mNativeHandler != null) {
                    mIsPaused = false;
                    mNativeHandler.onResume();
                }
            }
        });

        AndroidAudioHelper.resumeBackgroundMusic();
    }

    public void onDestroy() {
        queueEvent(new Runnable() {
            public void run() {
                // Runs on the GL thread, after anything queued earlier; nulling the handler turns
                // later renderer callbacks and input handlers into no-ops.
                if (mNativeHandler != null) {
                    mNativeHandler.destroy(mActivity, MainGLSurfaceView.this);
                }
                mNativeHandler = null;
                mIsInited = false;
            }
        });
    }

    // 调出输入框接口
    public static void openIMEKeyboard(final String title, final String contentText, final int style, final int type, final int maxCount) {
    	// The flag is checked and set on the calling thread, while the dialog is built on the UI
    	// thread through post.
    	if (!mainView.mIsShowEdit) {
    		mainView.mIsShowEdit = true;
			mainView.post(new Runnable() {
	            @Override
	            public void run() {
	        		EditBoxDialog editDialog = new EditBoxDialog(mainView, title, contentText, type, maxCount);
	            	editDialog.show();
	            }
	        });
		}
    }

    public void updateEditTextResult(final String text) {
        this.queueEvent(new Runnable() {
            public void run() {
                // Queued so native code receives the text on the GL thread.
                mNativeHandler.editTextContent(text);
            }
        });
    }
    
    public void editModeExit() {
    	MainGLSurfaceView.mainView.mIsShowEdit = false;
    }

    public static void closeApp() {
    	// Finishes the activity of the last constructed view.
    	mainView.mActivity.finish();
    }
}
