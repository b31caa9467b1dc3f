/*
 * Reads the system build.prop file from Environment.getRootDirectory() into a Properties object
 * once, when create() constructs it, and answers every lookup from that snapshot. An unreadable
 * file makes create throw IOException; getProperty returns null, or the given default, for absent
 * keys.
 */
package com.jaltelor.leddisplay.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {

  private final Properties properties;

  private BuildProperties() throws IOException {
    properties = new Properties();

    File fint = new File(Environment.getRootDirectory(), "build.prop");
    FileInputStream fin = new FileInputStream(fint);
    properties.load(fin);
    fin.close();
  }

  public static BuildProperties create() throws IOException {
    return new BuildProperties();
  }

  public String getProperty(String name) {
    return properties.getProperty(name);
  }

  public String getProperty(String name, String defaultValue) {
    return properties.getProperty(name, defaultValue);
  }
  
}
