/*
 * Shows a full-screen dialog that lets the user reorder a character's playing pages and choose
 * which ones are visible, then stores the result. The constructor loads the character's page-order
 * records, builds one row per record through addRow, and shows the dialog. Each row's up and down
 * buttons call swapPage, which keeps the pageRows list, the record positions and the on-screen row
 * order in step. Save runs validate and only then save, which writes the records in pageRows order
 * and restarts the playing activity on pageToReturnTo. Cancel only dismisses, so edits stay on
 * in-memory records that are loaded fresh for each popup.
 */
package com.elvelia.ddnext.controllers.playing_mode.page_order;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterPageOrderTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.PlayingPageOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageOrderPopup
{
    private LayoutInflater inflater;
    private PlayerCharacter playerCharacter;
    /**
     * Page-order records loaded for the character; their count also caps the down button in
     * PageRow.setPosition.
     */
    private List<PlayingPageOrder> pages;
    /**
     * Rows in current display order; swapPage keeps this list and the children of pageRowsLayout
     * in the same order, and getNewPageOrders reads it to produce the saved order.
     */
    private List<PageRow> pageRows;
    private LinearLayout pageRowsLayout;
    private Button save;
    private Button cancel;
    private AlertDialog dialog;
    /**
     * Page index handed to the restarted playing activity after a successful save.
     */
    private int pageToReturnTo;

    public PageOrderPopup(LinearLayout parent, LayoutInflater inflater, PlayerCharacter playerCharacter, int pageToReturnTo)
    {
        this.inflater = inflater;
        this.playerCharacter = playerCharacter;
        this.pageToReturnTo = pageToReturnTo;
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        pages = CharacterPageOrderTable.getPlayingPagesByCharacterId(playerCharacter.getId(), db);
        pageRows = new ArrayList<>();
        View modal = inflater.inflate(R.layout.page_order_popup, parent, false);
        pageRowsLayout = (LinearLayout) modal.findViewById(R.id.llPageRows);

        save = (Button) modal.findViewById(R.id.btnSave);
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (validate())
                {
                    save();
                }
            }
        });
        cancel = (Button) modal.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog field is assigned later in the constructor, but this only runs on a
                // click, after the dialog has been created and shown.
                dialog.dismiss();
            }
        });

        for (int i = 0; i < pages.size(); i++)
        {
            addRow(pages.get(i));
        }
        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Page Order")
                .setView(modal)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    private void save()
    {
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        List<PlayingPageOrder> newPageOrders = getNewPageOrders();
        CharacterPageOrderTable.updateCharacter(db, playerCharacter.getId(), newPageOrders);
        // Runs only after the table update has been called with the new order.
        MainActivity.getContext().restartPlayingActivity(playerCharacter.getId(), pageToReturnTo, false, false, dialog);
    }

    private boolean validate()
    {
        boolean isValid = true;
        List<String> errors = new ArrayList<>();

        // One rule is checked: at least one page must stay visible, counted from the flags the row
        // checkboxes write onto the records.
        if (numVisiblePages() == 0)
        {
            isValid = false;
            errors.add("you must have at least one visible page");
        }

        if(!isValid)
        {
            // Errors appear in a separate popup, and the order dialog stays open so the user can
            // correct them and save again.
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errors, PlayingActivity.getContext());
        }
        return isValid;
    }

    private void addRow(final PlayingPageOrder page)
    {
        View row = inflater.inflate(R.layout.single_page_row, pageRowsLayout, false);
        TextView pageName = (TextView) row.findViewById(R.id.tvPageName);
        CheckBox visible = (CheckBox) row.findViewById(R.id.cbVisble);
        Button up = (Button) row.findViewById(R.id.btnUp);
        Button down = (Button) row.findViewById(R.id.btnDown);

        // PageRow's constructor applies the record's position, which sets the starting enabled
        // state of up and down.
        final PageRow pageRow = new PageRow(row, up, down, page);
        pageRows.add(pageRow);
        up.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                swapPage(pageRow, false);
            }
        });

        down.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                swapPage(pageRow, true);
            }
        });

        visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The checkbox writes straight to the record, so the saved list carries visibility
                // without reading the checkboxes again.
                page.setVisible(isChecked);
            }
        });

        pageName.setText(page.getPlayingPage().getName());
        // The listener is already attached, so this fires it only when the stored flag is true,
        // and it writes that same value back.
        visible.setChecked(page.isVisible());

        pageRowsLayout.addView(row);
    }

    private int numVisiblePages()
    {
        int visible = 0;
        for(int i = 0; i < pageRows.size(); i++)
        {
            if(pageRows.get(i).getPage().isVisible())
            {
                visible++;
            }
        }
        return visible;
    }

    /**
     * Returns the same record objects the rows hold, with positions already changed by swapPage,
     * in display order.
     */
    private List<PlayingPageOrder> getNewPageOrders()
    {
        List<PlayingPageOrder> newPageOrders = new ArrayList<>();
        for (int i = 0; i < pageRows.size(); i++)
        {
            newPageOrders.add(pageRows.get(i).getPage());
        }
        return newPageOrders;
    }

    /**
     * Finds the row's index i by page id, then swaps it with the neighbour at i+1 for down or i-1
     * for up. The neighbour takes the row's old position, and the row takes that position plus or
     * minus one. Index i±1 stays in range only through setPosition disabling up at position 1 and
     * down at pages.size(), so positions must run from 1 to n in row order.
     */
    private void swapPage(PageRow row, boolean down)
    {
        PlayingPageOrder page = row.getPage();
        for (int i = 0; i < pageRows.size(); i++)
        {
            if (page.getPlayingPage().getPageId() == pageRows.get(i).getPage().getPlayingPage().getPageId())
            {
                PageRow otherPageRow = pageRows.get(down ? i + 1 : i - 1);
                otherPageRow.setPosition(page.getPosition());
                row.setPosition(page.getPosition() + (down ? 1 : -1));
                // Rotating a two-element sublist by one swaps its entries: with rows A, B, C and B
                // moving down (i = 1), subList(1, 3) [B, C] becomes [C, B], giving A, C, B.
                Collections.rotate(pageRows.subList(down ? i : i - 1, down ? i + 2 : i + 1), 1);
                View v = row.getRow();
                pageRowsLayout.removeView(v);
                // After the removal the layout has one child fewer, so with B at index 1 moving
                // down, A, C remains and adding at 2 gives A, C, B; moving up instead adds at 0,
                // giving B, A, C.
                pageRowsLayout.addView(v, down ? i + 1 : i - 1);
                break;
            }
        }
    }

    /**
     * Binds one row view and its buttons to a page-order record; the position is stored only on
     * the record.
     */
    private class PageRow
    {
        private View row;
        private Button up;
        private Button down;
        private PlayingPageOrder page;

        public PageRow(View row, Button up, Button down, PlayingPageOrder page)
        {
            this.row = row;
            this.up = up;
            this.down = down;
            this.page = page;
            setPosition(page.getPosition());
        }

        public View getRow()
        {
            return row;
        }

        public int getPosition()
        {
            return page.getPosition();
        }

        /**
         * Up is enabled only above position 1 and down only below pages.size(), so the first row
         * cannot move up and the last cannot move down.
         */
        public void setPosition(int position)
        {
            page.setPosition(position);
            up.setEnabled(page.getPosition() > 1);
            down.setEnabled(page.getPosition() < pages.size());
        }

        public PlayingPageOrder getPage()
        {
            return page;
        }
    }
}
