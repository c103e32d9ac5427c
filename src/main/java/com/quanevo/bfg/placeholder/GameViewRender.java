package com.quanevo.bfg.placeholder;

import android.opengl.GLSurfaceView;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of GameView. The engine does all the drawing with the GL context current on this
 * thread, so the GL10 and EGLConfig arguments are not used (they may be null). Each frame
 * initialises the engine when that is due, then hands it the queued input and the queued messages,
 * then lets it draw.
 */
public class GameViewRender implements GLSurfaceView.Renderer {

    private final GameInputProcessor m_GameInputProcessor;
    private volatile GameNativeMsgProcessor m_GameNativeMsgProcessor;
    private final AtomicBoolean m_bNativeInitNeeded = new AtomicBoolean(true);

    public GameViewRender(GameInputProcessor inputProcessor) {
        m_GameInputProcessor = inputProcessor;
    }

    public void setGameNativeMsgProcessor(GameNativeMsgProcessor msgProcessor) {
        m_GameNativeMsgProcessor = msgProcessor;
    }

    /**
     * The next frame initialises the engine again (e.g. after the shell started the selected
     * game). Safe to call from any thread.
     */
    public void resetNativeInit() {
        m_bNativeInitNeeded.set(true);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GameCoreLib.surfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GameCoreLib.resize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (m_bNativeInitNeeded.getAndSet(false)) {
            GameCoreLib.init();
        }
        m_GameInputProcessor.processEvents();
        GameNativeMsgProcessor msgProcessor = m_GameNativeMsgProcessor;
        if (msgProcessor != null) {
            msgProcessor.processMessages();
        }
        GameCoreLib.frame();
    }
}
