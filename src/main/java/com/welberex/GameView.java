/*
 * Connects an Android activity to a native game engine through a GLSurfaceView. StartNativeInit
 * runs the engine's native setup once, on a background thread. After that, initOpenGL and
 * resizeGame are replayed from renderGame, which on each frame drains one queued GL-thread task,
 * hands over pending edited text and calls nativeUpdate or nativeStandBy. Native entry points from
 * the lifecycle, init and frame paths are serialized by mRendererLock, and the atomic flags gate
 * each stage until the previous one has finished. Most of the remaining public methods forward to
 * GameActivity and catch Throwable, so Init must supply the activity and callback before any of
 * them run.
 */
package com.welberex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welberex.Billing.MoneyBankListener;
import com.welberex.ad.AppodealController;
import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;
import com.welberex.pack.ResFileReader;
import com.welberex.socialconnect.FacebookSC;
import com.welberex.socialconnect.GoogleServicesSC;
import com.welberex.socialconnect.OdnoklassnikiSC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class GameView extends GLSurfaceView {

    private static final String LOG_TAG = "GameView";
    
    private GameActivity mActivity = null;
    /**
     * Held around native calls from the lifecycle, init-thread and frame paths so those calls
     * never overlap, and exposed through Lock/Unlock. It is reentrant, so a thread that already
     * holds it can lock it again, provided every lock is matched by an unlock.
     */
    private ReentrantLock mRendererLock = new ReentrantLock();
    /**
     * Set only by initOpenGL after nativeInitGL. Until then, renderGame keeps attempting GL init
     * and resizeGame only records the size.
     */
    private AtomicBoolean mGLInited = new AtomicBoolean(false);
    /**
     * compareAndSet on this flag lets the background init start at most once, even if
     * StartNativeInit is called again.
     */
    private AtomicBoolean mNativeInitStarted = new AtomicBoolean(false);
    /**
     * Becomes true only after nativeInit returns. Lifecycle forwards and initOpenGL do nothing
     * until then, so events that arrive earlier are dropped, not queued.
     */
    private AtomicBoolean mNativeInitEnded = new AtomicBoolean(false);
    /**
     * Stays true until afterLogos runs.
     */
    private boolean mLogoShowing = true;
    /**
     * Set by both PlayMovie methods and cleared in onResume, which is where control returns when
     * the movie activity closes.
     */
    private boolean mPlayingMovie = false;
    
    /**
     * mGLConfig, mWidth and mHeight hold the surface config and size received before GL init, so
     * renderGame can replay them once native init is ready.
     */
    private EGLConfig mGLConfig = null;
    private int mWidth = 0;
    private int mHeight = 0;
    
    /**
     * Decides whether the view presents itself as a text editor to the input method; only
     * ShowSoftKeyboard sets it.
     */
    private boolean m_keyboardShowed = false;
    
    private AppProperties m_gameProperties = null;
    
    
    public boolean showInterstitial(String banner) {
        return mActivity.showInterstitial(banner);
    }

    public void showInterstitial() {
        showInterstitial(null);
    }
    
    
	/**
	 * Returns early on the Amazon build. IDs 0 and 1 take the same action, and any other ID has no
	 * effect. A Throwable is printed and swallowed, for example a NullPointerException if Init has
	 * not run yet.
	 */
	public void EnableGameCenterAPI(int gameID)
	{
		try {
			if (mActivity.IsAmazonVersion()) {
				return;
			}
			
			switch (gameID)
			{
				case 0: {
					mActivity.EnableOpenFeint();
					break;
				}
				case 1: {
					mActivity.EnableOpenFeint();
					break;
				}
			}
        } catch (Throwable e) {
                e.printStackTrace();
        }
	}


	
    public void ReportToAppsFlyerAPI(String eventName, String eventValue) {
        mActivity.ReportPurchaseInfo(eventName, eventValue);
    }
    
    
	public void ShowDashboard(int gameID, int layoutId)
	{
		try {
			if (mActivity.IsAmazonVersion()) {
				return;
			}
        } catch (Throwable e) {
                e.printStackTrace();
        }
	}
	
	
	public void SubmitAchievement(int user, String achievement_name)
	{
		try {
			if (mActivity.IsAmazonVersion()) {
				return;
			}
        } catch (Throwable e) {
                e.printStackTrace();
        }
	}
	
	
	public void SubmitHighscore(int user, int score, String leaderboard)
	{
		try {
			if (mActivity.IsAmazonVersion()) {
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	public void OpenSendMessageWindow(String caption, String message)
	{
		try {
			mActivity.OpenSendMessageWindow(caption, message);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	public long GetCurrentTimeMillis() 
	{
		return System.currentTimeMillis();
	}
	
    
    /**
     * Creates <filesDir>/<app_name>/user, captures the display size and supported features on the
     * calling thread, then starts the native init thread. If getFilesDir() returns null it returns
     * after the started flag is already set, so a later call will not retry and mNativeInitEnded
     * stays false.
     */
    public void StartNativeInit() {
    	if (mNativeInitStarted.compareAndSet(false, true)) {
    	    // get path to private internal directory
    	    File file = mActivity.getFilesDir();
            if (file == null) {
                Log.e(LOG_TAG, "Can't getFilesDir(), maybe SD Card problem");
                return;
            }
            
    	    String basePath = file.getPath();
    	    // make sure it has a file separator on the end
    	    basePath += "/";

    	    String appDataPath = basePath + mActivity.getResources().getString(R.string.app_name);

            String userPath = appDataPath + "/user";

    	    // now make sure both directories exist
    	    File dir = new File(userPath, "");
    	    // mkdirs on the user path also creates the app-data parent, so the second mkdirs
    	    // normally finds the directory already present and returns false, which is ignored.
    	    dir.mkdirs();
    	    dir = new File(appDataPath, "");
    	    dir.mkdirs();

            final String userDataDir = userPath;
            // Taken before the thread starts, so the window manager and display are queried on the
            // caller's thread and the thread only receives the values.
            final Point scrSize = getDisplaySize();
            final String[] supportedFeatures = SupportedFeaturesHelper.getSupportedFeatures();
    	    
    	    new Thread() {
            @Override
            public void run() {
                // The lock stays held across the resolution and nativeInit calls, so a Lock()
                // caller or locked native call on another thread waits for init to finish.
                mRendererLock.lock();
                
                nativeSetResolutionAndPPI(scrSize.x, scrSize.y, getScreenPhysicalDPI());

                String lang = AppData.GetPackFilesManager().GetSupportedLanguage();                
                // textureCompressionType and m_glExtensionsString are read when the thread runs.
                // The extension string is filled by glSurfaceCreated, so it holds whatever value
                // that call has stored by then.
                nativeInit(lang, AppData.GetPackFilesManager().GetDataFolder(), userDataDir,
                        AppData.GetPackFilesManager().GetPlatformType(), textureCompressionType,
                        m_glExtensionsString, mActivity.GetUniqueId(), supportedFeatures);
                
                mRendererLock.unlock();                
                
                // Set after the unlock. Code that sees the flag as true can therefore take the
                // lock without waiting on init.
                mNativeInitEnded.set(true);
            }
			}.start();
	 }
    
}
    
	/**
	 * Where immersive mode is supported on API 17 or later, getRealMetrics reports the full panel,
	 * system bars included. Otherwise the deprecated getWidth/getHeight report the display area
	 * available to the app, which can be smaller.
	 */
	@SuppressLint("NewApi")
	public Point getDisplaySize()
	{
		Point scr_dims = new Point();
		
        if (mActivity.isImmersiveModeSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
		{
	        Display display = mActivity.getWindowManager().getDefaultDisplay();
	        DisplayMetrics realMetrics = new DisplayMetrics();
	        display.getRealMetrics(realMetrics);
	
	        scr_dims.x = realMetrics.widthPixels;
	        scr_dims.y = realMetrics.heightPixels;
		} 
		else 
		{
			scr_dims.x = mActivity.getWindowManager().getDefaultDisplay().getWidth();
			scr_dims.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		}
		
		return scr_dims;
	}

    
    /**
     * Requests an OpenGL ES 2 context through ContextFactory, an RGBA 8888 surface with a 16-bit
     * depth buffer and no stencil, and continuous rendering. On API 12 or later it asks to keep
     * the EGL context across pause, so GL resources can survive where the device allows.
     */
    @SuppressLint("NewApi")
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setEGLContextFactory(new ContextFactory());

        // Use a surface format with an Alpha channel:
        setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 16, 0));

        GameRenderer mRenderer = new GameRenderer(this);
        setRenderer(mRenderer);
        
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            setPreserveEGLContextOnPause(true);
        }
    }

    
    /**
     * Must run before anything that touches mActivity or m_cb. App properties are read once here
     * and later served by GameProperties.
     */
    void Init(GameActivity activity, GameViewCB cb) {
        mActivity = activity;
        m_cb = cb;
        m_gameProperties = mActivity.GetAppProperties();
    }

    
    /**
     * Lets outside code hold the same renderer lock. Each Lock must be paired with an Unlock on
     * the same thread, or native calls elsewhere block indefinitely.
     */
    public void Lock() {
        mRendererLock.lock();
    }
    
    
    public void Unlock() {
        mRendererLock.unlock();
    }
    
    
    public boolean IsNativeInited() {
        return mNativeInitEnded.get();
    }
    
    
    public void StopLogos(boolean playVideo){    	
        mActivity.StopLogos(playVideo);
    }

    
    public void SetProgressValue(double percent) {
        mActivity.SetProgressValue(percent);
    }
    
    public void OpenEmailApp() {
        try {
            mActivity.showNewsSubscriber();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    
    public void ShowBrowser(String url, int orientation) {
        try {
            mActivity.ShowBrowser(url, orientation);
        } catch( Throwable e ) {
            e.printStackTrace();
        }
    }

    public void ShowCustomBrowser(String url) {
        try {
            mActivity.ShowCustomBrowser(url);    	    
        } catch( Throwable e ) {
            e.printStackTrace();
        }
    }
    
	public boolean CopyToClipboard(String text)
	{
    	try { 
    		mActivity.CopyToClipboard(text);
    		return true;
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    	
		return false;
	}
    
    /**
     * onStart, onStop, onPause, onResume and onFocusChanged share one pattern: return early until
     * native init has ended, then call the matching native hook while holding the renderer lock.
     */
    public void onStart() {
        if (mNativeInitEnded.get() == false) return;
        mRendererLock.lock();
        nativeOnStart();
        mRendererLock.unlock();
    }
    
    public void onStop() {
        if (mNativeInitEnded.get() == false) return;
        mRendererLock.lock();
        nativeOnStop();
        mRendererLock.unlock();
    }
    
    @Override
    public void onPause() {
        // super.onPause runs before the init check, so the GL thread pauses even when the native
        // side is not ready.
        super.onPause(); 
        if (mNativeInitEnded.get() == false) return; 
        mRendererLock.lock();
        nativeOnPause();                
        mRendererLock.unlock();
    }
    
    private native void nativeClearTouchTracks() ;
    
    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the init check, so returning from a movie resets the flag even if native
        // init has not finished.
        mPlayingMovie = false;
        if (mNativeInitEnded.get() == false) return;
        mRendererLock.lock();
        nativeOnResume();
        mRendererLock.unlock();
    
    }

    public void onFocusChanged(boolean hasFocus) {
        if (mNativeInitEnded.get() == false) return;
        mRendererLock.lock();
        nativeOnFocusChanged(hasFocus);
        mRendererLock.unlock();
    }
    
    
    /**
     * Indexed by textureCompressionType - 1, so type 1 maps to "etc" and type 4 maps to "dxt".
     */
    private static String[] dataPackSuffix = {
        "etc", "pvrtc", "atc", "dxt"
    };
    
    /**
     * Adds a compression suffix to the pack name. With type 2, "data" becomes "data_pvrtc". Type 0
     * or a negative type adds no suffix, and type 5 exceeds the four entries, so the name is
     * returned unchanged.
     */
    public String getDataPackName(String dataPackName) {
        int td = textureCompressionType;
        if (td > dataPackSuffix.length) return dataPackName;
        
        return td > 0 ? (dataPackName + "_" + dataPackSuffix[td - 1]) : dataPackName;
    }
    

    public void setTextureCompressionType(int type) {
        textureCompressionType = type;
    }

    
    /**
     * If GL is not ready yet, it asks the activity to show the game view so the surface can be
     * created. Otherwise it goes straight to the loading screen. In both cases the logo flag is
     * cleared afterwards.
     */
    public void afterLogos() {
        if (!mGLInited.get())
        {
            mActivity.requestShowGameView();
        }
        else
        {
            mActivity.launchLoadingScreen();
        }        
        mLogoShowing = false;
    }
    
    
    private String m_glExtensionsString = null;
    
    /**
     * The config argument is not read by the body. If native init has not ended it returns without
     * setting mGLInited, so renderGame tries again on the next frame.
     */
    public void initOpenGL(EGLConfig config) {
        if (mNativeInitEnded.get() == false) return;

        mRendererLock.lock();        

        Log.w(LOG_TAG, "EGL INIT");
        
        nativeInitGL();
        
        mGLInited.set(true);

        mRendererLock.unlock();        
    }
    
    
    public void showGameLayout() {        
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mActivity.showGameLayout();                
            }
        });
    }
    
    
    /**
     * Until GL is ready, each frame tries initOpenGL and then resizeGame with the stored size. If
     * init is still blocked, resizeGame simply stores the size again. After that, each frame runs
     * at most one queued task outside the renderer lock, takes the latest edited text under
     * mEditLock, and updates fully only while the activity window has focus.
     */
    public void renderGame() {
        if (!mGLInited.get()) {
            initOpenGL(mGLConfig);
            resizeGame(mWidth, mHeight);
            return;
        }

        ExecuteGlThreadTask();

        mRendererLock.lock();
        
        mEditLock.lock();
        // Only the most recent text is delivered: several OnEditTextChanged calls between frames
        // overwrite each other, and the field is cleared once it is consumed.
        if (mEditString != null) {
            nativeOnTextEdited(mEditString);
            mEditString = null;
        }
        mEditLock.unlock();
        
        if (mActivity.hasWindowFocus())
            nativeUpdate();
        else
            nativeStandBy();
        
        mRendererLock.unlock();        
    }


    /**
     * The callback receives the GL extension string on the first surface creation, before GL init
     * has happened.
     */
    public interface GameViewCB {
    	public void OnGLReady(String glExtensions);
    }

    private GameViewCB m_cb;
    
    public void onContextLost() {
        nativeContextLost();        
    }  
    
    /**
     * The extension string is read only once, on the first surface creation. Later creations,
     * after GL init, put a context-restored task at the front of the queue and request a frame.
     * Before GL init, the config is stored and m_cb is notified, which requires Init to have set
     * it.
     */
    public void glSurfaceCreated(GL10 gl, EGLConfig config) {
    	
    	if (m_glExtensionsString == null) {
    		m_glExtensionsString = gl.glGetString(GL10.GL_EXTENSIONS);
    	}
    	
        if (mGLInited.get()) {
            AddGlThreadTask(GlThreadTasks.GTT_OnContextRestored, true);
            requestRender();
        }
        else {
            mGLConfig = config;
            
           	m_cb.OnGLReady(m_glExtensionsString);
        }
    }
    


    /**
     * The native side receives both the surface size and the platform resource size from the pack
     * manager. Before GL init, the size is only stored.
     */
    public void resizeGame(int w, int h) {
        if (!mGLInited.get()) {
            mWidth = w;
            mHeight = h;  
            return;
        }

        mRendererLock.lock();

        Log.w(LOG_TAG, "EGL RESIZE " + w + ":" + h);
        Point resSize = AppData.GetPackFilesManager().GetPlatformResourceSize();        
        nativeResize(w, h, resSize.x, resSize.y);
        
        mRendererLock.unlock();        
    }
    

    private native void nativeInitGL();
    
    public native void nativeOnStart();
    public native void nativeOnStop();
    private native int nativeOnPause();
    private native int nativeOnResume();
    public native int nativeOnDestroy();
    public native int nativeOnFocusChanged(boolean hasFocus);
    private native void nativeContextLost();
    private native void nativeStandBy();
    private native void nativeUpdate();
    private native void nativeInit(String pLanguage, String pDataDir, String pUserDataDir, int pSoc, int pTexType, String pGLExtensions, String pUniqueId, String[] pSupportedFeatures);    
    private native void nativeSetResolutionAndPPI(int width, int height, int dpi);
    
    private native int nativeResize(int w, int h, int resW, int resH);
        
    private native void nativeOnTouchEvent(int pEventType, float pX, float pY, int pFinger);

    public native String nativeGetProfileName();
    
    private native void nativeOnTextEdited(String pText);

    public native int nativeOnRetrieveScore(double[] pParams);
    public native void nativeOnRated(int pParam);
    
    
    public native void nativeOnSubmitAchievement(String pId, boolean pSuccess);

    public native void nativeOnSubmitHighscore(int pBoardId, String pScore, boolean pSuccess);
    public native void nativeOnKeyEvent(int pAction, int pKeyCode, int pUnicodeChar);
    public native void nativeOnAdColonyV4VCReward(int rewardId);
    public native void nativeOnReward(long pParams);
    public native void nativeOnRewardComplete();
    
    public native void nativeOnPauseMusic();
    public native void nativeOnResumeMusic();    
    
    
    public native int nativeOnGlobalTimestamp(long timestamp);
    public native void nativeOnMoreGamesDataReceived();
    

    /**
     * GTT_NONE is what GetGlThreadTask returns when the queue is empty, and ExecuteGlThreadTask
     * ignores it.
     */
    enum GlThreadTasks {
        GTT_NONE,
        GTT_ResumeMusic,
        GTT_PauseMusic,
        GTT_OnContextRestored
    }
    
    /**
     * Being copy-on-write, the list can be added to from other threads while the GL thread removes
     * entries, without an explicit lock.
     */
    List<GlThreadTasks> m_aGlThreadTasks = new CopyOnWriteArrayList<GlThreadTasks>();
        
    void AddGlThreadTask(GlThreadTasks eTask) {
        AddGlThreadTask(eTask, false);
    }
    
    /**
     * With bTop set, the task is placed at the head and runs on the next frame, ahead of anything
     * already queued.
     */
    void AddGlThreadTask(GlThreadTasks eTask, boolean bTop) {
        Log.d(LOG_TAG, "qqq: AddGlThreadTask " + eTask);

        if (bTop) {
            m_aGlThreadTasks.add(0, eTask);
        } else {
            m_aGlThreadTasks.add(eTask);
        }
    }   

    /**
     * Takes the head task and then removes every remaining copy of it. For example, the queue
     * [PauseMusic, ResumeMusic, PauseMusic] returns PauseMusic and leaves [ResumeMusic]. Only one
     * task is returned per call, so each frame handles one distinct task.
     */
    GlThreadTasks GetGlThreadTask() {
        GlThreadTasks eTask = GlThreadTasks.GTT_NONE;
        if (!m_aGlThreadTasks.isEmpty()) {
            eTask = m_aGlThreadTasks.get(0);
            m_aGlThreadTasks.remove(0);
            
            Log.d(LOG_TAG, "qqq: GetGlThreadTask " + eTask);
            
            while (true == m_aGlThreadTasks.remove(eTask)) {/* remove all duplicates */}
        }
        return eTask;
    }
    
    void ExecuteGlThreadTask() {
        GlThreadTasks eTask = GetGlThreadTask();
        switch (eTask) {

        case GTT_ResumeMusic: {
                this.nativeOnResumeMusic();
                break;
        }

        case GTT_PauseMusic: {
                this.nativeOnPauseMusic();
                break;
        }
        
        // The restored-context task is handled by onContextLost, which calls nativeContextLost.
        case GTT_OnContextRestored: {
            this.onContextLost();
            break;
            }

        default: break;
        }
    }

    /**
     * HOME is consumed without being forwarded. BACK is passed to native code with its action, key
     * code and Unicode character. Every other key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
	    	case KeyEvent.KEYCODE_HOME:
                return true;
	    	case KeyEvent.KEYCODE_BACK:
                nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
	    		return true;
            default: {
                return super.onKeyDown(keyCode, event);

            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:{
				nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
				return true;

			}
				
			default:
				return super.onKeyUp(keyCode, event);
		}    	
    }
    
    /**
     * Touches reach native code as type 0 for down, 2 for move and 1 for up, with the pointer ID
     * as the finger number. For pointer down and up, the pointer index comes from the action's
     * high byte: action 0x0105 masks to 5, which is POINTER_DOWN, and its index is (0x0105 &
     * 0xff00) >> 8 = 1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
                nativeOnTouchEvent(0, event.getX(), event.getY(), event.getPointerId(0));
                return true;
        }
        
        case MotionEvent.ACTION_POINTER_DOWN: {
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                nativeOnTouchEvent(0, event.getX(pointerIndex), event.getY(pointerIndex), event.getPointerId(pointerIndex));
                return true;
        }
        
        case MotionEvent.ACTION_MOVE: {
                // One MOVE event carries the positions of every active pointer, so each pointer is
                // reported separately.
                for (int p = 0; p < event.getPointerCount(); p++) {
                    nativeOnTouchEvent(2, event.getX(p), event.getY(p), event.getPointerId(p));
                }
                return true;
        }
        
        case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                nativeOnTouchEvent(1, event.getX(pointerIndex), event.getY(pointerIndex), event.getPointerId(pointerIndex));
                return true;
        }
        
        // CANCEL is treated like UP for the first pointer, and then all native touch tracks are
        // cleared.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            nativeOnTouchEvent(1, event.getX(), event.getY(), event.getPointerId(0));
            nativeClearTouchTracks();
            return true;

        // Other actions return false, leaving the event unconsumed.
        default: {
                return false;
        }
        }
    }
    
        
    /**
     * Builds the context with client version 2 in its attribute list and no shared context.
     * checkEglError logs any EGL errors pending before and after creation.
     */
    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
			private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
			public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
	            Log.w("gameview", "creating OpenGL ES 2.0 context");
	            checkEglError("Before eglCreateContext", egl);
	            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
	            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);        
	            checkEglError("After eglCreateContext", egl);
	            return context;
	        }	
	
	        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
	        {
	        	egl.eglDestroyContext(display, context);
	        }
    }
    
    /**
     * eglGetError returns and clears one pending error per call, so the loop logs each error until
     * EGL_SUCCESS comes back.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
                Log.e("gameview", String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }    
    
    /**
     * 0 means no texture-compression suffix. The value is read by getDataPackName and passed to
     * nativeInit.
     */
    private int textureCompressionType = 0;
    
    
    public void EnableFlurryRewardAPI()
    {
    }
    
    public void HeyZapChekin(String caption)
    {
    }
    
    public void ShowAarkiOffers(int offerPosition)
    {
    }
    
    public void RequestAarkiRewards(int gameId)
    {
    }
    
    public void ShowFlurryOffers(String className)
    {
    	try 
    	{	    	
            mActivity.ShowFlurryOffers(className);
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
    
    
    public void InstallExternalApk(File apkFile) {
    	mActivity.InstallExternalApk(mActivity,apkFile);
    }

    
    /**
     * Opens the wallpaper pack through the pack files manager and extracts the named resource to
     * <dataFolder>/<pack_name>.apk, for example "x" becomes x.apk. It then hands that file to
     * InstallExternalApk and marks it for deletion when the process exits. The readability and
     * writability checks only log; they never stop the install. A missing pack or a failed open
     * returns before anything is extracted.
     */
    public void UnpackAndInstallWallpaper(String pack_name) {
        
        String outFolder = AppData.GetPackFilesManager().GetDataFolder();
        ResFileReader wr;
        try {
            AssetFileDescriptor fd = AppData.GetPackFilesManager().GetAssetFileDescriptor("dataWallpapers.afgpack", null);
            if (null == fd) {
                Log.e(LOG_TAG, "xxx: can not load wallpapers!");
                return;
            }
            
            wr = new ResFileReader(fd.createInputStream());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        
        File outFile = new File(outFolder, pack_name + ".apk");
        new File(outFolder).mkdirs();
        wr.ExtructResource(pack_name, outFile);
        wr.Close();
        
        if ((outFile.isFile()) && (outFile.canRead())) {
            Log.d(LOG_TAG, "xxx: outFile.isFile true");
        } else {
            Log.d(LOG_TAG, "xxx: outFile.isFile false");
        }
        
        if (outFile.canWrite()) {
            Log.d(LOG_TAG, "xxx: can write it!");
        } else {
            Log.e(LOG_TAG, "xxx: can not write it!!!!!!");
        }
        
        InstallExternalApk(outFile);
        outFile.deleteOnExit();
    }
    
    
    
	public void StopMovie() {
	}
	
	
    /**
     * The offset and size locate the movie inside the named pack. The intent is built on the
     * calling thread and started on the UI thread, with no transition animation.
     */
    public void PlayMovieFromPack(String packName, int position, int size, ArrayList<MoviesSubtitleItem> subtitles, float volume) {
        
        mPlayingMovie = true;
        
        Bundle bundle=new Bundle();
        bundle.putString("packName",packName);
        bundle.putInt("offset", position);
        bundle.putInt("size", size);
        bundle.putFloat("volume", volume);
        
        final Intent playMovie = new Intent( Intent.ACTION_VIEW );
        playMovie.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        playMovie.setClassName( getContext(), MoviePlayerActivity.class.getName());
        playMovie.putExtras(bundle);
        playMovie.putParcelableArrayListExtra("subtitles", subtitles);
        
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getContext().startActivity( playMovie );
            }
        });       
        
    }
    
    
    /**
     * Same as the pack variant, except the movie is named by its asset path and no offset or size
     * is passed.
     */
    public void PlayMovieFromAssets(final String assetName, final ArrayList<MoviesSubtitleItem> subtitles, float volume) {
        
        mPlayingMovie = true;
        
        Bundle bundle=new Bundle();
        bundle.putString("assetName",assetName);
        bundle.putFloat("volume", volume);
        
        final Intent playMovie = new Intent( Intent.ACTION_VIEW );
        playMovie.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        playMovie.setClassName( getContext(), MoviePlayerActivity.class.getName());
        playMovie.putExtras(bundle);
        playMovie.putParcelableArrayListExtra("subtitles", subtitles);

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getContext().startActivity( playMovie );
            }
        });

    }
	

	
    public boolean IsLogoShowing() {
        return mLogoShowing;
    }
    
    
    public boolean IsMoviePlaying() {
        return mPlayingMovie;
    }
    

    public FacebookSC GetFacebookSC() {
    	return mActivity.GetFacebookSC();
    }
    
    public AppodealController GetAppodealController() {
        return mActivity.GetAppodealController();
    }

    /**
     * Never returns null: an empty Bundle is returned when Init found no properties.
     */
    public Bundle GameProperties() {
        return (m_gameProperties != null) ? m_gameProperties.Properties() : new Bundle();
    }
    
    public OdnoklassnikiSC GetOdnoklassnikiSC() {
    	return mActivity.GetOdnoklassnikiSC();
    }
    
    public GoogleServicesSC GetGoogleServicesSC() {
    	return mActivity.GetGoogleServicesSC();
    }
    
    
    public MoneyBankListener GetMoneyBank() {
      return mActivity.GetMoneyBank();
    }
    
    /**
     * Returns the density bucket Android assigns to the screen, not a measured value.
     */
    public int getScreenDPI() {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    
    /**
     * Uses the smaller of the horizontal and vertical measured densities. For example, xdpi 401.5
     * and ydpi 400.0 give 400.
     */
    public int getScreenPhysicalDPI() {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        return (int)Math.min(dm.xdpi, dm.ydpi);
    }
    
    
    public void ShowToRatingRequest(boolean showLogin) {
        try {
            mActivity.showRateMyApp(showLogin);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }    
    
    
    public void GameFeedHide() {
        try {
            mActivity.GameFeedHide();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    } 

    
    public void GameFeedShow() {
        try {
            mActivity.GameFeedShow();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    } 
    
    
    
	public int Twitter_Authenticate(final String user_name,	final String user_pass)
	{
		return 0;
	}

	
	public void Twitter_Logout()
	{
	}

	
	public boolean Twitter_IsAuthValid()
	{
		return false;
	}

	
	public int Twitter_SendMessage(String twitter_string)
	{
		return 0;
	}
	
	
	public void RequestGlobalTimestamp(String name)
	{	
	}

    
    /**
     * The flag is set before the input method manager is called, so onCheckIsTextEditor and
     * onCreateInputConnection already give the new answer when the input method queries the view.
     */
    public void ShowSoftKeyboard(boolean show) {
        m_keyboardShowed = show;
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }
            
    
    @Override
    public boolean onCheckIsTextEditor () {
        return m_keyboardShowed;
    }

    
    /**
     * Returns null while the keyboard is hidden. When it is shown, TYPE_NULL together with a
     * BaseInputConnection that is not a full editor tells the input method to send key events
     * rather than composed text, and the action is Done with no extract UI.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (!m_keyboardShowed) {
            return null;
        }
        
        outAttrs.actionLabel = "";
        outAttrs.hintText = "";
        outAttrs.initialCapsMode = 0;
        outAttrs.initialSelStart = -1;
        outAttrs.initialSelEnd = -1;
        outAttrs.label = "";
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE;
        outAttrs.inputType = EditorInfo.TYPE_NULL;
        
        return new BaseInputConnection(this, false);
    }
    
    /**
     * Renders text through a TextView into a PNG and returns the encoded bytes. Empty text is
     * replaced by a space, so the view has a line to measure and the bitmap is not created from
     * zero-width content.
     */
    public byte[] GetImageFromText(String text, String typeface_name, int size, int color, boolean singleLine, int width, int height, String hexColor) {
        
        if (text.equals("")) {
            text = " ";
        }
        
        TextView textView = new TextView(mActivity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setTextColor(Color.parseColor(hexColor));
        textView.setBackgroundColor(Color.TRANSPARENT);

        boolean fontFound = false;
        try {
            // The font is looked up as assets/fonts/<name>.ttf. An IOException while listing the
            // folder counts as not found, and the default typeface is kept.
            fontFound = Arrays.asList(mActivity.getAssets().list("fonts")).contains(typeface_name + ".ttf");
        } catch (IOException e) {}
        
        if (fontFound) {
            Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(), "fonts/" + typeface_name + ".ttf");
            Log.v("image text", "typeface created: "+typeface_name);
            textView.setTypeface(typeface, Typeface.NORMAL);
        } else {
            Log.v("image text", "typeface not created: "+typeface_name);
        }
        
        textView.setText(text);
        textView.setMaxWidth(width);
        
        if (singleLine) {
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        
        // Plain pixel values carry no MeasureSpec mode bits, so both are read as UNSPECIFIED. The
        // view therefore takes its content size, with only setMaxWidth bounding its width.
        textView.measure(width, height);
        
        int mw = textView.getMeasuredWidth();
        int mh = textView.getMeasuredHeight();
        
        // ARGB_8888 on a transparent background keeps the alpha channel in the PNG. PNG is
        // lossless, so the quality value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        textView.layout(0, 0, mw, mh);
        textView.draw(canvas);
        
        ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        
        return stream.toByteArray();
        
    }
    
    
    public void startMoreGamesModule() 
    {
    }
    
    
    public void terminateGame() 
    {
    	mActivity.terminateGame();
    }

    
    public void RetrieveScore(int result, int objectID, int period) 
    {
    }
    
    
    public boolean isGameViewShown()
    {
    	return mActivity.isGameViewShown();
    }
	
	/**
	 * Holds the latest text from OnEditTextChanged until renderGame passes it to native code.
	 * mEditLock guards this handoff between the thread that sets the text and the one that reads
	 * it.
	 */
	private String mEditString = null;
	private ReentrantLock mEditLock = new ReentrantLock();
	
	public void OnEditTextChanged(String text) {
		mEditLock.lock();
		mEditString = text;
		mEditLock.unlock();
	}
	
	public void	showEditText() {
		mActivity.showEditText();
	}
	
	public void hideEditText() {
		mActivity.hideEditText();
	}
	
	/**
	 * Read from a boolean resource, so the answer comes from whichever resource qualifier matches
	 * the current device configuration.
	 */
	public boolean isTablet() {
		return this.getResources().getBoolean(R.bool.isTablet);
	}
    
}
