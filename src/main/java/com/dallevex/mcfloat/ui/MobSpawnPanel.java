/*
 * Drives a mob-spawn settings panel inside an existing view: it binds one entity entry, lets the
 * user pick a name colour prefix, health, count, type-specific flags, and armour and weapon items
 * with their enchantments, then spawns copies through the launcher runtime. bindEntry resets the
 * form for a new entry and loads the item groups from XML the first time. The grid and list popups
 * write the user's choices into the shared selectedItems, enchantData and extraEnchants fields.
 * onSave turns that shared state into the arrays passed to the runtime on a background executor.
 * Slots 0–3 are head, body, legs and shoes, slot 4 is the weapon, and the same indexes are stored
 * as view tags.
 */
package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.model.EntityItem;
import com.dallevex.mcfloat.screenshot.EngineExecutor;
import com.dallevex.mcfloat.screenshot.StringUtils;
import com.dallevex.mcfloat.screenshot.ToastUtils;
import com.plugin.launcher.mod.extend.data.EnchantDataLoader;
import com.mcbox.pesdk.archive.entity.EntityType;
import com.mcbox.pesdk.archive.material.MaterialKey;
import com.mcbox.pesdk.archive.material.icon.MaterialIcon;
import com.mcbox.pesdk.launcher.LauncherRuntime;
import com.mcbox.pesdk.mcfloat.model.EnchantItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also listens to the count seek bar, copying its progress into countText, which onSave later
 * reads as the spawn count.
 */
public class MobSpawnPanel implements OnSeekBarChangeListener {

    private Context context;
    private LauncherRuntime runtime;
    private Handler handler;
    private View rootView;
    
    /**附魔数据**/
    private int [] armorEnchants; //盔甲
    /**
     * For armour slots 0–3, each entry is an int[] of flattened enchant id/level pairs, or null
     * when the slot has none. storeSlotEnchants writes it and onEnchantPicked reads it back.
     */
    private Object[] enchantData = new Object[4]; //头盔、胸甲、护腿、鞋子
    /**
     * onSave builds this as {weapon item id, 1, 0} when a weapon is chosen; bindEntry resets it to
     * null.
     */
    private int [] weaponEnchants; //武器
    /**
     * Enchant id/level pairs for slot 4, the weapon. They are kept here because enchantData only
     * has room for the four armour slots.
     */
    private int [] extraEnchants; //武器附魔
     
    /**提示*/
    private String noneLabel = "无";
    
    /**名字*/
    private String customName = "";
    
    /**滚动条*/
    private int scrollOffset;
    
    /**当前将要召唤生物的基本信息**/
    private EntityItem currentEntry;
    
    /**
     * Grid options per XML items key, filled once by loadEquipXml. showGridPopup looks a group up
     * by slot index, so a slot with no matching key shows an empty grid.
     */
    private Map<Integer, List<ItemOption>> itemGroups = new HashMap<Integer, List<ItemOption>>(); 
    /**
     * Chosen item per slot, stored as "hex:dec" for armour and "dec:dec" for the weapon. A key
     * exists only while a real item is chosen, so the map's size is the number of equipped slots
     * in onSave.
     */
    private Map<Integer, String> selectedItems = new HashMap<Integer, String>();
    
    /**
     * Both popups and their adapters are created on first use and reused on later openings.
     */
    private PopupWindow gridPopup = null;
    private PopupWindow listPopup = null;
    private ItemGridAdapter gridAdapter;
    private EnchantListAdapter listAdapter;

    /**
     * Enchants offered for the item whose list popup is open, as returned by
     * EnchantDataLoader.findEnchants.
     */
    private List<EnchantItem> enchantItems;
    /**
     * When true, the open list edits levels from 10 to 100 in steps of 10; otherwise levels run
     * from 1 up to each enchant's own level. Each slot's mode is remembered in levelModeMap.
     */
    private boolean maxLevelMode;
    /**
     * Levels per enchant id for the open list in normal mode. This map, maxLevelMap and
     * selectedIds hold working state that is cleared when the list popup is dismissed.
     */
    private Map<Short, Short> levelMap = new HashMap<Short, Short>();
    /**
     * Slot index to max-level mode. An entry is removed when the slot's item is cleared, and the
     * whole map is emptied by resetForm.
     */
    private Map<Integer, Boolean> levelModeMap = new HashMap<Integer, Boolean>();
    private Map<Short, Short> maxLevelMap = new HashMap<Short, Short>();
    /**
     * Enchant ids currently ticked in the open list; only these are kept by storeSlotEnchants.
     */
    private Set<Short> selectedIds = new HashSet<Short>();

    private Button normalBtn;
    private Button superBtn;
    private RelativeLayout weaponsLayout;
    private RelativeLayout equipLayout;
    private LinearLayout topLayout;

    private RelativeLayout animalLayout;
    private LinearLayout animalChangeView;
    private TextView normalLine;
    private TextView superLine;

    private EditText nameEdit;
    private EditText healthEdit;
	private TextView colorBtn;
	private TextView countText;
	private SeekBar countSeek;
	private Button saveBtn;
	private Button cancelBtn;

    private ScrollView normalScroll;
    private ScrollView superScroll;
	private GridView colorGrid;

	private ColorAdapter colorAdapter;
	private ColorAdapter.ColorPickListener colorListener;
	
	private ToggleButton poweredToggle;
	private ToggleButton witherToggle;
	private ToggleButton tamedToggle;
	private RelativeLayout poweredLayout;
	private RelativeLayout witherLayout;
	private RelativeLayout tamedLayout;
	
	/** 生物盔甲图标*/
	private ImageView headImage;
	private ImageView bodyImage;
	private ImageView legImage;
	private ImageView shoesImage;
    private ImageView equipImage;
    
    /** 盔甲附魔按钮*/
	private Button headEnchantBtn;
	private Button bodyEnchantBtn;
	private Button legEnchantBtn;
	private Button shoesEnchantBtn;
	private Button equipEnchantBtn;
    
	/** 盔甲附魔图标*/
	private TextView headEnchantText;
	private TextView bodyEnchantText;
	private TextView legEnchantText;
	private TextView shoesEnchantText;
	private TextView equipEnchantText;
	
