// Stand-in for the game behind the launcher's runtime. Every call is logged with tag
// "LauncherRuntime" as "name(arg, arg, ...)". It keeps what the plugin reads back (the bag, the
// game mode, the player's position) and plays the game's part in events.
package com.mcbox.pesdk.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.mcbox.pesdk.mcfloat.func.DtBuilding;
import com.mcbox.pesdk.mcfloat.func.DtPlugin;
import com.mcbox.pesdk.mcfloat.func.DtPotion;
import com.mcbox.pesdk.mcfloat.model.BagItem;
import com.mcbox.pesdk.mcfloat.model.PotionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HostLauncherRuntime implements LauncherRuntime {
    public static final String TAG = "LauncherRuntime";

    /** 0 survival, 1 creative. */
    public int gameMode = 0;

    private final List<BagItem> bag = new ArrayList<>();
    private final float[] playerLoc = new float[3];
    private final DtPlugin dtPlugin = new DtPlugin();

    private static void log(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            if (i > 0) {
                sb.append(", ");
            }
            if (a instanceof Object[]) {
                sb.append(Arrays.deepToString((Object[]) a));
            } else if (a instanceof int[]) {
                sb.append(Arrays.toString((int[]) a));
            } else if (a instanceof float[]) {
                sb.append(Arrays.toString((float[]) a));
            } else {
                sb.append(a);
            }
        }
        Log.i(TAG, sb.append(')').toString());
    }

    @Override
    public void init(Activity activity) {
        log("init", activity);
    }

    @Override
    public void onGameActivityCreating(Activity activity) {
        log("onGameActivityCreating", activity);
    }

    @Override
    public void onGameActivityCreated(Activity activity) {
        log("onGameActivityCreated", activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult", requestCode, resultCode, data);
        LauncherEventDispatcher.getInstance().activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        log("onStop");
        LauncherEventDispatcher.getInstance().stop();
    }

    @Override
    public void onDestory() {
        log("onDestory");
        LauncherEventDispatcher.getInstance().destroy();
    }

    @Override
    public void loadDwNativeModuleFully() {
        log("loadDwNativeModuleFully");
    }

    @Override
    public void initScriptManager() {
        log("initScriptManager");
    }

    @Override
    public void initAtlasMeta() {
        log("initAtlasMeta");
    }

    @Override
    public void setModJsSwitch(boolean jsEnabled, boolean modPkgEnabled) {
        log("setModJsSwitch", jsEnabled, modPkgEnabled);
    }

    @Override
    public void setRemoteWorld(boolean remote) {
        log("setRemoteWorld", remote);
    }

    @Override
    public void statsTrackEvent(String event, String value) {
        log("statsTrackEvent", event, value);
    }

    @Override
    public byte[] getFileDataBytes(String name) {
        log("getFileDataBytes", name);
        return null;
    }

    @Override
    public int[] getImageData(String image, boolean fromAssets) {
        log("getImageData", image, fromAssets);
        return null;
    }

    @Override
    public void loadScript(File script) {
        log("loadScript", script);
    }

    @Override
    public void loadModPkg(File modPkg) {
        log("loadModPkg", modPkg);
    }

    @Override
    public void showMessage(String message, String title) {
        log("showMessage", message, title);
    }

    @Override
    public void clearDebugScriptMsg() {
        log("clearDebugScriptMsg");
    }

    @Override
    public void setGameFontColor(String style) {
        log("setGameFontColor", style);
    }

    /** Answers at once with a plain grey picture, as the game's screenshot would come back. */
    @Override
    public void takeScreenShot(String path, boolean showDialog) {
        log("takeScreenShot", path, showDialog);
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        LauncherEventDispatcher.getInstance().screenShotSucceed(bitmap, path);
    }

    @Override
    public int getGameMode() {
        log("getGameMode");
        return gameMode;
    }

    @Override
    public float getPlayerLoc(int axis) {
        log("getPlayerLoc", axis);
        return playerLoc[axis];
    }

    @Override
    public void setPlayerLoc(float x, float y, float z) {
        log("setPlayerLoc", x, y, z);
        playerLoc[0] = x;
        playerLoc[1] = y;
        playerLoc[2] = z;
    }

    /** A copy of the bag as it is now. */
    @Override
    public List<BagItem> getUserBag() {
        log("getUserBag");
        return new ArrayList<>(bag);
    }

    @Override
    public void refreshUserBag(List<BagItem> newBag) {
        log("refreshUserBag", newBag);
        List<BagItem> copy = new ArrayList<>(newBag);
        bag.clear();
        bag.addAll(copy);
    }

    /** Type 0 puts an item into the bag; type 1 adds an entity, which the bag does not hold. */
    @Override
    public void addItemInventory(int type, int id, int count, int damage) {
        log("addItemInventory", type, id, count, damage);
        if (type == 0) {
            bag.add(new BagItem(id, damage, count));
        }
    }

    @Override
    public void addEnchantItemInventory(int id, int damage, int[] enchants) {
        log("addEnchantItemInventory", id, damage, enchants);
        bag.add(new BagItem(id, damage, 1, null, enchants));
    }

    @Override
    public void addEnchantItemInventory(int id, int damage, int[] enchants, int count) {
        log("addEnchantItemInventory", id, damage, enchants, count);
        bag.add(new BagItem(id, damage, count, null, enchants));
    }

    @Override
    public void removeEntityTypeItems(int entityId) {
        log("removeEntityTypeItems", entityId);
    }

    @Override
    public void setspawnEntityWithEnchantProperties(int health, Object[] args, int[] armorEnchants,
                                                    Object[] armorSlotEnchants, int[] weaponEnchants,
                                                    int[] extraEnchants) {
        log("setspawnEntityWithEnchantProperties", health, args, armorEnchants, armorSlotEnchants,
                weaponEnchants, extraEnchants);
    }

    @Override
    public void executeCommand(String command) {
        log("executeCommand", command);
    }

    @Override
    public DtPlugin getDtPlugin() {
        log("getDtPlugin");
        return dtPlugin;
    }

    @Override
    public void enableMiniMap(boolean enable) {
        log("enableMiniMap", enable);
    }

    @Override
    public void enablePlayerInvincible(boolean enable) {
        log("enablePlayerInvincible", enable);
    }

    @Override
    public void enableSprintRunInternal(boolean enable) {
        log("enableSprintRunInternal", enable);
    }

    @Override
    public void enableSprintRunDoubleClick(boolean enable) {
        log("enableSprintRunDoubleClick", enable);
    }

    @Override
    public void enableDeathNoDrop(boolean enable) {
        log("enableDeathNoDrop", enable);
    }

    @Override
    public void enableShowBlood(boolean enable) {
        log("enableShowBlood", enable);
    }

    @Override
    public void enablePotionAttack(boolean enable) {
        log("enablePotionAttack", enable);
    }

    @Override
    public void enableCanFly(boolean enable) {
        log("enableCanFly", enable);
    }

    /** The effect id of a game effect name, from DtPotion's potion keys; null when unknown. */
    @Override
    public Integer getEffectIdByName(String name) {
        log("getEffectIdByName", name);
        for (PotionItem item : DtPotion.enchantItems.values()) {
            if (item.key.equals(name)) {
                return item.id;
            }
        }
        return null;
    }

    @Override
    public void addPlayerEffect(int effectId, int duration, int level, boolean showParticles) {
        log("addPlayerEffect", effectId, duration, level, showParticles);
    }

    @Override
    public void removePlayerAllEffect() {
        log("removePlayerAllEffect");
    }

    @Override
    public void removePlayerAllNegativeEffect() {
        log("removePlayerAllNegativeEffect");
    }

    @Override
    public void addAttackPotion(int effectType, int effectId, int level) {
        log("addAttackPotion", effectType, effectId, level);
    }

    @Override
    public void clearAllAttackPotions() {
        log("clearAllAttackPotions");
    }

    @Override
    public void clearAllAttackNegativePotions() {
        log("clearAllAttackNegativePotions");
    }

    @Override
    public void changeAttackPotionDuration(int duration) {
        log("changeAttackPotionDuration", duration);
    }

    @Override
    public void playMusicBoxSound(int data) {
        log("playMusicBoxSound", data);
    }

    /** Undoes the newest building: its entry leaves DtBuilding's history. */
    @Override
    public void revokeBuilding() {
        log("revokeBuilding");
        DtBuilding.removeLastHistory();
    }
}
