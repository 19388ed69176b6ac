/*
 * Keeps a list row's view, its export checkbox and the list item it stands for together, so code
 * walking a set of rows can read each checkbox state next to its item.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.view.View;
import android.widget.CheckBox;

import com.elvelia.ddnext.model.ListObject;

public class ManagementRow {
    private View row;
    private CheckBox export;
    private ListObject driveImport;

    public ManagementRow(View row, CheckBox export, ListObject driveImport) {
        this.row = row;
        this.export = export;
        this.driveImport = driveImport;
    }

    public View getRow() {
        return row;
    }

    public void setRow(View row) {
        this.row = row;
    }

    public CheckBox getExport() {
        return export;
    }

    public void setExport(CheckBox export) {
        this.export = export;
    }

    public ListObject getDriveImport() {
        return driveImport;
    }

    public void setDriveImport(ListObject driveImport) {
        this.driveImport = driveImport;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden row also gives up its space in the enclosing
     * layout.
     */
    public void setVisible(boolean visible) {
        this.row.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
