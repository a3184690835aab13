/*
 * Base class for Robolectric tests that run the plugin inside a simulated launcher and game.
 * Subclasses call startGame or launch, which build GameActivity through an ActivityController. Its
 * callbacks forward to FloatLauncherManager, while the two shadows let the plugin find a launcher
 * app and its class. Before each test, resetHost returns the plugin's statics, the runtime, the
 * signers and the log to a known start, and finishGame ends the activity afterwards. The helpers
 * drive touch input, find the plugin's windows through the shadow WindowManager, and read the
 * calls logged under the LauncherRuntime tag.
 */
package com.dallevex.mcfloat.host;

import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dallevex.mcfloat.launcher.FloatLauncherManager;
import com.dallevex.mcfloat.ui.FloatWindow;
import com.mcbox.pesdk.launcher.HostLauncher;
import com.mcbox.pesdk.launcher.HostLauncherRuntime;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-side host harness: plays the launcher's and the game's part around the plugin. The package
 * manager answers every package that is not installed with the stand-in launcher app, a
 * DexClassLoader asked for a class of that app gets the stand-in launcher class, and the native
 * libraries the plugin loads lie in that app's nativeLibraryDir (copies of a library of the JDK's
 * own). A stand-in game activity calls the start and forwards its lifecycle as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land",
        shadows = {GameHost.LauncherAppPackageManager.class, GameHost.LauncherDexClassLoader.class})
public abstract class GameHost {
    /** The names under which the plugin loads its three native libraries. */
    private static final String[] NATIVE_LIBS = {
            "a19e631e65c978899f453f19d400a096b8d406b4080d4fca",
            "66ea62e5627b6cdfe3ea48a50c2382be7fe4ee1f1c190909072526fe9415d1847e422822773666c0",
            "66ea62e5627b6cdfe3ea48a50c2382bea8ea70207994189a2ad4e3f4ff1e429b"};

