package com.valdavik.myapplication;

/**
 * A named reminder with an on/off state; enabled starts false.
 */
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

    /** The cow field the reminder is kept in: the tips share the name "Dairytips", so each is kept under its topic too. */
    public String getKey() {
        // For example, "Dairytips" with description "Feeding" gives "Dairytips_Feeding". Any other
        // name is its own key.
        return "Dairytips".equals(name) ? name + "_" + description : name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
