/*
 * Wraps a row view whose visibility and selection border are driven by two flags: setVisible
 * switches the whole view between VISIBLE and GONE at once, while setSelected swaps the background
 * of its llBorderLayout child through a task posted to the UI thread.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing;

import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;

/**
 * This is the base class for all the items which is added to the choose from existing fragment.
 * It keeps track of whether the item is selected and visible, and updates its highlight accordingly.
 */
public abstract class ItemRow {
    protected View highlight;
    protected boolean selected;
    protected boolean visible;

    protected DDNextContext ddNextContext;

    /**
     * The highlight view must be assigned before setSelected and setVisible run here, since both
     * dereference it.
     */
    public ItemRow(View highlight, boolean selected, DDNextContext ddNextContext, boolean visible) {
        this.highlight = highlight;
        this.ddNextContext = ddNextContext;
        setSelected(selected);
        setVisible(visible);
    }

    public View getHighlight() {
        return highlight;
    }

    public void setHighlight(View highlight) {
        this.highlight = highlight;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        updateHighlight();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.visible) {
            highlight.setVisibility(View.VISIBLE);
        } else {
            highlight.setVisibility(View.GONE);
        }
    }

    /**
     * The border view is looked up now, but the drawable is chosen when the posted task runs, from
     * the field's value at that moment, so the selection set last before it runs wins.
     */
    private void updateHighlight() {
        final LinearLayout border = (LinearLayout) highlight.findViewById(R.id.llBorderLayout);

        ddNextContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selected) {
                    border.setBackgroundDrawable(ddNextContext.getResources().getDrawable(R.drawable.selected_feature));
                } else {
                    border.setBackgroundDrawable(ddNextContext.getResources().getDrawable(R.drawable.note_border));
                }
            }
        });
    }
}
