// Stand-in for the launcher app's launcher class, which the plugin loads from the launcher's
// package. Each getter is called on a new instance, so the objects it hands out are shared ones.
package com.mcbox.pesdk.launcher;

import android.content.Context;
import android.util.Log;

public class HostLauncher {
    private static final LauncherFunc LAUNCHER_FUNC = new LauncherFunc();
    private static final LauncherFuncSpec LAUNCHER_FUNC_SPEC = new LauncherFuncSpec();
    private static final HostLauncherRuntime LAUNCHER_RUNTIME = new HostLauncherRuntime();

    public HostLauncher() {
    }

    public void init(Context context) {
        Log.i("HostLauncher", "init(" + context + ")");
    }

    public LauncherFunc getLauncherFunc() {
        return LAUNCHER_FUNC;
    }

    public LauncherFuncSpec getLauncherFuncSpec() {
        return LAUNCHER_FUNC_SPEC;
    }

    public HostLauncherRuntime getLauncherRuntime() {
        return LAUNCHER_RUNTIME;
    }
}
