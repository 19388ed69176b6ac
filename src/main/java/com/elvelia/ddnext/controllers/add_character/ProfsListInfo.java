/*
 * Builds a read-only summary of proficiencies: one inflated view whose armor, weapon, skill,
 * language and tool sections each get one text row per proficiency. Armor and weapon sections are
 * matched by id against the categories stored for each type, while the skill, language and tool
 * sections simply list the names they are given. Every section that ends up empty shows a single
 * "None" row.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public final class ProfsListInfo {

    /**
     * Private constructor, since only the static methods are used.
     */
    private ProfsListInfo(){

    }

    /**
     * atps and wtps are checked against type ids, acps and wcps against category ids, and sps, lps
     * and tps are listed by name as given. Every list must be non-null, since each is read with
     * size().
     */
    public static View getInfo(LinearLayout layout, LayoutInflater inflater, SQLiteDatabase db,
                              List<ListObject> atps,
                              List<ListObject> acps,
                              List<ListObject> wtps,
                              List<ListObject> wcps,
                              List<ListObject> sps,
                              List<ListObject> lps,
                              List<ListObject> tps) {
        // inflate layout
        View view = inflater.inflate(R.layout.profs_list, layout, false);
        // get handles to the proficiency layouts
        LinearLayout lightArmor = view.findViewById(R.id.llArmorLight);
        LinearLayout mediumArmor = view.findViewById(R.id.llArmorMedium);
        LinearLayout heavyArmor = view.findViewById(R.id.llArmorHeavy);
        LinearLayout shieldArmor = view.findViewById(R.id.llArmorShield);
        LinearLayout simpleWeapons = view.findViewById(R.id.llWeaponSimple);
        LinearLayout martialWeapons = view.findViewById(R.id.llWeaponMartial);
        LinearLayout skillProfs = view.findViewById(R.id.llSkillProfsList);
        LinearLayout languageProfs = view.findViewById(R.id.llLanguageProfsList);
        LinearLayout toolProfs = view.findViewById(R.id.llToolProfsList);

        // add armor profs
        addArmorProfs(db, lightArmor, mediumArmor, heavyArmor, shieldArmor, inflater, atps, acps);
        // add weapon profs
        addWeaponProfs(db, simpleWeapons, martialWeapons, inflater, wtps, wcps);
        // add skill profs
        addRows(skillProfs, inflater, sps);
        // add language profs
        addRows(languageProfs, inflater, lps);
        // add tool profs
        addRows(toolProfs, inflater, tps);
        return view;
    }

    private static void addArmorProfs(SQLiteDatabase db, LinearLayout lightArmor,
                                     LinearLayout mediumArmor, LinearLayout heavyArmor,
                                     LinearLayout shieldArmor, LayoutInflater inflater,
                                     List<ListObject> atps, List<ListObject> acps) {
        // get list of armor categories under each type
        List<ListObject> lightArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 1);
        List<ListObject> mediumArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 2);
        List<ListObject> heavyArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 3);
        List<ListObject> shields = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 4);
        // light profs
        addProfs(lightArmor, inflater, 1, lightArmors, atps, acps);
        // medium profs
        addProfs(mediumArmor, inflater, 2, mediumArmors, atps, acps);
        // heavy profs
        addProfs(heavyArmor, inflater, 3, heavyArmors, atps, acps);
        // shield profs
        addProfs(shieldArmor, inflater, 4, shields, atps, acps);
    }

    /**
     * Proficiency in the whole type, found in the type list, gives a single "All" row and skips
     * the categories; otherwise each category of the type whose id is in the category list gets a
     * row. Example: if type 2 is absent from atps, its categories have ids 5 and 6, and acps holds
     * 6, only the name of category 6 is shown. If no row was added, "None" is shown. Unlike
     * addRows, this method does not clear the layout first.
     */
    private static void addProfs(LinearLayout armor, LayoutInflater inflater, int id,
                                List<ListObject> categories, List<ListObject> atps,
                                List<ListObject> acps) {
        int count = 0;
        if (isProficient(atps, id)) {
            addRow(armor, inflater, "All");
            count++;
        }
        else {
            for (int i = 0; i < categories.size(); i++) {
                int catId = categories.get(i).getId();
                if (isProficient(acps, catId)) {
                    count++;
                    addRow(armor, inflater, categories.get(i).getName());
                }
            }
        }
        if (count == 0) {
            addRow(armor, inflater, "None");
        }
    }

    /**
     * Uses a linear scan comparing ids and returns false for an empty list.
     */
    private static boolean isProficient(List<ListObject> profs, int id) {
        boolean hasProf = false;
        for (int i = 0; i < profs.size(); i++) {
            if (profs.get(i).getId() == id) {
                hasProf = true;
                break;
            }
        }
        return hasProf;
    }

    private static void addWeaponProfs(SQLiteDatabase db, LinearLayout simpleWeapons,
                                      LinearLayout martialWeapons, LayoutInflater inflater,
                                      List<ListObject> wtps, List<ListObject> wcps) {
        // get list of weapon categories under each type
        List<ListObject> simpleWeaponsList = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 1);
        List<ListObject> martialWeaponsList = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 2);
        // simple weapons
        addProfs(simpleWeapons, inflater, 1, simpleWeaponsList, wtps, wcps);
        // martial weapons
        addProfs(martialWeapons, inflater, 2, martialWeaponsList, wtps, wcps);
    }

    /**
     * Clears the layout first, so calling it again replaces rows rather than appending them; when
     * the list is empty, the loop adds nothing after the "None" row.
     */
    private static void addRows(LinearLayout rows, LayoutInflater inflater, List<ListObject> sources) {
        // clear all fields
        rows.removeAllViews();
        // if there are no rows, add a "None" row
        if (sources.size() == 0) {
            addRow(rows, inflater, "None");
        }
        for (int i = 0; i < sources.size(); i++) {
            String name = sources.get(i).getName();
            addRow(rows, inflater, name);
        }
    }

    /**
     * Inflates one single_prof_row, sets its text and appends it to the given layout.
     */
    private static void addRow(LinearLayout layout, LayoutInflater inflater, String name) {
        View proficiencyRow = inflater.inflate(R.layout.single_prof_row, layout, false);
        TextView profName = proficiencyRow.findViewById(R.id.tvProfName);
        profName.setText(name);
        layout.addView(proficiencyRow);
    }
}
