/*
 * Drives a panel inside a given root view: bindViews looks up its child views once, from the
 * constructor, and attaches an inner adapter to a grid. The adapter reads each string in items,
 * written "id" or "id:damage". It turns each one into an icon from MaterialIcon.icons and a name
 * from Material.materialMap, the latter keyed also by materialType. items and materialType are
 * fields shared by panel and adapter and read on every bind. hide and isShowing act on the
 * visibility of the middle_item view.
 */
package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.mcbox.pesdk.archive.material.Material;
import com.mcbox.pesdk.archive.material.MaterialKey;
import com.mcbox.pesdk.archive.material.icon.MaterialIcon;
import com.mcbox.pesdk.launcher.LauncherRuntime;

public class ComposedPanel {

    public static final Short NO_ITEM_ID = (short) -9999;
    private View rootView;
    private Context context;
    private LauncherRuntime runtime;

    private View middleItem;
    private LinearLayout contentLayout;
    private LinearLayout arrowLayout;
    private RelativeLayout productLayout;
    private GridView itemGrid;

    private ImageView product;
    private TextView arrowText;
    private TextView countText;

    private LinearLayout potionLayout;
    private LinearLayout way1Layout;
    private LinearLayout way2Layout;
    private LinearLayout way3Layout;

    private TextView way2Text;
    private TextView way3Text;

    private ImageView iconOne1;
    private ImageView iconOne2;

    private ImageView iconTwo1;
    private ImageView iconTwo2;

    private ImageView iconThree1;
    private ImageView iconThree2;

    private TextView nameOne1;
    private TextView nameOne2;

    private TextView nameTwo1;
    private TextView nameTwo2;

    private TextView nameThree1;
    private TextView nameThree2;

    private LinearLayout.LayoutParams itemParams;
    private ItemAdapter adapter;

    private int itemHeight;

    private String[] items;
    private Integer materialType;

    public ComposedPanel(Context context, View rootView, LauncherRuntime runtime) {
        this.context = context;
        this.rootView = rootView;
        this.runtime = runtime;
        this.itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Must run before hide, isShowing or any grid bind, since those read views and itemHeight
        // set there.
        bindViews();
    }

    /**
     * Looks up the icon for the exact id and damage first, then the same id with damage 0, so (5,
     * 3) falls back to (5, 0); returns null when neither is registered.
     */
    public Bitmap findBitmap(short itemId, short damage) {
        MaterialIcon icon = MaterialIcon.icons.get(new MaterialKey(itemId, damage));
        if (icon == null) {
            icon = MaterialIcon.icons.get(new MaterialKey(itemId, (short) 0));
        }
        return icon == null ? null : icon.bitmap;
    }

    public void hide() {
        middleItem.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // True only for VISIBLE; INVISIBLE and GONE both count as not showing.
        return middleItem.getVisibility() == View.VISIBLE;
    }

    class ItemAdapter extends BaseAdapter {

        public String getItemAt(int index) {
            // Returns null while items is null; otherwise index must lie within items, which
            // getCount ensures for grid positions.
            return items == null ? null : items[index];
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                // Inflated with no parent, so layout parameters are set by hand below; the holder
                // built here is stored as the tag so recycled cells skip the lookups.
                convertView = LayoutInflater.from(context).inflate(R.layout.float_composed_item, null);
                holder = new ItemHolder();
                holder.content = convertView.findViewById(R.id.rl_content);
                holder.icon = convertView.findViewById(R.id.iv_icon);
                holder.name = convertView.findViewById(R.id.tv_name);

                // Every cell gets the same fixed height, itemHeight pixels, set in bindViews.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                holder.content.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            String item = getItemAt(position);
            if (item != null) {
                try {
                    short itemId;
                    short damage;
                    // "5:3" gives id 5 and damage 3, while " 7 " is trimmed to id 7 with damage 0;
                    // only the first two colon parts are used.
                    if (item.indexOf(":") > -1) {
                        itemId = Short.valueOf(item.split(":")[0]);
                        damage = Short.valueOf(item.split(":")[1]);
                    } else {
                        itemId = Short.valueOf(item.trim());
                        damage = 0;
                    }

                    // The icon may be null, which clears the image view below.
                    Bitmap bitmap = findBitmap(itemId, damage);
                    // Cleared first so a recycled cell shows no stale name when no material
                    // matches.
                    holder.name.setText("");
                    // The name lookup also uses materialType, so one id and damage can map to
                    // different names per type; the icon lookup ignores it.
                    Material material = Material.materialMap.get(new MaterialKey(itemId, damage, materialType));
                    if(material != null) {
                        holder.name.setText(material.getName());
                    }

                    holder.icon.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }

        class ItemHolder {
            ImageView icon;
            TextView name;
            RelativeLayout content;
        }
    }

    public void bindViews() {
        middleItem = rootView.findViewById(R.id.middle_item);

        contentLayout = middleItem.findViewById(R.id.ly);
        arrowLayout = middleItem.findViewById(R.id.ly_arrow);
        productLayout = middleItem.findViewById(R.id.rl_product);
        itemGrid = middleItem.findViewById(R.id.item_gridview);

        product = middleItem.findViewById(R.id.product);
        arrowText = middleItem.findViewById(R.id.tv_arrow);
        countText = middleItem.findViewById(R.id.tv_count);

        potionLayout = middleItem.findViewById(R.id.potion_ly);

        way1Layout = middleItem.findViewById(R.id.way1_ly);
        way2Layout = middleItem.findViewById(R.id.way2_ly);
        way3Layout = middleItem.findViewById(R.id.way3_ly);

        way2Text = middleItem.findViewById(R.id.way2_tv);
        way3Text = middleItem.findViewById(R.id.way3_tv);

        iconOne1 = middleItem.findViewById(R.id.iv_icon_one1);
        iconOne2 = middleItem.findViewById(R.id.iv_icon_one2);

        iconTwo1 = middleItem.findViewById(R.id.iv_icon_two1);
        iconTwo2 = middleItem.findViewById(R.id.iv_icon_two2);

        iconThree1 = middleItem.findViewById(R.id.iv_icon_three1);
        iconThree2 = middleItem.findViewById(R.id.iv_icon_three2);

        nameOne1 = middleItem.findViewById(R.id.tv_name_one1);
        nameOne2 = middleItem.findViewById(R.id.tv_name_one2);

        nameTwo1 = middleItem.findViewById(R.id.tv_name_two1);
        nameTwo2 = middleItem.findViewById(R.id.tv_name_two2);

        nameThree1 = middleItem.findViewById(R.id.tv_name_three1);
        nameThree2 = middleItem.findViewById(R.id.tv_name_three2);

        adapter = new ItemAdapter();
        itemGrid.setAdapter(adapter);
        // Cell height is 45 density-independent units, e.g. 90 pixels at density 2.0; it is set
        // after setAdapter but before any cell is bound, since binding happens during a later
        // layout pass.
        itemHeight = (int) (45f * DisplayUtil.getDensity());
    }
}
