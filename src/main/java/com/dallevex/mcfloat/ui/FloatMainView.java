/*
 * Builds the floating cheat menu as a full-screen overlay window and runs its tabs: general
 * settings, player, potions, enchanting, commands, quick building, custom actions, creatures and
 * items. A radio group on the left shows one right-hand layout at a time. Each tab's layout is
 * handed to its own panel object. Item and creature grids report taps through handleItemClick into
 * onItemClick, which toggles entries in selection containers inherited from FloatData. The add,
 * collect and delete buttons then send those selections to LauncherRuntime and clear them. The
 * launcher callbacks at the end reset panels and runtime toggles when a map is loaded or freed.
 * The constructor, init and show must run in that order before the window is usable.
 */
package com.dallevex.mcfloat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.launcher.FloatLauncherManager;
import com.dallevex.mcfloat.model.EntityItem;
import com.dallevex.mcfloat.model.StoredItem;
import com.dallevex.mcfloat.screenshot.Callback;
import com.dallevex.mcfloat.screenshot.StringUtils;
import com.dallevex.mcfloat.screenshot.ToastUtils;
import com.dallevex.mcfloat.widget.PagerSlidingTabStrip;
import com.plugin.launcher.mod.extend.data.EnchantDataLoader;
import com.mcbox.pesdk.archive.material.Material;
import com.mcbox.pesdk.launcher.LauncherEventListener;
import com.mcbox.pesdk.launcher.LauncherRuntime;
import com.mcbox.pesdk.mcfloat.func.DtItemLimit;
import com.mcbox.pesdk.mcfloat.func.DtLocalStore;
import com.mcbox.pesdk.mcfloat.func.DtPlugin;
import com.mcbox.pesdk.mcfloat.model.PluginItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listens for item taps from the settings panel and grids and for launcher lifecycle events. The
 * selection maps, user bag, collect list and plugin list it edits live in FloatData and are shared
 * with the grid adapters built here.
 */
public class FloatMainView extends FloatData implements NormalSettingsPanel.OnItemClickListener, LauncherEventListener {

    private Context context = null;
    private WindowManager windowManager = null;
    private View mainView = null;
    /**
     * Built once in the constructor and reused each time show adds the root view to the window
     * manager.
     */
    private WindowManager.LayoutParams windowParams = null;
    private View.OnClickListener closeListener = null;

    private ScrollView menuScroll; // 左侧滚动视图

    private ColorStylePanel colorStylePanel; // 配色方案视图
    private PotionPanel potionPanel; // 药水视图
    private EnchantPanel enchantPanel; // 附魔视图
    private CommandPanel commandPanel; // 指令
    private NormalSettingsPanel normalSettingsPanel; // 人物设置
    private PlayerPanel playerPanel; // 属性设置视图
    private GoodsPanel goodsPanel; // 物品视图
    private MobSpawnPanel bioPanel; // 生物视图（自定义）
    private BuildingPanel buildingPanel; // 快速建造
    public GoPanel goPanel; // 自定义动作

    // 添加图片背包
    private LinearLayout bagLayout; // 图片背包的布局
    private LinearLayout itemLayout; // 物品列表的布局

    private static String TAG = "FloatMainView";
    /**
     * Static, so it is shared by all instances, and the constructor does not reset it. It is -1
     * until the goods, creature or go tab is first chosen, then 1, 2 or 4. addSelected and
     * deleteBio do nothing while it is -1, and refreshPage uses it to choose between the creature
     * grid and the item pages.
     */
    private static int rightPanelType = -1;

    /**
     * True between windowManager.addView in show and removeView in hide, so neither call runs
     * twice.
     */
    private boolean attached = false;
    /**
     * Set only when a search finds results. closeSearch uses it to decide whether selections made
     * among those results must be cleared and the pages redrawn.
     */
    private boolean searchActive = false;

    private RelativeLayout normalLayout;
    private RelativeLayout potionLayout; // 药水
    private RelativeLayout goodsLayout; // 物品
    private RelativeLayout bioLayout; // 生物
    private RelativeLayout enchantLayout; // 附魔
    private RelativeLayout playerLayout; // 人物
    private RelativeLayout buildingLayout; // 快速建造
    private RelativeLayout goLayout; // 动作

    // 搜索框状态
    private ImageButton searchSwitchButton;
    private LinearLayout goodsSearchLayout;
    private RelativeLayout goodsAddLayout;
    private EditText searchEdit;
    private LinearLayout itemSearchLayout; // 搜索按钮布局
    private TextView goodsCount; // 物品数量
    private TextView collectTip; // 收藏提示
    private TextView pluginTip; // 外部JS提示
    private TextView bioCountView;
    private TextView searchCancelButton;

    private RadioGroup rightRadioGroup;

    /**
     * 1-based number of the item page in view, and -1 before initPages runs. Static and public, so
     * deleteItems reads it through the class name. The pager index is always currentPage - 1.
     */
    public static int currentPage = -1;
    /**
     * Fixed 1-based page numbers: plugin page 1, bag page 2, collect page 3. Category pages follow
     * these three.
     */
    private static int collectTab = 3;
    private static int pluginTab = 1;
    private static int bagTab = 2;
    /**
     * Category type i sits on page i + typeOffset. For example, type 1 is page 4 at pager index 3.
     */
    private int typeOffset = collectTab; // 第一个分类页的offset，前面依次是js，背包，收藏

    // grid data
    private List<Material> currentMaterials;
    private List<Material> materialsByType;

    /**
     * Count to give per item, taken from the goods seek bar through stepFor. It starts at 1 in
     * initPages.
     */
    private int itemCount;

    // bio grid
    private List<EntityItem> bioItems = new ArrayList<EntityItem>();
    private GridItemAdapter bioAdapter;
    /**
     * Count per creature taken from the creature seek bar through stepFor. It is sent to
     * addItemInventory for each selected creature.
     */
    private int bioCount;
    private GridView bioGrid;
    private LinearLayout bioBottomLayout;
    private SeekBar bioSeekBar;
    private LauncherRuntime launcherRuntime = null;
    /**
     * Number of item pages, 3 + the number of material types. It stays 0 when
     * Material.materialTypeMaps is null, so refreshPage then touches no page.
     */
    private int pageCount;

    private Button goodsAddButton;
    private Button goodsCollectButton;
    private Button bioAddButton;
    private Button selectAllButton;
    private Button deleteButton;
    private SeekBar goodsSeekBar;
    private LinearLayout goodsBottomLayout;

    private Button strongButton;

    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private DisplayMetrics displayMetrics;
    /**
     * pageViews and pageAdapters are filled together in addPage, so entry n of each belongs to
     * page n + 1.
     */
    private List<View> pageViews;
    private List<GridItemAdapter> pageAdapters;
    private Gson gson;
    private String searchText;

