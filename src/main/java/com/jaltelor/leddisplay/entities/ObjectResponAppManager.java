/*
 * Mirrors a nested JSON answer, status plus obj.application with three settings, read into private
 * fields that have getters only. obj and application are null when the answer lacks them, so a
 * caller must check each level before reading. Missing primitives then read 0 or false.
 */
package com.jaltelor.leddisplay.entities;

/**
 * The ads configuration server's answer for this app: whether ads are active, how often they may
 * show and after how many hours the configuration is fetched again.
 */
public class ObjectResponAppManager {

    private boolean status;
    private Obj obj;

    public boolean isStatus() {
        return status;
    }

    public Obj getObj() {
        return obj;
    }

    public static class Obj {
        private Application application;

        public Application getApplication() {
            return application;
        }
    }

    public static class Application {
        private long timeToReloadConfig;
        private int randomToAds;
        private boolean activeAds;

        public long getTimeToReloadConfig() {
            return timeToReloadConfig;
        }

        public int getRandomToAds() {
            return randomToAds;
        }

        public boolean isActiveAds() {
            return activeAds;
        }
    }
}
