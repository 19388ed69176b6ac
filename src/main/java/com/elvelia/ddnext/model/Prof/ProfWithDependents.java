/*
 * Models one proficiency CheckBox that shows the user's choice unless a parent entry or a
 * dependent relation locks it checked. userChecked keeps the user's choice apart from the two lock
 * flags, so clearing one lock rebuilds the widget from the remaining flags. cb must be set before
 * setParentChecked or setDependentProf is called, since both update it.
 */
package com.elvelia.ddnext.model.Prof;

import android.widget.CheckBox;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ProfWithDependents {
    private int id;
    private String name;
    private CheckBox cb;
    private boolean userChecked;
    private boolean parentChecked;
    private boolean dependentProf;

    public ProfWithDependents() {
        this.id = 0;
        this.name = "";
        this.cb = null;
        this.userChecked = false;
        this.parentChecked = false;
        this.dependentProf = false;
    }

    /**
     * Arguments are stored as given, so userChecked may be true here even while a lock flag is
     * set, unlike in setUserChecked.
     */
    public ProfWithDependents(int id, String name, CheckBox cb, boolean userChecked, boolean parentChecked, boolean dependentProf) {
        this.id = id;
        this.name = name;
        this.cb = cb;
        this.userChecked = userChecked;
        this.parentChecked = parentChecked;
        this.dependentProf = dependentProf;
    }

    @JsonIgnore
    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CheckBox getCb() {
        return this.cb;
    }

    public void setCb(CheckBox cb) {
        this.cb = cb;
    }

    public boolean isUserChecked() {
        return this.userChecked;
    }

    /**
     * A request to check is ignored while either lock is set, but unchecking is always accepted.
     * The widget is not updated here.
     */
    public void setUserChecked(boolean userChecked) {
        if (userChecked) {
            if (!this.parentChecked && !this.dependentProf) {
                this.userChecked = true;
            }
        } else {
            this.userChecked = false;
        }
    }

    public boolean isParentChecked() {
        return this.parentChecked;
    }

    /**
     * Clearing this lock keeps the box disabled and checked if dependentProf is still set;
     * otherwise the box shows userChecked. setDependentProf mirrors this with the two flags
     * swapped.
     */
    public void setParentChecked(boolean parentChecked) {
        this.parentChecked = parentChecked;

        if (parentChecked) {
            this.cb.setEnabled(false);
            this.cb.setChecked(true);
        } else {
            this.cb.setEnabled(!this.dependentProf);
            this.cb.setChecked(this.userChecked || this.dependentProf);
        }
    }

    public boolean isDependentProf() {
        return this.dependentProf;
    }

    public void setDependentProf(boolean dependentProf) {
        this.dependentProf = dependentProf;

        if (dependentProf) {
            this.cb.setEnabled(false);
            this.cb.setChecked(true);
        } else {
            this.cb.setEnabled(!this.parentChecked);
            this.cb.setChecked(this.userChecked || this.parentChecked);
        }
    }

    /**
     * True only when neither lock is set, which matches when setUserChecked accepts a check.
     */
    public boolean isEnabled() {
        return (!this.parentChecked && !this.dependentProf);
    }
}
