/*
 * Checks through the GameHost harness how FloatLauncherManager attaches to the launcher. It covers
 * the order of runtime calls at start, the cases where nothing attaches, a launcher app without
 * its native libraries, how opened mod paths are split by suffix, and how results, lifecycle
 * callbacks and requests reach the runtime. Every test starts from resetHost's fresh manager and
 * an empty log.
 */
package com.dallevex.mcfloat.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;

import com.dallevex.mcfloat.host.GameHost;
import com.dallevex.mcfloat.ui.FloatConfigInitializer;
import com.mcbox.pesdk.archive.material.Material;
import com.mcbox.pesdk.mcfloat.func.DtPotion;
import com.plugin.launcher.mod.extend.data.EnchantDataLoader;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatLauncherManagerTest extends GameHost {

    @Test
    public void attachesToTheLauncherAndLoadsTheOpenedMods() {
        // The shared tables are emptied first, so the assertions below prove that this start
        // refilled them.
        FloatConfigInitializer.commandGroups.clear();
        Material.materialTypeDataMaps.clear();
        EnchantDataLoader.enchantMap.clear();
        EnchantDataLoader.enchantList.clear();
        DtPotion.gainList.clear();

        startGame("/sdcard/mods/a.js,/sdcard/mods/b.modpkg,/sdcard/mods/c.txt");

        // Only the first twelve calls are compared. The native module and the script manager come
        // before any mod, the script loads before the modpkg, and onGameActivityCreated comes
        // last.
        assertEquals(Arrays.asList(
                "setModJsSwitch(true, true)",
                "init(" + activity + ")",
                "onGameActivityCreating(" + activity + ")",
                "loadDwNativeModuleFully()",
                "initScriptManager()",
                "showMessage(a.js, 我的世界盒子提醒您~~, 正在努力加载第1个JS：)",
                "loadScript(/sdcard/mods/a.js)",
                "showMessage(Mod已全部加载完成！, 我的世界盒子提醒您：)",
                "showMessage(b.modpkg, 我的世界盒子提醒您~~, 正在努力加载第1个Modpkg: )",
                "loadModPkg(/sdcard/mods/b.modpkg)",
                "initAtlasMeta()",
                "onGameActivityCreated(" + activity + ")"), runtimeCalls().subList(0, 12));
        assertFalse(FloatConfigInitializer.commandGroups.isEmpty());
        assertFalse(Material.materialTypeDataMaps.isEmpty());
        assertFalse(EnchantDataLoader.enchantMap.isEmpty());
        assertFalse(DtPotion.gainList.isEmpty());
        // After start the logo is the only window; the main window needs a tap.
        assertEquals(Collections.singletonList(logo()), windows());
    }

    @Test
    public void withoutTheSupportExtraNothingAttaches() {
        startGame(new Intent(Intent.ACTION_MAIN).putExtra("js_opened", "a.js"));

        // Without hymcfloatSupport the manager never gets a runtime, and even finishing and
        // destroying the game log nothing.
        assertNull(FloatLauncherManager.getInstance().getLauncherRuntime());
        assertTrue(runtimeCalls().isEmpty());
        assertTrue(windows().isEmpty());
        activity.finish();
        controller.destroy();
        assertTrue(runtimeCalls().isEmpty());
    }

    @Test
    public void aLauncherAppSignedByAnotherPartyIsNotLoaded() {
        // Set before startGame, because the launcher app's package info is read during start.
        launcherSigner = new Signature("0b0b");
        startGame("a.js");

        assertNull(FloatLauncherManager.getInstance().getLauncherRuntime());
        assertTrue(runtimeCalls().isEmpty());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void aLauncherAppWithoutItsNativeLibrariesStillLoadsTheMods() {
        launcherLibraries = false;
        startGame("a.js");

        // Missing libraries skip only the native module: the script still loads and the logo still
        // shows.
        assertFalse(called("loadDwNativeModuleFully()"));
        assertTrue(called("loadScript(a.js)"));
        assertNotNull(logo());
    }

    @Test
    public void opensModsBySuffixAndKeepsThemWhenTheExtraIsEmpty() {
        startGame("x.js");
        FloatLauncherManager manager = FloatLauncherManager.getInstance();
        // With only a .js opened the call is setModJsSwitch(true, false). The first test, with a
        // .modpkg opened too, logs (true, true).
        assertTrue(called("setModJsSwitch(true, false)"));

        // Paths are sorted into the two lists by suffix, in their given order. e.zip matches
        // neither suffix and is dropped.
        manager.onIntent(new Intent().putExtra("js_opened", "d.modpkg,e.zip,f.js,g.modpkg"));
        assertEquals(Collections.singletonList("f.js"), manager.getJsOpened());
        assertEquals(Arrays.asList("d.modpkg", "g.modpkg"), manager.getModpkgsOpened());

        // An empty js_opened leaves the lists from the earlier intent in place.
        manager.onIntent(new Intent().putExtra("js_opened", "").putExtra("other", 1));
        assertEquals(Collections.singletonList("f.js"), manager.getJsOpened());
    }

    @Test
    public void passesTheGameLifecycleAndRequestsToTheRuntime() {
        startGame("a.js");
        FloatLauncherManager manager = FloatLauncherManager.getInstance();
        Intent data = new Intent("result");
        activity.startActivityForResult(new Intent("pick"), 7);
        // receiveResult goes through GameActivity.onActivityResult, which passes on request code
        // 7, RESULT_OK (-1) and the data intent.
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, data);
        assertTrue(called("onActivityResult(7, -1, " + data + ")"));

        // Empty or null names return null without any runtime call.
        assertNull(manager.getFileDataBytes(""));
        assertNull(manager.getImageData(null));
        assertFalse(called("getFileDataBytes()"));
        manager.getFileDataBytes("skin.png");
        manager.getImageData("terrain.png");
        assertTrue(called("getFileDataBytes(skin.png)"));
        assertTrue(called("getImageData(terrain.png, true)"));

        manager.statsTrackEvent("e", "v");
        manager.setRemoteWorld();
        assertTrue(called("statsTrackEvent(e, v)"));
        assertTrue(called("setRemoteWorld(false)"));

        // onStop is passed on at stop. finish removes every window, and the destroy call is logged
        // only when the controller destroys the activity.
        controller.pause().stop();
        assertTrue(called("onStop()"));
        activity.finish();
        assertTrue(windows().isEmpty());
        controller.destroy();
        assertTrue(called("onDestory()"));
    }
}
