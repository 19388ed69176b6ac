/*
 * Builds and runs a full-screen import dialog for the objects in an import file. Each object is
 * sorted by its exact runtime class into a type-specific ImportingMatch, and that match's view is
 * stacked into the dialog. For every object the database is searched for name-based candidates and
 * for a perfect match, and both are handed to the match so the user can choose how to resolve it.
 * Replace All switches every match to replace mode after a confirmation, Cancel just closes, and
 * Continue imports every match in list order against the app database, then closes the dialog and
 * refreshes the current page. The matches list is filled before the dialog is shown, and the
 * button listeners all read it.
 */
package com.elvelia.ddnext.controllers.importing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.importing.importing_character.ImportCharacterPage;
import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorTypesTable;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.db.tables.spells.CasterTypesTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.Drive.DDNextDriveFile;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Gear.GearCategory;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Tool.ToolCategory;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.Language;
import com.elvelia.ddnext.model.OkDialog;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.Spell;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class  ImportingPopup {
    private LinearLayout layout;
    private LayoutInflater inflater;
    /**
     * Created only after the matches are populated; the Cancel and Continue listeners dismiss it,
     * so it must exist by the time either button is pressed.
     */
    private AlertDialog dialog;
    private LinearLayout importInfo;
    private Button cancelBtn;
    private Button continueBtn;
    /**
     * Holds one entry per recognised imported object, in import-file order. It stays null until
     * populateItems runs, which happens only when the file holds at least one object.
     */
    private List<ImportingMatch> matches;
    /**
     * Only spell, feature and item matches receive this page, so they can report id changes back
     * to it.
     */
    private ImportCharacterPage importCharacterPage;

    public ImportingPopup(LinearLayout layout, LayoutInflater inflater, DDNextDriveFile obj, ImportCharacterPage importCharacterPage) {
        this.layout = layout;
        this.inflater = inflater;
        this.importCharacterPage = importCharacterPage;

        // Inflated with attachToRoot false because the view is handed to the AlertDialog builder
        // below; layout only supplies layout parameters.
        View view = inflater.inflate(R.layout.importing_popup, layout, false);

        importInfo = view.findViewById(R.id.llImportInfo);

        cancelBtn = view.findViewById(R.id.btnCancel);
        continueBtn = view.findViewById(R.id.btnContinue);

        Button replaceAllBtn = view.findViewById(R.id.btnReplaceAll);
        replaceAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches are marked only in the positive callback, so dismissing the confirmation
                // leaves each match's current choice untouched.
                YesNoDialog yesNoDialog = new YesNoDialog(MainActivity.getContext(), "Replace All", "Are you sure you want to replace all matches? Double check that there isn't anything you want to keep before continuing.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < matches.size(); i++) {
                            matches.get(i).markAsReplace();
                        }
                    }
                });

                yesNoDialog.show();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every match imports with the same database handle and in the order it was added.
                // This lets a later match see rows written by an earlier one; race matches, for
                // one, re-check their perfect match at import time.
                SQLiteDatabase db =  MainActivity.getContext().getDB();

                for (int i = 0; i < matches.size(); i++) {
                    matches.get(i).importItem(db);
                }

                // The dialog is dismissed only after every importItem call has returned, so an
                // exception from any match leaves it open.
                dialog.dismiss();

                OkDialog okDialog = new OkDialog(MainActivity.getContext(), "Import Successful", "The content was successfully imported.");
                // Refreshes the page behind the dialog so it shows the newly imported rows.
                MainActivity.getContext().refreshCurrentPage();
            }
        });

        List<DDNextDriveImport> items = obj.getObjects();

        // With no objects the constructor stops here: no matches are built and no dialog is
        // created or shown.
        if (items.size() == 0) {
            return;
        }
        populateItems(items);

        // The builder uses the activity context with the app's dialog style; full-screen sizing is
        // applied only after show().
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog);
        builder.setTitle("Importing");

        builder.setView(view);

        dialog = builder.create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Resets matches and dispatches each object by its exact runtime class, so a subclass of a
     * listed type falls through every branch. Objects of unlisted classes are skipped without
     * adding a match. Races, classes, backgrounds, spells, features, armor types, caster types and
     * languages each have their own builder, while all the listed ammo, armor, gear, mount, tool
     * and weapon classes share populateItem.
     */
    private void populateItems(List<DDNextDriveImport> items) {
        matches = new ArrayList<>();

        // One database handle is fetched here and shared by every lookup in this pass.
        SQLiteDatabase db = MainActivity.getContext().getDB();

        for (int i = 0; i < items.size(); i++) {
            DDNextDriveImport anObject = items.get(i);

            if (anObject.getClass() == Race.class) {
                ImportingPopup.this.populateRace(anObject, db);
            } else if (anObject.getClass() == CharacterClass.class){
                ImportingPopup.this.populateClass(anObject, db);
            } else if (anObject.getClass() == Background.class){
                ImportingPopup.this.populateBackground(anObject, db);
            } else if (anObject.getClass() == Spell.class){
                ImportingPopup.this.populateSpell(anObject, db);
            } else if (anObject.getClass() == Feature.class){
                ImportingPopup.this.populateFeature(anObject, db);
            } else if (anObject.getClass() == ArmorType.class){
                ImportingPopup.this.populateArmorType(anObject, db);
            } else if (anObject.getClass() == CasterType.class){
                ImportingPopup.this.populateCasterType(anObject, db);
            } else if (anObject.getClass() == Language.class){
                ImportingPopup.this.populateLanguage(anObject, db);
            } else if (anObject.getClass() == AmmoCategory.class
                    || anObject.getClass() == BasicAmmo.class
                    || anObject.getClass() == Ammo.class
                    || anObject.getClass() == BasicArmor.class
                    || anObject.getClass() == ArmorCategory.class
                    || anObject.getClass() == Armor.class
                    || anObject.getClass() == Gear.class
                    || anObject.getClass() == GearCategory.class
                    || anObject.getClass() == BasicMount.class
                    || anObject.getClass() == MountCategory.class
                    || anObject.getClass() == Mount.class
                    || anObject.getClass() == Tool.class
                    || anObject.getClass() == ToolCategory.class
                    || anObject.getClass() == BasicWeapon.class
                    || anObject.getClass() == WeaponCategory.class
                    || anObject.getClass() == Weapon.class
            ){
                ImportingPopup.this.populateItem(anObject, db);
            }
        }
    }

    /**
     * Keeps matches and the llImportInfo container in step: the n-th match is also the n-th row
     * added to the dialog.
     */
    private void addMatch(ImportingMatch match) {
        matches.add(match);

        importInfo.addView(match.getView());
    }

    /**
     * Candidates are found by name alone, while the perfect match is looked up with the whole
     * imported object; both lookups run before the user sees anything.
     */
    private void populateRace(DDNextDriveImport anObject, SQLiteDatabase db) {
        Race object = (Race) anObject;

        List<DDNextDriveImport> possibleMatches = RacesTable.findPossibleMatches(db, object.getName(), false);
        Race perfectMatch = RacesTable.findPerfectMatch(db, object);

        addMatch(new RaceImportingMatch(layout, inflater, anObject, possibleMatches, perfectMatch));
    }

    private void populateClass(DDNextDriveImport anObject, SQLiteDatabase db) {
        CharacterClass object = (CharacterClass) anObject;

        List<DDNextDriveImport> possibleMatches = ClassesTable.findPossibleMatches(db, object.getName(), false);
        CharacterClass perfectMatch = ClassesTable.findPerfectMatch(db, object);

        addMatch(new ClassImportingMatch(layout, inflater, anObject, possibleMatches, perfectMatch));
    }

    private void populateBackground(DDNextDriveImport anObject, SQLiteDatabase db) {
        Background object = (Background) anObject;

        List<DDNextDriveImport> possibleMatches = BackgroundsTable.findPossibleMatches(db, object.getName(), false);
        Background perfectMatch = BackgroundsTable.findPerfectMatch(db, object);

        addMatch(new BackgroundImportingMatch(layout, inflater, anObject, possibleMatches, perfectMatch));
    }

    private void populateSpell(DDNextDriveImport anObject, SQLiteDatabase db) {
        Spell object = (Spell) anObject;

        List<DDNextDriveImport> possibleMatches = SpellsTable.findPossibleMatches(db, object.getName(), false);
        Spell perfectMatch = SpellsTable.findPerfectMatch(db, object);

        // Spells also get importCharacterPage, so the match can report the imported and resolved
        // spell ids after importing.
        addMatch(new SpellImportingMatch(layout, inflater, anObject, possibleMatches, perfectMatch, importCharacterPage));
    }

    private void populateFeature(DDNextDriveImport anObject, SQLiteDatabase db) {
        Feature object = (Feature) anObject;

        // The feature table's candidate search takes only the name, without the extra false flag
        // passed for races, classes, backgrounds, spells and languages.
        List<DDNextDriveImport> possibleMatches = FeaturesTable.findPossibleMatches(db, object.getName());
        Feature perfectMatch = FeaturesTable.findPerfectMatch(db, object);

        addMatch(new FeatureImportingMatch(layout, inflater, anObject, possibleMatches, perfectMatch, importCharacterPage));
    }

    private void populateArmorType(DDNextDriveImport anObject, SQLiteDatabase db) {
        ArmorType object = (ArmorType) anObject;

        List<DDNextDriveImport> possibleMatches = ArmorTypesTable.findPossibleMatches(db, object.getName());
        ArmorType perfectMatch = ArmorTypesTable.findPerfectMatch(db, object);

        addMatch(new ArmorTypeImportingMatch(layout, inflater, anObject, possibleMatches, perfectMatch));
    }

    private void populateCasterType(DDNextDriveImport anObject, SQLiteDatabase db) {
        CasterType object = (CasterType) anObject;

        List<DDNextDriveImport> possibleMatches = CasterTypesTable.findPossibleMatches(db, object.getName());
        CasterType perfectMatch = CasterTypesTable.findPerfectMatch(db, object);

        addMatch(new CasterTypeImportingMatch(layout, inflater, anObject, possibleMatches, perfectMatch));
    }

    private void populateLanguage(DDNextDriveImport anObject, SQLiteDatabase db) {
        Language object = (Language) anObject;

        List<DDNextDriveImport> possibleMatches = LanguagesTable.findPossibleMatches(db, object.getName(), false);
        Language perfectMatch = LanguagesTable.findPerfectMatch(db, object);

        addMatch(new LanguageImportingMatch(layout, inflater, anObject, possibleMatches, perfectMatch));
    }


    /**
     * Equipment is first converted to an EquipmentObject because the items table searches with the
     * whole object rather than a name. When the conversion yields null, the object is dropped and
     * no row appears for it.
     */
    private void populateItem(DDNextDriveImport anObject, SQLiteDatabase db) {
        EquipmentObject object = Util.convertImportItemToEquipmentObject(anObject);

        if (object == null) {
            return;
        }

        List<DDNextDriveImport> possibleMatches = ItemsTable.findPossibleMatches(db, object, false);
        EquipmentObject perfectMatch = ItemsTable.findPerfectMatch(db, object);

        addMatch(new ItemImportingMatch(layout, inflater, anObject, possibleMatches, perfectMatch, importCharacterPage));
    }
}
