// Stand-in for the launcher API's extension point, which the plugin implements.
package com.mcbox.pesdk.launcher;

import android.app.Activity;

public interface LauncherExtend {

    void beforeFinishActivity(Activity activity);

    void loadExternalModPkgs();
}
