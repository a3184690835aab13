/*
 * Backs the floating panel's grid with one of five item kinds, chosen by the viewType passed at
 * construction: entities (0), materials of one category (below 10), the user's bag (100), stored
 * items (12345) and plugins (67890). Lists other than entities and materials are read from the
 * shared FloatData on every call, so changes there show up after the grid refreshes. getView
 * builds or reuses a cell, fills its icon, name and checked mark from the matching FloatData
 * selection, and hands clicks and touch-ups back to FloatData. For plugin cells, the first cell
 * drawn before plugins are ready starts loading through the Callback.
 */
package com.dallevex.mcfloat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.model.EntityItem;
import com.dallevex.mcfloat.model.StoredItem;
import com.dallevex.mcfloat.screenshot.Callback;
import com.dallevex.mcfloat.screenshot.StringUtils;
import com.dallevex.mcfloat.screenshot.ToolUtils;
import com.mcbox.pesdk.archive.entity.EntityType;
import com.mcbox.pesdk.archive.entity.EntityTypeLocalization;
import com.mcbox.pesdk.archive.material.Material;
import com.mcbox.pesdk.archive.material.MaterialKey;
import com.mcbox.pesdk.archive.material.icon.MaterialIcon;
import com.mcbox.pesdk.launcher.LauncherRuntime;
import com.mcbox.pesdk.mcfloat.model.BagItem;
import com.mcbox.pesdk.mcfloat.model.PluginItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Any viewType that matches no case gives an empty grid. All per-cell state lives in ViewHolder,
 * and cells reuse views by their tag.
 */
