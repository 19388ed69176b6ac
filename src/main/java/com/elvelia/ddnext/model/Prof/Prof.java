package com.elvelia.ddnext.model.Prof;

import android.widget.CheckBox;

/**
 * A single checkbox row: the item's id and name, its box, and whether it is checked and may be
 * changed. A row whose parent is already checked cannot be changed.
 */
public class Prof {
    private int id;
    private String name;
    private CheckBox cb;
    private boolean checked;
    private boolean enabled;
    private boolean parentChecked;

    public Prof(int id, String name, CheckBox cb, boolean checked, boolean enabled, boolean parentChecked) {
        this.id = id;
        this.name = name;
        this.cb = cb;
        this.checked = checked;
        this.enabled = enabled;
        this.parentChecked = parentChecked;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public CheckBox getCb() {
        return this.cb;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return this.enabled && !this.parentChecked;
    }
}
