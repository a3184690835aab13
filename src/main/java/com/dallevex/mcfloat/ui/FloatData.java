package com.dallevex.mcfloat.ui;

import android.view.View;

import com.dallevex.mcfloat.model.EntityItem;
import com.dallevex.mcfloat.model.StoredItem;
import com.mcbox.pesdk.archive.material.Material;
import com.mcbox.pesdk.mcfloat.model.BagItem;
import com.mcbox.pesdk.mcfloat.model.PluginItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selection state that the main window shares with its grid adapters and panels, and the hooks
 * they call on it.
 */
public abstract class FloatData {
    /** True once the JS item icons have been loaded. */
    public static boolean pluginReady = false;
    /** True while the JS item icons are being loaded. */
    public static boolean pluginLoading = false;

    public HashMap<Integer, EntityItem> selectedEntities;
    public HashMap<Integer, Material> selectedMaterials;
    public List<Material> searchResults;
    public boolean useSearchResults = false;
    public List<BagItem> pendingItems;
    public List<BagItem> userBag = new ArrayList<>();
    public List<Integer> selectedIndexes = new ArrayList<>();
    public List<StoredItem> collectBag;
    public List<StoredItem> selectedCollect = new ArrayList<>();
    public List<PluginItem> pluginItems;
    public Map<Integer, PluginItem> selectedPlugins = new HashMap<>();

    public void handleItemClick(int columnType, View view, int position) {
    }

    public void onItemTouchUp() {
    }

    public void onBackPressed() {
    }

    public void onDismiss() {
    }

    /** The music box needs the game screen: the window closes while it is on. */
    public void onMusicToggleOn() {
        onDismiss();
    }
}
