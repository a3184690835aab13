/*
 * Lists potion items, each row with a checkbox, a name, a level count and plus and minus buttons.
 * Two maps keyed by item id hold the levels: levelValues for normal mode, from 1 to the item's
 * level, and advancedValues for advanced mode, from 10 to 100 in steps of 10. setAdvanced decides
 * which map the rows show and the buttons edit. getView unboxes the active map's entry, so the
 * caller must fill both maps for every item before the list draws. selectedIds records checked row
 * positions, not item ids.
 */
package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.screenshot.ToastUtils;
import com.dallevex.mcfloat.screenshot.ToolUtils;
import com.mcbox.pesdk.mcfloat.model.PotionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PotionListAdapter extends BaseAdapter {
	private List<PotionItem> items = new ArrayList<PotionItem>();

	private Context context;
	/**
	 * This is reassigned on every getView call, so it is valid only for the row being bound.
	 */
	ViewHolder holder = null;
	private boolean advancedMode;

	/**
	 * key:buffId value:等级值
	 */
	public Map<Integer, Integer> levelValues = new HashMap<Integer, Integer>();
	/**
	 * Maps item id to the advanced-mode level, from 10 to 100.
	 */
	public Map<Integer, Integer> advancedValues = new HashMap<Integer, Integer>();
	/**
	 * 选择的位置
	 */
	public Set<Integer> selectedIds = new HashSet<Integer>();

	public PotionListAdapter(Context context) {
		this.context = context;
	}

	public PotionItem getItemAt(int index) {
		return items.get(index);
	}


	class ViewHolder {
		View root;
		CheckBox checkBox;
		TextView title;
		TextView count;
		Button plusButton;
		Button minusButton;
		ImageView icon;
	}

	/**
	 * The minimum is 10 when the maximum is 100 and 1 otherwise. Both buttons are reset first so
	 * that recycled rows drop old grey states. Example: max 3 with current 1 greys only minus; max
	 * 1 greys both.
	 */
	public void updateButtons(Button btnPlus, Button btnMinus, int curV, int maxV) {
		int minV = 1;
		if (maxV == 100) {
			minV = 10;
		}
		btnMinus.setBackgroundResource(R.drawable.float_minus);
		btnPlus.setBackgroundResource(R.drawable.float_plus);
		if (curV == minV) {
			btnMinus.setBackgroundResource(R.drawable.float_minus_grey);
		}
		if (maxV == curV || maxV == minV) {
			btnPlus.setBackgroundResource(R.drawable.float_plus_grey);
		}
	}

	/**
	 * 调整等级值
	 */
	public void adjustValue(PotionItem item, int delta) {
		// Moves a level by one step, or by 10 in advanced mode. A move outside min..max shows a
		// toast and leaves the map unchanged. A missing entry starts at max. Example: advanced 100
		// with delta = -1 gives 90; normal level 3 at 3 with delta = 1 gives 4 and is rejected.
		int minV = 1;
		int maxV = item.level;
		int step = 1 * delta;
		Integer value = levelValues.get(item.id);
		if (advancedMode) {
			maxV = 100;
			minV = 10;
			step = 10 * delta;
			value = advancedValues.get(item.id);
		}
		if (value == null) {
			value = maxV;
		}
		int result = value + step;
		if (result >= minV && result <= maxV) {
			value += step;
		} else {
			ToastUtils.showSingleText(context, "不能大于" + maxV + "和小于" + minV + "级");
			return;
		}
		// The value is written back to the same map it was read from.
		if (advancedMode) {
			advancedValues.put(item.id, value);
		} else {
			levelValues.put(item.id, value);
		}

		notifyDataSetChanged();
	}
	public void setItems(List<PotionItem> newItems) {
		// A null or empty list is ignored and the previous items stay.
		if (newItems != null && newItems.size() > 0) {
			items.clear();
			items.addAll(newItems);
		}

	}

	public void setAdvanced(boolean advancedMode) {
		this.advancedMode = advancedMode;
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.float_portion_listview_item, null);
			holder.root = convertView.findViewById(R.id.bg);
			holder.checkBox = convertView.findViewById(R.id.item_checkbox);
			holder.title = convertView.findViewById(R.id.title);
			holder.count = convertView.findViewById(R.id.count);
			holder.plusButton = convertView.findViewById(R.id.plus_btn);
			holder.minusButton = convertView.findViewById(R.id.minus_btn);
			holder.icon = convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PotionItem item = getItemAt(position);
		if (item != null) {
			// The checkbox id carries the row position to its change listener. It is set before
			// setChecked below because the listener from an earlier bind of this recycled row may
			// still be attached, and that listener reads the id when it fires.
			holder.checkBox.setId(position);
			holder.title.setText(item.name);

			int maxV = item.level;
			int value;
			if (advancedMode) {
				maxV = 100;
				value = advancedValues.get(item.id);
			} else {
				value = levelValues.get(item.id);
			}
			holder.count.setText(value + "");
			updateButtons(holder.plusButton, holder.minusButton, value, maxV);
			// The checked state is restored from selectedIds because the row view may have shown
			// another position before.
			if (selectedIds.contains(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			Integer resId = ToolUtils.getDrawableResourceId(context, item.drwPath);
			if (resId != null) {
				holder.icon.setBackgroundResource(resId);
			}

			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This relies on the row root's second child being the checkbox; clicking it
					// toggles the check and runs the listener below.
					ViewGroup vg = (ViewGroup) v;
					CheckBox cb = (CheckBox) vg.getChildAt(1);
					if (cb != null) {
						cb.performClick();
					}
				}
			});

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Integer posId = buttonView.getId();
					if (isChecked) {
						selectedIds.add(posId);
					} else {
						selectedIds.remove(posId);
					}

				}
			});
			holder.plusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					adjustValue(item, 1);

				}
			});
			holder.minusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					adjustValue(item, -1);

				}
			});

		}
		return convertView;
	}
}
