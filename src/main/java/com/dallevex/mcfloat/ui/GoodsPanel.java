package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.screenshot.StringUtils;
import com.mcbox.pesdk.archive.material.Material;
import com.mcbox.pesdk.archive.material.MaterialKey;
import com.mcbox.pesdk.launcher.LauncherRuntime;
import com.mcbox.pesdk.mcfloat.model.BagItem;

/**
 * The goods tab's bag edit panel: the count of the one selected bag entry.
 */
public class GoodsPanel {
    public static final int REFRESH_MSG = 1001;

    private View root;
    private Context context;
    private LauncherRuntime runtime;
    private Handler handler;
    private FloatData data;
    private boolean editMode = false;

    private View editLayout;
    private TextView nameText;
    private EditText countEdit;

    public GoodsPanel(View root, Context context, LauncherRuntime runtime, Handler handler, FloatData data) {
        this.root = root;
        this.context = context;
        this.runtime = runtime;
        this.handler = handler;
        this.data = data;
    }

    public void initViews() {
        editLayout = root.findViewById(R.id.goods_edit_layout);
        nameText = root.findViewById(R.id.goods_edit_name);
        countEdit = root.findViewById(R.id.goods_edit_count);
        root.findViewById(R.id.goods_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.findViewById(R.id.goods_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            editLayout.setVisibility(View.GONE);
        }
    }

    public void showEditPanel() {
        BagItem item = selectedItem();
        if (!editMode || item == null) {
            return;
        }
        String name = item.getShowName();
        if (StringUtils.isEmpty(name)) {
            Material material = Material.materialMap.get(new MaterialKey((short) item.getId(), (short) item.getData()));
            if (material == null) {
                material = Material.materialMap.get(new MaterialKey((short) item.getId(), (short) 0));
            }
            name = material != null ? material.getName() : String.valueOf(item.getId());
        }
        nameText.setText(name);
        countEdit.setText(String.valueOf(item.getCount()));
        editLayout.setVisibility(View.VISIBLE);
    }

    private BagItem selectedItem() {
        if (data.selectedIndexes.size() != 1) {
            return null;
        }
        int index = data.selectedIndexes.get(0);
        return index < data.userBag.size() ? data.userBag.get(index) : null;
    }

    private void save() {
        BagItem item = selectedItem();
        int count;
        try {
            count = Integer.parseInt(countEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (item == null || count < 1) {
            return;
        }
        data.userBag.set(data.selectedIndexes.get(0), new BagItem(item.getId(), item.getData(), count,
                item.getShowName(), item.getEnchantData()));
        runtime.refreshUserBag(data.userBag);
        setEditMode(false);
        handler.sendEmptyMessage(REFRESH_MSG);
    }
}
