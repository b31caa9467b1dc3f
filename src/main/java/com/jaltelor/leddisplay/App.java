/*
 * Publishes the Application object through a static field, so code without a context can reach it,
 * and gives the image loader its default configuration once per process.
 */
package com.jaltelor.leddisplay;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps the running application for the classes that need a context without being handed one,
 * and sets up the image loader before any screen uses it.
 */
public class App extends Application {

    /**
     * Set in onCreate and null before it runs, so calling getAppContext any earlier throws a
     * NullPointerException.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
