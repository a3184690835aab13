/*
 * Drives a text-style panel of bold and italic checkboxes and a collapsible color grid, and sends
 * the combined style to runtime.setGameFontColor. Each change stores one code fragment and then
 * resends all three together, so the runtime always gets the full current style. setupViews must
 * run first: it looks up the views, wires the listeners and applies the adapter's last color as
 * the starting choice. Picking a color always closes the grid.
 */
package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.ui.ColorAdapter.ColorItem;
import com.dallevex.mcfloat.ui.ColorAdapter.ColorPickListener;
import com.dallevex.mcfloat.screenshot.StringUtils;
import com.mcbox.pesdk.launcher.LauncherRuntime;

public class ColorStylePanel {
	private Context context;
	private LauncherRuntime runtime;
	private GridView colorGrid;
	private View rootView;
	private ScrollView scrollView;
	private CheckBox boldBox;
	private CheckBox italicBox;
	private String colorCode = "";
	private String boldCode = "";
	private String italicCode = "";
	private boolean expanded;
	/**
	 * 弹出列表的额外高度
	 */
	private int expandHeight;

	private LinearLayout colorLayout;

	private TextView previewText;
	private ColorPickListener colorSelectListener;

	public ColorStylePanel(Context context, View rootView, LauncherRuntime runtime) {
		this.context = context;
		this.rootView = rootView;
		this.runtime = runtime;
	}

	/**
	 * Both checkboxes share this listener. It tells them apart by comparing against boldBox and
	 * italicBox, so it works only after setupViews has assigned those fields.
	 */
	CompoundButton.OnCheckedChangeListener styleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.equals(boldBox)) {
				if (isChecked) {
					boldCode = "§l";
				} else {
					boldCode = "";
				}
			} else if (buttonView.equals(italicBox)) {
				if (isChecked) {
					italicCode = "§o";
				} else {
					italicCode = "";
				}
			}
			applyFormatting();
		}
	};

	/**
	 * The order is bold, then italic, then color: with bold checked, italic unchecked and color
	 * code C, the runtime gets "§l" followed by C.
	 */
	private void applyFormatting() {
		boldCode = StringUtils.nullToEmpty(boldCode);
		italicCode = StringUtils.nullToEmpty(italicCode);
		colorCode = StringUtils.nullToEmpty(colorCode);
		runtime.setGameFontColor(boldCode + italicCode + colorCode);
	}

	public void setupViews() {
		scrollView = rootView.findViewById(R.id.scrollview);
		boldBox = rootView.findViewById(R.id.type_blod);
		italicBox = rootView.findViewById(R.id.type_italics);
		previewText = rootView.findViewById(R.id.color_txt);
		colorGrid = rootView.findViewById(R.id.gridview);
		colorLayout = rootView.findViewById(R.id.color_ly);
		View forbidden = rootView.findViewById(R.id.layout_explode_forbidden);
		if (forbidden.getVisibility() == View.VISIBLE) {
			forbidden.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// expandHeight stays 0 unless this layout is visible at this point; a measured height
			// of 40 px gives 120.
			expandHeight = forbidden.getMeasuredHeight() * 3;
		}

		colorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				expanded = !expanded;
				if (expanded) {
					colorGrid.setVisibility(View.VISIBLE);
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							// This scrolls to the height minus expandHeight, e.g. 800 - 120 = 680.
							// If that is negative, as with 100 - 120, it falls back to the full
							// height of 100.
							int scrollHeight = scrollView.getHeight() - expandHeight;
							if (scrollHeight < 0) {
								scrollHeight = scrollView.getHeight();
							}
							scrollView.smoothScrollTo(0, scrollHeight);
						}
					});
				} else {
					colorGrid.setVisibility(View.GONE);
				}
			}
		});

		colorSelectListener = new ColorPickListener() {

			@Override
			public void onColorPicked(ColorItem colorItem) {
				ColorStylePanel.this.onColorPicked(colorItem);
			}
		};
		ColorAdapter gridAdapter = new ColorAdapter(context, colorSelectListener);
		colorGrid.setAdapter(gridAdapter);

		boldBox.setOnCheckedChangeListener(styleListener);
		italicBox.setOnCheckedChangeListener(styleListener);
		// The last adapter item is the starting choice, which also sends the first style string to
		// the runtime and closes the grid.
		onColorPicked(gridAdapter.items.get(gridAdapter.items.size() - 1));
	}

	/**
	 * A code equal to "无" clears the color code and shows that text in the preview. Any other code
	 * is stored and the preview text is blanked, leaving only the item's background. The grid
	 * closes in both cases.
	 */
	public void onColorPicked(ColorItem colorItem) {
		previewText.setBackgroundResource(colorItem.backgroundRes);
		if (colorItem == null || colorItem.code.equals("无")) {
			previewText.setText("无");
			colorCode = "";
			applyFormatting();
		} else {
			colorCode = colorItem.code;
			applyFormatting();
			previewText.setText("");
		}
		expanded = false;
		colorGrid.setVisibility(View.GONE);
	}
}
