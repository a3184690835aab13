// Stand-in for the launcher API's event dispatcher: the game's events go to the registered
// listeners, posted to the UI handler when one is set, else called at once.
package com.mcbox.pesdk.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LauncherEventDispatcher {
    private static final LauncherEventDispatcher INSTANCE = new LauncherEventDispatcher();

    private final List<LauncherEventListener> listeners = new CopyOnWriteArrayList<>();
    private Handler uiHandler;

    private interface Event {
        void send(LauncherEventListener listener);
    }

    private LauncherEventDispatcher() {
    }

    public static LauncherEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public void addListener(LauncherEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LauncherEventListener listener) {
        listeners.remove(listener);
    }

    public void screenShotSucceed(final Bitmap bitmap, final String path) {
        dispatch(l -> l.onScreenShotSucceed(bitmap, path));
    }

    public void loadMap(final String filePath) {
        dispatch(l -> l.onLoadMap(filePath));
    }

    public void freeMap(final String filePath) {
        dispatch(l -> l.onFreeMap(filePath));
    }

    public void activityResult(final int requestCode, final int resultCode, final Intent data) {
        dispatch(l -> l.onActivityResult(requestCode, resultCode, data));
    }

    public void stop() {
        dispatch(LauncherEventListener::onStop);
    }

    public void destroy() {
        dispatch(LauncherEventListener::onDestory);
    }

    private void dispatch(final Event event) {
        Runnable send = () -> {
            for (LauncherEventListener listener : listeners) {
                event.send(listener);
            }
        };
        if (uiHandler != null) {
            uiHandler.post(send);
        } else {
            send.run();
        }
    }
}
