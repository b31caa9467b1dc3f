/*
 * Write-only in the code shown: values go in through the setters and nothing reads them back.
 * devicetype and isactive stay 0 and false until set.
 */
package com.jaltelor.leddisplay.entities;

/**
 * The device registration sent to the ads configuration server.
 */
public class Device {

    private String devicecode;
    private String devicetoken;
    private int devicetype;
    private boolean isactive;
    private String lang;

    public void setDevicecode(String devicecode) {
        this.devicecode = devicecode;
    }

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setIsactive(boolean isactive) {
        this.isactive = isactive;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
