// Stand-in for the SDK's recipe set-up task. Nothing in the plugin reads recipes, so it only logs.
package com.itemdata.archive.material.loader.task;

import android.content.Context;
import android.util.Log;

public class InitRecipeAsyncTask {
    private final Context context;

    public InitRecipeAsyncTask(Context context) {
        this.context = context;
    }

    public void run() {
        Log.i("InitRecipeAsyncTask", "run(" + context + ")");
    }
}