    /**
     * Builds only the view and window parameters. init must run before show, since panels and
     * pages are created there. Nothing is added to the window until show.
     */
    public FloatMainView(Context context, View.OnClickListener closeListener) {
        // Only views and window parameters are prepared here. Panels, pages and grid adapters do
        // not exist until init runs.
        this.context = context;
        this.closeListener = closeListener;

        // 获取WindowManager
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent because the view becomes the root of its own window when show
        // adds it.
        mainView = LayoutInflater.from(this.context).inflate(R.layout.mcfloat_main, null);
        mainView.setTag(123);
        mainView.setOnKeyListener(keyListener);
        mainView.setOnTouchListener(touchListener);
        // The root has to hold focus for keyListener to receive Back. The search box hands focus
        // back to it with requestFocus when editing ends.
        mainView.setFocusableInTouchMode(true);
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.CENTER;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        gson = new Gson();
        // Selection containers declared in FloatData are created here, before any grid adapter can
        // read them.
        selectedEntities = new HashMap<>();
        selectedMaterials = new HashMap<>();
        searchResults = new ArrayList<>();
        pendingItems = new ArrayList<>();

        // Static, so the previous instance's page is cleared until initPages sets it to 1.
        currentPage = -1;

        // Taken from the launcher singleton once. Every panel and adapter built in init gets this
        // same runtime.
        launcherRuntime = FloatLauncherManager.getInstance().getLauncherRuntime();
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only touches that reach the root itself, not ones a child consumed, close the
            // window. v here is always mainView, so the id check compares the root's own id.
            if (v.equals(mainView)) {
                Log.d("mydebug", "view.getId():" + v.getId());
                if (v.getId() != R.id.mybag_bottom_layout) {
                    hide();
                    closeListener.onClick(mainView);
                }
            }
            // Claiming ACTION_DOWN keeps the rest of the gesture coming to this listener. Other
            // actions return false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            return false;
        }
    };

    /**
     * 监听后退键
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                mainView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                        closeListener.onClick(mainView);
                    }
                }, 200);
            }
            // Every key that reaches the root is consumed, not only Back. Back closes the window
            // 200 ms after the key is released.
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves every button, so dispatch is by view id. The goods and creature
            // add buttons share addSelected, which branches on rightPanelType.
            if (v.getId() == R.id.goods_add_btn || v.getId() == R.id.bio_add_btn) {
                addSelected();
            } else if (v.getId() == R.id.bio_del_btn) {
                deleteBio();
            } else if (v.getId() == R.id.strong_btn) {
                // With no creature selected nothing happens. With two or more a toast asks for
                // one. With exactly one the creature's detail panel opens for it.
                if (selectedEntities.size() != 0) {
                    if (selectedEntities.size() != 1) {
                        ToastUtils.showToast(context.getApplicationContext(), R.string.animal_one);
                    } else if (bioPanel != null) {
                        bioPanel.showAnimalPanel(true);
                        EntityItem ei = null;
                        // The map holds a single entry here, so the loop leaves ei as that entry.
                        for (Map.Entry<Integer, EntityItem> entry : selectedEntities.entrySet()) {
                            ei = entry.getValue();
                        }
                        bioPanel.bindEntry(ei);
                        // The selection is cleared after binding, so the grid no longer shows that
                        // creature as selected while its panel is open.
                        clearBioSelection();
                    }
                }
            } else if (v.getId() == R.id.goods_collect_btn) {
                collectSelected();
            } else if (v.getId() == R.id.search_switch_item) {
                openSearch();
            } else if (v.getId() == R.id.search_cancel_btn) {
                closeSearch();
            } else if (v.getId() == R.id.item_search_layout) {
                // Tapping the search button layout runs the same search as the keyboard's search
                // action in initPages.
                searchText = searchEdit.getText().toString();
                if (searchText != null) {
                    searchMaterials(searchText);
                }
            } else if (v.getId() == R.id.del_bagitem_btn) {
                deleteItems();
            } else if (v.getId() == R.id.sel_bagall_btn) {
                selectAll();
            }
        }

    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Both seek bars go through stepFor. For example, progress 40 shows 16 and progress 62
            // or more shows 64.
            if (seekBar.getId() == R.id.bio_seek_bar) {
                bioCount = stepFor(progress);
                bioCountView.setText(String.valueOf(bioCount));
            } else if (seekBar.getId() == R.id.seek_bar) {
                // On an empty collect page the count is pinned to 1, and the bar is pushed back to
                // progress 1 on each move.
                if (currentPage == collectTab && (collectBag == null || collectBag.size() == 0)) {
                    itemCount = 1;
                    goodsCount.setText(String.valueOf(itemCount));
                    goodsSeekBar.setProgress(1);
                } else {
                    itemCount = stepFor(progress);
                    goodsCount.setText(String.valueOf(itemCount));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    };

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // GoodsPanel sends REFRESH_MSG after changing the bag, so only the bag page, page 2,
            // is redrawn.
            if (msg.what == GoodsPanel.REFRESH_MSG) {
                // 刷新界面
                refreshPage(true, bagTab);
            } else if (msg.what == MobSpawnPanel.SAVE_MSG) {
                // After MobSpawnPanel saves, the strong button is greyed and loses its listener.
                // onItemClick attaches it again when the selection returns to exactly one
                // creature.
                strongButton.setOnClickListener(null);
                strongButton.setBackgroundResource(R.color.desc_grey);
                bioAdapter.notifyDataSetChanged();
            }
        }

    };

    Callback loadCallback = new Callback() {

        @Override
        public void onResult(Object... result) {
            ToastUtils.showToast(context.getApplicationContext(), R.string.toast_loading_js);
            // Runs when the plugin page's adapter reports a result. Loading is asynchronous and
            // ends by messaging jsLoadHandler.
            launcherRuntime.getDtPlugin().loadPluginDrw(jsLoadHandler);
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler jsLoadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Any message marks plugins ready and redraws only the plugin page, page 1.
            pluginReady = true;
            refreshPage(true, pluginTab);
        }

    };

    RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Every branch first hides all right-hand layouts, and the command panel with them, so
            // exactly one tab's content shows.
            if (checkedId == R.id.rb_normal) {
                hideAllPages();
                normalLayout.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rb_player) {
                hideAllPages();
                playerLayout.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rb_building) {
                hideAllPages();
                buildingLayout.setVisibility(View.VISIBLE);
                scrollToBottom();
            } else if (checkedId == R.id.rb_thing) {
                // Goods tab. The selection is cleared and the view moves to the bag page, which is
                // reloaded from the runtime, unless the bag page is already current.
                rightPanelType = 1;
                hideAllPages();
                goodsLayout.setVisibility(View.VISIBLE);
                clearSelections();
                if (currentPage != bagTab) {
                    currentPage = bagTab;
                    loadBagItems();
                    pager.setCurrentItem(bagTab - 1);
                }
                // single is false, so every item page is redrawn. The type argument here is only
                // logged.
                refreshPage(false, typeOffset + 1);
            } else if (checkedId == R.id.rb_biological) {
                rightPanelType = 2;
                hideAllPages();
                bioLayout.setVisibility(View.VISIBLE);
                // rightPanelType was set to 2 just above, so refreshPage redraws only the creature
                // grid and ignores the 0.
                refreshPage(true, 0);
                clearBioSelection();
                scrollToBottom();
            } else if (checkedId == R.id.rb_portion) {
                hideAllPages();
                potionLayout.setVisibility(View.VISIBLE);
                scrollToBottom();
            } else if (checkedId == R.id.rb_enchant) {
                hideAllPages();
                enchantLayout.setVisibility(View.VISIBLE);
                scrollToBottom();
            } else if (checkedId == R.id.rb_command) {
                hideAllPages();
                // The command tab has no right-hand layout of its own. Its panel is shown over the
                // main view.
                commandPanel.show();
            } else if (checkedId == R.id.rb_go) {
                rightPanelType = 4;
                hideAllPages();
                goLayout.setVisibility(View.VISIBLE);
                goPanel.refresh();
                scrollToBottom();
            }
        }
    };

    private void bindBioPage() {
        // Wires the creature tab's grid, seek bar and buttons, then builds MobSpawnPanel on the
        // same layout with messageHandler so it can post SAVE_MSG back.
        bioGrid = bioLayout.findViewById(R.id.gridview);
        bioAdapter = new GridItemAdapter(context, 0, this, launcherRuntime);
        bioGrid.setAdapter(bioAdapter);
        bioCount = 1;
        bioSeekBar = bioLayout.findViewById(R.id.bio_seek_bar);
        bioSeekBar.setProgress(bioCount);
        bioCountView = bioLayout.findViewById(R.id.bio_count);
        // Shows itemCount rather than bioCount. Both are 1 at this point because initPages runs
        // first.
        bioCountView.setText(String.valueOf(itemCount));
        bioSeekBar.setOnSeekBarChangeListener(seekBarListener);
        bioAddButton = bioLayout.findViewById(R.id.bio_add_btn);
        bioAddButton.setOnClickListener(clickListener);
        // The field is reused for the delete button, so after this line bioAddButton refers to the
        // delete button. Both buttons go to clickListener.
        bioAddButton = bioLayout.findViewById(R.id.bio_del_btn);
        bioAddButton.setOnClickListener(clickListener);
        strongButton = bioLayout.findViewById(R.id.strong_btn);
        strongButton.setOnClickListener(clickListener);
        bioBottomLayout = bioLayout.findViewById(R.id.bio_bottom_layout);
        strongButton.setVisibility(View.VISIBLE);
        // Receives messageHandler and shares launcherRuntime with the grid adapter above.
        bioPanel = new MobSpawnPanel(bioLayout, context, messageHandler, launcherRuntime);
        bioPanel.initViews();
    }

    // 初始化添加图片背包
    private void initPages() {
        // Creates one grid page per item source in a fixed order, then wires the goods tab's
        // buttons, seek bar, search box, pager and tab strip.
        Map typeMaps = Material.materialTypeMaps;

        pageViews = new ArrayList<View>();
        pageAdapters = new ArrayList<GridItemAdapter>();
        DtPlugin dtPlugin = launcherRuntime.getDtPlugin();
        // pluginItems keeps its earlier value when the runtime returns no list.
        if (dtPlugin.getPluginList() != null) {
            pluginItems = dtPlugin.getPluginList();
        }

        // Runs before the pages are built, so the collect page can show the stored list as soon as
        // it appears.
        loadCollect();
        if (typeMaps != null) {
            // Pages are appended in this order so that their 1-based numbers match pluginTab,
            // bagTab and collectTab. The numbers passed are the column types the adapters and
            // onItemClick switch on.
            addPage(67890); // load plugin for first page
            addPage(100); // add bag page
            addPage(12345); // add collect page
            int typeCount = typeMaps.size();
            // For example, 9 material types give pageCount 12, with types 1 to 9 on pages 4 to 12.
            pageCount = typeOffset + typeCount;
            for (int i = 1; i <= typeCount; i++) {
                addPage(i);
            }
        }

        // The pager starts on index 0, the plugin page.
        currentPage = 1;

        /* 添加物品页面数据 */
        goodsPanel = new GoodsPanel(goodsLayout, context, launcherRuntime, messageHandler, this);
        goodsPanel.initViews();

        goodsAddLayout = goodsLayout.findViewById(R.id.goods_add_layout);
        goodsSearchLayout = goodsLayout.findViewById(R.id.goods_search_layout);

        // 设置背包布局
        bagLayout = goodsLayout.findViewById(R.id.mybagly);
        // 设置物品布局
        itemLayout = goodsLayout.findViewById(R.id.itemly);

        goodsBottomLayout = goodsLayout.findViewById(R.id.goods_bottom_layout);

        itemCount = 1;

        // 按钮
        goodsCollectButton = goodsLayout.findViewById(R.id.goods_collect_btn);
        goodsCollectButton.setOnClickListener(clickListener);
        goodsAddButton = goodsLayout.findViewById(R.id.goods_add_btn);
        goodsAddButton.setOnClickListener(clickListener);
        deleteButton = goodsLayout.findViewById(R.id.del_bagitem_btn);
        deleteButton.setOnClickListener(clickListener);
        selectAllButton = goodsLayout.findViewById(R.id.sel_bagall_btn);
        selectAllButton.setOnClickListener(clickListener);

        goodsSeekBar = goodsLayout.findViewById(R.id.seek_bar);
        goodsSeekBar.setProgress(itemCount);
        goodsCount = goodsLayout.findViewById(R.id.count);
        goodsCount.setText(String.valueOf(itemCount));

        searchCancelButton = goodsLayout.findViewById(R.id.search_cancel_btn);
        searchCancelButton.setOnClickListener(clickListener);
        searchSwitchButton = goodsLayout.findViewById(R.id.search_switch_item);
        searchSwitchButton.setOnClickListener(clickListener);

        searchEdit = goodsLayout.findViewById(R.id.float_search_etxt);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = searchEdit.getText().toString();
                    if (searchText != null) {
                        searchMaterials(searchText);
                    }
                }
                mainView.requestFocus();
                return false;
            }

        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mainView.requestFocus();
                }
                return false;
            }

        });

        itemSearchLayout = goodsLayout.findViewById(R.id.item_search_layout);
        itemSearchLayout.setOnClickListener(clickListener);
        goodsSeekBar.setOnSeekBarChangeListener(seekBarListener);

        displayMetrics = context.getResources().getDisplayMetrics();
        pager = goodsLayout.findViewById(R.id.pager);
        tabStrip = goodsLayout.findViewById(R.id.tabs);
        tabStrip.setOnTabPageChangeListener(new PagerSlidingTabStrip.OnTabPageChangeListener() {
            @Override
            public boolean onPageChanged(int page) {
                // The tab strip reports a 0-based index, hence the + 1. The collect page and
                // category pages show the item grid, while the bag page shows the bag layout
                // instead.
                currentPage = page + 1;
                if (currentPage == collectTab) {
                    // 显示收藏
                    itemLayout.setVisibility(View.VISIBLE);
                    bagLayout.setVisibility(View.GONE);
                    goodsCollectButton.setText(context.getResources().getString(R.string.remove));
                    refreshPage(true, collectTab);
                } else if (currentPage == bagTab) {
                    // game mode 1: creative
                    if (launcherRuntime.getGameMode() == 1) {
                        // Game mode 1 is treated as creative (see the comment above), so the bag
                        // is emptied instead of read from the runtime and the page is not redrawn.
                        userBag.clear();
                    } else {
                        loadBagItems();
                        refreshPage(true, bagTab);
                    }
                    // 我的背包
                    itemLayout.setVisibility(View.GONE);
                    bagLayout.setVisibility(View.VISIBLE);
                    selectAllButton.setVisibility(View.VISIBLE);
                } else {
                    // 显示动态加载
                    itemLayout.setVisibility(View.VISIBLE);
                    bagLayout.setVisibility(View.GONE);
                    goodsCollectButton.setText(context.getResources().getString(R.string.collect));
                }
                // Greys or lights up the add and collect buttons for whichever page is now
                // current.
                updateButtons();
                return true;
            }
        });

        // The adapter reads pageViews, so all pages must be added before this call.
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);

        styleTabs(tabStrip);
    }

    /**
     * hideAllPages also runs from the radio check in initViews before commandPanel exists, hence
     * the null check.
     */
    private void hideAllPages() {
        normalLayout.setVisibility(View.GONE);
        potionLayout.setVisibility(View.GONE);
        goodsLayout.setVisibility(View.GONE);
        bioLayout.setVisibility(View.GONE);
        enchantLayout.setVisibility(View.GONE);
        playerLayout.setVisibility(View.GONE);
        buildingLayout.setVisibility(View.GONE);
        goLayout.setVisibility(View.GONE);
        // Dismissing the command panel here means that switching to any tab closes it.
        if (commandPanel != null) {
            commandPanel.dismiss();
        }
    }

    /**
     * Sizes are given in dp and sp and converted to pixels with the screen's DisplayMetrics, so
     * they scale with density.
     */
    private void styleTabs(PagerSlidingTabStrip tabStrip) {
        // 设置Tab是自动填充满屏幕的
        tabStrip.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabStrip.setDividerColor(Color.parseColor("#00000000"));
        // 设置Tab底部线的高度
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54,
                displayMetrics));
        // 设置Tab Indicator的高度
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                displayMetrics));
        // 设置Tab标题文字的大小
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics));
        // 设置Tab Indicator的颜色
        tabStrip.setIndicatorColor(Color.parseColor("#27a377"));
        // 设置选中Tab文字的颜色
        tabStrip.setSelectedTextColor(Color.parseColor("#ffffff"));
        // 取消点击Tab时的背景色
        tabStrip.setTabBackground(Color.parseColor("#00000000"));
    }

    /**
     * Pages are created once in initPages and reused. instantiateItem adds the stored view and
     * destroyItem removes that same view, so isViewFromObject can compare by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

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
            String title = null;
            // Positions are 0-based and the tab numbers 1-based. For example, position 1 gives
            // page 2, the bag.
            if (position + 1 == pluginTab) {
                title = "JS";
            } else if (position + 1 == collectTab) {
                title = context.getResources().getString(R.string.collect);
            } else if (position + 1 == bagTab) {
                title = context.getResources().getString(R.string.my_bag);
            } else {
                // Category titles come from the type map. Position 3 looks up type 3 - 3 + 1 = 1.
                title = Material.materialTypeMaps.get(position - typeOffset + 1).getName();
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
    };

    /**
     * Every page uses the same grid layout. Only the plugin page gets the adapter that takes
     * loadCallback, and only the first collect and plugin pages supply the tip views that
     * updateButtons toggles.
     */
    private void addPage(Integer type) {
        View page = LayoutInflater.from(context).inflate(R.layout.float_right_gridview_normal,
                null);
        GridView gridView = page.findViewById(R.id.gridview);
        GridItemAdapter adapter = null;
        // 12345 and 67890 are the column types of the collect and plugin pages, which onItemClick
        // also switches on. 100 is the bag page's type.
        if (type == 12345) { // collect
            if (collectTip == null) {
                collectTip = page.findViewById(R.id.tip);
            }
        } else if (type == 67890) { // load plugins in first tab
            if (pluginTip == null) {
                pluginTip = page.findViewById(R.id.tip);
            }
            adapter = new GridItemAdapter(context, type, loadCallback, this, launcherRuntime);
        }

        // Pages other than the plugin page, including the collect page, get the plain adapter.
        if (adapter == null) {
            adapter = new GridItemAdapter(context, type, this, launcherRuntime);
        }
        gridView.setAdapter(adapter);
        pageAdapters.add(adapter);
        pageViews.add(page);
    }

    /**
     * Maps seek bar progress to a count: 0 gives 1, 1 to 31 give progress / 3 with a floor of 1,
     * 32 to 48 give 16, 49 to 61 give 32, and 62 or more give 64. For example, 2 gives 1, 31 gives
     * 10 and 50 gives 32.
     */
    private int stepFor(int progress) {
        int count = 1;
        if (progress == 0) {
            count = 1;
        } else if (progress < 32) {
            // Integer division. For example, 29 / 3 is 9.
            int step = progress / 3;
            count = step;
            if (step == 0) {
                count = 1;
            }
        } else if (progress <= 48) {
            count = 16;
        } else if (progress < 62) {
            count = 32;
        } else {
            count = 64;
        }
        return count;
    }

    /**
     * The add and collect buttons are greyed on an empty collect page or an empty plugin page and
     * are green everywhere else. Colors change, but the buttons stay clickable.
     */
    private void updateButtons() {
        try {
            // The empty tip is shown only on the collect or plugin page it belongs to. Any other
            // page hides both tips.
            if (currentPage == collectTab && (collectBag == null || collectBag.size() == 0)) {
                if (collectTip != null) {
                    collectTip.setVisibility(View.VISIBLE);
                    collectTip.setText(context.getString(R.string.items_collect_tip));
                }
                // 按钮置灰
                goodsAddButton.setBackgroundColor(context.getResources().getColor(
                        R.color.float_btn_grey));
                goodsCollectButton.setBackgroundColor(context.getResources().getColor(
                        R.color.float_btn_grey));
                goodsAddButton.setTextColor(context.getResources().getColor(R.color.white));
                goodsCollectButton.setTextColor(context.getResources().getColor(R.color.white));
            } else if (currentPage == pluginTab && (pluginItems == null || pluginItems.size() == 0)) {
                if (pluginTip != null) {
                    pluginTip.setVisibility(View.VISIBLE);
                    pluginTip.setText(context.getString(R.string.items_plugin_tip));
                }
                // 按钮置灰
                goodsAddButton.setBackgroundColor(context.getResources().getColor(
                        R.color.float_btn_grey));
                goodsCollectButton.setBackgroundColor(context.getResources().getColor(
                        R.color.float_btn_grey));
                goodsAddButton.setTextColor(context.getResources().getColor(R.color.white));
                goodsCollectButton.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                if (pluginTip != null) {
                    pluginTip.setVisibility(View.GONE);
                }
                if (collectTip != null) {
                    collectTip.setVisibility(View.GONE);
                }
                // 按钮高亮
                goodsAddButton.setBackgroundColor(context.getResources().getColor(
                        R.color.float_btn_green));
                goodsCollectButton.setBackgroundColor(context.getResources().getColor(
                        R.color.float_btn_green));
                goodsAddButton.setTextColor(context.getResources().getColor(R.color.float_btn_txt));
                goodsCollectButton.setTextColor(context.getResources().getColor(
                        R.color.float_btn_txt));
            }
        } catch (Exception e) {
            // Any exception is printed and the buttons keep their previous colors.
            e.printStackTrace();
        }
    }

    /**
     * The whole collect list is stored as one JSON string under a fixed key, so every save
     * overwrites the last.
     */
    private void saveCollect() {
        DtLocalStore.setKeyVar("collect_bag_key", gson.toJson(collectBag));
    }

    /**
     * An empty or missing value leaves collectBag unchanged. A parse failure is printed and also
     * leaves it unchanged.
     */
    private void loadCollect() {
        String value = DtLocalStore.getKeyVar("collect_bag_key");
        try {
            // Gson needs the TypeToken to rebuild a List of StoredItem rather than a list of
            // generic maps.
            if (!StringUtils.isEmpty(value)) {
                collectBag = gson.fromJson(value, new TypeToken<List<StoredItem>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the collect page the button removes the selected items. On any other page it adds the
     * selected materials to the collect list. Both paths persist the list through saveCollect.
     */
    private void collectSelected() {
        boolean isNew = false;
        // Removal is refreshed and the buttons updated before the selection is cleared and the
        // list saved.
        if (currentPage == collectTab) { // remove
            if (collectBag == null) {
                return;
            }
            // removeAll relies on StoredItem equality to match entries.
            collectBag.removeAll(selectedCollect);
            refreshPage(true, currentPage);
            updateButtons();
            selectedCollect.clear();
            saveCollect();
        } else { // collect
            if (selectedMaterials.size() > 0) { // user select from category page
                // When the list is first created, the view jumps to the collect page instead of
                // refreshing it, so the user sees the new list.
                if (collectBag == null) { // if empty
                    collectBag = new ArrayList<StoredItem>();
                    isNew = true;
                }

                for (Map.Entry<Integer, Material> entry : selectedMaterials.entrySet()) {
                    Material item = entry.getValue();
                    StoredItem storedItem = new StoredItem(item.getId(), item.getName(),
                            item.getDamage(), "");
                    // Materials are stored with an empty extra, which marks them as not enchanted.
                    // An item already in the list gets a toast naming it and is not added twice.
                    if (!collectBag.contains(storedItem)) {
                        collectBag.add(storedItem);
                        saveCollect();
                    } else {
                        ToastUtils.showSingleText(context, item.getName()
                                + context.getResources().getString(R.string.has_collected));
                    }
                }

                // The pager index is collectTab - 1 because pager positions are 0-based.
                if (isNew) { // if new , jump to collect page
                    pager.setCurrentItem(collectTab - 1);
                } else {
                    refreshPage(true, collectTab);
                }

                selectedMaterials.clear();
                updateButtons();
                // This toast shows even when every selected item was already collected.
                Toast.makeText(context, R.string.collection_finish, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the current selection to the game inventory. Creatures use bioCount and items use
     * itemCount. Per-item limits from DtItemLimit can lower the count, and each lowered item adds
     * a line to the toast.
     */
    private void addSelected() {
        // Does nothing until the goods or creature tab has been opened at least once.
        if (rightPanelType != -1) {
            StringBuilder limitNotices = new StringBuilder();
            // Creatures go through addItemInventory with kind 1, their type id, bioCount and
            // damage 0. The selection is cleared afterwards.
            if (rightPanelType == 2) { // bio
                if (selectedEntities == null || selectedEntities.size() == 0) {
                    if (launcherRuntime.getGameMode() != 1) {
                        Toast.makeText(context, R.string.select_biology_to_add, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(context, R.string.wait_adding, Toast.LENGTH_SHORT).show();
                    for (Map.Entry<Integer, EntityItem> entry : selectedEntities.entrySet()) {
                        EntityItem item = entry.getValue();
                        // 1: add an entity
                        launcherRuntime.addItemInventory(1, item.getType().getId(),
                                bioCount, 0);
                    }
                    selectedEntities.clear();
                    refreshPage(true, currentPage);
                    Toast.makeText(context, R.string.add_finish, Toast.LENGTH_SHORT).show();
                }
            } else if (rightPanelType == 1) { // goods
                // In game mode 1 nothing is added. Material and plugin selections are dropped and
                // the page redrawn, but the collect selection is kept.
                if (launcherRuntime.getGameMode() == 1) { // creation
                                                          // mode not
                                                          // allow add
                                                          // items
                    Toast.makeText(context, R.string.mcfloat_cannt_add_goods, Toast.LENGTH_SHORT)
                            .show();
                    // selectedCollect is not cleared on this path.
                    selectedMaterials.clear();
                    selectedPlugins.clear();
                    refreshPage(true, currentPage);
                } else if (currentPage == collectTab) { // collect
                    // An empty collect page returns without a toast.
                    if (collectBag == null || collectBag.size() == 0) {
                        return;
                    }

                    if (selectedCollect.size() == 0) {
                        Toast.makeText(context, R.string.select_good_add, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (launcherRuntime.getGameMode() != 1) {
                            Toast.makeText(context, R.string.wait_adding, Toast.LENGTH_SHORT).show();
                        }

                        for (StoredItem item : selectedCollect) {
                            // extra holds comma-separated integers, each trimmed, so "16, 17"
                            // gives {16, 17}. A non-numeric entry throws NumberFormatException out
                            // of the loop, and items handled before it stay added.
                            if (!StringUtils.isEmpty(item.extra)) { // enchanted items
                                String[] parts = item.extra.split(",");
                                int[] enchantments = new int[parts.length];
                                for (int i = 0; i < parts.length; i++) {
                                    enchantments[i] = Integer.parseInt(parts[i].trim());
                                }
                                launcherRuntime.addEnchantItemInventory(item.id, 0, enchantments,
                                        itemCount);
                            } else {
                                // A limit of -1 means no limit. For example, with a limit of 16
                                // and itemCount 64, realCount becomes 16 and one notice line is
                                // appended.
                                int limitNum = DtItemLimit.getLimitNum(item.id, item.damage);
                                int realCount = itemCount;
                                if (limitNum > -1) {
                                    realCount = Math.min(limitNum, itemCount);
                                }
                                if (realCount != itemCount) {
                                    limitNotices.append(String.format("每次只能添加%d", limitNum));
                                    limitNotices.append("\t\n");
                                }
                                // 0: add an item
                                launcherRuntime.addItemInventory(0, item.id, realCount,
                                        item.damage);
                            }
                        }

                        selectedCollect.clear();
                        refreshPage(true, currentPage);
                        if (!StringUtils.isEmpty(limitNotices.toString())) {
                            Toast.makeText(context, limitNotices.toString(), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(context, R.string.add_finish, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (currentPage == pluginTab) { // plugin items
                    // Plugin items are sent with damage 0 and itemCount. No toast follows, and the
                    // plugin selection stays as it was.
                    if (selectedPlugins == null || selectedPlugins.size() == 0) {
                        Toast.makeText(context, R.string.select_good_add, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        for (Map.Entry<Integer, PluginItem> entry : selectedPlugins.entrySet()) {
                            PluginItem item = entry.getValue();
                            launcherRuntime.addItemInventory(0, item.id, itemCount, 0);
                        }
                    }
                } else { // categories
                    // Category selections come from selectedMaterials, which onItemClick fills
                    // from either the category list or the search results.
                    if (selectedMaterials == null || selectedMaterials.size() == 0) {
                        if (launcherRuntime.getGameMode() != 1) {
                            Toast.makeText(context, R.string.select_good_add, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        for (Map.Entry<Integer, Material> entry : selectedMaterials.entrySet()) {
                            Material item = entry.getValue();
                            int limitNum = DtItemLimit.getLimitNum(item.getId(), item.getDamage());
                            int realCount = itemCount;
                            if (limitNum > -1) {
                                realCount = Math.min(limitNum, itemCount);
                            }
                            if (realCount != itemCount) {
                                limitNotices.append(String.format("每次只能添加%d", limitNum));
                                limitNotices.append("\t\n");
                            }
                            // Kind 0 adds an item with the material's own damage value.
                            launcherRuntime.addItemInventory(0, item.getId(), realCount, item.getDamage());
                        }
                        selectedPlugins.clear();
                        selectedMaterials.clear();
                        refreshPage(true, currentPage);
                        if (!StringUtils.isEmpty(limitNotices.toString())) {
                            Toast.makeText(context, limitNotices.toString(), Toast.LENGTH_SHORT)
                                    .show();
                        } else if (launcherRuntime.getGameMode() != 1) {
                            Toast.makeText(context, R.string.add_finish, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every entity of each selected creature type through the runtime, then clears the
     * selection and redraws the creature grid.
     */
    private void deleteBio() {
        if (rightPanelType != -1) {
            if (rightPanelType == 2) {
                if (selectedEntities == null || selectedEntities.size() == 0) {
                    Toast.makeText(context, R.string.select_biology_to_delete, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Only the type id is used, so all creatures of that type are removed, not a
                    // single one.
                    for (EntityItem ei : selectedEntities.values()) {
                        launcherRuntime.removeEntityTypeItems(ei.getType().getId());
                    }
                    selectedEntities.clear();
                    refreshPage(true, currentPage);
                    Toast.makeText(context, R.string.select_biology_to_delete_tip, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Clears only creature selections. Item selections are cleared by clearSelections.
     */
    private void clearBioSelection() {
        selectedEntities.clear();
    }

    private void clearSelections() {
        selectedMaterials.clear();
        selectedCollect.clear();
    }

    /**
     * Order matters here. Layouts are looked up before the radio check fires checkListener. Pages
     * are built before the creature page, whose text reads itemCount set in initPages. Panels are
     * constructed before their initViews calls.
     */
    private void initViews() {
        if (mainView != null) {
            menuScroll = mainView.findViewById(R.id.menuesv);
            normalLayout = mainView.findViewById(R.id.right_normal);

            playerLayout = mainView.findViewById(R.id.right_player);
            potionLayout = mainView.findViewById(R.id.right_portion);
            goodsLayout = mainView.findViewById(R.id.right_goods);
            bioLayout = mainView.findViewById(R.id.right_bio);
            enchantLayout = mainView.findViewById(R.id.right_enchant);
            buildingLayout = mainView.findViewById(R.id.right_building);
            goLayout = mainView.findViewById(R.id.right_go);

            rightRadioGroup = mainView.findViewById(R.id.radiogroup_right);
            rightRadioGroup.setOnCheckedChangeListener(checkListener);

            // Checking the player tab fires checkListener at once. The player tab is therefore the
            // one shown first.
            rightRadioGroup.check(R.id.rb_player);

            // Panels that get this receive item clicks or refresh requests back through this
            // object.
            enchantPanel = new EnchantPanel(context, enchantLayout, this, launcherRuntime);
            potionPanel = new PotionPanel(context, potionLayout, launcherRuntime);
            colorStylePanel = new ColorStylePanel(context, normalLayout, launcherRuntime);
            normalSettingsPanel = new NormalSettingsPanel(context, normalLayout, this, launcherRuntime);
            playerPanel = new PlayerPanel(context, playerLayout, launcherRuntime);
            buildingPanel = new BuildingPanel(context, buildingLayout, this, launcherRuntime);
            goPanel = new GoPanel(context, goLayout, this, launcherRuntime);
            // bioItems must line up with the order the creature grid shows, because onItemClick
            // picks an entry by grid position.
            bioItems = GridItemAdapter.loadEntityItems(context);

            // initPages creates the item pages and sets currentPage to 1.
            initPages();
            bindBioPage();

            normalSettingsPanel.initViews();
            playerPanel.initViews();
            enchantPanel.initViews();
            colorStylePanel.setupViews();
            potionPanel.setup();
            buildingPanel.initViews();
            goPanel.initViews();
            // Built last, after all the layouts, with the whole main view as its host.
            commandPanel = new CommandPanel(context, mainView, launcherRuntime);
            // Closing the panel leaves 指令 checked, so a tap on it must show the panel again.
            mainView.findViewById(R.id.rb_command).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commandPanel.show();
                }
            });

            // 加载物品栏数量上限
            DtItemLimit.loadData();
        }
    }

    /**
     * Called from show, so each opening starts with no creature or material selection and no
     * active search. Collect and bag selections are kept.
     */
    private void resetState() {
        selectedEntities.clear();
        selectedMaterials.clear();

        searchResults.clear();
        useSearchResults = false;
    }

    /**
     * Must run once before show, which calls goPanel.refresh and needs the panel created here.
     */
    public void init() {
        initViews();
    }

    /**
     * Toggles the tapped entry in the selection container that belongs to the grid's column type,
     * then redraws the current page. A position past the end of the list is ignored.
     */
    public void onItemClick(int columnType, View view, int position) {
        // 在选择时更新button
        currentMaterials = null;
        materialsByType = null;
        if (columnType == 0) { // 生物
            EntityItem entry = null;
            // Creatures are looked up in bioItems by position, and the selection is keyed by
            // entity type id, so a second tap removes the entry.
            if (bioItems.size() > position) {
                entry = bioItems.get(position);
            }

            if (entry == null) {
                return;
            }

            int entryID = entry.getType().getId();

            if (selectedEntities.containsKey(entryID)) {
                selectedEntities.remove(entryID);
            } else {
                selectedEntities.put(entryID, entry);
            }

            // The strong button is green only while exactly one creature is selected; with more it
            // answers with a toast.
            if (selectedEntities.size() == 1) {
                strongButton.setOnClickListener(clickListener);
                strongButton.setBackgroundResource(R.color.much_green);
            } else {
                strongButton.setBackgroundResource(R.color.desc_grey);
            }
        } else if (columnType < 10) { // 物品分类页
            // Category types below 10 land here. While a search is active, the position indexes
            // searchResults instead of the category list.
            materialsByType = Material.materialTypeDataMaps.get(columnType);
            if (!useSearchResults) {
                currentMaterials = materialsByType;
            } else {
                currentMaterials = searchResults;
            }

            Material item = null;
            if (currentMaterials != null && currentMaterials.size() > position) {
                item = currentMaterials.get(position);
            }

            if (item == null) {
                return;
            }

            // The material id goes in the upper bits and the damage in the lower 16 bits. For
            // example, id 5 with damage 2 gives 5 * 65536 + 2 = 327682, so each id and damage pair
            // gets its own key.
            int hash = (item.getId() << 16) + item.getDamage();
            if (selectedMaterials.containsKey(hash)) {
                selectedMaterials.remove(hash);
            } else {
                selectedMaterials.put(hash, item);
            }
        } else if (columnType == 100) { // 我的背包
            if (selectedIndexes.contains(position)) {
                // The position is boxed so that, on a list, the value is removed rather than the
                // element at that index.
                selectedIndexes.remove(Integer.valueOf(position));
            } else {
                selectedIndexes.add(position);
            }

            // The bag's edit button is active only when exactly one slot is selected, because
            // selectAll edits a single item.
            if (selectedIndexes.size() == 1) {
                selectAllButton.setOnClickListener(clickListener);
                selectAllButton.setBackgroundResource(R.color.much_green);
            } else {
                selectAllButton.setOnClickListener(null);
                selectAllButton.setBackgroundResource(R.color.desc_grey);
            }

        } else if (columnType == 12345) { // 收藏
            // Collect entries are toggled by StoredItem equality. Selecting an enchanted one shows
            // its enchantments as a toast.
            if (collectBag != null && collectBag.size() > position) {
                StoredItem item = collectBag.get(position);
                if (selectedCollect.contains(item)) {
                    selectedCollect.remove(item);
                } else {
                    selectedCollect.add(item);
                    if (!StringUtils.isEmpty(item.extra)) { // enchanted item
                        // extra holds the enchantment list in the form the add path splits on
                        // commas.
                        String tip = EnchantDataLoader.describeEnchants(item.extra);
                        if (!StringUtils.isEmpty(tip)) {
                            ToastUtils.showText(context.getApplicationContext(), tip);
                        }
                    }
                }
            }
        } else if (columnType == 67890) { // plugins
            // Plugin selections are keyed by plugin item id.
            if (pluginItems != null && pluginItems.size() > position) {
                PluginItem item = pluginItems.get(position);
                if (selectedPlugins.containsKey(item.id)) {
                    selectedPlugins.remove(item.id);
                } else {
                    selectedPlugins.put(item.id, item);
                }
            }
        }

        // Redraws the page in view, or the creature grid when rightPanelType is 2.
        refreshPage(true, currentPage);
    }

    /* 搜索 */
    void searchMaterials(String name) {
        // Searches every material category by substring of the name. It runs only after initPages
        // and only on the goods tab.
        if (name != null && currentPage != -1) {
            useSearchResults = true;
            searchResults.clear();
            if (rightPanelType == 1) { // 物品
                Map typeMaps = Material.materialTypeMaps;
                if (typeMaps != null) {
                    // The search is case-sensitive and scans all categories in key order, so
                    // results keep category order.
                    for (Integer category : (Set<Integer>) typeMaps.keySet()) {
                        for (Material material : Material.materialTypeDataMaps.get(category)) {
                            if (material.getName() != null && material.getName().contains(name)) {
                                searchResults.add(material);
                            }
                        }
                    }
                }
                // With no matches, nothing changes on screen. useSearchResults is still true, and
                // searchResults is now empty.
                if (searchResults.size() > 0) {
                    searchActive = true;
                    // Pager index collectTab is page collectTab + 1, the first category page,
                    // which is where the results are shown.
                    pager.setCurrentItem(collectTab);// jump to the search
                                                     // result tab.
                    currentPage = collectTab + 1;
                    refreshPage(true, currentPage);
                }
            }
        }
    }

    /**
     * type is a 1-based page number. single redraws only that page and ignores numbers outside 1
     * to pageCount. Otherwise all item pages are redrawn. On the creature tab only the creature
     * grid is redrawn, whatever the arguments.
     */
    public void refreshPage(boolean single, int type) {
        if (rightPanelType == 2) { // bio
            bioAdapter.notifyDataSetChanged();
        } else {
            if (single) {
                Log.d("mydebug", "singelPage:" + type);
                // For example, page 3 redraws pageAdapters[2], the collect page.
                if (type >= 1 && type <= pageCount) {
                    pageAdapters.get(type - 1).notifyDataSetChanged();
                }
            } else {
                Log.d("mydebug", "allPage:" + type);
                for (int i = 1; i <= pageCount; i++) {
                    pageAdapters.get(i - 1).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Clears creature, material and search state, refreshes the go panel, and adds the window if
     * it is not already shown.
     */
    public void show() {
        resetState();
        goPanel.refresh();
        // 判断是否已添加到窗口
        if (!attached) {
            windowManager.addView(mainView, windowParams);
            attached = true;
        }
        // With the goods or creature tab open, all item pages are redrawn, or the creature grid on
        // the creature tab. The 2 is only logged.
        if (rightPanelType == 1 || rightPanelType == 2) {
            refreshPage(false, 2);
        }
    }

    /**
     * Runs FloatData's handling first. Any exception from onItemClick is printed and goes no
     * further.
     */
    @Override
    public void handleItemClick(int columnType, View view, int position) {
        super.handleItemClick(columnType, view, position);
        try {
            onItemClick(columnType, view, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the window only if it was added, and marks it detached so show can add it again.
     */
    public void hide() {
        if (attached) {
            windowManager.removeView(mainView);
            attached = false;
        }
    }

    /**
     * Removes the window but leaves attached true, unlike hide.
     */
    public void detach() {
        if (attached) {
            windowManager.removeView(mainView);
        }
    }

    /* 背包中全选 */
    void selectAll() {
        // Despite its name, this opens the goods panel's edit mode for the one selected bag slot.
        // An empty bag or any other number of selected slots gives a toast.
        if (userBag.size() == 0) {
            Toast.makeText(context, R.string.no_good, Toast.LENGTH_SHORT).show();
        } else if (selectedIndexes.size() != 1) {
            Toast.makeText(context, R.string.good_one, Toast.LENGTH_SHORT).show();
        } else {
            if (goodsPanel != null) {
                goodsPanel.setEditMode(true);
                goodsPanel.showEditPanel();
            }
        }
    }

    /* 背包中删除 */
    void deleteItems() {

        // Rebuilds the bag without the selected slots and pushes the result to the game. Slot
        // indexes refer to positions in userBag as it was before the removal.
        if (selectedIndexes.size() == 0) {
            Toast.makeText(context, R.string.no_good, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList cloneArray = new ArrayList<>();

            boolean found = false;

            Log.d("mydebug", "before del:" + userBag.size());
            // The removal runs on a copy, and the result is written back into the same userBag
            // list object that other code holds.
            cloneArray.addAll(userBag);
            Iterator iterator = cloneArray.iterator();
            int index = 0;

            while (iterator.hasNext()) {
                iterator.next();
                // index counts every element visited, so it matches the original slot numbers
                // while elements are removed.
                if (selectedIndexes.contains(index)) {
                    iterator.remove();
                }
                index++;
                // found is set on every pass, so it is true whenever the bag had any element. The
                // toast branch below runs only when the bag was empty.
                found = true;
            }
            userBag.clear();
            userBag.addAll(cloneArray);
            pendingItems.clear();
            selectedIndexes.clear();
            Log.d("mydebug", "after del:" + userBag.size());
            if (found) {
                // The whole remaining bag is sent in one call.
                launcherRuntime.refreshUserBag(userBag);
                refreshPage(true, FloatMainView.currentPage);
            } else {
                Toast.makeText(context, R.string.select_good_delete, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /* 打开搜索栏 */
    void openSearch() {
        // Opening the bar clears old results, but useSearchResults stays as it was until
        // closeSearch or show.
        searchResults.clear();
        searchActive = false;
        searchEdit.setText("");
        goodsAddLayout.setVisibility(View.GONE);
        goodsSearchLayout.setVisibility(View.VISIBLE);
    }

    /* 关闭搜索栏 */
    void closeSearch() {
        // Selections are cleared and every page redrawn only if a search had produced results.
        useSearchResults = false;
        goodsAddLayout.setVisibility(View.VISIBLE);
        goodsSearchLayout.setVisibility(View.GONE);
        if (searchActive) {
            clearSelections();
            refreshPage(false, currentPage);
        }
    }

    /* 初始化背包数据 */
    void loadBagItems() {
        // Reloads the bag from the game and drops slot selections, since old indexes may no longer
        // match.
        userBag.clear();
        userBag.addAll(launcherRuntime.getUserBag());
        selectedIndexes.clear();
    }

    /**
     * 设置滚动条到底部
     */
    public void scrollToBottom() {
        // Posted so the scroll happens after layout, when the height is known. ScrollView clamps
        // the target, so the menu ends at its last position.
        menuScroll.post(new Runnable() {
            @Override
            public void run() {
                menuScroll.smoothScrollTo(0, menuScroll.getHeight());
            }
        });
    }

    @Override
    public void refreshPlayerView() {
        // Forwarded so the player panel can re-read its values from the game.
        playerPanel.refresh();
    }

    @Override
    public void onBackPressed() {
        // Back also closes the command panel when it is open.
        super.onBackPressed();
        if (commandPanel != null && commandPanel.isShowing()) {
            commandPanel.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Closes the window the same way as Back and outside touches, by hiding it and telling
        // closeListener.
        super.onDismiss();
        hide();
        closeListener.onClick(mainView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Only the go tab's screen-capture request is handled here, and it is passed to goPanel.
        if (requestCode == GoPanel.REQUEST_SCREEN_CAPTURE) {
            goPanel.handleActivityResult(resultCode, data);
        }
    }

    /**
     * These launcher callbacks need no handling here.
     */
    @Override
    public void onStop() {

    }

    @Override
    public void onScreenShotSucceed(Bitmap bitmap, String name) {
        // The screenshot is forwarded to the go panel, which asked for it.
        goPanel.onScreenShot(bitmap, name);
    }

    @Override
    public void onStartGame() {

    }

    @Override
    public void onCloseGame() {

    }

    @Override
    public void onLoadMap(String filePath) {
        try {
            Log.d(TAG, "come into onLoadMap");
            // A new map starts with these runtime toggles at fixed values: minimap, invincibility
            // and both sprint modes off, no-drop on death, health display and potion attack on.
            // The panels are then reset to match.
            launcherRuntime.enableMiniMap(false);
            launcherRuntime.enablePlayerInvincible(false);
            launcherRuntime.enableSprintRunInternal(false);
            launcherRuntime.enableSprintRunDoubleClick(false);
            launcherRuntime.enableDeathNoDrop(true);
            launcherRuntime.enableShowBlood(true);
            launcherRuntime.enablePotionAttack(true);

            if (normalSettingsPanel != null) {
                Log.d(TAG, "come into resetNormalSettings");
                normalSettingsPanel.resetNormalSettings();
            }

            if (playerPanel != null) {
                Log.d(TAG, "come into mPlayerNomalView reset");
                playerPanel.reset();
            }

            if (goPanel != null) {
                goPanel.setMapFreed(false);
                goPanel.onMapLoaded();
            }

            // The old map's bag is dropped so it is not shown against the new map.
            userBag.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFreeMap(String filePath) {
        // Freeing a map resets every panel that holds per-map state and turns flying off. Item
        // selections are cleared because they belong to the map being closed.
        if (enchantPanel != null) {
            enchantPanel.resetToggle();
        }
        launcherRuntime.enableCanFly(false);
        clearSelections();
        if (potionPanel != null) {
            potionPanel.reset();
        }
        if (normalSettingsPanel != null) {
            normalSettingsPanel.onMapFreed();
        }
        if (playerPanel != null) {
            playerPanel.onMapFreed();
        }
        if (buildingPanel != null) {
            buildingPanel.resetBuilding();
        }
        if (goPanel != null) {
            goPanel.setMapFreed(true);
            goPanel.onMapFreed();
        }

        // Read through the singleton rather than the field, but it is the same runtime the
        // constructor stored.
        FloatLauncherManager.getInstance().getLauncherRuntime().clearDebugScriptMsg();
    }

    @Override
    public void onLoadNetMap() {

    }

    @Override
    public void onNetConnect() {

    }

    @Override
    public void onDestory() {

    }
}
