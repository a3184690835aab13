// Stand-in for the launcher API's game event listener, as the floating window implements it.
package com.mcbox.pesdk.launcher;

import android.content.Intent;
import android.graphics.Bitmap;

public interface LauncherEventListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStop();

    void onScreenShotSucceed(Bitmap bitmap, String name);

    void onStartGame();

    void onCloseGame();

    void onLoadMap(String filePath);

    void onFreeMap(String filePath);

    void onLoadNetMap();

    void onNetConnect();

    void onDestory();
}
