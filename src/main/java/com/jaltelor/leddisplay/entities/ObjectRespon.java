/*
 * A missing status field reads as false, the boolean default.
 */
package com.jaltelor.leddisplay.entities;

/**
 * The ads configuration server's plain answer.
 */
public class ObjectRespon {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
