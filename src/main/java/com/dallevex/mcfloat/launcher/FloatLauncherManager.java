/*
 * Singleton that, when the launching intent asks for it, loads a class from another installed
 * package, pulls runtime, function and spec objects out of it by reflection, loads native
 * libraries, and then forwards activity lifecycle calls and data requests to that runtime. Setup
 * runs through init and doInit in a fixed order: parse the opened script and mod package lists,
 * load local data, resolve the class, build the runtime, announce game activity creation, load
 * natives, then start the script manager. Later calls check launcherRuntime or launcherClass
 * first, so they do nothing when setup was skipped or failed, and finish clears the class so a
 * later init can run setup again.
 */
package com.dallevex.mcfloat.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.plugin.launcher.mod.extend.data.EnchantDataLoader;
import com.plugin.launcher.mod.extend.LauncherExtendImpl;
import com.dallevex.mcfloat.screenshot.EngineExecutor;
import com.dallevex.mcfloat.screenshot.ToolUtils;
import com.dallevex.mcfloat.ui.DisplayUtil;
import com.dallevex.mcfloat.ui.FloatConfigInitializer;
import com.mcbox.codec.StringDecoder;
import com.mcbox.pesdk.launcher.LauncherConfig;
import com.mcbox.pesdk.launcher.LauncherCore;
import com.mcbox.pesdk.launcher.LauncherEventDispatcher;
import com.mcbox.pesdk.launcher.LauncherExtend;
import com.mcbox.pesdk.launcher.LauncherFunc;
import com.mcbox.pesdk.launcher.LauncherFuncSpec;
import com.mcbox.pesdk.launcher.LauncherManager;
import com.mcbox.pesdk.launcher.LauncherRuntime;
import com.mcbox.pesdk.mcfloat.func.DtPotion;
import com.mcbox.pesdk.util.McInstallInfoUtil;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FloatLauncherManager {
    private Activity activity;

    private Class<?> launcherClass;
    private LauncherRuntime launcherRuntime;
    private LauncherFunc launcherFunc;
    private LauncherFuncSpec launcherFuncSpec;
    private LauncherCore launcherCore;
    private LauncherExtend launcherExtend;
    private LauncherConfig launcherConfig;
    /**
     * Starts true, so the guards in setupLauncher and initNativeLibs can pass; doInit overwrites
     * it with the intent's hymcfloatSupport extra while launcherClass is still null.
     */
    private boolean supportEnabled=true;
    /**
     * Filled by parseJsOpened from the comma separated js_opened extra; null until a non-empty
     * value arrives, and replaced, not merged, on each later non-empty value.
     */
    private List<String> jsOpened;
    private List<String> modpkgsOpened;
    private String initParam;
    /**
     * Created eagerly when the class loads; every caller shares this one object and all of its
     * state.
     */
    private static FloatLauncherManager instance=new FloatLauncherManager();

    private FloatLauncherManager(){

    }

    /**
     * Needs setupLauncher to have run first, since it tests launcherRuntime and calls into it once
     * the three libraries are loaded.
     */
    private void initNativeLibs() {
        if (supportEnabled && launcherClass != null&&launcherRuntime!=null) {
            try {
                Log.i("hymcbox", "---[initNative]");
                StringDecoder decoder=new StringDecoder();
                // Fallback directory, kept if the package lookup below throws.
                String nativeLibPath = decoder.decode("3c7ba5a0d963dc71d65e382e54d4d9c1ec8d6a86f59499afd5dff03ac00d0db66350a2e7ff679e237c899aafba527874");
                try {
                    // Prefers the native library directory of another installed package; on any
                    // lookup failure the decoded path above stays in force.
                    nativeLibPath = activity.getPackageManager().getPackageInfo(decoder.decode("fb81e6bad265e06fbbe172044201a309f2e20a05a8608e0f4883009ce8d0cbfe"), 0).applicationInfo.nativeLibraryDir;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed System.load throws UnsatisfiedLinkError, an Error that the outer catch
                // also takes.
                System.load(String.format("%s/%s", nativeLibPath, decoder.decode("a19e631e65c978899f453f19d400a096b8d406b4080d4fca")));
                System.load(String.format("%s/%s", nativeLibPath, decoder.decode("66ea62e5627b6cdfe3ea48a50c2382be7fe4ee1f1c190909072526fe9415d1847e422822773666c0")));
                System.load(String.format("%s/%s", nativeLibPath, decoder.decode("66ea62e5627b6cdfe3ea48a50c2382bea8ea70207994189a2ad4e3f4ff1e429b")));
                // Reached only after all three loads succeed; a failed load jumps to the catch and
                // skips this call.
                launcherRuntime.loadDwNativeModuleFully();
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs its body only while launcherClass is null, so repeated init calls after a successful
     * setup do nothing until finish clears it. A missing intent or a missing extra makes support
     * false, and then nothing is loaded and activity is not stored.
     */
    private void doInit(Activity activity){
        boolean support=false;
        if(launcherClass==null){
            Intent callIntent=activity.getIntent();
            if (callIntent != null) {
                support = callIntent.getBooleanExtra("hymcfloatSupport", false);
            }
            this.supportEnabled = support;
            if(support) {
                Log.i("hymcbox", "doinit()-support:" + supportEnabled);
                EngineExecutor.init();
                parseJsOpened(callIntent);
                // Stored before loadLauncherClass, which reads this.activity for the package
                // manager, and before setupLauncher passes it to the loaded class.
                this.activity=activity;
                FloatConfigInitializer.loadCommands(activity.getApplicationContext());
                ToolUtils.loadItemData(activity.getApplicationContext());
                EnchantDataLoader.load(activity.getApplicationContext());
                DtPotion.loadDtPotionList(activity.getApplicationContext());
                DisplayUtil.setContext(activity.getApplicationContext());
                this.launcherExtend=new LauncherExtendImpl();
                this.launcherConfig=new LauncherConfig();

                // A null result turns the later steps into no-ops, since each checks launcherClass
                // or launcherRuntime, and leaves launcherClass null so the next init tries again.
                this.launcherClass=loadLauncherClass();
                // Order matters: the runtime must exist before onGameActivityCreating, initNative
                // and initScriptManager, which all test launcherRuntime.
                instance.loadLauncherRuntime();
                instance.onGameActivityCreating(activity);
                instance.initNative();

                instance.initScriptManager();

            }
        }
    }

    /**
     * Splits the js_opened extra on commas, for example "a.js,b.modpkg,c.txt" gives jsOpened
     * [a.js] and modpkgsOpened [b.modpkg] and drops c.txt. Suffix matching is case sensitive, and
     * a missing or empty extra, or an intent without extras, leaves both lists as they were.
     */
    private void parseJsOpened(Intent intent) {
        if(intent!=null){
            Bundle extras=intent.getExtras();
            if(extras!=null){
                String js_opened=intent.getStringExtra("js_opened");
                Log.i("hymcbox","js_opened:"+js_opened);
                if(!TextUtils.isEmpty(js_opened)){
                    jsOpened=new ArrayList<String>();
                    modpkgsOpened=new ArrayList<>();
                    String[] js_opens=js_opened.split(",");
                    if(js_opens!=null&&js_opens.length>0){
                        for (String js : js_opens) {
                            if(js!=null){
                                if(js.endsWith(".js")){
                                    jsOpened.add(js);
                                }else if(js.endsWith(".modpkg")){
                                    modpkgsOpened.add(js);
                                }
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Each reflective call creates a new instance through the no-argument constructor, so init and
     * the three getters run on separate objects. Any exception, including a failed cast or a null
     * runtime reaching setModJsSwitch, is caught and logged, and fields assigned before it keep
     * their values.
     */
    private void setupLauncher() {
        try {
            if (supportEnabled && launcherClass != null) {
                // new Handler() binds to the calling thread's looper, so this must run on a thread
                // that has one, such as the UI thread.
                LauncherEventDispatcher.getInstance().setUiHandler(new Handler());
                Method method = launcherClass.getMethod("init", new Class[]{Context.class});
                method.invoke(launcherClass.newInstance(), this.activity);
                this.launcherFunc = (LauncherFunc) launcherClass.getMethod("getLauncherFunc", new Class[0]).invoke(launcherClass.newInstance(), new Object[0]);
                Log.i("TAG", "launcherFunc:" + (this.launcherFunc == null ? "null" : this.launcherFunc));
                this.launcherFuncSpec = (LauncherFuncSpec) launcherClass.getMethod("getLauncherFuncSpec", new Class[0]).invoke(launcherClass.newInstance(), new Object[0]);
                Log.i("TAG", "launcherFunc:" + (this.launcherFuncSpec == null ? "null" : this.launcherFuncSpec));
                this.launcherRuntime = (LauncherRuntime) launcherClass.getMethod("getLauncherRuntime", new Class[0]).invoke(launcherClass.newInstance(), new Object[0]);
                Log.i("TAG", "launcherRuntime:" + (this.launcherRuntime == null ? "null" : this.launcherRuntime));
                // Each switch is true only when its list is non-null and non-empty; a null runtime
                // throws here and lands in the catch, skipping setLauncherExtend.
                launcherRuntime.setModJsSwitch((jsOpened!=null&&jsOpened.size()>0),(modpkgsOpened!=null&&modpkgsOpened.size()>0));
                LauncherManager.getInstance().setLauncherExtend(this.launcherExtend);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.i("TAG","load launcher class failed:"+e.getMessage());
        }
    }

    /**
     * Returns null when the package is not installed, is signed otherwise than this app, or the
     * class cannot be loaded. The parent loader is this class's own loader, so shared types like
     * LauncherFunc resolve to the same classes and the casts in setupLauncher hold.
     */
    private Class<?> loadLauncherClass() {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = this.activity.getPackageManager().getApplicationInfo("com.duowan.groundhog.mctools", 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Its code runs in this process, so it must be signed as this app is.
        if (this.activity.getPackageManager().checkSignatures(this.activity.getPackageName(), applicationInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
            return null;
        }
        // Optimized dex output goes into this app's data directory, and no native library path is
        // given.
        DexClassLoader dexClassLoader = new DexClassLoader(applicationInfo.sourceDir, this.activity.getApplicationInfo().dataDir, null, getClass().getClassLoader());
        Class<?> cls = null;
        if (dexClassLoader != null) {
            try {
                cls = dexClassLoader.loadClass(new StringDecoder().decode("8ac31ff2ad4d99e272e942df164d6e337e8c19bfa97f64197e422822773666c0"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cls;
    }

    public static FloatLauncherManager getInstance(){
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i("hymcbox","FloatLauncherManager-[finalize]");
    }

    /**
     * Acts only after a supported setup; launcherRuntime and the other fields stay set, so the
     * forwarding methods that check launcherRuntime still reach it afterwards.
     */
    public void finish(){
        if(supportEnabled && this.launcherClass != null){
            if(this.launcherExtend!=null){
                this.launcherExtend.beforeFinishActivity(activity);
            }
            this.launcherClass=null;
            this.activity=null;
        }
    }


    /**
     * Returns null for a null or empty name or when no runtime was set up; otherwise it returns
     * whatever the runtime gives back.
     */
    public byte[] getFileDataBytes(String fName){
        byte[] res=null;
        if(fName==null||fName.length()==0){

        }else{
            if(this.launcherRuntime!=null){
                res=this.launcherRuntime.getFileDataBytes(fName);
            }
        }
        return res;
    }

    /**
     * Same guards as getFileDataBytes; always passes true as the runtime's second argument.
     */
    public int[] getImageData(String image){
        int[] data=null;
        if(image==null||image.length()==0){

        }else {
            if(this.launcherRuntime!=null){
                data=this.launcherRuntime.getImageData(image,true);
            }
        }
        return data;

    }
    
    /**
     * May be null, since the list is created only once a non-empty js_opened extra has been
     * parsed.
     */
    public List<String> getJsOpened() {
        return jsOpened;
    }

    public LauncherConfig getLauncherConfig() {
        return launcherConfig;
    }

    public LauncherCore getLauncherCore() {
        return launcherCore;
    }

    public LauncherExtend getLauncherExtend() {
        return launcherExtend;
    }

    public LauncherFunc getLauncherFunc() {
        return launcherFunc;
    }


    public LauncherFuncSpec getLauncherFuncSpec() {
        return launcherFuncSpec;
    }

    public LauncherRuntime getLauncherRuntime() {
        return launcherRuntime;
    }

    public List<String> getModpkgsOpened() {
        return modpkgsOpened;
    }

    public String getTypeCode(){
        return McInstallInfoUtil.TYPE_CODE;
    }

    /**
     * Only the first extra argument is kept; passing none leaves initParam at its earlier value.
     */
    public void init(Activity activity, String... param){
        if(param!=null&&param.length>0){
            this.initParam=param[0];
        }
        doInit(activity);
    }

    public void initNative(){
        initNativeLibs();
    }

    /**
     * Steps run in a fixed order: script manager, external mod packages, atlas metadata, then the
     * created callback. An exception while loading mod packages is logged and does not stop the
     * last two steps.
     */
    public void initScriptManager(){
        if(supportEnabled && this.launcherClass != null&&this.launcherRuntime!=null){
            this.launcherRuntime.initScriptManager();
            try {
                this.launcherExtend.loadExternalModPkgs();
            }catch (Exception e){
                e.printStackTrace();
            }
            this.launcherRuntime.initAtlasMeta();
            this.launcherRuntime.onGameActivityCreated(activity);
        }
    }

    public void loadLauncherRuntime(){
        setupLauncher();
    }

    /**
     * Like the other forwarding methods below, this does nothing until setupLauncher has produced
     * a runtime.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(this.launcherRuntime!=null){
            this.launcherRuntime.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void onDestroy(){
        if(this.launcherRuntime!=null){
            this.launcherRuntime.onDestory();
        }
    }

    /**
     * Calls the runtime's init before its onGameActivityCreating.
     */
    public void onGameActivityCreating(Activity activity){
        if(this.launcherRuntime!=null){
            this.launcherRuntime.init(activity);
            this.launcherRuntime.onGameActivityCreating(activity);
        }
    }

    /**
     * Updates the lists read through getJsOpened and getModpkgsOpened; the runtime's switches are
     * set only in setupLauncher. Returns the shared instance so calls can be chained.
     */
    public FloatLauncherManager onIntent(Intent data) {
        parseJsOpened(data);
        return instance;
    }

    public void onStop(){
        if(this.launcherRuntime!=null){
            this.launcherRuntime.onStop();
        }
    }

    /**
     * Always passes false to the runtime.
     */
    public void setRemoteWorld(){
        if(this.launcherRuntime!=null){
            this.launcherRuntime.setRemoteWorld(false);
        }
    }

    public void statsTrackEvent(String event,String value){
        if(this.launcherRuntime!=null){
            this.launcherRuntime.statsTrackEvent(event,value);
        }
    }

}
