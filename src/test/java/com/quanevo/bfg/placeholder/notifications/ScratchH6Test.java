package com.quanevo.bfg.placeholder.notifications;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import androidx.work.WorkManager;
import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameHost;
import com.quanevo.bfg.placeholder.downloads.DownloadBackgroundWorker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchH6Test {
    @Test
    public void scratch() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("H6DBG proc=" + android.app.Application.getProcessName() + " ai=" + App.getApp().getApplicationInfo().processName);
        GameHost.start();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("H6DBG infos=" + WorkManager.getInstance(App.getApp()).getWorkInfosByTag(DownloadBackgroundWorker.TAG).get());
    }
}
