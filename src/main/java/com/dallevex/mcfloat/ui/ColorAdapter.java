/*
 * Fills a grid or list with round color buttons, one per entry in a fixed list of codes, and hands
 * the tapped entry to the ColorPickListener given at construction. getView builds each cell as a
 * centered LinearLayout wrapping one square Button. Each time a cell is bound, it sets that
 * button's background, label and click handler from the entry at its position. Item ids are simply
 * positions.
 */
package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dallevex.mcfloat.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends BaseAdapter {
    private Context context;
    /**
     * Scratch reference to the button of the cell getView is binding right now; each call
     * overwrites it, so it never stays tied to one cell.
     */
    private Button button;
    private int size;
    private ColorPickListener listener;

    public interface ColorPickListener {
        public void onColorPicked(ColorItem colorItem);
    }

    public ColorAdapter(Context context, ColorPickListener listener) {
        this.context = context;
        this.listener = listener;
        // Button side in pixels, 40 density-independent units: at density 2.0 this is (int)(2.0 *
        // 40) = 80.
        size = (int) (DisplayUtil.getDensity() * 40);
    }

    /**
     * Seventeen entries in display order: sixteen code, drawable and hex triples, then a final "无"
     * entry that reuses the white drawable and hex.
     */
    public List<ColorItem> items = new ArrayList<ColorItem>() {
        {
            add(new ColorItem("§4", R.drawable.dark_red_circular_button, "#BE0000"));
            add(new ColorItem("§c", R.drawable.red_circular_button, "#FE3F3F"));
            add(new ColorItem("§6", R.drawable.gold_circular_button, "#D9A334"));
            add(new ColorItem("§e", R.drawable.yellow_circular_button, "#FEFE3F"));
            add(new ColorItem("§2", R.drawable.dark_green_circular_button, "#00BE00"));
            add(new ColorItem("§a", R.drawable.green_circular_button, "#3FFE3F"));
            add(new ColorItem("§b", R.drawable.aqua_circular_button, "#3FFEFE"));
            add(new ColorItem("§3", R.drawable.dark_aqua_circular_button, "#00BEBE"));
            add(new ColorItem("§1", R.drawable.dark_blue_circular_button, "#0000BE"));
            add(new ColorItem("§9", R.drawable.blue_circular_button, "#3F3FFE"));
            add(new ColorItem("§d", R.drawable.light_purple_circular_button, "#FE3FFE"));
            add(new ColorItem("§5", R.drawable.dark_purple_circular_button, "#BE00BE"));
            add(new ColorItem("§f", R.drawable.white_circular_button, "#FFFFFF"));
            add(new ColorItem("§7", R.drawable.gray_circular_button, "#BEBEBE"));
            add(new ColorItem("§8", R.drawable.dark_gray_circular_button, "#3F3F3F"));
            add(new ColorItem("§0", R.drawable.black_circular_button, "#000000"));
            add(new ColorItem("无", R.drawable.white_circular_button, "#FFFFFF"));
        }
    };

    public ColorItem getColorAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getColorAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh cell creates a button; its fixed size and centering are set once here
            // and kept through recycling.
            button = new Button(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER);
            convertView = new LinearLayout(context);
            ((LinearLayout)convertView).setGravity(Gravity.CENTER);
            ((LinearLayout)convertView).addView(button);
        } else {
            // a recycled cell holds its own button
            button = (Button) ((LinearLayout) convertView).getChildAt(0);
        }

        final ColorItem item = getColorAt(position);
        // Only the "无" entry shows its code, as black text; every other button is blanked, which
        // also clears text left from a recycled cell.
        if (item.code.equals("无")) {
            button.setText(item.code);
            button.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            button.setText("");
        }

        button.setBackgroundResource(item.backgroundRes);
        // A new listener is set on every bind so a recycled button reports the entry now at its
        // position, not the one it first showed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onColorPicked(item);
            }
        });

        return convertView;
    }


    /**
     * Non-static inner class, so each instance is built from an adapter instance, as the list
     * initializer does.
     */
    public class ColorItem {
        public String code;
        public int backgroundRes;
        public String colorHex;

        public ColorItem(String code, int backgroundRes, String colorHex) {
            this.code = code;
            this.backgroundRes = backgroundRes;
            this.colorHex = colorHex;
        }
    }
}
