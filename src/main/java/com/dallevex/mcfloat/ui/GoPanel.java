package com.dallevex.mcfloat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.model.HistoryEntry;
import com.dallevex.mcfloat.screenshot.BitmapUtils;
import com.dallevex.mcfloat.screenshot.Callback;
import com.dallevex.mcfloat.screenshot.EditNameDialog;
import com.dallevex.mcfloat.screenshot.ScreenCapture;
import com.dallevex.mcfloat.screenshot.ToastUtils;
import com.dallevex.mcfloat.screenshot.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mcbox.pesdk.launcher.LauncherRuntime;
import com.mcbox.pesdk.mcfloat.func.DtLocalStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The go tab: saved places with their screenshots.
 */
public class GoPanel {
    public Map<String, Bitmap> bitmapCache = new HashMap<>();

    private static final String STORE_KEY = "go_location_key";
    static final int REQUEST_SCREEN_CAPTURE = 10011;

    private Context context;
    private View root;
    private FloatMainView mainView;
    private LauncherRuntime runtime;
    private boolean mapFreed = false;

    private List<HistoryEntry> places = new ArrayList<>();
    private PlaceAdapter adapter = new PlaceAdapter();
    private ScreenCapture screenCapture;

    public GoPanel(Context context, View root, FloatMainView mainView, LauncherRuntime runtime) {
        this.context = context;
        this.root = root;
        this.mainView = mainView;
        this.runtime = runtime;
    }

    public void initViews() {
        ListView list = root.findViewById(R.id.go_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] loc = places.get(position).summary.split(",");
                runtime.setPlayerLoc(Float.parseFloat(loc[0]), Float.parseFloat(loc[1]), Float.parseFloat(loc[2]));
            }
        });
        root.findViewById(R.id.go_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlace();
            }
        });
        loadPlaces();
    }

    private void loadPlaces() {
        places.clear();
        String json = DtLocalStore.getKeyVar(STORE_KEY);
        if (json != null) {
            List<HistoryEntry> saved = new Gson().fromJson(json, new TypeToken<List<HistoryEntry>>() {
            }.getType());
            places.addAll(saved);
        }
    }

    private void addPlace() {
        if (mapFreed) {
            ToastUtils.showToast(context, R.string.mcfloat_go_map_not_loaded);
            return;
        }
        Activity activity = (Activity) context;
        if (ToolUtils.isScreenCaptureSupported()) {
            if (screenCapture == null) {
                screenCapture = new ScreenCapture(activity);
            }
            ToastUtils.showText(context, screenCapture.requestScreenCapture(REQUEST_SCREEN_CAPTURE));
        } else {
            String path = String.valueOf(System.currentTimeMillis());
            EditNameDialog.showNameDialogWithScreenshot(activity, "", null, path, mainView, saveCallback(path));
        }
    }

    /** Saves the named place with the player's position when the name dialog is confirmed. */
    private Callback saveCallback(final String path) {
        return new Callback() {
            @Override
            public void onResult(Object... obj) {
                String summary = runtime.getPlayerLoc(0) + "," + runtime.getPlayerLoc(1) + "," + runtime.getPlayerLoc(2);
                places.add(new HistoryEntry((String) obj[0], path, summary, System.currentTimeMillis()));
                DtLocalStore.setKeyVar(STORE_KEY, new Gson().toJson(places));
                refresh();
            }
        };
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public boolean containsName(String name) {
        for (HistoryEntry place : places) {
            if (place.title.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void setMapFreed(boolean mapFreed) {
        this.mapFreed = mapFreed;
    }

    public void onMapLoaded() {
        loadPlaces();
        refresh();
    }

    public void onMapFreed() {
        places.clear();
        refresh();
    }

    public void handleActivityResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || screenCapture == null) {
            return;
        }
        final String path = String.valueOf(System.currentTimeMillis());
        File dir = ToolUtils.getPictureDir();
        dir.mkdirs();
        screenCapture.startRecording(resultCode, data, new File(dir, path + ".jpg"), new Callback() {
            @Override
            public void onResult(Object... obj) {
                if (obj.length > 0) {
                    EditNameDialog.showNameDialog((Activity) context, "", (File) obj[0], mainView, saveCallback(path));
                }
            }
        });
    }

    public void onScreenShot(Bitmap bitmap, String name) {
        if (bitmap == null) {
            if ("reflash".equals(name)) {
                refresh();
            }
            return;
        }
        EditNameDialog.showNameDialogWithScreenshot((Activity) context, null, bitmap, null, mainView, null);
    }

    private Bitmap picture(String path) {
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeFile(new File(ToolUtils.getPictureDir(), path + ".jpg"));
            if (bitmap != null) {
                bitmapCache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    private class PlaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public Object getItem(int position) {
            return places.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.float_go_item, parent, false);
            }
            HistoryEntry place = places.get(position);
            ((ImageView) convertView.findViewById(R.id.go_img)).setImageBitmap(picture(place.path));
            ((TextView) convertView.findViewById(R.id.go_name)).setText(place.title);
            ((TextView) convertView.findViewById(R.id.go_loc)).setText(context.getString(R.string.mcfloat_go_location_summary, place.summary));
            return convertView;
        }
    }
}
