// Stand-in for the launcher API's LauncherFunc: the plugin only holds it by type.
package com.mcbox.pesdk.launcher;

public class LauncherFunc {
}
