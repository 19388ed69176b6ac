/*
 * Shows the character's current armor, weapon, tool and language proficiencies as read-only text
 * lists, and opens the matching edit popup when one of the four section layouts is tapped.
 * onCreateView binds the layouts, loads every possible armor and weapon category, tool and
 * language from the database once, and then calls updateProfs to fill the lists. Each update
 * method filters its stored option list against the character and hands the matches to addRows,
 * which clears the target layout and rebuilds it, showing a single None row when nothing matches.
 * The public update methods can be called again to redraw one section without reloading the option
 * lists.
 */
package com.elvelia.ddnext.controllers.playing_mode.profs;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class PlayingProfsFragment extends Fragment {
    //Armor Proficiencies
    private LinearLayout armorProfsLayout;
    private LinearLayout armorLightLayout;
    private LinearLayout armorMediumLayout;
    private LinearLayout armorHeavyLayout;
    private LinearLayout armorShieldLayout;

    //Weapon Proficiencies
    private LinearLayout weaponProfsLayout;
    private LinearLayout weaponSimpleLayout;
    private LinearLayout weaponMartialLayout;

    //Tool Proficiencies
    private LinearLayout toolProfsLayout;
    private LinearLayout toolsLayout;

    //Language Proficiencies
    private LinearLayout languageProfsLayout;
    private LinearLayout languagesLayout;

    /**
     * Taken from the activity in onCreateView; the update methods read its proficiencies on every
     * run, so they reflect any reload done on this same object.
     */
    private PlayerCharacter playerCharacter;

    /**
     * Every option for each section, loaded once in onCreateView; the update methods only filter
     * these lists and never query the database.
     */
    private List<ListObject> lightArmors;
    private List<ListObject> mediumArmors;
    private List<ListObject> heavyArmors;
    private List<ListObject> shieldArmors;
    private List<ListObject> simpleWeapons;
    private List<ListObject> martialWeapons;
    private List<ListObject> tools;
    private List<ListObject> languages;

    private LayoutInflater inflater;
    /**
     * Holds the fragment whose onCreateView ran last; getCtx returns null before that, and nothing
     * shown here clears it afterwards.
     */
    private static PlayingProfsFragment context;
    public static PlayingProfsFragment getCtx() { return context; }
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Assigned at view creation, so getCtx returns null for any fragment whose view has not
        // been built yet.
        context = this;
        // This same PlayerCharacter object is handed to every popup created below, so a popup's
        // reload after Save changes what this fragment reads next.
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
        View v = inflater.inflate(R.layout.playing_profs, container, false);
        armorProfsLayout = v.findViewById(R.id.llArmorProfs);
        armorLightLayout = v.findViewById(R.id.llArmorLight);
        armorMediumLayout = v.findViewById(R.id.llArmorMedium);
        armorHeavyLayout = v.findViewById(R.id.llArmorHeavy);
        armorShieldLayout = v.findViewById(R.id.llArmorShield);
        weaponProfsLayout = v.findViewById(R.id.llWeaponProfs);
        weaponSimpleLayout = v.findViewById(R.id.llWeaponSimple);
        weaponMartialLayout = v.findViewById(R.id.llWeaponMartial);
        toolProfsLayout = v.findViewById(R.id.llToolProfs);
        toolsLayout = v.findViewById(R.id.llTools);
        languageProfsLayout = v.findViewById(R.id.llLanguageProfs);
        languagesLayout = v.findViewById(R.id.llLanguages);

        //Add onclick listeners
        armorProfsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's constructor builds and shows the dialog itself, so nothing more is
                // done with the new object here.
                EditArmorProfsPopup editPopup = new EditArmorProfsPopup(armorProfsLayout, inflater, playerCharacter);
            }
        });
        weaponProfsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditWeaponProfsPopup editPopup = new EditWeaponProfsPopup(weaponProfsLayout, inflater, playerCharacter);
            }
        });
        toolProfsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditToolProfsPopup editPopup = new EditToolProfsPopup(toolProfsLayout, inflater, playerCharacter);
            }
        });
        languageProfsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditLanguageProfsPopup editPopup = new EditLanguageProfsPopup(languageProfsLayout, inflater, playerCharacter);
            }
        });

        //Fetch available proficiencies
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        // Armor type ids 1 to 4 fill the light, medium, heavy and shield lists; the update methods
        // pass the same numbers to isTotalArmorTypeProficient, so each list is paired with its
        // type by these ids alone.
        lightArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 1);
        mediumArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 2);
        heavyArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 3);
        shieldArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 4);
        // Weapon type ids 1 and 2 fill the simple and martial lists, and the same numbers are
        // reused in the type checks of updateSimpleWeaponProfs and updateMartialWeaponProfs.
        simpleWeapons = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 1);
        martialWeapons = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 2);
        // Tools and languages are loaded as flat lists, since those sections have no type level
        // and are filtered per item only.
        tools = ToolsTable.getTools(db);
        languages = LanguagesTable.getLanguages(db);

        //Initialize the proficiency layouts
        updateProfs();
        return v;
    }

    /**
     * Adds a proficiency text row.
     *
     * @param rowsLayout The parent layout to add the row to.
     * @param obj Our row text object.
     */
    private void addRow(LinearLayout rowsLayout, ListObject obj) {
        // The row is inflated unattached and then added explicitly, so each call appends exactly
        // one row after any existing ones.
        View v = inflater.inflate(R.layout.single_prof_row, rowsLayout, false);
        TextView name = v.findViewById(R.id.tvProfName);
        name.setText(obj.getName());
        rowsLayout.addView(v);
    }
    /**
     * Adds an array of rows to the layout passed in.
     *
     * @param restrictedRows The list of rows we want to add
     * @param rowsLayout The parent layout to add each row to
     */
    private void addRows(List<ListObject> restrictedRows, LinearLayout rowsLayout) {
        //The rows are already filtered by the calling update methods; this method only displays them.
        //Remove current proficiencies
        rowsLayout.removeAllViews();
        //Add proficiencies
        if(restrictedRows.size() == 0) {
            // Placeholder row with id 0 so that an empty section still shows text; only its name
            // is displayed.
            addRow(rowsLayout, new ListObject(0, "None"));
        } else {
            for(int i = 0; i < restrictedRows.size(); i++) addRow(rowsLayout, restrictedRows.get(i));
        }
    }

    /**
     * Update all armor proficiencies.
     */
    public void updateArmorProfs() {
        // Each armor type clears and rebuilds its own layout, so these four calls together cover
        // every armor list.
        updateLightArmorProfs();
        updateMediumArmorProfs();
        updateHeavyArmorProfs();
        updateShieldArmorProfs();
    }
    private void updateLightArmorProfs() {
        //Create a list that will restrict what proficiencies we want to add to the UI
        List<ListObject> restrictedRows = new ArrayList<>();
        for(int i = 0; i < lightArmors.size(); i++) {
            // A category is kept if the character holds it individually or holds the whole light
            // type; for example, with type 1 proficiency every entry of lightArmors is shown, and
            // without it only the individually held ones. The type check does not depend on i and
            // gives the same answer on every pass.
            if(playerCharacter.isTotalArmorProficient(lightArmors.get(i).getId()) || playerCharacter.isTotalArmorTypeProficient(1)) {
                restrictedRows.add(lightArmors.get(i));
            }
        }
        addRows(restrictedRows, armorLightLayout);
    }
    private void updateMediumArmorProfs() {
        //Create a list that will restrict what proficiencies we want to add to the UI
        List<ListObject> restrictedRows = new ArrayList<>();
        for(int i = 0; i < mediumArmors.size(); i++) {
            // Same rule with medium armor type 2.
            if(playerCharacter.isTotalArmorProficient(mediumArmors.get(i).getId()) || playerCharacter.isTotalArmorTypeProficient(2)) {
                restrictedRows.add(mediumArmors.get(i));
            }
        }
        addRows(restrictedRows, armorMediumLayout);
    }
    private void updateHeavyArmorProfs() {
        //Create a list that will restrict what proficiencies we want to add to the UI
        List<ListObject> restrictedRows = new ArrayList<>();
        for(int i = 0; i < heavyArmors.size(); i++) {
            // Same rule with heavy armor type 3.
            if(playerCharacter.isTotalArmorProficient(heavyArmors.get(i).getId()) || playerCharacter.isTotalArmorTypeProficient(3)) {
                restrictedRows.add(heavyArmors.get(i));
            }
        }
        addRows(restrictedRows, armorHeavyLayout);
    }
    private void updateShieldArmorProfs() {
        //Create a list that will restrict what proficiencies we want to add to the UI
        List<ListObject> restrictedRows = new ArrayList<>();
        for(int i = 0; i < shieldArmors.size(); i++) {
            // Same rule with shield type 4.
            if(playerCharacter.isTotalArmorProficient(shieldArmors.get(i).getId()) || playerCharacter.isTotalArmorTypeProficient(4)) {
                restrictedRows.add(shieldArmors.get(i));
            }
        }
        addRows(restrictedRows, armorShieldLayout);
    }

    /**
     * Update all weapon proficiencies.
     */
    public void updateWeaponProfs() {
        // Redraws both weapon lists from the character's current state; if the character has not
        // reloaded its weapon proficiencies first, the old state is shown.
        updateSimpleWeaponProfs();
        updateMartialWeaponProfs();
    }
    private void updateSimpleWeaponProfs() {
        //Create a list that will restrict what proficiencies we want to add to the UI
        List<ListObject> restrictedRows = new ArrayList<>();
        for(int i = 0; i < simpleWeapons.size(); i++) {
            // Same rule as the armor lists: a category is shown if held on its own or through
            // weapon type 1.
            if(playerCharacter.isTotalWeaponProficient(simpleWeapons.get(i).getId()) || playerCharacter.isTotalWeaponTypeProficient(1)) {
                restrictedRows.add(simpleWeapons.get(i));
            }
        }
        addRows(restrictedRows, weaponSimpleLayout);
    }
    private void updateMartialWeaponProfs() {
        //Create a list that will restrict what proficiencies we want to add to the UI
        List<ListObject> restrictedRows = new ArrayList<>();
        for(int i = 0; i < martialWeapons.size(); i++) {
            // Same rule with weapon type 2.
            if(playerCharacter.isTotalWeaponProficient(martialWeapons.get(i).getId()) || playerCharacter.isTotalWeaponTypeProficient(2)) {
                restrictedRows.add(martialWeapons.get(i));
            }
        }
        addRows(restrictedRows, weaponMartialLayout);
    }

    /**
     * Update all tool proficiencies.
     */
    public void updateToolProfs() {
        //Create a list that will restrict what proficiencies we want to add to the UI
        List<ListObject> restrictedRows = new ArrayList<>();
        for(int i = 0; i < tools.size(); i++) {
            // Tools have no type-wide proficiency here, so each tool is shown only when
            // isTotalToolProficient holds for its own id.
            if(playerCharacter.isTotalToolProficient(tools.get(i).getId())) {
                restrictedRows.add(tools.get(i));
            }
        }
        addRows(restrictedRows, toolsLayout);
    }

    /**
     * Update all language proficiencies.
     */
    public void updateLanguageProfs() {
        //Create a list that will restrict what proficiencies we want to add to the UI
        List<ListObject> restrictedRows = new ArrayList<>();
        for(int i = 0; i < languages.size(); i++) {
            // Languages are likewise filtered per id only.
            if(playerCharacter.isTotalLanguageProficient(languages.get(i).getId())) {
                restrictedRows.add(languages.get(i));
            }
        }
        addRows(restrictedRows, languagesLayout);
    }

    /**
     * Update all proficiencies on the screen.
     */
    public void updateProfs() {
        // onCreateView must have run first, because every update method reads layouts and option
        // lists that are only assigned there.
        updateArmorProfs();
        updateWeaponProfs();
        updateToolProfs();
        updateLanguageProfs();
    }
}
