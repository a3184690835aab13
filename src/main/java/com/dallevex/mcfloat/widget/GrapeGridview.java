/*
 * GridView that swallows every move touch event and, when measured, takes as much height as its
 * rows need, so all items show at full height inside a scrolling parent.
 */
package com.dallevex.mcfloat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.GridView;

/**
 * 自定义的不会滑动的GridView.解决嵌套在ScrollView中滑动冲突的问题
 */
public class GrapeGridview extends GridView {

	public GrapeGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GrapeGridview(Context context) {
		super(context);
	}

	public GrapeGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consuming the move keeps the grid from scrolling, while down and up events still reach
		// the items for clicks.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;// 禁止滑动
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec, and AT_MOST with that bound lets
	 * the grid grow to its full content height.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 对高度进行调整
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
