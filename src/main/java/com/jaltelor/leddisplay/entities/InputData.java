/*
 * Holds one item's content and text style as plain fields with getters and setters, plus three
 * view references that tie the item to what is on screen. Gson skips transient fields, so stored
 * JSON carries only the data. An item read back from JSON has null views until something sets them
 * again.
 */
package com.jaltelor.leddisplay.entities;

import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelor.leddisplay.InputItemView;

/**
 * One item of a design: a text (type 0) or an image (type 1). The fields it shares with
 * InputDataConfig keep the same names, so FieldCopier can copy the design's style into it. The
 * views it is shown in are transient: they are never serialised.
 */
public class InputData {

    /**
     * Null until set; nothing here creates an id.
     */
    private String id;
    /**
     * 0 for text and 1 for an image; a new item is text until set.
     */
    private int type;
    private String content;
    private String font;
    /**
     * An Android colour int; the default 0 is fully transparent.
     */
    private int textColor;
    private int textSize;
    private boolean bold;
    private boolean italy;
    private boolean under;
    private boolean strike;
    /**
     * edit and ornament exist only here; InputDataConfig has no fields of these names.
     */
    private boolean edit;
    private boolean ornament;
    /**
     * After parsing, these stay null; binding them again is up to the code that shows the item.
     */
    private transient InputItemView displayView;
    private transient TextView textView;
    private transient ImageView imageView;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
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

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isOrnament() {
        return ornament;
    }

    public void setOrnament(boolean ornament) {
        this.ornament = ornament;
    }

    public InputItemView getDisplayView() {
        return displayView;
    }

    public void setDisplayView(InputItemView displayView) {
        // An item may hold a display view and also its text or image view; each setter replaces
        // only its own reference.
        this.displayView = displayView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
