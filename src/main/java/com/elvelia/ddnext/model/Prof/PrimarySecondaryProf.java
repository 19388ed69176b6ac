/*
 * Tracks one proficiency with a primary and a secondary level, each shown by a CheckBox, and keeps
 * the model flags and the widgets in step. Secondary depends on primary: checking primary enables
 * secondary unless the parent's secondary is already checked, and unchecking primary clears and
 * disables it. The parent flags show a parent entry's choices by locking the widgets checked and
 * disabled, without changing this entry's own flags. The revert methods later copy the stored
 * flags back to the widgets. Both CheckBox fields must be set before any setter that touches a
 * widget is called.
 */
package com.elvelia.ddnext.model.Prof;

import android.widget.CheckBox;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.ListObject;

public class PrimarySecondaryProf {
    private int id;
    private String name;
    private boolean primaryChecked;
    private boolean primaryEnabled;
    private boolean secondaryChecked;
    private boolean secondaryEnabled;
    private CheckBox primaryCB;
    private CheckBox secondaryCB;
    private boolean parentPrimaryChecked;
    private boolean parentSecondaryChecked;

    /**
     * Both CheckBoxes start null, so setPrimaryCB and setSecondaryCB must run before the checked,
     * enabled or parent setters, which call into them.
     */
    public PrimarySecondaryProf() {
        this.id = 0;
        this.name = "";
        this.primaryChecked = false;
        this.primaryEnabled = true;
        this.secondaryChecked = false;
        this.secondaryEnabled = false;
        this.primaryCB = null;
        this.secondaryCB = null;
        this.parentPrimaryChecked = false;
        this.parentSecondaryChecked = false;
    }

    /**
     * When primary is checked, secondaryEnabled is derived rather than taken as passed. For
     * example, primaryChecked true with parentSecondaryChecked false turns it on even if false was
     * passed. The widgets are not touched here.
     */
    public PrimarySecondaryProf(int id, String name, boolean primaryChecked, boolean primaryEnabled, boolean secondaryChecked, boolean secondaryEnabled, CheckBox primaryCB, CheckBox secondaryCB, boolean parentPrimaryChecked, boolean parentSecondaryChecked) {
        this.id = id;
        this.name = name;
        this.primaryChecked = primaryChecked;
        this.primaryEnabled = primaryEnabled;
        this.secondaryChecked = secondaryChecked;
        this.secondaryEnabled = secondaryEnabled;
        this.primaryCB = primaryCB;
        this.secondaryCB = secondaryCB;
        this.parentPrimaryChecked = parentPrimaryChecked;
        this.parentSecondaryChecked = parentSecondaryChecked;

        if (primaryChecked && !parentSecondaryChecked) {
            this.secondaryEnabled = true;
        }
    }

    /**
     * Primary counts only while it is both checked and enabled.
     */
    public boolean isPrimaryProficient() {
        return (this.isPrimaryChecked() && this.isPrimaryEnabled());
    }

    public boolean isSecondaryProficient() {
        // Secondary counts when it is checked and either enabled or backed by the parent's primary.
        return ((this.isSecondaryChecked() && this.isSecondaryEnabled()) || (this.isSecondaryChecked() && this.isParentPrimaryChecked()));
    }

    /**
     * Copies the stored flags onto the widget, undoing the locked state that
     * setParentPrimaryChecked(true) applied.
     */
    public void revertPrimaryCheckBoxState() {
        this.primaryCB.setChecked(this.primaryChecked);
        this.primaryCB.setEnabled(this.primaryEnabled);
    }

    /**
     * forceEnable lets the widget be enabled even when secondaryEnabled is false; the stored flag
     * is not changed.
     */
    public void revertSecondaryCheckBoxState(boolean forceEnable) {
        this.secondaryCB.setChecked(this.secondaryChecked);
        this.secondaryCB.setEnabled(this.secondaryEnabled || forceEnable);
    }

    public ListObject getListObject() {
        return new ListObject(this.id, this.name);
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

    public boolean isPrimaryChecked() {
        return this.primaryChecked;
    }

    /**
     * Checking does not change secondaryChecked. Unchecking clears secondary and disables it in
     * both the model and the widget. The primary widget is not updated here.
     */
    public void setPrimaryChecked(boolean primaryChecked) {
        this.primaryChecked = primaryChecked;
        if (primaryChecked) {
            setSecondaryEnabled(!this.parentSecondaryChecked);
        } else {
            setSecondaryChecked(false);
            setSecondaryEnabled(false);
        }
    }

    public boolean isSecondaryChecked() {
        return this.secondaryChecked;
    }

    public boolean isPrimaryEnabled() {
        return this.primaryEnabled;
    }

    public void setPrimaryEnabled(boolean primaryEnabled) {
        this.primaryEnabled = primaryEnabled;
    }

    /**
     * Checking secondary sets primaryChecked directly rather than through setPrimaryChecked, so
     * secondaryEnabled and the primary widget are left as they are.
     */
    public void setSecondaryChecked(boolean secondaryChecked) {
        this.secondaryChecked = secondaryChecked;
        this.secondaryCB.setChecked(secondaryChecked);
        if (secondaryChecked) {
            this.primaryChecked = true;
        }
    }

    public boolean isSecondaryEnabled() {
        return this.secondaryEnabled;
    }

    public void setSecondaryEnabled(boolean secondaryEnabled) {
        this.secondaryEnabled = secondaryEnabled;
        this.secondaryCB.setEnabled(secondaryEnabled);
    }

    public CheckBox getPrimaryCB() {
        return this.primaryCB;
    }

    public void setPrimaryCB(CheckBox primaryCB) {
        this.primaryCB = primaryCB;
    }

    public CheckBox getSecondaryCB() {
        return this.secondaryCB;
    }

    public void setSecondaryCB(CheckBox secondaryCB) {
        this.secondaryCB = secondaryCB;
    }

    public boolean isParentPrimaryChecked() {
        return this.parentPrimaryChecked;
    }

    /**
     * When true, the primary widget shows checked and locked while primaryChecked keeps the
     * entry's own choice. When false, the widgets return to the stored state.
     */
    public void setParentPrimaryChecked(boolean parentPrimaryChecked) {
        this.parentPrimaryChecked = parentPrimaryChecked;

        if (parentPrimaryChecked) {
            this.primaryCB.setChecked(true);
            this.primaryCB.setEnabled(false);
            this.secondaryCB.setEnabled(!this.parentSecondaryChecked);
        } else {
            this.revertPrimaryCheckBoxState();
            this.secondaryCB.setEnabled(this.secondaryEnabled);
        }
    }

    public boolean isParentSecondaryChecked() {
        return this.parentSecondaryChecked;
    }

    /**
     * forceEnable matters only on the false branch, where it is passed to
     * revertSecondaryCheckBoxState.
     */
    public void setParentSecondaryChecked(boolean parentSecondaryChecked, boolean forceEnable) {
        this.parentSecondaryChecked = parentSecondaryChecked;

        if (parentSecondaryChecked) {
            this.secondaryCB.setChecked(true);
            this.secondaryCB.setEnabled(false);
        } else {
            this.revertSecondaryCheckBoxState(forceEnable);
        }
    }
}
