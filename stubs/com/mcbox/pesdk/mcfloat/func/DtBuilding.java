// Stand-in for the SDK's quick building settings, which the game reads when the player builds,
// with the undo history of buildings and the music box list.
package com.mcbox.pesdk.mcfloat.func;

import java.util.ArrayList;
import java.util.List;

public class DtBuilding {
    public static boolean allowBuilding = false;
    public static boolean allowMusic = false;
    /** 0 none, 1 line, 2 cuboid, 3 ball. */
    public static int buildType = 0;
    /** 0 level, 1 up, 2 down. */
    public static int lineVertical = 0;
    /** 1 while a line removes blocks instead of placing them. */
    public static int lineDestroy = 0;
    public static int lineLength = 10;
    public static int lineInterval = 0;
    /** 1 solid, 2 hollow. */
    public static int cuboidType = 0;
    public static int cuboidLength = 5;
    public static int cuboidWidth = 5;
    public static int cuboidHeight = 5;
    /** 1 solid, 2 hollow. */
    public static int ballType = 0;
    public static int ballRadius = 5;
    public static int musicData = 0;

    /** The notes the music box has taken. */
    public static final List<Integer> musicBoxList = new ArrayList<>();

    private static final List<Object> history = new ArrayList<>();

    /** Turns every building switch off; the sizes stay. */
    public static void resetSwithes() {
        allowBuilding = false;
        buildType = 0;
        lineVertical = 0;
        lineDestroy = 0;
        cuboidType = 0;
        ballType = 0;
    }

    /** The game records each building it makes, newest last. */
    public static void addHistory(Object building) {
        history.add(building);
    }

    /** Takes the newest building off the history; null when there is none. */
    public static Object removeLastHistory() {
        return history.isEmpty() ? null : history.remove(history.size() - 1);
    }

    public static int getHistorySize() {
        return history.size();
    }

    public static void clearHistory() {
        history.clear();
    }

    public static void clearMusicBoxList() {
        musicBoxList.clear();
    }
}
