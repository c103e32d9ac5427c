package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The game's GL view (R.id.glSurfaceView in main_activity). The engine draws into it through
 * GameViewRender; touches go to the engine through GameInputProcessor, keys come from
 * GameActivity.
 */
public class GameView extends GLSurfaceView {

    public GameInputProcessor m_GameInputProcessor;
    public GameViewRender m_GameViewRender;

    /**
     * setRenderer may be called once only, and the GL thread that onResume/onPause drive exists
     * only after it.
     */
    private boolean m_bRendererAttached = false;

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_GameInputProcessor = new GameInputProcessor();
        m_GameViewRender = new GameViewRender(m_GameInputProcessor);
    }

    /**
     * Called by GameActivity.onCreate once the layout is set. The engine draws with OpenGL ES 2 and
     * keeps its GL context while the activity is paused; the view takes the focus for key input.
     */
    public void onCreate() {
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor msgProcessor) {
        m_GameViewRender.setGameNativeMsgProcessor(msgProcessor);
    }

    /**
     * The activity has the permissions the game needs: the renderer is attached, so the GL thread
     * starts and its first frame initialises the engine. Later calls change nothing.
     */
    public void onViewPermissionReady() {
        if (m_bRendererAttached) return;
        setRenderer(m_GameViewRender);
        m_bRendererAttached = true;
    }

    /**
     * Consent allows ads, and so analytics: the ROI tracking and the analytics system start. The
     * analytics system replays the events it buffered before.
     */
    public void onAnalyticsReady() {
        App.getApp().initROI360System();
        App.getApp().initAnalyticsSystem(findActivity());
    }

    @Override
    public void onResume() {
        if (m_bRendererAttached) super.onResume();
    }

    @Override
    public void onPause() {
        if (m_bRendererAttached) super.onPause();
    }

    /**
     * The window got or lost the focus. With the focus back, the game runs full screen again
     * (the system bars come back whenever a dialog or the keyboard took the focus).
     */
    public void onFocusChanged(boolean hasFocus) {
        if (!hasFocus) return;
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_GameInputProcessor.onTouchEvent(event);
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
