// Stand-in for the SDK's install info helper: only the type code constant is used.
package com.mcbox.pesdk.util;

public class McInstallInfoUtil {
    public static final String TYPE_CODE = "mcfloat";
}
