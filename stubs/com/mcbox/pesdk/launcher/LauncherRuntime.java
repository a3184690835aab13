// Stand-in for the launcher API's runtime: the game as the plugin sees it. It holds the members the
// plugin calls.
package com.mcbox.pesdk.launcher;

import android.app.Activity;
import android.content.Intent;

import com.mcbox.pesdk.mcfloat.func.DtPlugin;
import com.mcbox.pesdk.mcfloat.model.BagItem;

import java.io.File;
import java.util.List;

public interface LauncherRuntime {

    // Set-up and the game activity's life.
    void init(Activity activity);

    void onGameActivityCreating(Activity activity);

    void onGameActivityCreated(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStop();

    void onDestory();

    void loadDwNativeModuleFully();

    void initScriptManager();

    void initAtlasMeta();

    void setModJsSwitch(boolean jsEnabled, boolean modPkgEnabled);

    void setRemoteWorld(boolean remote);

    void statsTrackEvent(String event, String value);

    // Files, scripts and messages.
    byte[] getFileDataBytes(String name);

    int[] getImageData(String image, boolean fromAssets);

    void loadScript(File script);

    void loadModPkg(File modPkg);

    void showMessage(String message, String title);

    void clearDebugScriptMsg();

    void setGameFontColor(String style);

    void takeScreenShot(String path, boolean showDialog);

    // The player and the bag. getPlayerLoc(axis) gives x (0), y (1) or z (2).
    int getGameMode();

    float getPlayerLoc(int axis);

    void setPlayerLoc(float x, float y, float z);

    List<BagItem> getUserBag();

    void refreshUserBag(List<BagItem> bag);

    void addItemInventory(int type, int id, int count, int damage);

    void addEnchantItemInventory(int id, int damage, int[] enchants);

    void addEnchantItemInventory(int id, int damage, int[] enchants, int count);

    void removeEntityTypeItems(int entityId);

    void setspawnEntityWithEnchantProperties(int health, Object[] args, int[] armorEnchants,
                                             Object[] armorSlotEnchants, int[] weaponEnchants,
                                             int[] extraEnchants);

    void executeCommand(String command);

    DtPlugin getDtPlugin();

    // Player switches.
    void enableMiniMap(boolean enable);

    void enablePlayerInvincible(boolean enable);

    void enableSprintRunInternal(boolean enable);

    void enableSprintRunDoubleClick(boolean enable);

    void enableDeathNoDrop(boolean enable);

    void enableShowBlood(boolean enable);

    void enablePotionAttack(boolean enable);

    void enableCanFly(boolean enable);

    // Potions.
    Integer getEffectIdByName(String name);

    void addPlayerEffect(int effectId, int duration, int level, boolean showParticles);

    void removePlayerAllEffect();

    void removePlayerAllNegativeEffect();

    void addAttackPotion(int effectType, int effectId, int level);

    void clearAllAttackPotions();

    void clearAllAttackNegativePotions();

    void changeAttackPotionDuration(int duration);

    // Building.
    void playMusicBoxSound(int data);

    void revokeBuilding();
}
