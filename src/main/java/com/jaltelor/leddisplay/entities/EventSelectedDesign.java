/*
 * Immutable: the JSON is fixed at construction, so every subscriber reads the same string.
 */
package com.jaltelor.leddisplay.entities;

/**
 * Posted on the EventBus when a saved design is chosen for editing; carries the design as JSON.
 */
public class EventSelectedDesign {

    private final String inputDataConfig;

    public EventSelectedDesign(String inputDataConfig) {
        this.inputDataConfig = inputDataConfig;
    }

    public String getInputDataConfig() {
        return inputDataConfig;
    }
}
