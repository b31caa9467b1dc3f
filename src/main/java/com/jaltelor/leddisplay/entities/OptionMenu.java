/*
 * A mutable holder with no checks: source and text are null and type is 0 until set.
 */
package com.jaltelor.leddisplay.entities;

/**
 * One entry of the font or ornament pickers: a source path, the text shown for it and a type code.
 */
public class OptionMenu {

    private String source;
    private String text;
    private int type;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
