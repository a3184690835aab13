/*
 * Loads the system partition's build.prop into a Properties snapshot on each create() call and
 * answers lookups from it; create() throws IOException when the file cannot be opened or read, and
 * try-with-resources closes the stream either way.
 */
package com.dallevex.mcfloat.screenshot;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {
  private final Properties properties;

  private BuildProp() throws IOException {
    properties = new Properties();
    try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
      properties.load(in);
    }
  }

  public static BuildProp create() throws IOException {
    return new BuildProp();
  }

  public String getProperty(String name, String defaultVal) {
    return properties.getProperty(name, defaultVal);
  }
}