    private ToggleButton levelToggle;

	private Button listSaveBtn;
	private Button listCancelBtn;
	
	/**
	 * These slot indexes are also used as indexes into enchantData for 0–3 and as tags on the slot
	 * images and enchant buttons.
	 */
	private final int SLOT_EQUIP = 4;
	private final int SLOT_HEAD = 0;
	private final int SLOT_BODY = 1;
	private final int SLOT_LEG = 2;
    private final int SLOT_SHOES = 3;
    
	/**
	 * The option id meaning "no item". The grid shows a placeholder for it, and setSlotIcon clears
	 * the slot when it is picked.
	 */
	private final int NO_ITEM_ID = 111;
    /**
     * Health written back when the input is too long or cannot be parsed; MAX_HEALTH_LENGTH is the
     * longest input accepted as typed.
     */
    private final int MAX_HEALTH = 999999 ;
    private final int MAX_HEALTH_LENGTH = 7 ;
	
		
	/**
	 * Sent to the owner's handler on both save and cancel.
	 */
	public static final Integer SAVE_MSG = 2;
	
    /**
     * initViews runs at once, so view must already contain every id it looks up, and enchant data
     * starts loading in the background here.
     */
    public MobSpawnPanel(View view, Context context, Handler handler, LauncherRuntime runtime) {
    	this.rootView = view;
    	this.context = context;
    	this.runtime = runtime;
    	this.handler = handler;
    	initViews();
    }

