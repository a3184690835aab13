/*
 * Runs a three-page potion panel: a gain list, a negative list, and an advanced page holding the
 * attack-potion grid, a level-mode toggle, an attack toggle and a duration seek bar. setup must
 * run first: it wires the buttons and tabs, builds the pages, attaches the pager, and then fills
 * the lists and their level maps. The add button applies the current tab's checked items either
 * directly as player effects or, with attack mode on, as attack potions that the grid also
 * records. selectedTab, levelMode and attackEnabled are shared among the listeners, and reset
 * returns the toggles and selections to their defaults.
 */
package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.widget.PagerSlidingTabStrip;
import com.mcbox.pesdk.launcher.LauncherRuntime;
import com.mcbox.pesdk.mcfloat.func.DtPotion;
import com.mcbox.pesdk.mcfloat.model.PotionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PotionPanel {

	private Context context;

	private View rootView;

	private ViewPager viewPager = null;

	private PotionPagerAdapter pagerAdapter = null;

	private List<PotionListAdapter> listAdapters = new ArrayList<PotionListAdapter>();
	private PotionGridAdapter gridAdapter;

	private List<View> pageViews = new ArrayList<View>();

	/**
	 * 0获得 1负面
	 */
	private Integer selectedTab = 0;

	DisplayMetrics metrics;

	private LauncherRuntime runtime;
	private ToggleButton levelToggle;
	/**
	 * 高级模式
	 */
	private boolean levelMode;
	private ToggleButton attackToggle;

	/**
	 * 持续攻击药水
	 */
	private boolean attackEnabled = false;

	/**
	 * 持续攻击药水是否已经提示
	 */
	private boolean tipShown=false;
	/**
	 * 是否显示药水特效
	 */
	private boolean showParticles=true;

	public PotionPanel(Context context, View rootView, LauncherRuntime runtime) {
		this.context = context;
		this.rootView = rootView;
		this.metrics = context.getResources().getDisplayMetrics();
		this.runtime = runtime;

	}

	/**
	 * Sizes are converted through the display metrics, e.g. 4 dp at density 2.0 becomes 8 px.
	 */
	private void styleTabs(PagerSlidingTabStrip tabs) {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.parseColor("#00000000"));
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, metrics));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, metrics));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#27a377"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#ffffff"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(Color.parseColor("#00000000"));
	}

	View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both list adapters exist only after buildPages, so earlier clicks do nothing.
			if (listAdapters.size() >= 2) {
				// Selected ids are row positions. They index the DtPotion list directly because
				// initLevels filled the adapter from that same list.
				Set<Integer> selectIds = listAdapters.get(selectedTab).selectedIds;
				if (selectIds.size() == 0) {
					Toast.makeText(context, R.string.mcfloat_potion_choose, Toast.LENGTH_SHORT).show();
					return;
				}

				// 根据当前Tab页获取相应的数据
				List<PotionItem> potionList = null;
				int effectType = 0;
				if (selectedTab == 0) {
					potionList = DtPotion.gainList;
					effectType = 1;
				} else if (selectedTab == 1) {
					potionList = DtPotion.negativeList;
					effectType = 2;
				} else {
					return;
				}
				if (potionList == null || potionList.size() <= 0) {
					return;
				}
				if (attackEnabled) {
					//被动攻击
					for (Integer itemId : selectIds) {

						PotionItem pItem = potionList.get(itemId);
						Integer potionId = runtime.getEffectIdByName(pItem.key);
						if (potionId != null) {
							int level = 0;
							if (levelMode) {
								level = listAdapters.get(selectedTab).advancedValues.get(pItem.id);
							} else {
								level = listAdapters.get(selectedTab).levelValues.get(pItem.id);
							}
							// The level comes from the map that matches levelMode and is passed
							// zero-based: level 3 sends 2, and advanced 100 sends 99. A level of 0
							// returns at once, skipping the grid refresh and the selection
							// clearing below.
							if (level != 0) {
								runtime.addAttackPotion(effectType, potionId, level - 1);
								gridAdapter.addEffect(effectType, potionId);
							} else {
								return;
							}
						}
					}
					gridAdapter.notifyDataSetChanged();
					// Switches to the advanced page and shows its grid so the new attack potions
					// are visible.
					viewPager.setCurrentItem(2);
					setGridVisible(true);
				} else {
					for (Integer itemId : selectIds) {
						PotionItem pItem = potionList.get(itemId);
						Integer potionId = runtime.getEffectIdByName(pItem.key);
						if (potionId != null) {
							int level = 0;
							if (levelMode) {
								level = listAdapters.get(selectedTab).advancedValues.get(pItem.id);
							} else {
								level = listAdapters.get(selectedTab).levelValues.get(pItem.id);
							}
							// Without attack mode, the effect is applied to the player directly
							// with a duration of 1000000 and the current showParticles flag.
							runtime.addPlayerEffect(potionId, 1000000, level - 1,showParticles);
						}
					}
				}
				// Clearing the selection and redrawing unchecks the rows once the effects are
				// applied.
				listAdapters.get(selectedTab).selectedIds.clear();
				listAdapters.get(selectedTab).notifyDataSetChanged();
			}
		}
	};

	/**
	 * Both remove buttons share this listener, which dispatches on the clicked view's id.
	 */
	View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_potion_remove) {
				removeAllEffects();
			} else if (id == R.id.btn_potion_remove_negative) {
				removeAllNegativeEffects();
			}
		}
	};

	/**
	 * The seek bar sends these duration values to changeAttackPotionDuration: short, medium and
	 * long.
	 */
	static final int DURATION_S = 300;
	static final int DURATION_M = 3600;
	static final int DURATION_L = 1000000;

	private void setGridVisible(boolean visible) {
		// This does nothing until buildPages has added the advanced page.
		if(pageViews.size()>=3){
			View advancedPage = pageViews.get(2);
			GridView gridView = advancedPage.findViewById(R.id.item_gridview);
			if (visible) {
				gridView.setVisibility(View.VISIBLE);
			} else {
				gridView.setVisibility(View.GONE);
			}
		}
	}

	private void removeAllEffects() {
		// Only one target is cleared: player effects when attack mode is off, or the attack
		// potions and the grid when it is on.
		if (!attackEnabled) {
			runtime.removePlayerAllEffect();
		} else {
			clearAttackPotions();
		}
		Toast.makeText(context,"已解除所有药水效果",Toast.LENGTH_SHORT).show();
	}

	private void removeAllNegativeEffects() {
		if (!attackEnabled) {
			runtime.removePlayerAllNegativeEffect();
		} else {
			clearAttackNegativePotions();
		}
		Toast.makeText(context,"已解除所有负面药水效果",Toast.LENGTH_SHORT).show();
	}


	/**
	 * 清除所有攻击话药水
	 */
	private void clearAttackPotions() {
		runtime.clearAllAttackPotions();
		if (gridAdapter != null) {
			gridAdapter.clearAll();
			gridAdapter.notifyDataSetChanged();
		}
		setGridVisible(false);
	}
	
	/**
	 * 清除所有攻击负面药水
	 */
	private void clearAttackNegativePotions() {
		runtime.clearAllAttackNegativePotions();
		if (gridAdapter != null) {
			gridAdapter.clearNegative();
			gridAdapter.notifyDataSetChanged();
			// The grid stays visible if type 1 attack potions remain. For example, ids [1] and [7]
			// leave one item after clearing, so the grid is shown.
			if (gridAdapter.getCount() > 0) {
				setGridVisible(true);
			} else {
				setGridVisible(false);
			}
		}
	}

	public void setup() {
		Button addBtn = rootView.findViewById(R.id.btn_potion_add);
		addBtn.setOnClickListener(addClickListener);
		Button removeBtn = rootView.findViewById(R.id.btn_potion_remove);
		removeBtn.setOnClickListener(removeClickListener);
		Button removeNegativeBtn = rootView.findViewById(R.id.btn_potion_remove_negative);
		removeNegativeBtn.setOnClickListener(removeClickListener);
		// Returning true consumes every touch on the root, so touches on empty panel areas stop
		// there.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		PagerSlidingTabStrip tabs = rootView.findViewById(R.id.tabs);
		tabs.setOnTabPageChangeListener(new PagerSlidingTabStrip.OnTabPageChangeListener() {

			@Override
			public boolean onPageChanged(int index) {
				// Only indexes 0 and 1 have list adapters. Opening the advanced page therefore
				// leaves selectedTab on the last list tab, and the add button keeps acting on that
				// list.
				if (listAdapters.size() > index) {
					selectedTab = index;
					listAdapters.get(index).notifyDataSetChanged();
				}
				return true;
			}
		});
		// The pages must exist before the pager adapter is built, because the adapter copies
		// pageViews when it is constructed.
		buildPages();

		viewPager = rootView.findViewById(R.id.pager);
		pagerAdapter = new PotionPagerAdapter(pageViews, context);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps all three pages attached, whichever page is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);
		tabs.setViewPager(viewPager);
		styleTabs(tabs);
		initLevels();
	}

	/**
	 * 构建页面
	 * 
	 */
	public void buildPages() {
		// These lists are cleared first so that a repeated call rebuilds the pages instead of
		// appending to them.
		listAdapters.clear();
		pageViews.clear();
		LayoutInflater inflater = LayoutInflater.from(context);
		// 增益 负面
		for (int i = 0; i < 2; i++) {
			View view = inflater.inflate(R.layout.float_right_potion_listview, null);
			ListView listView = view.findViewById(R.id.listview);
			PotionListAdapter adapter = new PotionListAdapter(context);
			listView.setAdapter(adapter);
			listAdapters.add(adapter);
			pageViews.add(view);
		}
		View view = inflater.inflate(R.layout.float_right_potion_advance, null);
		final GridView gridView = view.findViewById(R.id.item_gridview);
		gridAdapter = new PotionGridAdapter(context);
		gridView.setAdapter(gridAdapter);

		levelToggle = view.findViewById(R.id.tBtn_level);
		levelToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				levelMode = isChecked;
				if (listAdapters.size() >= 2) {
					listAdapters.get(0).setAdvanced(isChecked);
					listAdapters.get(1).setAdvanced(isChecked);
					listAdapters.get(0).notifyDataSetChanged();
					listAdapters.get(1).notifyDataSetChanged();
				}
			}
		});
		attackToggle = view.findViewById(R.id.tBtn_attackPotion);
		// Turning attack mode off clears all attack potions and hides the grid. Turning it on
		// shows the tip only once per panel, since reset leaves tipShown unchanged.
		attackToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				attackEnabled = isChecked;
				if (!isChecked) {
					clearAttackPotions();
				} else {
					if(!tipShown) {
						Toast.makeText(context, R.string.mcfloat_potion_advance_tips, Toast.LENGTH_SHORT).show();
						tipShown=true;
					}
				}
			}
		});

		SeekBar seekBar = view.findViewById(R.id.seekBar_attack_potion_duration);
		// The progress is set to 0 with no listener attached, so no duration is sent while the
		// page is being built.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				TextView textView = (TextView) pageViews.get(2).findViewById(R.id.tv_attack_potion_duration);
				// The progress snaps to one of three stops: 30 or less goes to 0 with DURATION_S,
				// 31 to 70 goes to 50 with DURATION_M, and above 70 goes to 100 with DURATION_L.
				// For example, 45 snaps to 50.
				if (progress <= 30) {
					seekBar.setProgress(0);
					runtime.changeAttackPotionDuration(DURATION_S);
					textView.setText(context.getResources().getString(R.string.mcfloat_potion_attack_duration_s));
				} else if (progress > 30 && progress <= 70) {
					seekBar.setProgress(50);
					runtime.changeAttackPotionDuration(DURATION_M);
					textView.setText(context.getResources().getString(R.string.mcfloat_potion_attack_duration_m));
				} else if (progress > 70) {
					seekBar.setProgress(100);
					runtime.changeAttackPotionDuration(DURATION_L);
					textView.setText(context.getResources().getString(R.string.mcfloat_potion_attack_duration_l));
				}
			}
		});

		// This page is added last, so it is index 2, which setGridVisible and the seek bar handler
		// rely on.
		pageViews.add(view);
	}

	/**
	 * 填充药水数据、等级
	 */
	public void initLevels() {
		if (listAdapters.get(0) != null) {
			listAdapters.get(0).setItems(DtPotion.gainList);
			listAdapters.get(0).notifyDataSetChanged();
		}
		if (listAdapters.get(1) != null) {
			listAdapters.get(1).setItems(DtPotion.negativeList);
			listAdapters.get(1).notifyDataSetChanged();
		}

		// Every item is seeded at its maximum: levelValues gets the item's level and
		// advancedValues gets 100, and the list rows unbox these values when drawn.
		for (PotionItem item : DtPotion.gainList) {
			listAdapters.get(0).levelValues.put(item.id, item.level);
			listAdapters.get(0).advancedValues.put(item.id, 100);
		}
		for (PotionItem item : DtPotion.negativeList) {
			listAdapters.get(1).levelValues.put(item.id, item.level);
			listAdapters.get(1).advancedValues.put(item.id, 100);
		}

	}
	/**
	 * 清理所有选中项
	 */
	public void clearSelections(){
		// This acts only when exactly two list adapters exist, which is true after buildPages.
		if (listAdapters != null && listAdapters.size() == 2) {
			listAdapters.get(0).selectedIds.clear();
			listAdapters.get(1).selectedIds.clear();
			listAdapters.get(0).notifyDataSetChanged();
			listAdapters.get(1).notifyDataSetChanged();
		}
	}
	/**
	 * 清理之前状态
	 */
	public void reset(){
		clearSelections();
		levelMode=false;
		// setChecked runs the toggle listeners only when the state actually changes. Turning
		// attack mode off this way also clears the attack potions, and turning level mode off puts
		// both lists back in normal mode.
		if(levelToggle!=null){
			levelToggle.setChecked(levelMode);
		}
		attackEnabled = false;
		if(attackToggle!=null){
			attackToggle.setChecked(attackEnabled);
		}
	}
}
