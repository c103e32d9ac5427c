package com.quanevo.bfg.placeholder;

import java.io.File;

/**
 * Tells the engine where the game's resources come from: "OBB" when a main expansion file of this
 * package (main.&lt;versionCode&gt;.&lt;package&gt;.obb, the name Google Play gives it) is in the
 * app's OBB folder, otherwise "APK" (the resources are the APK's own assets).
 */
public class ObbProvider {

    private enum ObbProviderType {
        APK,
        OBB
    }

    public static String getObbProviderTypeString() {
        return getObbProviderType().name();
    }

    private static ObbProviderType getObbProviderType() {
        App app = App.getApp();
        File obbDir = app.getObbDir();
        String suffix = "." + app.getPackageName() + ".obb";
        File[] files = obbDir != null ? obbDir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.startsWith("main.") && name.endsWith(suffix)) {
                    return ObbProviderType.OBB;
                }
            }
        }
        return ObbProviderType.APK;
    }
}
