/*
 * ListView that swallows move touch events and measures to the full height of its rows, so every
 * row shows inside a scrolling parent.
 */
package com.dallevex.mcfloat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ListView;

public class GrapeListview extends ListView {
	public GrapeListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GrapeListview(Context context) {
		super(context);
	}

	public GrapeListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consuming the move stops the list scrolling; down and up still pass through for row
		// clicks.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;// 禁止滑动
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The AT_MOST spec with Integer.MAX_VALUE >> 2 lets the list take its full content height.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 对高度进行调整
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
