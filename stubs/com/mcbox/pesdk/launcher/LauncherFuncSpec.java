// Stand-in for the launcher API's LauncherFuncSpec: the plugin only holds it by type.
package com.mcbox.pesdk.launcher;

public class LauncherFuncSpec {
}
