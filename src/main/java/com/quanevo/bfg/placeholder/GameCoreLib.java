package com.quanevo.bfg.placeholder;

/**
 * JNI bridge to the native game engine (libgameengine.so). The renderer calls init, the surface
 * calls, frame, message and the input calls from its GL thread; the other four are called by
 * JProxy and the background download code on the UI thread.
 */
public class GameCoreLib {

    static {
        System.loadLibrary("gameengine");
    }

    /**
     * (Re)initialises the engine. GameViewRender calls it on the first frame and on the first
     * frame after resetNativeInit.
     */
    public static native void init();

    /**
     * A GL context was created for the view's surface; everything the engine had on the GPU is
     * gone after a context loss.
     */
    public static native void surfaceCreated();

    public static native void resize(int width, int height);

    /**
     * Runs and draws one frame of the game.
     */
    public static native void frame();

    /**
     * One message of GameNativeMsgProcessor. Missing strings arrive as null.
     */
    public static native void message(int id, String s1, String s2);

    public static native void keyDown(int keyCode);

    public static native void keyUp(int keyCode);

    /**
     * action is the masked MotionEvent action, pointerId the id of the pointer it concerns, x and
     * y in view pixels.
     */
    public static native void touch(int action, int pointerId, int x, int y);

    /**
     * The whole current text of the text input field shown by InputUtils.
     */
    public static native void textInput(String text);

    public static native void gameShellStartSelectedGame();

    public static native void sendCrashInfo(String text);

    /**
     * 0 none, 1 Wi-Fi, 2 cellular.
     */
    public static native void onInternetConnectionStatusChanged(int status);

    /**
     * One step of the engine's background download, run on the UI thread.
     */
    public static native void backgroundUpdateDownloading();
}
