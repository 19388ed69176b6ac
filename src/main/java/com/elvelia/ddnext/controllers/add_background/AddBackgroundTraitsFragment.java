/*
 * Shows a background's descriptive details in five lists (variations, personalities, ideals, bonds
 * and flaws) and lets the user add or edit them through AddEditBackgroundDetailPopup. Each list
 * first shows the parent background's entries, which are drawn as disabled, and then the
 * background's own entries, which open the popup when tapped. Deletions are recorded in a list
 * that outlives view rebuilds, so the caller can read them through getDeletedTraits.
 * loadBackgroundDetails redraws all five lists from the background and runs on view creation and
 * after the parent background changes.
 */
package com.elvelia.ddnext.controllers.add_background;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Background.BackgroundDetail;

import java.util.ArrayList;
import java.util.List;

public class AddBackgroundTraitsFragment extends Fragment
{
    /**
     * Holds the instance that last ran onCreate; getCtx returns null until the first onCreate.
     */
    private static AddBackgroundTraitsFragment context;
    private SQLiteDatabase db;
    private LayoutInflater inflater;
    private Background background;
    /**
     * Holds traits the user removed that have an id other than -1; entries are never removed here.
     */
    private List<BackgroundDetail> deletedTraits;

    private Button addTraitBtn;
    private LinearLayout variations;
    private LinearLayout personalities;
    private LinearLayout ideals;
    private LinearLayout bonds;
    private LinearLayout flaws;
    private TextView noVariations;
    private TextView noPersonalities;
    private TextView noIdeals;
    private TextView noBonds;
    private TextView noFlaws;

    public static AddBackgroundTraitsFragment getCtx()
    {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        context = this;
        super.onCreate(savedInstanceState);
        db = AddBackgroundActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        // Created once per fragment, so deletions recorded earlier survive a view rebuild.
        if(deletedTraits == null)
        {
            deletedTraits = new ArrayList<>();
        }
        background = AddBackgroundActivity.getContext().getBackground();

        View view = inflater.inflate(R.layout.add_background_traits_fragment, container, false);

        variations = (LinearLayout) view.findViewById(R.id.llVariations);
        personalities = (LinearLayout) view.findViewById(R.id.llPersonalities);
        ideals = (LinearLayout) view.findViewById(R.id.llIdeals);
        bonds = (LinearLayout) view.findViewById(R.id.llBonds);
        flaws = (LinearLayout) view.findViewById(R.id.llFlaws);

        noVariations = (TextView) view.findViewById(R.id.tvNoVariations);
        noPersonalities = (TextView) view.findViewById(R.id.tvNoPersonalities);
        noIdeals = (TextView) view.findViewById(R.id.tvNoIdeals);
        noBonds = (TextView) view.findViewById(R.id.tvNoBonds);
        noFlaws = (TextView) view.findViewById(R.id.tvNoFlaws);

        addTraitBtn = (Button) view.findViewById(R.id.btnAddTrait);
        // A new trait always starts with an empty BackgroundDetail and the variations layout,
        // whatever list it ends up in.
        addTraitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AddEditBackgroundDetailPopup(variations, inflater, background, new BackgroundDetail());
            }
        });

        loadBackgroundDetails();
        return view;
    }

    /**
     * Traits with id -1 are ignored; any other trait is appended, so deleting the same one twice
     * adds it twice.
     */
    public void deleteTrait(BackgroundDetail trait)
    {
        if(trait.getId() != -1)
        {
            deletedTraits.add(trait);
        }
    }

    /**
     * Clears all five layouts first, because rows are only ever appended and a second call would
     * otherwise duplicate every row.
     */
    public void loadBackgroundDetails()
    {
        variations.removeAllViews();
        personalities.removeAllViews();
        ideals.removeAllViews();
        bonds.removeAllViews();
        flaws.removeAllViews();

        // Each "none" label depends on the getAll list, not on the parent and own lists drawn
        // below.
        noVariations.setVisibility(background.getAllVariations().size() == 0 ? View.VISIBLE : View.GONE);
        noPersonalities.setVisibility(background.getAllPersonalities().size() == 0 ? View.VISIBLE : View.GONE);
        noIdeals.setVisibility(background.getAllIdeals().size() == 0 ? View.VISIBLE : View.GONE);
        noBonds.setVisibility(background.getAllBonds().size() == 0 ? View.VISIBLE : View.GONE);
        noFlaws.setVisibility(background.getAllFlaws().size() == 0 ? View.VISIBLE : View.GONE);

        // Parent entries come first and are read-only, then the background's own entries, which
        // can be edited.
        loadItems(background.getParentVariations(), variations, false);
        loadItems(background.getVariations(), variations, true);
        loadItems(background.getParentPersonalities(), personalities, false);
        loadItems(background.getPersonalities(), personalities, true);
        loadItems(background.getParentIdeals(), ideals, false);
        loadItems(background.getIdeals(), ideals, true);
        loadItems(background.getParentBonds(), bonds, false);
        loadItems(background.getBonds(), bonds, true);
        loadItems(background.getParentFlaws(), flaws, false);
        loadItems(background.getFlaws(), flaws, true);
    }

    private void loadItems(List<BackgroundDetail> list, LinearLayout layout, boolean isEnabled)
    {
        for(int i = 0; i < list.size(); i++)
        {
            addRow(layout, list.get(i), isEnabled);
        }
    }

    /**
     * Only enabled rows get a click handler that opens the popup for that trait and its layout.
     * Disabled rows get a separate border and cannot be clicked.
     */
    private void addRow(final LinearLayout layout, final BackgroundDetail bg, final boolean isEnabled)
    {
        View singleNoteRow = inflater.inflate(R.layout.single_note_row, layout, false);
        TextView tvNote = (TextView) singleNoteRow.findViewById(R.id.tvNote);
        if (isEnabled)
        {
            tvNote.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new AddEditBackgroundDetailPopup(layout, inflater, background, bg);
                }
            });
        }
        else
        {
            tvNote.setBackgroundDrawable(AddBackgroundActivity.getContext().getResources().getDrawable(R.drawable.background_detail_border_disabled));
        }
        tvNote.setText(bg.getDescription());

        layout.addView(singleNoteRow);
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes show up here.
     */
    public List<BackgroundDetail> getDeletedTraits()
    {
        return deletedTraits;
    }

    /**
     * Parent details are drawn in every list, so a parent change needs a full redraw.
     */
    public void updateParentBackground()
    {
        loadBackgroundDetails();
    }

    @Override
    public void onResume()
    {
        db = AddBackgroundActivity.getContext().getDB();
        super.onResume();
    }
}
