/*
 * A plain data holder whose field initialisers give a new design its colours and an empty,
 * non-null item list. Gson builds it through the no-argument constructor, so the initialisers run
 * first: JSON that lacks a colour keeps the default, while a key present in the JSON overwrites
 * it. Items are reached only through the live list from getInputDataList. There is no setter, so
 * callers add, remove and reorder items in place.
 */
package com.jaltelor.leddisplay.entities;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * One LED design: its items and the style they share. Stored as JSON (Gson). A new design shows
 * grey text on black; sizes and speed are offsets from the measured defaults.
 */
public class InputDataConfig {

    /**
     * Null on a new design until set.
     */
    private String id;
    private List<InputData> inputDataList = new ArrayList<>();
    private int textColor = Color.GRAY;
    private int backgroundColor = Color.BLACK;
    private int colorBorder = Color.WHITE;
    /**
     * As offsets, the initial 0 of textSize, imageSize and speech means the measured default
     * itself.
     */
    private int textSize;
    private int imageSize;
    private int speech;
    /**
     * direction, blink, borderBlink, borderStyle and timeUpdateFrame all start at 0, which is what
     * a design that never set them stores and reads back.
     */
    private int direction;
    private int blink;
    private int borderBlink;
    private int borderStyle;
    private int timeUpdateFrame;
    private boolean displayBorder;
    private boolean hideFrame;
    private boolean download;
    private boolean bold;
    private boolean italy;
    private boolean under;
    private boolean strike;
    /**
     * font and backgroundImage are null on a new design, so code reading them has to accept null.
     */
    private String font;
    private String backgroundImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored list, not a copy: changes through it change the design and what gets
     * serialised.
     */
    public List<InputData> getInputDataList() {
        return inputDataList;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * The setters store values as given; no colour or range is checked.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getColorBorder() {
        return colorBorder;
    }

    public void setColorBorder(int colorBorder) {
        this.colorBorder = colorBorder;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public int getSpeech() {
        return speech;
    }

    public void setSpeech(int speech) {
        this.speech = speech;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getBlink() {
        return blink;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public int getBorderBlink() {
        return borderBlink;
    }

    public void setBorderBlink(int borderBlink) {
        this.borderBlink = borderBlink;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public int getTimeUpdateFrame() {
        return timeUpdateFrame;
    }

    public void setTimeUpdateFrame(int timeUpdateFrame) {
        this.timeUpdateFrame = timeUpdateFrame;
    }

    public boolean isDisplayBorder() {
        return displayBorder;
    }

    public void setDisplayBorder(boolean displayBorder) {
        this.displayBorder = displayBorder;
    }

    public boolean isHideFrame() {
        return hideFrame;
    }

    public void setHideFrame(boolean hideFrame) {
        this.hideFrame = hideFrame;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItaly() {
        return italy;
    }

    public void setItaly(boolean italy) {
        this.italy = italy;
    }

    public boolean isUnder() {
        return under;
    }

    public void setUnder(boolean under) {
        this.under = under;
    }

    public boolean isStrike() {
        return strike;
    }

    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