public class GridItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<EntityItem> entities;
    private List<Material> materials;
    private int viewType;
    private Callback listener;
    private FloatData data;
    private LauncherRuntime runtime;

    /**
     * Caches the child views of one cell so recycled views skip findViewById. Some fields may be
     * null when a layout lacks that id, which is why getView null-checks enchantIcon and
     * clickArea.
     */
    class ViewHolder {

        ImageView iconView;
        ImageView checkedIcon;
        ImageView secondIcon;
        TextView nameText;
        TextView enchantIcon;
        TextView countText;
        View clickArea;

        ViewHolder(ImageView iconView, ImageView checkedIcon, TextView nameText, TextView enchantIcon, TextView countText, View clickArea, ImageView secondIcon) {
            this.iconView = iconView;
            this.checkedIcon = checkedIcon;
            this.nameText = nameText;
            this.enchantIcon = enchantIcon;
            this.countText = countText;
            this.clickArea = clickArea;
            this.secondIcon = secondIcon;
        }
    }

    /**
     * Leaves the listener null. Plugin cells call that listener while plugins are not ready, so
     * plugin grids need the other constructor.
     */
    public GridItemAdapter(Context context, int viewType, FloatData data, LauncherRuntime runtime) {
        this(context, viewType, null, data, runtime);
    }

    public GridItemAdapter(Context context, int viewType, Callback listener, FloatData data, LauncherRuntime runtime) {
        super();
        this.context = context;
        this.viewType = viewType;
        this.listener = listener;
        this.data = data;
        this.runtime = runtime;

        // The entity list is built once here, while material lists are looked up by viewType for
        // every type except 0 and 12345. The bag, stored and plugin lists are not cached and stay
        // in FloatData.
        if (viewType == 0) {
            entities = loadEntityItems(context);
        } else if (viewType != 12345){
            materials = Material.materialTypeDataMaps.get(viewType);
        }

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds a localized entity list from EntityTypeLocalization.namesMap, skipping null entries
     * and any type isHiddenEntity rejects. An exception anywhere in the outer block ends the loop,
     * so the caller gets whatever items were added before it and never null.
     */
    static List<EntityItem> loadEntityItems(Context context) {
        List<EntityItem> items = new ArrayList<EntityItem>();
        try {
            //确保先执行
            if(EntityTypeLocalization.namesMap==null || EntityTypeLocalization.namesMap.size()==0)
                EntityTypeLocalization.initNamesMap();
            // This runs after the names map is known to be filled, so the extra entries are added
            // to the initialized map and not wiped by a later init.
            EntityTypeLocalization.addEntityMaps();

            for (Map.Entry<EntityType, Integer> entry : EntityTypeLocalization.namesMap.entrySet()) {
                EntityType entityType = entry.getKey();
                Integer nameID = entry.getValue();
                if (entityType == null || nameID == null)
                    continue;
                //屏蔽隐藏ID
                if (isHiddenEntity(entityType))
                    continue;
                EntityItem item = new EntityItem();
                String name = "";
                try {
                    // getText keeps styled resource text. If it throws, getString is tried, and if
                    // that also throws the outer catch ends the whole load.
                    name = context.getResources().getText(nameID).toString();
                } catch (Exception ex) {
                    name = context.getResources().getString(nameID);
                }
                item.setName(name);
                item.setType(entityType);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns true for null and for a fixed set of non-creature or special types, which keeps them
     * out of the entity grid.
     */
    public static boolean isHiddenEntity(EntityType entityType) {
        boolean result = false;
        if (entityType == null || entityType.equals(EntityType.UNKNOWN)
                || entityType.equals(EntityType.PLAYER)
                || entityType.equals(EntityType.FALLING_BLOCK)
                || entityType.equals(EntityType.PRIMED_TNT)
                || entityType.equals(EntityType.PAINTING)
                || entityType.equals(EntityType.SNOWBALL)
                || entityType.equals(EntityType.ARROW)
                || entityType.equals(EntityType.ITEM)
                || entityType.equals(EntityType.EGG))
            result = true;
        return result;
    }

    /**
     * Linear scan of data.pluginItems that returns the first plugin whose id matches, or null when
     * there is none or the list is null. Bag cells use it to show plugin items that have no
     * material icon.
     */
    public PluginItem findPluginItem(int id) {
        if (data.pluginItems!=null) {
            for (PluginItem p : data.pluginItems)
                if (p.id == id)
                    return p;
        }

        return null;
    }

    @Override
    public int getCount() {
        // viewType 0 is entities, below 10 materials, 100 bag items, 12345 stored items, 67890
        // plugins; anything else is empty. Bag items get no null check, so data.userBag must be
        // set for viewType 100.
        if (viewType == 0) {
            return entities == null ? 0 : entities.size();
        } else if (viewType < 10) {
            // useSearchResults makes every material grid sharing this data read data.searchResults
            // instead.
            if(!data.useSearchResults)
                return materials == null ? 0 : materials.size();
            else
                return data.searchResults == null ? 0 : data.searchResults.size();

        } else if (viewType == 100) {
            return data.userBag.size();
        } else if (viewType == 12345) {
            return data.collectBag==null? 0 : data.collectBag.size();
        } else if (viewType == 67890) {
            return data.pluginItems == null ? 0 : data.pluginItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Uses the same branches as getCount. Entity, material and bag lookups assume the list exists
     * and the position is in range, while stored and plugin lookups return null when their list is
     * null.
     */
    @Override
    public Object getItem(int position) {
        if (viewType == 0) {
            return entities.get(position);
        } else if (viewType < 10) {
            if(!data.useSearchResults)
                return materials.get(position);
            else
                return data.searchResults.get(position);
        } else if (viewType == 100) {
            return data.userBag.get(position);
        } else if (viewType == 12345){
            return data.collectBag==null ? null : data.collectBag.get(position);
        } else if (viewType == 67890){
            return data.pluginItems == null ? null : data.pluginItems.get(position);
        } else {
            return null;
        }
    }

    /**
     * Every position reports id 0, so the grid cannot tell items apart by id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // A recycled view always comes from this same adapter, so its layout already matches
        // viewType: the entity layout for 0 and the shared item layout for all others.
        if (convertView == null) {
            if (viewType == 0){
                view = inflater.inflate(R.layout.float_right_gridviewbio_item, null);
            } else {
                view = inflater.inflate(R.layout.float_right_gridview_item, null);
            }

            holder = new ViewHolder(
                    view.findViewById(R.id.iv),
                    view.findViewById(R.id.item_checked_icon),
                    view.findViewById(R.id.tv),
                    view.findViewById(R.id.enchant_icon),
                    view.findViewById(R.id.count),
                    view.findViewById(R.id.line_icon),
                    view.findViewById(R.id.img2));

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        boolean checked = false;

        if (viewType == 0) {
            EntityItem item = entities.get(position);

            // Entity icons are found by drawable name, for example type id 12 looks up "animal12".
            // When no such drawable exists, a generic background is used.
            Drawable icon = ToolUtils.getDrawableByName(context, "animal" + item.getType().getId());
            if (icon != null) {
                holder.iconView.setBackgroundDrawable(icon);
            } else {
                holder.iconView.setBackgroundResource(R.drawable.item_imgbg);
            }

            Map<Integer, EntityItem> animalMap = data.selectedEntities;
            // Entities are marked checked by type id, not by position, so the mark stays correct
            // when the list order changes.
            checked = animalMap != null && animalMap.containsKey(item.getType().getId());

            holder.nameText.setText(item.getName());
        } else if (viewType < 10) {
            List<Material> list;
            if(!data.useSearchResults)
                list = materials;
            else
                list = data.searchResults;
            Map<Integer, Material> selectedMaterials = data.selectedMaterials;

            // The position is checked against the list in use because useSearchResults can switch
            // lists between getCount and drawing. If the position is out of range, the cell
            // returns without being rebound.
            Material material = position <list.size() ?list.get(position):null;
            if (material == null)
                return view;

            // Icons are keyed by id and damage. If no icon exists for that exact damage value, the
            // damage-0 icon of the same id is used instead.
            MaterialIcon icon = MaterialIcon.icons.get(new MaterialKey((short)material.getId(), material.getDamage()));
            if (icon == null)
                icon = MaterialIcon.icons.get(new MaterialKey((short)material.getId(), (short)0));

            if (icon != null) {
                holder.iconView.setImageBitmap(icon.bitmap);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.secondIcon.setImageBitmap(icon.bitmap);
            } else {
                holder.secondIcon.setImageBitmap(null);
                holder.iconView.setVisibility(View.INVISIBLE);
            }

            holder.nameText.setText(material.getName());

            // Selected materials are keyed by id shifted into the high 16 bits plus damage, for
            // example id 35 with damage 14 gives 35 × 65536 + 14 = 2293774. This key must match
            // the one used when materials are added to selectedMaterials.
            checked = selectedMaterials != null && selectedMaterials.containsKey((material.getId() << 16) + material.getDamage());
        } else if (viewType == 100) {

            // Rebinding an out-of-range position returns the view unchanged, which guards against
            // the bag shrinking between getCount and drawing.
            BagItem item = position < data.userBag.size() ?data.userBag.get(position):null;
            if (item == null)
                return view;

            MaterialIcon icon = MaterialIcon.icons.get(new MaterialKey((short)item.getId(), (short)item.getData()));
            if (icon == null)
                icon = MaterialIcon.icons.get(new MaterialKey((short)item.getId(), (short)0));

            // The name is cleared first so a recycled cell does not keep an old label. It may then
            // take the plugin name, and after that the show name or material name overrides it.
            holder.nameText.setText("");
            if (icon != null) {
                // Turning off dithering, anti-aliasing and bitmap filtering makes scaling use
                // nearest-neighbour sampling, so small pixel icons stay sharp.
                BitmapDrawable dw = new BitmapDrawable(icon.bitmap);
                dw.setDither(false);
                dw.setAntiAlias(false);
                dw.setFilterBitmap(false);
                holder.iconView.setImageDrawable(dw);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.secondIcon.setImageDrawable(dw);
            } else {
                holder.secondIcon.setImageBitmap(null);
                holder.iconView.setImageDrawable(null);
                // With no material icon, the bag item is treated as a plugin item when its id
                // matches a plugin. Both a known plugin and a runtime are needed for its bitmap,
                // and a null or recycled bitmap falls back to the default plugin image.
                PluginItem plugin = findPluginItem(item.getId());
                if (plugin!= null && runtime!=null) {
                    Bitmap pluginIcon = runtime.getDtPlugin().getDrwId(plugin.id);
                    //插件图片无效时使用默认图片
                    if(pluginIcon == null || pluginIcon.isRecycled())
                        holder.iconView.setImageResource(R.drawable.mcfloat_js_default);
                    else
                        holder.iconView.setImageBitmap(pluginIcon);
                    holder.nameText.setText(plugin.name);
                }
            }

            holder.countText.setText(String.valueOf(item.getCount()));
            holder.countText.setVisibility(View.VISIBLE);

            // Bag selection is stored by position, so the checked marks follow slots, not item
            // contents.
            checked = data.selectedIndexes.contains(position);

            // The material is looked up only to supply a display name, with the same fallback to
            // damage 0 as the icon lookup.
            Material material = Material.materialMap.get(new MaterialKey((short)item.getId(), (short)item.getData()));
            if (material == null)
                material = Material.materialMap.get(new MaterialKey((short)item.getId(), (short)0));
            if (!StringUtils.isEmpty(item.getShowName())) {
                holder.nameText.setText(item.getShowName());
            } else if (material!=null && material.getName()!=null) {
                holder.nameText.setText(material.getName());
            }

            if (holder.enchantIcon != null) {
                if (item.getEnchantData()!=null) {
                    holder.enchantIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.enchantIcon.setVisibility(View.GONE);
                }
            }
        } else if (viewType == 12345) {
            if (getItem(position) == null) {
                return view;
            } else {
                StoredItem item = (StoredItem) getItem(position);
                MaterialIcon icon = MaterialIcon.icons.get(new MaterialKey((short)item.id, item.damage));
                if (icon == null)
                    icon = MaterialIcon.icons.get(new MaterialKey((short)item.id, (short)0));

                if (icon != null) {
                    BitmapDrawable dw = new BitmapDrawable(icon.bitmap);
                    dw.setDither(false);
                    dw.setAntiAlias(false);
                    dw.setFilterBitmap(false);
                    holder.iconView.setImageDrawable(dw);
                    holder.secondIcon.setImageDrawable(dw);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.secondIcon.setImageBitmap(null);
                    holder.iconView.setVisibility(View.INVISIBLE);
                }

                holder.nameText.setText(item.name);
                // Stored items are matched with contains, so the checked mark depends on how
                // StoredItem defines equality.
                checked = data.selectedCollect.contains(item);
                //魔法装备和魔法书的显示
                if (holder.enchantIcon != null) {
                    // Any non-empty extra data marks the item as enchanted and shows the badge.
                    if (!StringUtils.isEmpty(item.extra)) {
                        holder.enchantIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.enchantIcon.setVisibility(View.GONE);
                    }
                }
            }
        } else if (viewType == 67890) {
            if (null == getItem(position)) {
                return view;
            } else {
                Bitmap bmp = null;
                PluginItem item = (PluginItem) getItem(position);
                holder.nameText.setText(item.name);

                //插件未加载且不在加载过程中时，通过 listener.onResult 开始加载
                if (FloatData.pluginReady) {
                    bmp = runtime.getDtPlugin().getDrwId(item.id);
                } else {
                    if (!FloatData.pluginLoading) {
                        FloatData.pluginLoading = true;
                        listener.onResult();
                    }
                }

                // A null or recycled bitmap falls back to the default image. A recycled bitmap
                // cannot be drawn, so it must be checked here.
                if (bmp == null || bmp.isRecycled()) {
                    holder.secondIcon.setImageBitmap(null);
                    holder.iconView.setImageResource(R.drawable.mcfloat_js_default);
                } else {
                    //加载secondIcon
                    holder.secondIcon.setImageBitmap(bmp);
                    holder.iconView.setImageBitmap(bmp);
                }

                // Plugins are marked checked by plugin id in selectedPlugins.
                checked = data.selectedPlugins.containsKey(item.id);

            }
        }

        // 勾选图标的展示
        if (checked)
            holder.checkedIcon.setVisibility(View.VISIBLE);
        else
            holder.checkedIcon.setVisibility(View.GONE);

        // Listeners are replaced on every bind because the click handler captures position, and a
        // recycled view would otherwise report its old position.
        if (holder.clickArea != null) {
            // Entity and bag cells get no touch listener. On a recycled view of those types,
            // whatever listener an earlier bind set stays in place, so in practice they have none.
            if (viewType != 0 && viewType != 100) {
                holder.clickArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Both ACTION_UP and ACTION_CANCEL restore the cell's first two children
                        // and notify FloatData, so a press that slides away still resets the
                        // pressed look.
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (v instanceof LinearLayout) {
                                //交互隐藏
                                ((LinearLayout) v).getChildAt(0).setVisibility(View.GONE);
                                //交互显示
                                ((LinearLayout) v).getChildAt(1).setVisibility(View.VISIBLE);
                            }
                            data.onItemTouchUp();
                        }
                        // Returning false leaves the event unconsumed, so the click listener below
                        // still fires on the same touch.
                        return false;
                    }
                });
            }

            holder.clickArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes viewType along so one FloatData handler can tell which list the
                    // position belongs to.
                    data.handleItemClick(viewType, v, position);
                }

            });
        }

        return view;
    }

}
