/*
 * Matches one imported feature to the local database on the shared ImportingMatch screen, then
 * either reuses the match or saves the feature with its id cleared or set to the matched row's id.
 * Before saving, setDependencies maps race, class, subclass, background and area of effect to
 * local rows. A feature whose owner cannot be found becomes a plain feat. importItem also reports
 * the old and new ids to an optional ImportCharacterPage.
 */
package com.elvelia.ddnext.controllers.importing;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.importing.importing_character.ImportCharacterPage;
import com.elvelia.ddnext.controllers.playing_mode.features.FeatureInfo;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.db.tables.spells.SpellAreaOfEffectsTable;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;

import java.util.ArrayList;
import java.util.List;

public class FeatureImportingMatch extends ImportingMatch {
    /**
     * Filled by getLabel during the base constructor. importItem reads its id on its first line,
     * so it depends on that.
     */
    private Feature feature;
    /**
     * May be null. It is assigned only after super() returns, so it is not set while the base
     * constructor runs.
     */
    private ImportCharacterPage importCharacterPage;

    public FeatureImportingMatch(LinearLayout ll, LayoutInflater inflater, DDNextDriveImport importItem, List<DDNextDriveImport> possibleMatchesList, DDNextDriveImport perfectMatch, ImportCharacterPage importCharacterPage) {
        super(ll, inflater, importItem, possibleMatchesList, perfectMatch);
        this.importCharacterPage = importCharacterPage;
    }

    @Override
    public View getInfo() {
        return new FeatureInfo(layout, inflater, feature, EquipmentFrom.MANAGE_MODE).getView();
    }

    @Override
    public View getPossibleMatchInfo(DDNextDriveImport importInfo) {
        return new FeatureInfo(layout, inflater, (Feature) importInfo, EquipmentFrom.MANAGE_MODE).getView();
    }

    @Override
    public List<ListObject> getPossibleMatchesSource() {
        List<ListObject> possibleMatchesSource = new ArrayList<>();

        for (int i = 0; i < possibleMatchesList.size(); i++) {
            Feature feature = (Feature) possibleMatchesList.get(i);
            ListObject featureItem = new ListObject(feature.getId(), feature.getName());
            possibleMatchesSource.add(featureItem);
        }

        return possibleMatchesSource;
    }

    @Override
    public String getLabel() {
        feature = (Feature) importInfo;
        return feature.getName();
    }

    @Override
    public DDNextDriveImport updateCharacter(SQLiteDatabase db) {
        if (perfectMatch != null) {
            feature =  (Feature) perfectMatch;
        } else if (useMatch.isChecked() && selectedMatch != null) {
            feature = (Feature) selectedMatch;
        } else {
            // The id is 0 for insert-new, or the selected match's id for replace. It is set before
            // dependencies are resolved and the feature is saved.
            int id = 0;
            if (replaceMatch.isChecked() && selectedMatch != null) {
                id = ((Feature) selectedMatch).getId();
            }
            feature.setId(id);
            setDependencies(db, feature);
            feature.setId(feature.save(db));
        }

        return feature;
    }

    private static void setDependencies(SQLiteDatabase db, Feature feature) {
        // Each owner is checked only when it is present with a nonzero id. If no exact local match
        // exists, the category becomes FEAT; class and background below follow the same rule.
        if (feature.getRace() != null && feature.getRace().getId() != 0) {
            Race race = RacesTable.findPerfectMatch(db, feature.getRace());
            if (race != null) {
                feature.getRace().setId(race.getId());
            } else {
                feature.setCategory(FeatureCategory.FEAT);
            }
        }

        if (feature.getCharacterClass() != null && feature.getCharacterClass().getId() != 0) {
            // A subclass id of 0 or 1 means no subclass, so only the class is matched. Otherwise
            // the class and subclass are matched as a pair. If that fails, the subclass falls back
            // to 1 and the class is tried alone, so a known class with an unknown subclass still
            // keeps its class link.
            if (feature.getSubclass().getId() == 1 || feature.getSubclass().getId() == 0) {
                setCharacterClass(feature, db);
            } else {
                ChosenClassSubclass ccb = ClassesTable.findPerfectMatch(db, feature.getCharacterClass(), feature.getSubclass());
                if (ccb != null) {
                    feature.getCharacterClass().setId(ccb.getCharacterClass().getId());
                    feature.getSubclass().setId(ccb.getSubclass().getId());
                } else {
                    feature.getSubclass().setId(1);
                    setCharacterClass(feature, db);
                }
            }
        }

        if (feature.getBackground() != null && feature.getBackground().getId() != 0) {
            Background background = BackgroundsTable.findPerfectMatch(db, feature.getBackground());
            if (background != null) {
                feature.getBackground().setId(background.getId());
            } else {
                feature.setCategory(FeatureCategory.FEAT);
            }
        }

        // An area of effect with no exact match is replaced by an empty one, and the has-area flag
        // is cleared.
        AreaOfEffect areaOfEffect = SpellAreaOfEffectsTable.findPerfectMatch(db, feature.getAreaOfEffect());
        if (areaOfEffect == null) {
            feature.setAreaOfEffect(new AreaOfEffect());
            feature.setHasAreaOfEffect(false);
        } else {
            feature.setAreaOfEffect(areaOfEffect);
        }
    }

    private static void setCharacterClass(Feature feature, SQLiteDatabase db) {
        CharacterClass characterClass = ClassesTable.findPerfectMatch(db, feature.getCharacterClass());
        if (characterClass != null) {
            feature.getCharacterClass().setId(characterClass.getId());
        } else {
            feature.setCategory(FeatureCategory.FEAT);
        }
    }

    /**
     * Static path that saves a feature as new without a match screen: the id is cleared to 0,
     * dependencies are resolved, and the id that save returns is stored.
     */
    public static Feature importAsNew(SQLiteDatabase db, Feature feature) {
        feature.setId(0);
        setDependencies(db, feature);
        feature.setId(feature.save(db));
        return feature;
    }

    @Override
    public int importItem(SQLiteDatabase db) {
        // Captured before any branch changes the id, so the callback can map the imported id to
        // the stored one. Every branch notifies.
        int tempId = feature.getId();
        if (perfectMatch != null) {
            feature = (Feature) perfectMatch;
            updateCharacterPage(feature.getId(), tempId);
            return feature.getId();
        } else if (useMatch.isChecked() && selectedMatch != null) {
            Feature selFeature = (Feature) selectedMatch;
            int id = selFeature.getId();
            updateCharacterPage(id, tempId);
            return id;
        } else {
            int id = 0;
            if (replaceMatch.isChecked() && selectedMatch != null) {
                id = ((Feature) selectedMatch).getId();
            }
            feature.setId(id);
            setDependencies(db, feature);
            int savedId = feature.save(db);
            updateCharacterPage(savedId, tempId);
            return savedId;
        }
    }

    private void updateCharacterPage(int newId, int oldId) {
        if (importCharacterPage != null) {
            importCharacterPage.importCallback(newId, oldId);
        }
    }
}
