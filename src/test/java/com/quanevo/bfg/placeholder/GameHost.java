package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.quanevo.bfg.placeholder.downloads.DownloadBackgroundWorker;


import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host: starts the app as Android would (the manifest's providers, then the MAIN/LAUNCHER
 * activity), draws frames as the GL thread would, and reads what the engine stand-in received
 * (the file named by GAME_ENGINE_LOG).
 */
public final class GameHost {
    private static ActivityController<? extends Activity> controller;
    private static long engineOffset;

    private GameHost() {}

    public static GameActivity start() {
        // The tests share one JVM: a new process starts with no background download running.
        DownloadBackgroundWorker.isBackgroundWorkerOnFlight = false;
        Context context = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class)).create(info);
            }
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            clearEngine();
            controller = Robolectric.buildActivity(launcher, launch).setup();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle();
        GameActivity activity = (GameActivity) controller.get();
        activity.mView.m_GameViewRender.onSurfaceCreated(null, null);
        activity.mView.m_GameViewRender.onSurfaceChanged(null, 1280, 720);
        return activity;
    }

    public static ActivityController<? extends Activity> controller() {
        return controller;
    }

    /** One frame of the renderer, as the GL thread draws it, then the main looper's pending work. */
    public static void frame() {
        GameActivity.getGameActivity().mView.m_GameViewRender.onDrawFrame(null);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lines the engine received since the last clearEngine(). */
    public static List<String> engineLines() {
        Path log = engineLog();
        try {
            if (log == null || !Files.exists(log)) return new ArrayList<>();
            byte[] all = Files.readAllBytes(log);
            String text = new String(Arrays.copyOfRange(all, (int) Math.min(engineOffset, all.length), all.length), "UTF-8");
            return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clearEngine() {
        Path log = engineLog();
        try {
            engineOffset = log != null && Files.exists(log) ? Files.size(log) : 0;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path engineLog() {
        String name = System.getenv("GAME_ENGINE_LOG");
        return name == null ? null : Paths.get(name);
    }
}
