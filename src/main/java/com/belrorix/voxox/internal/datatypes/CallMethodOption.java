/*
 * Mutable holder for one row of the call method settings, filled in through setters.
 */
package com.belrorix.voxox.internal.datatypes;

/**
 * One row of the call method settings: a section title (no description) or a choice with its
 * description and whether it is the chosen one.
 */
public class CallMethodOption {

    private String title;
    private String description;
    /**
     * Starts false, so no choice is selected until setChecked(true) is called.
     */
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }
}