    /**
     * Wires every widget to the shared clickListener and tags the slot views with their slot
     * indexes. clickListener and showGridPopup later read those tags to tell the slots apart.
     */
    public void initViews() {
		weaponsLayout = rootView.findViewById(R.id.weaponsly);
		equipLayout = rootView.findViewById(R.id.equiply);
		topLayout = rootView.findViewById(R.id.toply);
		animalLayout = rootView.findViewById(R.id.animalrl);
		animalChangeView = rootView.findViewById(R.id.animalchang_view);
        normalScroll = rootView.findViewById(R.id.nomal_scrollview);
        superScroll = rootView.findViewById(R.id.super_scrollview);
		normalBtn = rootView.findViewById(R.id.normal_btn);
		superBtn = rootView.findViewById(R.id.super_btn);
		normalLine = rootView.findViewById(R.id.nomal_line);
		superLine = rootView.findViewById(R.id.super_line);
		nameEdit = rootView.findViewById(R.id.name_ed);
		healthEdit = rootView.findViewById(R.id.boold_ed);
		colorBtn = rootView.findViewById(R.id.color_btn);
		countText = rootView.findViewById(R.id.count_txt);
		countSeek = rootView.findViewById(R.id.seekbar_count);
		saveBtn = rootView.findViewById(R.id.save);
		cancelBtn = rootView.findViewById(R.id.cancel);
		
		colorGrid = rootView.findViewById(R.id.color_gv);
		
		poweredToggle = rootView.findViewById(R.id.tBtn_powered);
		witherToggle = rootView.findViewById(R.id.tBtn_wither);
		tamedToggle = rootView.findViewById(R.id.tBtn_tamed);
		poweredLayout = rootView.findViewById(R.id.powered_rl);
		witherLayout = rootView.findViewById(R.id.wither_rl);
		tamedLayout = rootView.findViewById(R.id.tamed_rl);
		
		headImage = rootView.findViewById(R.id.head_img);
		bodyImage = rootView.findViewById(R.id.body_img);
		legImage = rootView.findViewById(R.id.leg_img);
		shoesImage = rootView.findViewById(R.id.shoes_img);
		equipImage = rootView.findViewById(R.id.equip_img);
		
		headEnchantBtn = rootView.findViewById(R.id.head_enchant);    
		bodyEnchantBtn = rootView.findViewById(R.id.body_enchant);    
		legEnchantBtn = rootView.findViewById(R.id.leg_enchant);
		shoesEnchantBtn = rootView.findViewById(R.id.shoes_enchant);    
		equipEnchantBtn = rootView.findViewById(R.id.equip_enchant); 
		
		headEnchantText = rootView.findViewById(R.id.head_enchant_txt);    
		bodyEnchantText = rootView.findViewById(R.id.body_enchant_txt);    
		legEnchantText = rootView.findViewById(R.id.leg_enchant_txt);
		shoesEnchantText = rootView.findViewById(R.id.shoes_enchant_txt);    
		equipEnchantText = rootView.findViewById(R.id.equip_enchant_txt); 
		
		
		// The tag carries the slot index that showGridPopup reads back with getTag().
		equipImage.setTag(SLOT_EQUIP); //系统中武器
		headImage.setTag(SLOT_HEAD);
		bodyImage.setTag(SLOT_BODY);
		legImage.setTag(SLOT_LEG);
		shoesImage.setTag(SLOT_SHOES);
        // The name field is measured before layout so its height can set how far the form scrolls.
        // For example, a 40 px field gives scrollOffset 160.
        nameEdit.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollOffset = nameEdit.getMeasuredHeight() * 4;

		saveBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		colorBtn.setOnClickListener(clickListener);
		normalBtn.setOnClickListener(clickListener);
		superBtn.setOnClickListener(clickListener);
		headImage.setOnClickListener(clickListener);
		bodyImage.setOnClickListener(clickListener);
		legImage.setOnClickListener(clickListener);	
		shoesImage.setOnClickListener(clickListener);	
		equipImage.setOnClickListener(clickListener);

		countSeek.setOnSeekBarChangeListener(this);
		
		// Returning true consumes every touch on this panel, so taps do not fall through to views
		// beneath it.
		animalChangeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	return true;
            }
        }); 
		
		// A picked colour code becomes customName, which spawnEntities puts in front of the typed
		// name; picking the noneLabel entry removes the prefix.
		colorListener = new ColorAdapter.ColorPickListener() {
			@Override
			public void onColorPicked(ColorAdapter.ColorItem item) {
				if (item.code.equals(noneLabel)) {
					colorBtn.setText(item.code);
					customName = "";
				} else {
					colorBtn.setText("");
					customName = item.code;
				}

				colorBtn.setBackgroundResource(item.backgroundRes);
				colorGrid.setVisibility(View.GONE);
				// Previews the choice by recolouring the name text; each ColorItem must carry a
				// hex string that Color.parseColor accepts.
				nameEdit.setTextColor(Color.parseColor(item.colorHex));
			}
		};
		colorAdapter = new ColorAdapter(context, colorListener);
		colorGrid.setAdapter(colorAdapter);
		
		/* 输入回车事件*/
	    healthEdit.setOnKeyListener(new OnKeyListener() {
            	@Override
				public boolean onKey(final View v,int keyCode, KeyEvent event) {
            	    // On Enter or Back, input longer than seven characters is replaced by
            	    // MAX_HEALTH with a toast. For example, "12345678" becomes "999999". The
            	    // method returns false, so the key still gets its default handling.
            	    if (keyCode == KeyEvent.KEYCODE_ENTER ||keyCode == KeyEvent.KEYCODE_BACK){
                    	int length =0;
	            		try {
	            			String health = healthEdit.getText().toString();
							if (!StringUtils.isEmpty(health)) {
								length = health.length();
							}
							if(length > MAX_HEALTH_LENGTH) {
								ToastUtils.showToast(context.getApplicationContext(), R.string.mcfloat_animal_health_max );
								healthEdit.setText(String.valueOf(MAX_HEALTH));
							}
						} catch (Exception e) {
							if(length > MAX_HEALTH_LENGTH) {
								ToastUtils.showToast(context.getApplicationContext(), R.string.mcfloat_animal_health_max );
								healthEdit.setText(String.valueOf(MAX_HEALTH));
							}
							e.printStackTrace();
						}
		            	
			}
            return false;
        }});
			
		// The enchant buttons are tagged with the same slot indexes as the images, so
		// onEnchantPicked can tell which slot it serves.
		headEnchantBtn.setVisibility(View.VISIBLE);    
		bodyEnchantBtn.setVisibility(View.VISIBLE);    
		legEnchantBtn.setVisibility(View.VISIBLE);
		shoesEnchantBtn.setVisibility(View.VISIBLE);    
		equipEnchantBtn.setVisibility(View.VISIBLE); 
		
		headEnchantBtn.setTag(SLOT_HEAD);
		bodyEnchantBtn.setTag(SLOT_BODY);
		legEnchantBtn.setTag(SLOT_LEG);
		shoesEnchantBtn.setTag(SLOT_SHOES);
		equipEnchantBtn.setTag(SLOT_EQUIP);
		
		headEnchantBtn.setOnClickListener(clickListener);    
		bodyEnchantBtn.setOnClickListener(clickListener);    
		legEnchantBtn.setOnClickListener(clickListener);
		shoesEnchantBtn.setOnClickListener(clickListener);    
		equipEnchantBtn.setOnClickListener(clickListener);    
		
		// Loads enchant data on the executor so it is ready before any enchant list is opened.
		preloadEnchants();

    }
    
    /**
     * One listener for all of the panel's buttons, dispatched by comparing the clicked view with
     * each field.
     */
    View.OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.equals(saveBtn)) {  
				// The handler is notified first, then onSave reads the form and starts the spawn.
				handler.sendEmptyMessage(SAVE_MSG);
				onSave(); //召唤按钮
			} else if (v.equals(cancelBtn)) { //召唤生物-取消
				showAnimalPanel(false);
				handler.sendEmptyMessage(SAVE_MSG);
			} else if (v.equals(colorBtn)) { //生物名设置
				if (colorGrid.getVisibility() == View.VISIBLE) {
					colorGrid.setVisibility(View.GONE);
				} else {
					colorGrid.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the colour grid has become visible and
                    // been laid out. Scrolling to scrollOffset keeps the grid in view.
                    normalScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            normalScroll.smoothScrollTo(0, scrollOffset);
                        }
                    });
                }
			} else if(v.equals(normalBtn)) { //普通/真中切换
				switchTab(true);
			} else if(v.equals(superBtn)) { //普通/真中切换
				switchTab(false);
			} else if (v.equals(headImage)) { //盔甲设置-头盔
				showGridPopup(headImage);
			} else if (v.equals(bodyImage)) { //盔甲设置-身体
				showGridPopup(bodyImage);
			} else if (v.equals(legImage)) { //盔甲设置-腿
				showGridPopup(legImage);
			} else if (v.equals(shoesImage)) { //盔甲设置-鞋子
				showGridPopup(shoesImage);
			}  else if (v.equals(equipImage)) { //盔甲设置-武器
				showGridPopup(equipImage);
			}else if(v.equals(headEnchantBtn)){ //设置盔甲附魔-头盔
				// The slot value is null when no item is chosen; onEnchantPicked then shows a
				// prompt instead of the list.
				onEnchantPicked(selectedItems.get(SLOT_HEAD), v, headEnchantText);
			}else if(v.equals(bodyEnchantBtn)){ //设置盔甲附魔-身体
				onEnchantPicked(selectedItems.get(SLOT_BODY), v, bodyEnchantText);
			}else if(v.equals(legEnchantBtn)){ //设置盔甲附魔-腿
				onEnchantPicked(selectedItems.get(SLOT_LEG), v, legEnchantText);
			}else if(v.equals(shoesEnchantBtn)){ //设置盔甲附魔-鞋子
				onEnchantPicked(selectedItems.get(SLOT_SHOES), v, shoesEnchantText);
			}else if(v.equals(equipEnchantBtn)){ //设置盔甲附魔-武器
				onEnchantPicked(selectedItems.get(SLOT_EQUIP), v, equipEnchantText);
			}
			 
		}
	};

	/**
	 * Runs on the shared executor thread. Each of the count spawns is a separate runtime call with
	 * the same argument arrays.
	 */
	public void spawnEntities(final int count,final int health) {
		EngineExecutor.getInstance().getExecutor().execute(new Runnable(){
			public void run() {
				String title = customName + nameEdit.getText().toString();
				// If the colour prefix plus the typed name equals the entity's own name, an empty
				// title is passed instead. For example, no prefix and the unchanged name gives "".
				String cusTitle = currentEntry.getName().equals(title)?"":title;
				Object[] argsArray = buildSpawnArgs(cusTitle,health);
				for (int i = 0; i < count; i++) {
					runtime.setspawnEntityWithEnchantProperties(health, argsArray, armorEnchants, enchantData, weaponEnchants, extraEnchants);
				}
			}
		});
	}

	/**
	 * Applies a grid choice already written to selectedItems. The NO_ITEM_ID choice removes the
	 * slot entry, restores the placeholder picture, greys the enchant button, hides the indicator
	 * and forgets the slot's enchantments and level mode. Any other id shows the icon and turns the button green.
	 */
	public void setSlotIcon(Integer slot, Drawable icon) {
		String idStr = selectedItems.get(slot);
		// The part before the colon is compared with NO_ITEM_ID. That part is the hex for armour
		// and the dec for the weapon.
		Integer id = Integer.valueOf(idStr.split(":")[0]);
		if (slot == SLOT_EQUIP) {
		    if (id == NO_ITEM_ID){
				equipImage.setImageResource(R.drawable.mcfloat_jian);
				selectedItems.remove(SLOT_EQUIP);
				equipEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));
				equipEnchantText.setVisibility(View.GONE);
				// The weapon's enchantments live in extraEnchants rather than enchantData, so that
				// is what gets cleared here.
				extraEnchants = null;
				levelModeMap.remove(slot);
			}else{
				equipImage.setImageDrawable(icon);
				equipEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_green));
			}
		} else if (slot == SLOT_HEAD) {
			if (id == NO_ITEM_ID) {
				selectedItems.remove(SLOT_HEAD);
				headImage.setImageResource(R.drawable.mcfloat_tou);
				headEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));
				headEnchantText.setVisibility(View.GONE);
				enchantData[slot] = null;
				levelModeMap.remove(slot);
			} else {
				headImage.setImageDrawable(icon);
				headEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_green));
			}
			

		} else if (slot == SLOT_BODY) {
			if (id == NO_ITEM_ID) {
				selectedItems.remove(SLOT_BODY);
				bodyImage.setImageResource(R.drawable.mcfloat_xiong);
				bodyEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));
				bodyEnchantText.setVisibility(View.GONE);
				enchantData[slot] = null;
				levelModeMap.remove(slot);
			} else {
				bodyImage.setImageDrawable(icon);
				bodyEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_green));
			}
		} else if (slot == SLOT_LEG) {
			if (id == NO_ITEM_ID) {
				selectedItems.remove(SLOT_LEG);
				legImage.setImageResource(R.drawable.mcfloat_tui);
				legEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));
				legEnchantText.setVisibility(View.GONE);
				enchantData[slot] = null;
				levelModeMap.remove(slot);
			} else {
				legImage.setImageDrawable(icon);
				legEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_green));
			}

		} else if (slot == SLOT_SHOES) {
			if (id == NO_ITEM_ID) {
				selectedItems.remove(SLOT_SHOES);
				shoesImage.setImageResource(R.drawable.mcfloat_xie);
				shoesEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));
				shoesEnchantText.setVisibility(View.GONE);
				enchantData[slot] = null;
				levelModeMap.remove(slot);
			} else {
				shoesImage.setImageDrawable(icon);
				shoesEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_green));
			}

		} 
	}

	/**
	 * Opens the enchant list for a slot whose item is chosen. slotValue is the slot's stored
	 * "first:second" value; a null or colon-free value means no item yet.
	 */
	public void onEnchantPicked(String slotValue, View view, TextView textView) {
		// A stored value always contains a colon, so a missing colon is treated the same as having
		// no item.
		if (slotValue == null || slotValue.indexOf(":")<=-1) { //判断是否已经选择过类型
			ToastUtils.showText(context.getApplicationContext(), "请选择要附魔的盔甲或武器");
			return;
		}
		// For "hex:dec" the second part is the id used to look up allowed enchants, and the first
		// is passed on to the list popup and storeSlotEnchants.
		Short majorEquipId = Short.valueOf(slotValue.split(":")[1]);
		Short itemId = Short.valueOf(slotValue.split(":")[0]);
		enchantItems = EnchantDataLoader.findEnchants(majorEquipId);
		int slot = Integer.valueOf(view.getTag().toString()); //查看是哪个类型的魔法
		// The slot's remembered mode decides whether the saved levels are loaded into maxLevelMap
		// or levelMap.
		maxLevelMode = false;
		if (levelModeMap.get(slot) != null) {
			maxLevelMode = levelModeMap.get(slot);
		}
		// The level maps are cleared before reloading, so only this slot's saved enchantments are
		// shown as chosen.
		levelMap.clear();
		maxLevelMap.clear();
		if (slot < 4) {
			if (enchantData[slot] != null) {
				int[] pairs = (int[]) enchantData[slot];
				// Saved data is read two ints at a time. For example, [9, 3, 17, 2] marks enchants
				// 9 and 17 as ticked at levels 3 and 2.
				for (int i = 0; i < pairs.length; i = i + 2) {
					Short id = Short.valueOf(pairs[i]+"");
                    if (maxLevelMode) {
						maxLevelMap.put(id, Short.valueOf(pairs[i+1]+""));
					} else {
						levelMap.put(id, Short.valueOf(pairs[i+1]+""));
					}
					selectedIds.add(id);
				}
			}
		} else {
			if (extraEnchants != null) {
				for (int i = 0; i < extraEnchants.length; i = i + 2) {
					Short id = Short.valueOf(extraEnchants[i]+"");
					selectedIds.add(id);
					if (maxLevelMode) {
						maxLevelMap.put(id, Short.valueOf(extraEnchants[i+1]+""));
					} else {
						levelMap.put(id, Short.valueOf(extraEnchants[i+1]+""));
					}
				}
			}
		}
		// The list popup renders from the maps filled above; its dismiss listener empties them
		// again afterwards.
		showListPopup(view, itemId, slot, textView);
	}
	
	/**
	 * Switches between the spawn-settings view and the animal panel layout.
	 */
	public void showAnimalPanel(boolean show) {
        if (show) {
            animalChangeView.setVisibility(View.VISIBLE);
            animalLayout.setVisibility(View.GONE);
        } else {
            animalChangeView.setVisibility(View.GONE);
            animalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns {player position as float[3], null, title, int[]{entity id, health, powered, wither,
     * tamed}}, with each flag set to 1 when its toggle is checked.
     */
    public Object[] buildSpawnArgs(String title,int health) {
        float x = runtime.getPlayerLoc(0);
        float y = runtime.getPlayerLoc(1);
        float z = runtime.getPlayerLoc(2);
        int id = currentEntry.getType().getId();
        int powered = poweredToggle.isChecked() ? 1 : 0;
        int wither = witherToggle.isChecked() ? 1 : 0;
        int tamed = tamedToggle.isChecked() ? 1 : 0;
        return new Object[]{new float[]{x, y, z}, null,title, new int[]{id, health, powered, wither, tamed}};
    }

	public void onSave() {
		// Empty input gives health 0. Input that does not parse, such as "abc" or a number beyond
		// int range, gives a toast and MAX_HEALTH.
		int health = 0;	
		try {
			String sHealth = healthEdit.getText().toString();
			if (!StringUtils.isEmpty(sHealth)) {
				health = Integer.valueOf(sHealth);
			}
		} catch (Exception e) {
			ToastUtils.showToast(context.getApplicationContext(), R.string.mcfloat_animal_health_max );
			health=MAX_HEALTH;
		}

		// countText always holds a number, because onProgressChanged writes at least "1".
		int count = 1;
		String countStr = countText.getText().toString();
		if (!StringUtils.isEmpty(countStr)) {
			count = Integer.valueOf(countStr);
		}
		int armoredCount = selectedItems.size();
		if (armoredCount > 0) {
			// The weapon slot is taken off the count so that only armour slots size the armour
			// array.
			if (selectedItems.containsKey(SLOT_EQUIP)) {
				//武器
				weaponEnchants = new int[3];
				weaponEnchants[0] = Integer.valueOf(selectedItems.get(SLOT_EQUIP).split(":")[0]);
				weaponEnchants[1] = 1;
				weaponEnchants[2] = 0;
				armoredCount--;
			}
			if (armoredCount > 0) {
				//盔甲
				armorEnchants = new int[armoredCount * 2];
				int index = 0;
				if (selectedItems.containsKey(SLOT_HEAD)) {
					armorEnchants[index++] = SLOT_HEAD;
					armorEnchants[index++] = Integer.valueOf(selectedItems.get(SLOT_HEAD).split(":")[0]);
				}
				if (selectedItems.containsKey(SLOT_BODY)) {
					armorEnchants[index++] = SLOT_BODY;
					armorEnchants[index++] = Integer.valueOf(selectedItems.get(SLOT_BODY).split(":")[0]);
				}
				if (selectedItems.containsKey(SLOT_LEG)) {
					armorEnchants[index++] = SLOT_LEG;
					armorEnchants[index++] = Integer.valueOf(selectedItems.get(SLOT_LEG).split(":")[0]);
				}
				if (selectedItems.containsKey(SLOT_SHOES)) {
					armorEnchants[index++] = SLOT_SHOES;
					armorEnchants[index++] = Integer.valueOf(selectedItems.get(SLOT_SHOES).split(":")[0]);
				}
			}
		}
		// The settings view is hidden before the spawn work is queued.
		showAnimalPanel(false);
		spawnEntities(count,health);
	}

	/**
	 * Shows one tab's scroll view and underline and hides the other's.
	 */
	public void switchTab(boolean normal) {
		if (normal) {
			normalLine.setVisibility(View.VISIBLE);
			superLine.setVisibility(View.INVISIBLE);
            normalScroll.setVisibility(View.VISIBLE);
            superScroll.setVisibility(View.GONE);
		} else {
			normalLine.setVisibility(View.INVISIBLE);
			superLine.setVisibility(View.VISIBLE);
            normalScroll.setVisibility(View.GONE);
            superScroll.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Clears every slot's item, enchantment and level-mode state, and restores the placeholder
	 * icons, grey enchant buttons and hidden enchant markers.
	 */
	public void resetForm() {
		enchantData[0] = null;
		enchantData[1] = null;
		enchantData[2] = null;
		enchantData[3] = null;
		extraEnchants=null;
		selectedItems.clear();
		selectedIds.clear();
		levelModeMap.clear();
		maxLevelMap.clear();
		//盔甲
		headImage.setImageResource(R.drawable.mcfloat_tou);
		bodyImage.setImageResource(R.drawable.mcfloat_xiong);
		legImage.setImageResource(R.drawable.mcfloat_tui);
		shoesImage.setImageResource(R.drawable.mcfloat_xie);
		//武器
		equipImage.setImageResource(R.drawable.mcfloat_jian);
		//盔甲颜色
		headEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));
		bodyEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));
		legEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));
		shoesEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));
		//武器颜色
		equipEnchantBtn.setBackgroundColor(context.getResources().getColor(R.color.float_btn_grey));

		headEnchantText.setVisibility(View.GONE);
		bodyEnchantText.setVisibility(View.GONE);
		legEnchantText.setVisibility(View.GONE);
		shoesEnchantText.setVisibility(View.GONE);
		equipEnchantText.setVisibility(View.GONE);

	}

	/**
	 * EnchantDataLoader.load runs on the executor; findEnchants is later called from the UI thread
	 * in onEnchantPicked.
	 */
	public void preloadEnchants() {
		levelMap.clear();
		EngineExecutor.getInstance().getExecutor().execute(new Runnable(){
			public void run() {
				EnchantDataLoader.load(context);
			}
		});
	}

	/**
	 * Called when the grid popup is dismissed, to undo the highlight that showGridPopup put on the
	 * tapped slot.
	 */
	public void clearIconHighlights() {
		headImage.setBackgroundResource(R.drawable.float_menu);
		bodyImage.setBackgroundResource(R.drawable.float_menu);
		legImage.setBackgroundResource(R.drawable.float_menu);
		shoesImage.setBackgroundResource(R.drawable.float_menu);
		equipImage.setBackgroundResource(R.drawable.float_menu);
	}
	
	/**
	 * Parses <items key="..."> groups of <item dec name hex> entries into itemGroups. Any parse
	 * error stops the pass, leaving the groups read so far, and the parser is always closed.
	 */
	public void loadEquipXml() {
		XmlResourceParser itemXml = null;
        try {
        	Resources res = context.getResources();
        	itemXml = res.getXml(R.xml.item_animal_equip);
        	
        	String key = null;
			List<ItemOption> options = null;
			
        	while(itemXml.next() != XmlResourceParser.END_DOCUMENT) {
        		String itemName = itemXml.getName();
        		
				// At an items end tag, the collected options are copied into itemGroups under the
				// numeric key, and both key and list are reset.
				if(itemXml.getEventType() == XmlResourceParser.END_TAG && itemName != null && itemName.equals("items")) {
					if (key!=null){
						if (options!=null){
							List<ItemOption> optionList=new ArrayList<ItemOption>();
							optionList.addAll(options);
							itemGroups.put(Integer.valueOf(key), optionList);
							options.clear();
							key=null;
							options=null;
						}
					}
        		} else if(itemXml.getEventType() == XmlResourceParser.START_TAG && itemName != null && itemName.equals("items")) {
					key = itemXml.getAttributeValue(null, "key");
					options = new ArrayList<ItemOption>();
        		}else if(itemXml.getEventType() == XmlResourceParser.START_TAG && itemName != null && itemName.equals("item")) {
        			int attrsCount = itemXml.getAttributeCount();
        			ItemOption option = new ItemOption();
        			for(int i=0; i < attrsCount; i++) {
						String name = itemXml.getAttributeName(i);
						String value = itemXml.getAttributeValue(i);
						if (name!=null) {
							if (name.equals("dec")){
								// dec and hex are parsed with Short.parseShort, so a non-numeric
								// or out-of-range value ends the parse through the catch below.
								option.dec = Short.parseShort(value);
							}else if (name.equals("name")){
								option.name = value;
							}else if (name.equals("hex")){
								option.hex = Short.parseShort(value);
							}
								
						}

        			}
					if (option!=null && options!=null){
						options.add(option);
					}
					
        		}   			
        	}
        } catch (Exception ex) {
        	ex.printStackTrace();
        } finally {
			if (itemXml != null) {
				itemXml.close();
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(progress == 0)
			countText.setText(String.valueOf(1));
		else
			countText.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Grid of item choices for one slot. Tapping one records it in selectedItems, applies it
	 * through setSlotIcon and closes the popup.
	 */
	class ItemGridAdapter extends BaseAdapter {
		
		/**
		 * Options and slot are replaced on each opening by setOptions, so the one adapter serves
		 * all five slots.
		 */
		private List<ItemOption> options=null;
		private Integer slot;

		public ItemOption getOption(int position) {
			return options.get(position);
		}

		public void setOptions(List<ItemOption> options,Integer slot) {
			this.options = options;
			this.slot=slot;
		}

		@Override
		public int getCount() {
			return options==null?0:options.size();
		}

		@Override
		public Object getItem(int position) {
			return getOption(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = null;
			if (convertView == null) {
				// The ImageView is kept as the row's tag, so recycled cells skip findViewById.
				convertView = LayoutInflater.from(context).inflate(R.layout.float_enchant_gridview_item, null);
				iv = convertView.findViewById(R.id.item_icon);
				convertView.setTag(iv);
			} else {
				iv = (ImageView) convertView.getTag();
			}
			final ItemOption option = getOption(position);
			Short itemid = option.dec;

			// Icons are looked up by item id with data value 0.
			if (itemid != NO_ITEM_ID) {
				MaterialIcon icon = MaterialIcon.icons.get(new MaterialKey(itemid, (short)0));
				if(icon != null){
					BitmapDrawable drawable = new BitmapDrawable(icon.bitmap);
					// Dithering, anti-aliasing and filtering are turned off so scaled item bitmaps
					// keep hard pixel edges.
					drawable.setDither(false);
					drawable.setAntiAlias(false);
					drawable.setFilterBitmap(false);
					iv.setImageDrawable(drawable);					
				}		
				
			} else {
				iv.setImageResource(R.drawable.mcfloat_none);
			}

			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The weapon slot stores "dec:dec" and armour stores "hex:dec". onSave and
					// setSlotIcon read the first part, and onEnchantPicked reads the second.
					if (slot==SLOT_EQUIP){
						selectedItems.put(slot, option.dec+":"+option.dec);
					}else{
						selectedItems.put(slot, option.hex+":"+option.dec);
					}
					
					// setSlotIcon must run after the put above, because it reads the slot's new
					// value from selectedItems.
					setSlotIcon(slot, ((ImageView) v).getDrawable());
					if (gridPopup!=null){
						gridPopup.dismiss();
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * One grid option from the XML: dec is the item id the grid shows, hex is the value armour
	 * slots store first, and name is the label text.
	 */
	class ItemOption { 	
    	public int hex;
    	public short dec;
    	public String name;
    	
    	public ItemOption() {
    	}
	}
	
	/**
	 * Rows of enchants with a tick box and plus/minus level controls. Reads and writes the panel's
	 * maxLevelMode, level maps and selectedIds.
	 */
	class EnchantListAdapter extends BaseAdapter {
		/**
		 * A single holder field is reassigned on every getView call and then captured by that
		 * row's listeners.
		 */
		ViewHolder holder = null;
		@Override
		public int getCount() {
			return enchantItems==null?0:enchantItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getEnchantItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public EnchantItem getEnchantItem(int position) {
			// Returns null for an empty list, so getView draws nothing for the row.
			return enchantItems.size() == 0 ? null : enchantItems.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.float_enchant_listview_item, null);
				holder.rowBg = convertView.findViewById(R.id.bg);
				holder.checkBox = convertView.findViewById(R.id.item_checkbox);
				holder.titleText = convertView.findViewById(R.id.title);
				holder.countText = convertView.findViewById(R.id.count);
				holder.plusBtn = convertView.findViewById(R.id.plus_btn);
				holder.minusBtn = convertView.findViewById(R.id.minus_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			short p = (short) position;
			try {
				final EnchantItem item = getEnchantItem(p);

				if (item != null) {
					// The enchant id is stored as the tick box's view id, so the checked-change
					// listener can read it back from buttonView.
					holder.checkBox.setId(item.id);
					holder.titleText.setText(item.chName);
					Short value = null;

					final Short maxValue;
					// A missing level is filled in with the top of the range: 100 in max mode, or
					// item.level otherwise. Every displayed enchant therefore has a stored level
					// when storeSlotEnchants runs.
					if (maxLevelMode) {
						maxValue = 100;
						value = maxLevelMap.get(item.id);
						if (value == null) {
							value = 100;
							maxLevelMap.put(item.id, value);
						}
					} else {
						maxValue = item.level;
						value = levelMap.get(item.id);
						if (value == null) {
							value = item.level;
							levelMap.put(item.id, value);
						}
					}
					if (value != null) {
						holder.countText.setText(value.toString());
						updateLevelButtons(holder.plusBtn, holder.minusBtn, value, maxValue);
					}
					// The tick state comes from selectedIds, so recycled rows show the right state
					// for their enchant.
					if (selectedIds.contains(item.id)) {
						holder.checkBox.setChecked(true);
					} else {
						holder.checkBox.setChecked(false);
					}
					holder.rowBg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping anywhere on the row clicks the tick box, which must be the
							// row's first child.
							ViewGroup vg = (ViewGroup) v;//点击整行时切换选中，没有CheckBox则不处理
							CheckBox cb = (CheckBox) vg.getChildAt(0);
							if(cb!=null){
								cb.performClick();//选择附魔
							}
						}
					});
					// Ticking adds the id to selectedIds and unticking removes it; levels stay in
					// the maps either way.
					holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Short id = (short) buttonView.getId();
							if (isChecked) {
								selectedIds.add(id);
							} else {
								selectedIds.remove(id);
							}
						}
					});
					holder.plusBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							changeLevel(item, (short) 1);
						}
					});
					holder.minusBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							changeLevel(item, (short) -1);
						}
					});

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return convertView;
		}

		/**
		 * The minus icon is greyed at the minimum (10 when maxValue is 100, otherwise 1). The plus
		 * icon is greyed at the maximum, or when the range is a single level. For example,
		 * item.level 1 greys plus.
		 */
		public void updateLevelButtons(Button plus, Button minus, Short value, Short maxValue) {
			int minValue = 1;
			if (maxValue == 100) {
				minValue = 10;
			}

			minus.setBackgroundResource(R.drawable.float_minus);
			plus.setBackgroundResource(R.drawable.float_plus);
			if (value == minValue) {
				minus.setBackgroundResource(R.drawable.float_minus_grey);
			}
			if (maxValue == value || maxValue == minValue) {
				plus.setBackgroundResource(R.drawable.float_plus_grey);
			}

		}
		/**
		 * 该方法是用来修改附魔时的等级的
		 */
		public void changeLevel(EnchantItem item, short inc) {
			short minValue = 1;
			short maxValue = item.level;
		    Short value = levelMap.get(item.id);
			if (maxLevelMode) {
				maxValue = 100;
				minValue = 10;
				// For example, a max-mode value of 100 with minus gives 90; in normal mode, level
				// 3 plus 1 on an enchant with level 3 gives 4, which is rejected.
				inc = (short) (inc * 10);
				value = maxLevelMap.get(item.id);
			}
			if (value == null) {
				value = maxValue;
			}
			short newValue = (short) (value + inc);
				if (newValue < minValue || newValue > maxValue) {
					ToastUtils.showSingleText(context, "不能大于" + maxValue + "和小于" + minValue + "级");
			} else {
				if (maxLevelMode) {
					maxLevelMap.put(item.id, newValue);
				} else {
					levelMap.put(item.id, newValue);
				}
				// Refreshing the list redraws the level text and the plus/minus icons through
				// updateLevelButtons.
				this.notifyDataSetChanged();
			}
		}

		class ViewHolder {
			public CheckBox checkBox;
			public View rowBg;
			public TextView titleText;
			public TextView countText;
			public Button plusBtn;
			public Button minusBtn;
		}
	}
	
	/**
	 * Opens the item grid below the tapped slot image, filled with the group whose key equals the
	 * slot's tag.
	 */
	public void showGridPopup(View view) {
		Integer slot = Integer.valueOf(view.getTag().toString());
		int y = view.getMeasuredHeight();
		int[] pos = new int[2];
		view.getLocationOnScreen(pos);
		int fromTop = pos[1];
		// The tapped slot is highlighted until the popup's dismiss listener calls
		// clearIconHighlights.
		view.setBackgroundResource(R.drawable.float_menu_select);

		if (gridPopup == null) {
			View root = LayoutInflater.from(context).inflate(R.layout.mcfloat_pop_gridview, null);
			gridPopup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set together with outside touch, so a tap outside the popup
			// dismisses it.
			gridPopup.setBackgroundDrawable(new BitmapDrawable());
			gridPopup.setOutsideTouchable(true);
			GridView gv = root.findViewById(R.id.item_gridview);
			gridAdapter = new ItemGridAdapter();
			gv.setAdapter(gridAdapter);
			gridPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					clearIconHighlights();
				}
			});

		}
		
		gridAdapter.setOptions(itemGroups.get(slot),slot);
		gridAdapter.notifyDataSetChanged();
		// The popup is placed at the view's left x and just below its bottom edge, using on-screen
		// coordinates.
		gridPopup.showAtLocation(view, Gravity.TOP, pos[0], fromTop + y);
	}

	/**
	 * The buttons and toggle are re-bound on every opening so that they capture this call's slot,
	 * item id and marker TextView.
	 */
	public void showListPopup(View view, final Short itemId, int slot, final TextView textView) {
		int y = view.getMeasuredHeight();
		int[] pos = new int[2];
		view.getLocationOnScreen(pos);
		int fromTop = pos[1];

		if (listPopup == null) {
			View root = LayoutInflater.from(context).inflate(R.layout.mcfloat_pop_listview, null);
			listPopup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			listPopup.setBackgroundDrawable(new BitmapDrawable());
			listPopup.setOutsideTouchable(true);
			ListView listview = root.findViewById(R.id.item_listview);

			listAdapter = new EnchantListAdapter();
			listview.setAdapter(listAdapter);
            levelToggle = root.findViewById(R.id.tb_level);

			listSaveBtn = root.findViewById(R.id.save);
			listCancelBtn = root.findViewById(R.id.cancel);
		}
		// setChecked below can fire the listener left from the previous opening, which reads this
		// tag, so the tag is set first.
		levelToggle.setTag(String.valueOf(slot));
		if (levelModeMap.get(slot) != null) {
			maxLevelMode = levelModeMap.get(slot);
		}
		levelToggle.setChecked(maxLevelMode);
		levelToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching mode records it for this slot and redraws the list, whose rows then
				// fill in their defaults for the new range.
				maxLevelMode = isChecked;
				levelModeMap.put(Integer.valueOf(buttonView.getTag().toString()), isChecked);
				listAdapter.notifyDataSetChanged();
			}
		});

		listSaveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slot's enchant marker is shown only when at least one enchant is ticked.
				if (selectedIds.size() > 0) {
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
				storeSlotEnchants(slot, itemId);
				listPopup.dismiss();
			}
		});

		listCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listPopup.dismiss();
			}
		});

		// Dismissing the popup, whether by save, cancel or an outside tap, clears the working
		// selection and levels; onEnchantPicked reloads them from the stored arrays next time.
		listPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				selectedIds.clear();
				maxLevelMap.clear();
				levelMap.clear();
			}
		});

		listAdapter.notifyDataSetChanged();
		listPopup.showAtLocation(view, Gravity.TOP, pos[0], fromTop + y);
	}

	/**
	 * Prepares the panel for a new entity. Fields and toggles are reset, then only the sections
	 * that apply are shown: equipment for the three zombie kinds and skeletons, plus wither for
	 * skeletons, tamed for wolves and ocelots, and powered for creepers.
	 */
	public void bindEntry(EntityItem entry) {
		currentEntry = entry;
		nameEdit.setText(entry.getName());
		nameEdit.setTextColor(Color.WHITE);
		healthEdit.setText("");
		colorBtn.setText(noneLabel);
		customName = "";
		armorEnchants = null;  //盔甲
		weaponEnchants = null; //武器
		switchTab(true);

        poweredToggle.setChecked(false);
        witherToggle.setChecked(false);
		tamedToggle.setChecked(false);

        poweredLayout.setVisibility(View.GONE);
        witherLayout.setVisibility(View.GONE);
		tamedLayout.setVisibility(View.GONE);
        
		topLayout.setVisibility(View.GONE);
		weaponsLayout.setVisibility(View.GONE);
		equipLayout.setVisibility(View.GONE);

		// Setting progress 1 normally fires onProgressChanged, which writes "1" into countText.
		countSeek.setProgress(1);
		
		colorBtn.setBackgroundResource(R.drawable.white_circular_button);

        int entityId = entry.getType().getId();
        if(entityId == EntityType.ZOMBIE.getId()) {
        	topLayout.setVisibility(View.VISIBLE);
            weaponsLayout.setVisibility(View.VISIBLE);
            equipLayout.setVisibility(View.VISIBLE);
        } else if(entityId == EntityType.ZOMBIE_VILLAGER.getId()) {
        	topLayout.setVisibility(View.VISIBLE);
			weaponsLayout.setVisibility(View.VISIBLE);
			equipLayout.setVisibility(View.VISIBLE);
        } else if(entityId == EntityType.PIG_ZOMBIE.getId()) {
        	topLayout.setVisibility(View.VISIBLE);
			weaponsLayout.setVisibility(View.VISIBLE);
			equipLayout.setVisibility(View.VISIBLE);
        } else if(entityId == EntityType.SKELETON.getId()) {
        	topLayout.setVisibility(View.VISIBLE);
			weaponsLayout.setVisibility(View.VISIBLE);
			equipLayout.setVisibility(View.VISIBLE);
        	witherLayout.setVisibility(View.VISIBLE);
        } else if(entityId == EntityType.WOLF.getId()
				|| entityId == EntityType.OCELOT.getId()) {
        	tamedLayout.setVisibility(View.VISIBLE);
        } else if(entityId == EntityType.CREEPER.getId()) {
        	poweredLayout.setVisibility(View.VISIBLE);
        }
		
		// The equipment XML is parsed only the first time, while itemGroups is still empty.
		if(itemGroups.size() == 0) {
			loadEquipXml(); //读取装备xml内容
		}
		
		// resetForm runs last, clearing the slot, enchantment and level-mode state left from the
		// previous entity.
		resetForm();

	}
	
	/**
	 * Flattens the ticked enchants into [id, level, id, level, ...] using the current mode's map,
	 * and stores the result in the slot's place. The order follows the iteration of selectedIds.
	 */
	public void storeSlotEnchants(int slot, Short id) {
		List<Integer> pairs = new ArrayList<Integer>();
		for (Short eid : selectedIds) {
			Short eValue = null;
			if (maxLevelMode) {
				eValue = maxLevelMap.get(eid);
			} else {
				eValue = levelMap.get(eid);
			}
			// A ticked id with no level in the active map is skipped.
			if (eValue == null) {
				continue;
			}
			pairs.add(eid.intValue());
			pairs.add(eValue.intValue());
		}
		int[] data = null;
		// With nothing ticked the data stays null, so saving an empty list clears the slot's
		// stored enchantments.
		if (pairs.size() > 0) {
			data = new int[pairs.size()];
			for (int i = 0; i < pairs.size(); i++) {
				data[i] = pairs.get(i);
			}
		}
		// Slots 0–3 go into enchantData and slot 4 goes into extraEnchants.
		if (slot < 4) {
			enchantData[slot] = data;
		} else {
			extraEnchants = data;
		}
	}
	
}
