/*
 * Creates the Gson on first use; synchronization keeps two threads from each creating one.
 */
package com.jaltelor.leddisplay.entities;

import com.google.gson.Gson;

/**
 * One Gson shared by every caller that stores or reads designs as JSON.
 */
public class GsonHelper {

    private static Gson instance;

    public static synchronized Gson getInstance() {
        if (instance == null) {
            instance = new Gson();
        }
        return instance;
    }
}
