// Stand-in for the launcher API's manager singleton, which holds the plugin's extension.
package com.mcbox.pesdk.launcher;

public class LauncherManager {
    private static final LauncherManager INSTANCE = new LauncherManager();

    private LauncherExtend launcherExtend;

    private LauncherManager() {
    }

    public static LauncherManager getInstance() {
        return INSTANCE;
    }

    public void setLauncherExtend(LauncherExtend launcherExtend) {
        this.launcherExtend = launcherExtend;
    }
}
