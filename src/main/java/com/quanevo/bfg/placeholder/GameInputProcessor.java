package com.quanevo.bfg.placeholder;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects the player's input on the UI thread (keys from GameActivity, touches from GameView, the
 * typed text from InputUtils) and hands it to the engine on the GL thread at the next frame. While
 * input is locked, input that arrives is dropped.
 */
public class GameInputProcessor {

    private final ConcurrentLinkedQueue<Runnable> m_Events = new ConcurrentLinkedQueue<>();
    private volatile boolean m_bInputLocked = false;

    /**
     * Stops input from reaching the engine, e.g. while the shell switches to the selected game.
     */
    public void lockForceInput() {
        m_bInputLocked = true;
    }

    public void unlockForceInput() {
        m_bInputLocked = false;
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        queue(() -> GameCoreLib.keyDown(keyCode));
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        queue(() -> GameCoreLib.keyUp(keyCode));
    }

    /**
     * DOWN and UP (also of further pointers) are sent for the pointer they concern, MOVE and
     * CANCEL for every pointer on the screen.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                queueTouch(action, event.getPointerId(index), event.getX(index), event.getY(index));
                return true;
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    queueTouch(action, event.getPointerId(i), event.getX(i), event.getY(i));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The whole current text of the text input field.
     */
    public void onTextInput(String text) {
        queue(() -> GameCoreLib.textInput(text));
    }

    private void queueTouch(int action, int pointerId, float x, float y) {
        queue(() -> GameCoreLib.touch(action, pointerId, (int) x, (int) y));
    }

    private void queue(Runnable engineCall) {
        if (m_bInputLocked) return;
        m_Events.add(engineCall);
    }

    /**
     * Hands the queued input to the engine in arrival order. Called by GameViewRender on the GL
     * thread.
     */
    void processEvents() {
        Runnable engineCall;
        while ((engineCall = m_Events.poll()) != null) {
            engineCall.run();
        }
    }
}
