/*
 * Serves a fixed set of prebuilt page views, copied at construction, to a ViewPager.
 * instantiateItem adds the page to the container and returns the view itself as the key, so
 * isViewFromObject compares by identity and destroyItem removes the same view by position.
 */
package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.mcfloat.R;

import java.util.ArrayList;
import java.util.List;

public class PotionPagerAdapter extends PagerAdapter {
	private List<View> pageViews = new ArrayList<View>();
    private Context context;

	public PotionPagerAdapter(List<View> views, Context context) {
		this.context = context;
		if (views != null && views.size() > 0) {
			pageViews.addAll(views);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
        String title;
		// Positions 0 and 1 get the gain and negative titles; every other position gets the
		// advanced title.
		if (position == 0) {
            title = context.getResources().getString(R.string.mcfloat_potion_gain);
        } else if (position == 1) {
            title = context.getResources().getString(R.string.mcfloat_potion_negative);
		} else {
            title = context.getResources().getString(R.string.mcfloat_potion_advance);
		}
		return title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
}
