/*
 * Drives a floating panel in which the user picks an item from EnchantDataLoader.enchantList in a
 * grid, checks enchantments for it in a list with per-enchantment levels, and then either gives
 * the enchanted item through LauncherRuntime or appends it to the owner's collect bag, which is
 * stored as JSON. initViews must run first: it binds views, wires listeners, loads the enchant
 * data and seeds both level maps before the first refresh. State is shared through selectedIndex
 * (the grid position), selectedIds (checked enchantment ids) and multiLevelMode, which switches
 * every level read and write between levelMap and maxLevelMap. refresh rebuilds enchantItems for
 * the current item and resets the selection, and both adapters read these fields directly.
 */
package com.dallevex.mcfloat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.dallevex.mcfloat.R;
import com.plugin.launcher.mod.extend.data.EnchantDataLoader;
import com.dallevex.mcfloat.model.StoredItem;
import com.dallevex.mcfloat.screenshot.ToastUtils;
import com.mcbox.pesdk.archive.material.MaterialKey;
import com.mcbox.pesdk.archive.material.icon.MaterialIcon;
import com.mcbox.pesdk.launcher.LauncherRuntime;
import com.mcbox.pesdk.mcfloat.func.DtLocalStore;
import com.mcbox.pesdk.mcfloat.model.EnchantItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnchantPanel {

    private Context context;
    private View root;
    private ImageView itemIcon;
    private Button makeButton;
    private Button collectButton;
    private GridAdapter gridAdapter;
    private ListAdapter listAdapter;
    /**
     * 展开与收起
     */
    private GridView itemGrid;
    private ListView itemList;
    private ToggleButton levelToggle;

    /**
     * True while the item grid is visible; tapping itemIcon toggles it and picking a grid entry
     * clears it.
     */
    private boolean expanded;
    /**
     * Position in EnchantDataLoader.enchantList of the current item; it starts at 0, so refresh
     * needs a non-empty list.
     */
    private int selectedIndex;
    /**
     * When true, levels come from maxLevelMap within 10..100 in steps of 10 and refresh preselects
     * every enchantment isConflicting lets through; when false, levels come from levelMap within
     * 1..item.level.
     */
    private boolean multiLevelMode;
    /**
     * Enchantments available for the current item from EnchantDataLoader.findEnchants; null until
     * the first refresh, which ListAdapter.getCount reports as zero rows.
     */
    private List<EnchantItem> enchantItems;
    /**
     * Single-level values keyed by enchantment id, seeded in initViews with each entry's own
     * level, which is also the upper bound changeLevel enforces.
     */
    private Map<Short, Short> levelMap = new HashMap<>();
    /**
     * Multi-level values keyed by enchantment id, seeded at 100 for every id.
     */
    private Map<Short, Short> maxLevelMap = new HashMap<>();
    /**
     * Ids of checked enchantments; as a set it keeps one entry per id, and the order of the
     * id/level pairs built from it follows HashSet iteration.
     */
    private Set<Short> selectedIds = new HashSet<>();

    private Gson gson;

    private LauncherRuntime runtime;
    private FloatData owner;

    /**
     * Only stores references; no view is touched until initViews.
     */
    public EnchantPanel(Context context, View root, FloatData owner, LauncherRuntime runtime) {
        this.context = context;
        this.root = root;
        this.owner = owner;
        this.runtime = runtime;
        this.gson = new Gson();
    }


    //判断是否附魔冲突
    private boolean isConflicting(short id) {
        // Returns true for the id pairs left out of a multi-level preselection: id 35 on item 471,
        // and ids 30 and 31 on item 455. The first two also show a long toast, while id 31 is
        // rejected without one.
        String tips = "";
        boolean result = false;
        if (EnchantDataLoader.enchantList.get(selectedIndex).id == 471 && id == 35) {
            tips = "快速冲锋最高只能附魔3级，否则弩将无法使用；";
            // The tip text is kept in a field the first time, so later calls show the same string.
            if (quickChargeTip == null) {
                quickChargeTip = tips;
            }
            ToastUtils.showSingleTextWithDuration(context, quickChargeTip, Toast.LENGTH_LONG);
            result = true;
        } else if (EnchantDataLoader.enchantList.get(selectedIndex).id == 455) {
            if (id == 30) {
                tips = "激流与忠诚、引雷不能同时附魔，否则无效；忠诚最高只能附魔3级，否则三叉戟无法正常返回";
                if (conflictTip == null) {
                    conflictTip = tips;
                }
                ToastUtils.showSingleTextWithDuration(context, conflictTip, Toast.LENGTH_LONG);
                result = true;
            } else if (id == 31) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Tip texts filled lazily by isConflicting; each stays null until its case first occurs.
     */
    String quickChargeTip;
    String conflictTip;

    /**
     * Serializes the whole collect bag with Gson under one key, so each save replaces the
     * previously stored list.
     */
    private void saveCollectBag() {
        DtLocalStore.setKeyVar("collect_bag_key", gson.toJson(owner.collectBag));
    }

    public void initViews() {
        itemIcon = root.findViewById(R.id.item_icon);
        makeButton = root.findViewById(R.id.make_btn);
        collectButton = root.findViewById(R.id.collect_btn);
        levelToggle = root.findViewById(R.id.tb_level);
        itemGrid = root.findViewById(R.id.item_gridview);
        itemList = root.findViewById(R.id.item_listview);
        gridAdapter = new GridAdapter();
        itemGrid.setAdapter(gridAdapter);
        listAdapter = new ListAdapter();
        itemList.setAdapter(listAdapter);
        // The panel always starts in single-level mode; this setChecked runs before the toggle
        // listener is attached, so it changes no selection.
        multiLevelMode = false;
        levelToggle.setChecked(multiLevelMode);

        // Consumes every touch on the panel root so touches on its empty areas are handled here
        // and go no further.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //查看所有可用附魔 全选
        levelToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking clears the whole selection; checking selects every enchantment of the
                // current item that isConflicting does not reject, so with item 455 ids 30 and 31
                // stay unchecked.
                if (!isChecked) {
                    selectedIds.clear();
                } else {
                    if (enchantItems != null) {
                        for (EnchantItem item : enchantItems) {
                            if (!isConflicting(item.id)) {
                                selectedIds.add(item.id);
                            }
                        }
                    }
                }
                multiLevelMode = isChecked;
                // The redraw makes every row reread its level from the map of the new mode.
                listAdapter.notifyDataSetChanged();
            }
        });

        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Nothing is stored unless at least one enchantment is checked.
                    if (selectedIds.size() == 0) {
                        ToastUtils.showSingleText(context, context.getResources().getString(R.string.mcfloat_enchant_collect_item));
                    } else {
                        // The stored entry takes the id and name of the item currently shown in
                        // the grid.
                        EnchantItem item = EnchantDataLoader.enchantList.get(selectedIndex);
                        if (item == null) {
                            ToastUtils.showSingleText(context, context.getResources().getString(R.string.mcfloat_enchant_collect_item));
                        } else {
                            List<Integer> enchantsList = new ArrayList<>();
                            // Builds a flat id, level, id, level list; an id with no level in the
                            // active map is skipped entirely, so ids and levels stay paired.
                            for (Short id : selectedIds) {
                                Short level;
                                if (multiLevelMode) {
                                    level = maxLevelMap.get(id);
                                } else {
                                    level = levelMap.get(id);
                                }
                                if (level != null) {
                                    enchantsList.add((int) id);
                                    enchantsList.add((int) level);
                                }
                            }
                            // Strips the brackets from List.toString, giving a comma-and-space
                            // separated string; ids 9 and 17 at levels 5 and 3 yield "9, 5, 17,
                            // 3", in set order.
                            String storedIds = enchantsList.toString().replace("[", "").replace("]", "");
                            StoredItem storedItem = new StoredItem(item.id, item.name, (short) 0, storedIds);
                            // The bag is null until something is stored, so the first collect
                            // creates it.
                            if (owner.collectBag == null) {
                                owner.collectBag = new ArrayList<>();
                            }
                            owner.collectBag.add(storedItem);
                            saveCollectBag();
                            ToastUtils.showSingleText(context, context.getResources().getString(R.string.mcfloat_enchant_collect_success));
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        itemIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // refresh also clears selectedIds, and reselects them only in multi-level mode.
                expanded = !expanded;
                refresh();
            }
        });

        makeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Game mode 1 is refused with a toast before the selection is even checked.
                if (runtime.getGameMode() == 1) {
                    ToastUtils.showToast(context.getApplicationContext(), R.string.mcfloat_cannt_add_goods);
                    return;
                }
                if (selectedIds.size() == 0) {
                    ToastUtils.showSingleText(context.getApplicationContext(), context.getResources().getString(R.string.mcfloat_enchant_choose_item));
                    return;
                }

                // Uses the same id/level pairing as collecting, then copies it into an int array
                // for addEnchantItemInventory with 0 as the second argument.
                short itemId = EnchantDataLoader.enchantList.get(selectedIndex).id;
                List<Integer> enchantList = new ArrayList<>();
                for (Short id : selectedIds) {
                    Short level;
                    if (multiLevelMode) {
                        level = maxLevelMap.get(id);
                    } else {
                        level = levelMap.get(id);
                    }
                    if (level != null) {
                        enchantList.add((int) id);
                        enchantList.add((int) level);
                    }
                }
                if (enchantList.size() > 0 ) {
                    int[] enchants = new int[enchantList.size()];
                    for (int i = 0;i < enchantList.size(); i++) {
                        enchants[i] = enchantList.get(i);
                    }
                    runtime.addEnchantItemInventory(itemId, 0, enchants);
                }
                // When the toggle was on, setChecked(false) fires its listener, which clears
                // selectedIds and leaves multi-level mode; the clear below covers the case where
                // it was already off.
                resetToggle();
                ToastUtils.showSingleText(context, context.getResources().getString(R.string.mcfloat_enchant_success));
                selectedIds.clear();

                // Only the make button is greyed here; the collect button keeps its colour until a
                // checkbox changes.
                makeButton.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));
                listAdapter.notifyDataSetChanged();
            }
        });

        // Data must be loaded before the level maps are seeded and before refresh reads
        // enchantList.
        EnchantDataLoader.load(context);

        levelMap.clear();
        maxLevelMap.clear();
        // Each enchantment starts at its own level in single mode and at 100 in multi mode, so an
        // entry with level 5 gives levelMap 5 and maxLevelMap 100.
        for (EnchantItem item : EnchantDataLoader.enchantMap.values()) {
            levelMap.put(item.id, item.level);
            maxLevelMap.put(item.id, (short) 100);
        }
        refresh();
    }

    public void refresh() {
        // Shows the current item's icon; when no icon is registered for this id with data 0, the
        // previous drawable stays.
        MaterialKey iconKey = new MaterialKey(EnchantDataLoader.enchantList.get(selectedIndex).id, (short) 0);
        MaterialIcon icon = MaterialIcon.icons.get(iconKey);
        if (icon != null) {
            BitmapDrawable drawable = new BitmapDrawable(icon.bitmap);
            // Dithering, anti-aliasing and filtering are off so the small bitmap scales up with
            // hard pixel edges.
            drawable.setDither(false);
            drawable.setAntiAlias(false);
            drawable.setFilterBitmap(false);
            itemIcon.setImageDrawable(drawable);
        }

        if (expanded) {
            itemGrid.setVisibility(View.VISIBLE);
            itemIcon.setBackgroundResource(R.drawable.float_menu_select);
            gridAdapter.notifyDataSetChanged();
        } else {
            itemGrid.setVisibility(View.GONE);
            itemIcon.setBackgroundResource(R.drawable.float_menu);
        }

        //上次已经选中的状态给删除了 需要重新
        selectedIds.clear();

        // In multi-level mode every non-conflicting enchantment of the new item is preselected;
        // otherwise the selection stays empty.
        enchantItems = EnchantDataLoader.findEnchants(EnchantDataLoader.enchantList.get(selectedIndex).id);
        if (multiLevelMode) {
            for (EnchantItem item : enchantItems) {
                if (!isConflicting(item.id)) {
                    selectedIds.add(item.id);
                }
            }
        } else {
            selectedIds.clear();
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The null check lets this run even before initViews has bound the toggle.
     */
    public void resetToggle() {
        multiLevelMode = false;
        if (levelToggle != null) {
            levelToggle.setChecked(multiLevelMode);
        }
    }

    /**
     * Shows every enchantList entry as an icon; a grid position is used directly as selectedIndex.
     */
    class GridAdapter extends BaseAdapter {
        public Short getEnchantIdAt(int index) {
            return EnchantDataLoader.enchantList.get(index).id;
        }

        @Override public int getCount() {
            return EnchantDataLoader.enchantList.size();
        }

        @Override public Object getItem(int i) {
            return getEnchantIdAt(i);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView iconImg;
            // Recycles cells by keeping the ImageView in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.float_enchant_gridview_item, null);
                iconImg = convertView.findViewById(R.id.item_icon);
                convertView.setTag(iconImg);
            } else {
                iconImg = (ImageView) convertView.getTag();
            }

            if (getEnchantIdAt(position) != null) {
                MaterialIcon icon = MaterialIcon.icons.get(new MaterialKey(getEnchantIdAt(position), (short) 0));
                if (icon != null) {
                    BitmapDrawable drawable = new BitmapDrawable(icon.bitmap);
                    drawable.setDither(false);
                    drawable.setAntiAlias(false);
                    drawable.setFilterBitmap(false);
                    iconImg.setImageDrawable(drawable);
                }

                // The cell at selectedIndex gets the highlighted frame; every other cell gets the
                // plain one.
                if (selectedIndex == position) {
                    iconImg.setBackgroundResource(R.drawable.float_kuang_choice);
                } else {
                    iconImg.setBackgroundResource(R.drawable.float_kuang);
                }

                // Picking a different item collapses the grid and refreshes; tapping the current
                // one does nothing.
                iconImg.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (selectedIndex != position) {
                            selectedIndex = position;
                            expanded = false;
                            refresh();
                        }
                    }
                });
            }

            return convertView;
        }
    }


    /**
     * Shows one row per enchantItems entry with checkbox, name, level and plus/minus buttons,
     * reading levels from the map of the current mode.
     */
    class ListAdapter extends BaseAdapter {
        /**
         * One holder field is shared by all getView calls and reassigned at the start of each,
         * before any use.
         */
        ItemHolder holder = null;

        public EnchantItem getItemAt(int index) {
            return enchantItems.get(index);
        }

        /**
         * Greys minus at the lower bound and plus at the upper bound; a maxLevel of 100 stands for
         * multi-level mode with lower bound 10. Value 10 with max 100 greys minus; value 1 with
         * max 1 greys both.
         */
        public void updatePlusMinus(Button plusButton, Button minusButton, Short value, Short maxLevel) {
            short minLevel = 1;
            if (maxLevel == 100) {
                minLevel = 10;
            }
            minusButton.setBackgroundResource(R.drawable.float_minus);
            plusButton.setBackgroundResource(R.drawable.float_plus);
            if (value == minLevel) {
                minusButton.setBackgroundResource(R.drawable.float_minus_grey);
            }
            if (value == maxLevel || maxLevel == minLevel) {
                plusButton.setBackgroundResource(R.drawable.float_plus_grey);
            }
        }

        /**
         * Adds delta, or delta times 10 in multi mode, to the stored level and keeps it only
         * within min..max; otherwise it shows the range and leaves the map as it was. In multi
         * mode 100 plus 10 gives 110 and is rejected; in single mode with item.level 3, 2 minus 1
         * gives 1 and is kept.
         */
        public void changeLevel(EnchantItem item, short delta) {
            Short originLevel = item.level;
            Short level = levelMap.get(item.id);
            Short maxLevel = originLevel;
            Short minLevel = 1;
            Short step = delta;
            if (multiLevelMode) {
                level = maxLevelMap.get(item.id);
                maxLevel = (short) 100;
                minLevel = (short) 10;
                step = (short) (delta * 10);
            }
            // A missing entry starts from the upper bound before the step is applied.
            if (level == null) {
                level = maxLevel;
            }
            level = (short) (level + step);
            if (level >= minLevel) {
                if (level <= maxLevel) {
                    if (multiLevelMode) {
                        maxLevelMap.put(item.id, level);
                    } else {
                        levelMap.put(item.id, level);
                    }
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showSingleText(context, "不能大于" + maxLevel + "和小于" + minLevel + "级");
                }
            } else {
                ToastUtils.showSingleText(context, "不能大于" + maxLevel + "和小于" + minLevel + "级");
            }
        }

        @Override public int getCount() {
            return enchantItems == null ? 0 : enchantItems.size();
        }

        @Override public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.float_enchant_listview_item, null);
                holder.rowBackground = convertView.findViewById(R.id.bg);
                holder.checkBox = convertView.findViewById(R.id.item_checkbox);
                holder.titleText = convertView.findViewById(R.id.title);
                holder.countText = convertView.findViewById(R.id.count);
                holder.plusButton = convertView.findViewById(R.id.plus_btn);
                holder.minusButton = convertView.findViewById(R.id.minus_btn);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            final EnchantItem item = getItemAt(position);
            if (item != null) {
                // The checkbox's view id is set to the enchantment id so its change listener can
                // recover the id from cb.getId().
                holder.checkBox.setId(item.id);
                holder.titleText.setText(item.chName);
                // 存2个值 需要判断多级 和 单级两种情况
                Short originLevel = item.level;
                Short level = levelMap.get(item.id);
                Short maxLevel = originLevel;
                if (multiLevelMode) {
                    level = maxLevelMap.get(item.id);
                    maxLevel = (short) 100;
                }
                // Both maps hold every id from enchantMap after initViews, which this read relies
                // on for a level to show.
                holder.countText.setText(level.toString());

                updatePlusMinus(holder.plusButton, holder.minusButton, level, maxLevel);

                // Setting the checked state may fire a listener left on a recycled row; because
                // the id was set above and the state mirrors selectedIds, that call leaves the set
                // unchanged and only recolours the buttons.
                if (selectedIds.contains(item.id)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

                // Tapping the row background casts its first child to CheckBox and clicks it, so
                // the whole row toggles the selection.
                holder.rowBackground.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        ViewGroup viewGroup = (ViewGroup) view;
                        CheckBox cb = (CheckBox) viewGroup.getChildAt(0);
                        if (cb != null) {
                            cb.performClick();
                        }
                    }
                });

                holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                        // Narrows the view id set in getView back to the short enchantment id.
                        Short id = (short) cb.getId();
                        if (isChecked) {
                            selectedIds.add(id);
                        } else {
                            selectedIds.remove(id);
                        }
                        // Both action buttons turn green while at least one enchantment is checked
                        // and grey otherwise.
                        if (selectedIds.size() > 0) {
                            makeButton.setBackgroundColor(
                                    context.getResources().getColor(R.color.float_btn_green));
                            collectButton.setBackgroundColor(
                                    context.getResources().getColor(R.color.float_btn_green));
                        } else {
                            makeButton.setBackgroundColor(
                                    context.getResources().getColor(R.color.float_btn_grey));
                            collectButton.setBackgroundColor(
                                    context.getResources().getColor(R.color.float_btn_grey));
                        }
                    }
                });
                // Plus and minus pass a step of one; changeLevel scales it to ten in multi-level
                // mode.
                holder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        changeLevel(item, (short) 1);
                    }
                });
                holder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        changeLevel(item, (short) -1);
                    }
                });
            }
            return convertView;
        }

        /**
         * Keeps a row's child views in its tag so recycled rows skip findViewById.
         */
        class ItemHolder {
            View rowBackground;
            CheckBox checkBox;
            TextView titleText;
            TextView countText;
            Button plusButton;
            Button minusButton;
        }
    }

}
