/*
 * Base for import pages that show a header and a list of importing match rows. onCreateView sets
 * the header from getHeaderLabel, asks the subclass for its matches and adds each match's view.
 * Subclass setters must run before the view is created, because getItems reads them at that point.
 * By default nothing counts as unfound and popup results are ignored.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public abstract class ImportCharacterPageBasic extends ImportCharacterPage {
    protected LayoutInflater inflater;
    protected View view;
    protected LinearLayout importItemsLayout;
    /**
     * Built only in onCreateView; subclasses read it in updateCharacter.
     */
    protected List<CharacterImportingMatch> matches;
    protected PlayerCharacter playerCharacter;


    abstract protected String getHeaderLabel();
    abstract protected List<CharacterImportingMatch> getItems(LinearLayout layout);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.importing_character_fragment, container, false);

        TextView header = (TextView)view.findViewById(R.id.tvHeader);
        header.setText(getHeaderLabel());

        importItemsLayout = (LinearLayout)view.findViewById(R.id.llImportItems);
        // The layout is passed to getItems, so a match can use it as the parent when inflating its
        // own view.
        matches = getItems(importItemsLayout);

        for (int i=0; i<matches.size(); i++) {
            importItemsLayout.addView(matches.get(i).getView());
        }

        return view;
    }

    public void setPlayerCharacter(PlayerCharacter playerCharacter) {
        this.playerCharacter = playerCharacter;
    }

    @Override
    public boolean hasNotFoundItems() {
        return false;
    }

    @Override
    public void importCallback(int newFeatureId, int oldFeatureId) { }
}
