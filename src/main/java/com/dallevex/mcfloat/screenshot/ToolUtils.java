/*
 * Helpers for the launcher: name-based resource lookups, loading the user's opened JS scripts and
 * mod packages into the running launcher, seeding item and recipe data, and the screenshot folder
 * and device check. Script and mod loading read the opened file paths from the
 * FloatLauncherManager singleton and hand each matching file to its LauncherRuntime, with a
 * progress message per file. Both do nothing when the list is empty or there is no runtime. The
 * resource helpers swallow exceptions and fall back to 0 or null.
 */
package com.dallevex.mcfloat.screenshot;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.launcher.FloatLauncherManager;
import com.mcbox.pesdk.archive.material.Material;
import com.mcbox.pesdk.launcher.LauncherRuntime;

import java.io.File;
import java.util.List;

public class ToolUtils {

    /**
     * Built on the first getPictureDir call, then cached for the life of the process.
     */
    static File pictureDir = null;

    public static int getResourceId(Context context, String name, String type) {
        int resId = 0;
        try {
            // getIdentifier gives 0 when nothing matches, and 0 is also the result if the lookup
            // throws.
            resId = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static Drawable getDrawableByName(Context context, String name) {
        Drawable dr = null;
        try {
            int id = getResourceId(context, name.trim(), "drawable");
            // With id 0 getDrawable throws, and the catch turns that into a null result; a null
            // name ends the same way.
            dr = context.getResources().getDrawable(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dr;
    }

    public static void loadExternalJs() {
        List<String> mods = FloatLauncherManager.getInstance().getJsOpened();
        Log.i("nadiee", "ToolUtils-loadExternalJS() mods:" + mods);
        if(null != mods && mods.size() >= 1){
            LauncherRuntime runtime = FloatLauncherManager.getInstance().getLauncherRuntime();
            if(null != runtime) {
                int index = 0;
                // index counts every path, including ones skipped for not ending in .js, so the
                // number shown is the position in the list.
                for (String js : mods) {
                    try {
                        File mod = new File(js);
                        String notifyTitle="我的世界盒子提醒您~~, 正在努力加载第"+(++index)+"个JS：";
                        runtime.showMessage(mod.getName(), notifyTitle);
                        Log.d("Mc/Launcher","[ToolUtils] loading external js=" + mod.getName());
                        // A message is shown for every path, but only .js files are loaded; a
                        // failing script is only printed and the loop goes on.
                        if (mod.getName().endsWith(".js"))
                            runtime.loadScript(mod);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Shown after the loop even when some scripts failed.
                runtime.showMessage("Mod已全部加载完成！","我的世界盒子提醒您：");
            }
        }
    }

    
    public static void loadItemData(Context context){
    	try {
			// The item XML is parsed only while the material map is null or empty, so repeat calls
			// reuse it; the recipe task runs on every call.
			if(Material.materialTypeDataMaps == null || Material.materialTypeDataMaps.isEmpty()){
				new com.itemdata.archive.material.loader.task.MaterialsAsyncTask(context.getResources().getXml(R.xml.item_data)).run();
			}
			new com.itemdata.archive.material.loader.task.InitRecipeAsyncTask(context).run();
		} catch (Exception e) {
			e.printStackTrace();
		} 
    
    }
    
    public static Integer getDrawableResourceId(Context context,String drawableName){
    	try {
			if(StringUtils.isEmpty(drawableName)){
				return null;
			}
			return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }

    public static void loadExternalModPkgs(){
        List<String> mods = FloatLauncherManager.getInstance().getModpkgsOpened();
        Log.i("nadiee", "ToolUtils-loadExternalModPkgs() mods:" + mods);
        if(null != mods && mods.size() >= 1){
            LauncherRuntime runtime = FloatLauncherManager.getInstance().getLauncherRuntime();
            if(null != runtime) {
                if(null != FloatLauncherManager.getInstance().getLauncherFuncSpec()){
                }
                int index = 0;
                for (String js : mods) {
                    File mod = new File(js);
                    try {
                        String notifyTitle="我的世界盒子提醒您~~, 正在努力加载第"+(++index)+"个Modpkg: ";
                        runtime.showMessage(mod.getName(), notifyTitle);
                        Log.d("Mc/Launcher","[ToolUtils] loading external js=" + mod.getName());
                        // Only .modpkg names are loaded; a failure shows a per-file message and
                        // the loop goes on to the next path.
                        if (mod.getName().endsWith(".modpkg"))
                            runtime.loadModPkg(mod);
                    } catch (Exception e) {
                        runtime.showMessage("加载ModPkg:"+ mod.getName() + " 失败！","我的世界盒子提醒您：");
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    


    public static File getPictureDir() {
        if (pictureDir == null) {
            // Points at mctools/picture under the external storage root; the folder is not created
            // here.
            pictureDir = new File(Environment.getExternalStorageDirectory(), "mctools/picture");
        }
        return pictureDir;
    }
    
	public static boolean isScreenCaptureSupported() {
		int version = 1;
		try {
			// The major number of the release: "6.0.1" gives 6, "15" gives 15. If parsing fails,
			// version stays 1.
			version = Integer.valueOf(Build.VERSION.RELEASE.split("\\.")[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Needs both an EMUI device and a major version of at least 6; e.g. "5.1.1" parses to 5
		// and gives false.
		return EmuiChecker.isEmui() && version >= 6;
	}
}