    // The real shadow lookup is tried first. Only a NameNotFoundException falls back to
    // launcherApp, so registered packages, the test app included, keep their own info.
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class LauncherAppPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
            try {
                return super.getApplicationInfo(packageName, flags);
            } catch (NameNotFoundException e) {
                return launcherApp(packageName);
            }
        }

        /**
         * The answer carries launcherSigner, which a test changes so that it differs from the
         * game's signer.
         */
        @Implementation
        protected PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
            try {
                return super.getPackageInfo(packageName, flags);
            } catch (NameNotFoundException e) {
                PackageInfo info = new PackageInfo();
                info.packageName = packageName;
                info.applicationInfo = launcherApp(packageName);
                info.signatures = new Signature[]{launcherSigner};
                return info;
            }
        }
    }

    // findClass ignores the name and always returns HostLauncher. Only classes the parent loader
    // cannot find reach findClass.
    @Implements(className = "dalvik.system.BaseDexClassLoader", isInAndroidSdk = false)
    public static class LauncherDexClassLoader {
        @Implementation
        protected Class<?> findClass(String name) {
            return HostLauncher.class;
        }
    }

    /**
     * The stand-in launcher app's folder. A library can be loaded by one class loader only, and each
     * Robolectric sandbox loads this class anew, so each sandbox gets a folder of its own.
     */
    private static final File LAUNCHER_APP_DIR = new File("target",
            "mcfloat-launcher-app-" + System.nanoTime()).getAbsoluteFile();

    /** The game app's signer; the stand-in launcher app is signed by launcherSigner. */
    private static final Signature GAME_SIGNER = new Signature("0a1b2c3d");
    // resetHost sets this to GAME_SIGNER so the two signers match. A test assigns another
    // Signature before startGame to make them differ.
    protected static Signature launcherSigner;
    /** Whether the stand-in launcher app carries its native libraries. */
    protected static boolean launcherLibraries;

    // Every call rewrites the lib folder to match launcherLibraries: the JDK's libsyslookup.so is
    // copied under all three names, or the three files are deleted. A flag that a test changes
    // therefore takes effect at the next lookup. IO failures become IllegalStateException and fail
    // the test.
    static ApplicationInfo launcherApp(String packageName) {
        File dir = LAUNCHER_APP_DIR;
        File libDir = new File(dir, "lib");
        libDir.mkdirs();
        File library = new File(System.getProperty("java.home"), "lib/libsyslookup.so");
        try {
            for (String name : NATIVE_LIBS) {
                if (launcherLibraries) {
                    // REPLACE_EXISTING lets repeated lookups in one sandbox overwrite the earlier
                    // copies instead of throwing.
                    Files.copy(library.toPath(), new File(libDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    Files.deleteIfExists(new File(libDir, name).toPath());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        // base.apk is only a path; nothing in this code writes that file.
        info.sourceDir = new File(dir, "base.apk").getPath();
        info.nativeLibraryDir = libDir.getPath();
        return info;
    }

    /** The stand-in game activity: it does the launcher's part and no more. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Everything the plugin does at start follows from this call during create(). launch
            // returns before idle, so posted work is still pending at that point.
            FloatWindow.show(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            FloatLauncherManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onStop() {
            super.onStop();
            FloatLauncherManager.getInstance().onStop();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            FloatLauncherManager.getInstance().onDestroy();
        }

        /**
         * The manager's finish runs before Activity.finish, so the plugin acts while isFinishing
         * is still false.
         */
        @Override
        public void finish() {
            FloatLauncherManager.getInstance().finish();
            super.finish();
        }
    }

    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void resetHost() throws Exception {
        // The plugin and the stand-in launcher keep process-wide state; each test starts afresh.
        Constructor<FloatLauncherManager> constructor = FloatLauncherManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // A new instance made through the private constructor replaces the singleton, so
        // getInstance sees nothing left over from an earlier test.
        setStatic(FloatLauncherManager.class, "instance", constructor.newInstance());
        // These private statics are set by name. Renaming the fields in FloatMainView or FloatData
        // makes every test fail with NoSuchFieldException.
        setStatic(Class.forName("com.dallevex.mcfloat.ui.FloatMainView"), "rightPanelType", -1);
        setStatic(Class.forName("com.dallevex.mcfloat.ui.FloatData"), "pluginReady", false);
        setStatic(Class.forName("com.dallevex.mcfloat.ui.FloatData"), "pluginLoading", false);
        HostLauncherRuntime runtime = runtime();
        // The game mode, bag and player position go back to zero or empty, because tests read the
        // player location when creatures spawn.
        runtime.gameMode = 0;
        runtime.refreshUserBag(new ArrayList<>());
        runtime.setPlayerLoc(0, 0, 0);
        launcherSigner = GAME_SIGNER;
        launcherLibraries = true;
        // The test app's own package info gets GAME_SIGNER too, so the game and the launcher app
        // share a signer unless a test changes launcherSigner.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{GAME_SIGNER};
        // The log is cleared last so that runtimeCalls holds only the calls made by the test
        // itself.
        ShadowLog.clear();
    }

    @After
    public void finishGame() {
        // An activity the test has already finished is left alone, so the manager's finish
        // callback runs at most once per test.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // Works only on static fields. Field.set unboxes -1 and false for primitive fields.
        field.set(null, value);
    }

    /** Starts the game activity as the launcher does: with the support extra and the opened mods. */
    protected GameActivity startGame(String jsOpened) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The manager tests treat hymcfloatSupport true as the sign of a supporting launcher, and
        // js_opened holds the comma-separated mod paths.
        intent.putExtra("hymcfloatSupport", true);
        intent.putExtra("js_opened", jsOpened);
        return startGame(intent);
    }

    protected GameActivity startGame(Intent intent) {
        launch(intent);
        // idle runs the work queued during create, start and resume, so the windows and the log
        // have settled when this returns.
        idle();
        return activity;
    }

    /** Creates, starts and resumes the game activity, and runs nothing that it posted. */
    protected GameActivity launch(Intent intent) {
        // The component is always forced to GameActivity in the test package, so any Intent can be
        // passed in.
        intent.setClassName("com.dallevex.mcfloat", GameActivity.class.getName());
        controller = Robolectric.buildActivity(GameActivity.class, intent);
        activity = controller.create().start().resume().get();
        return activity;
    }

    /** The stand-in game's runtime, the one the launcher hands the plugin. */
    protected static HostLauncherRuntime runtime() {
        // A new HostLauncher is built on every call, yet it hands back the runtime the plugin
        // uses: setPlayerLoc here moves the spawn position in CreaturesTabTest.
        return new HostLauncher().getLauncherRuntime();
    }

    /** Runs what the main thread has due within the next two seconds (animations, posted events). */
    protected static void idle() {
        // Advances the paused main looper's clock by two seconds. Tasks due later stay pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A finger put down on the view at (x, y) of the screen, moved by (dx, dy), and lifted. */
    protected static void drag(View view, float x, float y, float dx, float dy) {
        // All three events share one down time, with the move at 50 ms and the up at 100 ms. A
        // zero offset leaves out the move, so the gesture is a plain tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    protected static void tap(View view) {
        // (10, 10) is near the top-left corner, so the tap lands on any view at least 10 pixels
        // wide and high.
        drag(view, 10, 10, 0, 0);
    }

    /** The views that the plugin has put into windows of their own. */
    protected List<View> windows() {
        WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm);
        // Copies the shadow's view list in the order the windows were added, so callers can keep
        // it while windows change.
        return new ArrayList<>(shadow.getViews());
    }

    /** The floating logo (tag 125), or null while it is not shown. */
    protected View logo() {
        return windowTagged(125);
    }

    /** The main window (tag 123), or null while it is not shown. */
    protected View mainWindow() {
        return windowTagged(123);
    }

    private View windowTagged(int tag) {
        for (View view : windows()) {
            // Compares the tags as Integer objects, so a view whose tag is of any other type never
            // matches.
            if (Integer.valueOf(tag).equals(view.getTag())) {
                return view;
            }
        }
        return null;
    }

    /** Lays a window out at a landscape phone's size, as the window manager would. */
    protected static void layout(View view) {
        // 800x480 matches the w800dp-h480dp-land qualifiers. Without this pass views stay at size
        // zero and adapter views create no children for getChildAt.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 480);
    }

    /** Opens the main window with a tap on the logo. */
    protected View openMainWindow() {
        // logo() must be non-null. tap already idles once, and the extra idle lets posted window
        // changes finish before the main window is measured.
        tap(logo());
        idle();
        View main = mainWindow();
        layout(main);
        return main;
    }

    /** Selects a tab of the main window's left menu. */
    protected void selectTab(int radioButtonId) {
        mainWindow().findViewById(radioButtonId).performClick();
        idle();
        // The window is laid out again after the switch so the new panel's children exist to be
        // found.
        layout(mainWindow());
    }

    /** The calls that the stand-in runtime logged, each as "name(arg, ...)". */
    protected static List<String> runtimeCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LauncherRuntime")) {
            // ShadowLog keeps the messages in order since the last clear, so the list shows the
            // call order.
            calls.add(item.msg);
        }
        return calls;
    }

    /** The last logged call of this runtime method, e.g. "enableCanFly(false)"; null if none. */
    protected static String lastCall(String method) {
        String last = null;
        for (String call : runtimeCalls()) {
            // Matching on method + "(" keeps enableCanFly from also matching a longer name that
            // starts the same way. The scan runs to the end so the latest call wins.
            if (call.startsWith(method + "(")) {
                last = call;
            }
        }
        return last;
    }

    protected static boolean called(String call) {
        // The text must match exactly, arguments included, e.g. "loadScript(a.js)".
        return runtimeCalls().contains(call);
    }

    /** Finds the first view under root whose class is the given one. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first: the root itself first, then the children in index order. Returns
        // null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
