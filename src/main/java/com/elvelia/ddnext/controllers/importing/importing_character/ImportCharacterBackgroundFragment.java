/*
 * Shows one importing match for a character's background and, on save, moves the character onto
 * whichever background that match resolves to. The setters must run before the view is created,
 * since getItems reads them. setImportInfo reads the player character, so setPlayerCharacter has
 * to come first. Before the switch, the character's chosen variation, personalities, ideal, bond
 * and flaw are saved as text, then looked up again by that text in the resolved background.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.importing.BackgroundImportingMatch;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

import java.util.ArrayList;
import java.util.List;

public class ImportCharacterBackgroundFragment extends ImportCharacterPageBasic {
    private List<DDNextDriveImport> possibleMatchesList;
    private Background perfectMatch;
    private Background background;
    /**
     * These hold text values rather than ids, because an id only has meaning within the background
     * it came from.
     */
    private String originalVariation;
    private String originalPersonality1;
    private String originalPersonality2;
    private String originalIdeal;
    private String originalBond;
    private String originalFlaw;

    @Override
    protected List<CharacterImportingMatch> getItems(LinearLayout importItemsLayout) {
        List<CharacterImportingMatch> matches = new ArrayList<>();
        BackgroundImportingMatch match = new BackgroundImportingMatch(importItemsLayout,
                inflater,background, possibleMatchesList, perfectMatch);
        matches.add(new CharacterImportingMatch(match, background));
        return matches;
    }

    @Override
    protected String getHeaderLabel() {
        return "Background";
    }

    public void setPossibleMatchesList(List<DDNextDriveImport> possibleMatchesList) {
        this.possibleMatchesList = possibleMatchesList;
    }
    public void setPerfectMatch(Background perfectMatch) {
        this.perfectMatch = perfectMatch;
    }
    public void setImportInfo(Background background) {
        this.background = background;
        originalVariation = playerCharacter.getChosenVariationValue();
        // The personalities are stored as ids, so the imported background turns them into text
        // here; the other values come from the character already as text.
        originalPersonality1 = background.getPersonality(playerCharacter.getChosenPersonality());
        originalPersonality2 = background.getPersonality(playerCharacter.getChosenPersonalityTwo());
        originalIdeal = playerCharacter.getChosenIdealValue();
        originalBond = playerCharacter.getChosenBondValue();
        originalFlaw = playerCharacter.getChosenFlawValue();
    }
    @Override
    public void updateCharacter(SQLiteDatabase db) {
        // getItems adds exactly one match, so this is either empty or holds that one entry.
        if (matches.size() > 0) {
            Background b = (Background) matches.get(0).getImportingMatch().updateCharacter(db);
            playerCharacter.setChosenBackground(b);
            // getDetailId finds the saved text in the resolved background's list and returns that
            // background's own id for it.
            playerCharacter.setChosenVariation(b.getDetailId(b.getAllVariations(),
                    originalVariation));
            playerCharacter.setChosenPersonality(b.getDetailId(b.getAllPersonalities(),
                    originalPersonality1));
            playerCharacter.setChosenPersonalityTwo(b.getDetailId(b.getAllPersonalities(),
                    originalPersonality2));
            playerCharacter.setChosenIdeal(b.getDetailId(b.getAllIdeals(), originalIdeal));
            playerCharacter.setChosenBond(b.getDetailId(b.getAllBonds(), originalBond));
            playerCharacter.setChosenFlaw(b.getDetailId(b.getAllFlaws(), originalFlaw));
        }
    }
}
