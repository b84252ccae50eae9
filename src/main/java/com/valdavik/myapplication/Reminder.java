package com.valdavik.myapplication;

public class Reminder {

    private final String name;
    private final String description;
    private boolean enabled;

    public Reminder(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
