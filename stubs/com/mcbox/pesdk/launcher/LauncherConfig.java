// Stand-in for the launcher API's LauncherConfig: the plugin only holds it by type.
package com.mcbox.pesdk.launcher;

public class LauncherConfig {
}
