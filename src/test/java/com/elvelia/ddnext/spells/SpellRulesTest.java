/*
 * Checks the rules behind the spell jobs: maximum slots for single-class and multiclass
 * characters, save DC and attack, concentration being replaced on a new cast, the tables' and main
 * screen's list filters, and the editors' required fields. It reuses SpellJobsTest's static
 * helpers for building characters, opening playing mode and tapping dialogs, and adds builders
 * that save spells and features straight to the database. Rules on a model are checked by calling
 * PlayerCharacter or table methods directly; rules the player sees go through the UI.
 */
package com.elvelia.ddnext.spells;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.PlayingQuickAttackFragment;
import com.elvelia.ddnext.controllers.playing_mode.spells.PlayingSpellsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.db.tables.spells.SpellAreaOfEffectsTable;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellSchoolsTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.RaceObject;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;
import com.elvelia.ddnext.model.Spell.Spell;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.elvelia.ddnext.spells.SpellJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the spell jobs rest on: slots, save DC and attack, concentration, list filters, editors' checks. */
public class SpellRulesTest extends AppTest
{
    /**
     * Class ids for build() and SpellClassesTable, and two subclass ids used by the feature filter
     * checks.
     */
    private static final int BARBARIAN = 1, CLERIC = 3, PALADIN = 7, SORCERER = 10, WARLOCK = 11, LORE = 3, EVOCATION = 13;

    /**
     * Each list holds the maximum slots for spell levels 1 to 9, as getTotalMaxSpellSlots returns
     * them.
     */
    @Test
    public void spellSlotsFollowCasterTypeAndLevel() throws Exception
    {
        start();
        SQLiteDatabase db = DS.getDB();
        assertEquals(Arrays.asList(2, 0, 0, 0, 0, 0, 0, 0, 0), slots(db, WIZARD, 1));
        assertEquals(Arrays.asList(4, 3, 2, 0, 0, 0, 0, 0, 0), slots(db, WIZARD, 5));
        assertEquals(Arrays.asList(4, 3, 3, 3, 3, 2, 2, 1, 1), slots(db, WIZARD, 20));
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0), slots(db, PALADIN, 1));
        assertEquals(Arrays.asList(4, 2, 0, 0, 0, 0, 0, 0, 0), slots(db, PALADIN, 5));
        assertEquals(Arrays.asList(0, 0, 2, 0, 0, 0, 0, 0, 0), slots(db, WARLOCK, 5));
        // two casting classes: the multiclass row for wizard 3 + paladin 4 / 2 = caster level 5
        assertEquals(Arrays.asList(4, 3, 2, 0, 0, 0, 0, 0, 0), slots(db, WIZARD, 3, PALADIN, 4));
        // pact slots come on top of the other class's own slots
        assertEquals(Arrays.asList(4, 2, 2, 0, 0, 0, 0, 0, 0), slots(db, WIZARD, 3, WARLOCK, 5));
        // manual modifiers add to the total, which never drops below 0
        PlayerCharacter pc = build(db, WIZARD, 3);
        // Wizard 3 gives 4 and 2: the first level becomes 4 + 1 = 5, and the second 2 - 5 = -3,
        // held at 0.
        pc.setSpellSlotModifiers(Arrays.asList(1, -5, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(Arrays.asList(5, 0, 0, 0, 0, 0, 0, 0, 0), pc.getTotalMaxSpellSlots(db));
    }

    @Test
    public void saveDcAndAttackFollowCastingAbilityAndModifier() throws Exception
    {
        start();
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter pc = build(db, WIZARD, 5);
        pc.getIntelligence().setRoll(16);
        pc.getWis().setRoll(12);
        int id = pc.save(db);
        playing(id);
        View page = PlayingSpellsFragment.getCtx().getView();
        // 8 + proficiency 3 + INT 3; attack 3 + 3
        assertEquals("INT", text(page, R.id.tvSpellCastingAbility));
        assertEquals("14", text(page, R.id.tvSpellSaveDC));
        assertEquals("+6", text(page, R.id.tvSpellAttackModifier));

        // Spinner index 5 picks WIS; WIS 12 gives +1, so DC 8 + 3 + 1 = 12 and attack 3 + 1 = +4.
        click(page.findViewById(R.id.llSpellCastingAbility));
        ((Spinner) latestDialog().findViewById(R.id.spSpellCastingAbility)).setSelection(5);
        confirm();
        assertEquals("WIS", text(page, R.id.tvSpellCastingAbility));
        assertEquals("12", text(page, R.id.tvSpellSaveDC));
        assertEquals("+4", text(page, R.id.tvSpellAttackModifier));

        click(page.findViewById(R.id.llSpellSaveDC));
        type(latestDialog(), R.id.etModifier, "2");
        // The live total in the editor updates after a delay, hence the 300 ms idle before reading
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("14", text(latestDialog(), R.id.tvTotal));
        confirm();
        assertEquals("14", text(page, R.id.tvSpellSaveDC));
        // A DC modifier of 2 lifts the DC from 12 to 14 but leaves the attack modifier at +4.
        assertEquals("+4", text(page, R.id.tvSpellAttackModifier));
        // both choices are kept with the character
        assertEquals(14, CharactersTable.getItem(id, db).getSpellSaveDC());

        // a class without a spellcasting ability adds no ability modifier
        PlayerCharacter barbarian = build(db, BARBARIAN, 1);
        barbarian.getIntelligence().setRoll(16);
        // Level-1 proficiency 2 with INT 16 ignored: DC 8 + 2 = 10 and attack 2.
        assertEquals(10, barbarian.getSpellSaveDC());
        assertEquals(2, barbarian.getSpellAttack());
    }

    /**
     * A level-3 sorcerer knows two concentration spells; casting Hold Person through a spell quick
     * attack and then Web from the known list leaves only Web active and spends both second-row
     * slots.
     */
    @Test
    public void castingAConcentrationSpellEndsTheOther() throws Exception
    {
        start();
        SQLiteDatabase db = DS.getDB();
        // Both are level-2 concentration spells with no area, linked to the sorcerer class.
        int hold = spell(db, "Hold Person", 2, 4, false, true, 0, SORCERER);
        int web = spell(db, "Web", 2, 2, false, true, 0, SORCERER);
        // a sorcerer casts any spell it knows, with nothing prepared
        int id = character(SORCERER, 3);
        CharacterSpellsTable.insert(db, id, hold, 0, 0, 0);
        CharacterSpellsTable.insert(db, id, web, 0, 0, 0);
        playing(id);
        View spells = PlayingSpellsFragment.getCtx().getView();
        // Sorcerer 3 has 2 slots in the second row, and each cast below spends one.
        assertEquals("2", text(spells, R.id.tvSlot2));

        // a spell quick attack, made and run
        View quickPage = PlayingQuickAttackFragment.getCtx().getView();
        click(quickPage.findViewById(R.id.btnAddQuickAttack));
        type(latestDialog(), R.id.etQuickAttackName, "Hold");
        ((Spinner) latestDialog().findViewById(R.id.spAttackWith)).setSelection(1);
        idle();
        tap(R.id.btnSave);
        LinearLayout quickRows = quickPage.findViewById(R.id.llSpellQuickAttacks);
        assertEquals(1, quickRows.getChildCount());
        click(quickRows.getChildAt(0));
        tap(R.id.btnCast);
        oneTarget();
        tap(R.id.btnDone);
        assertEquals("1", text(spells, R.id.tvSlot2));
        assertEquals("Hold Person", activeConcentration(spells));

        LinearLayout known = spells.findViewById(R.id.llSpells);
        click(known.getChildAt(1));
        tap(R.id.btnCast);
        // The cast dialog preselects the clicked spell in its spinner, which shows child 1 is Web.
        assertEquals("Web", ((ListObject) ((Spinner) latestDialog().findViewById(R.id.spSpells)).getSelectedItem()).getName());
        tap(R.id.btnCast);
        oneTarget();
        tap(R.id.btnDone);
        assertEquals("0", text(spells, R.id.tvSlot2));
        // Web replaces Hold Person rather than joining it, and activeConcentration also checks the
        // row's concentration mark.
        assertEquals("Web", activeConcentration(spells));
    }

    /**
     * Four spells that differ in level, class, ritual, school and area, and a set of wizard
     * features, are narrowed through the filter popups and the tables' getFilteredIds.
     */
    @Test
    public void filtersNarrowSpellAndFeatureLists() throws Exception
    {
        Activity main = start();
        SQLiteDatabase db = DS.getDB();
        int splash = spell(db, "Acid Splash", 0, 2, false, false, 0, WIZARD);
        int bless = spell(db, "Bless", 1, 4, false, true, 0, CLERIC);
        int alarm = spell(db, "Alarm", 1, 1, true, false, 0, WIZARD);
        int hands = spell(db, "Burning Hands", 1, 5, false, false, 1, WIZARD);

        // the main screen's filter popup: level 1 and class Wizard
        drawer(main, SPELLS_PAGE);
        LinearLayout results = main.findViewById(R.id.llResults);
        waitFor(() -> results.getChildCount() == 4);
        click(main.findViewById(R.id.llFilterBy));
        ((Spinner) latestDialog().findViewById(R.id.spLevel)).setSelection(2);
        ((Spinner) latestDialog().findViewById(R.id.spClass)).setSelection(WIZARD);
        confirm();
        // Names are read with visibleNames, which skips rows that are not VISIBLE.
        assertEquals("Alarm,Burning Hands", visibleNames(results));

        List<ListObject> none = Collections.emptyList();
        // Each call sets only the arguments under test: level 0 matches only the cantrip, and the
        // fourth argument 1 matches only Alarm, the ritual.
        assertEquals(Collections.singletonList(splash), SpellsTable.getFilteredIds(db, null, 0, null, null, null, null, null, null, null, null, null, null, none));
        assertEquals(Collections.singletonList(alarm), SpellsTable.getFilteredIds(db, null, null, null, 1, null, null, null, null, null, null, null, null, none));
        // The eighth argument 1 matches Bless, the only concentration spell.
        assertEquals(Collections.singletonList(bless), SpellsTable.getFilteredIds(db, null, null, null, null, null, null, null, 1, null, null, null, null, none));
        // Area arguments 1 and 1 find the spell with area 1, while 1 and 5 find none.
        assertEquals(Collections.singletonList(hands), SpellsTable.getFilteredIds(db, null, null, null, null, null, null, null, null, null, 1, 1, null, none));
        assertEquals(none, SpellsTable.getFilteredIds(db, null, null, null, null, null, null, null, null, null, 1, 5, null, none));
        // Text "a" matches Acid Splash, Alarm and Burning Hands but not Bless, and the last list
        // removes Alarm.
        assertEquals(Arrays.asList(splash, hands), SpellsTable.getFilteredIds(db, null, null, null, null, null, null, null, null, null, null, null, "a",
                Collections.singletonList(new ListObject(alarm, "Alarm"))));

        int tradition = feature(db, "Arcane Tradition", FeatureCategory.CLASS, 1, 2);
        int savant = feature(db, "Evocation Savant", FeatureCategory.CLASS, EVOCATION, 2);
        int darkvision = feature(db, "Darkvision", FeatureCategory.RACE, 0, 1);
        int alert = feature(db, "Alert", FeatureCategory.FEAT, 0, 4);
        // A ListObject with a null id and the name "Class" picks the category by name.
        ListObject classes = new ListObject(null, "Class");
        // a subclass keeps the base class features; another subclass drops the evocation one
        assertEquals(Arrays.asList(tradition, savant), FeaturesTable.getFilteredIds(db, "", classes, WIZARD, EVOCATION, null, null, null, null, null, null, none));
        assertEquals(Collections.singletonList(tradition), FeaturesTable.getFilteredIds(db, "", classes, WIZARD, LORE, null, null, null, null, null, null, none));
        // Feat alone gives only Alert, the one feat made so far.
        assertEquals(Collections.singletonList(alert), FeaturesTable.getFilteredIds(db, "", new ListObject(null, "Feat"), null, null, null, null, null, null, null, null, none));
        // Level 2 keeps the two level-2 features and drops those at levels 1 and 4.
        assertEquals(Arrays.asList(tradition, savant), FeaturesTable.getFilteredIds(db, "", null, null, null, null, null, 2, null, null, null, none));
        // Text "r" matches Arcane Tradition, Darkvision and Alert, with Alert removed by the list;
        // Evocation Savant has no "r".
        assertEquals(Arrays.asList(tradition, darkvision), FeaturesTable.getFilteredIds(db, "r", null, null, null, null, null, null, null, null, null,
                Collections.singletonList(new ListObject(alert, "Alert"))));

        // the Features page: Range Yes with Area of Effect Yes finds the cone; Range back to All lists every feature
        new Feature(0, "Breath", FeatureCategory.FEAT, new RaceObject(), new ListObject(), new ListObject(), new ListObject(),
                "Fire.", 1, true, "15 feet", true, SpellAreaOfEffectsTable.getAreaOfEffect(db, 1)).save(db);
        drawer(main, FEATURES_PAGE);
        LinearLayout features = main.findViewById(R.id.llResults);
        // The Breath feat makes five features, so the page waits for five rows.
        waitFor(() -> features.getChildCount() == 5);
        click(main.findViewById(R.id.llFilterBy));
        ((Spinner) latestDialog().findViewById(R.id.spRange)).setSelection(1);
        ((Spinner) latestDialog().findViewById(R.id.spAreaOfEffect)).setSelection(1);
        confirm();
        assertEquals("Breath", visibleNames(features));
        click(main.findViewById(R.id.llFilterBy));
        ((Spinner) latestDialog().findViewById(R.id.spRange)).setSelection(0);
        confirm();
        assertEquals("Alert,Arcane Tradition,Breath,Darkvision,Evocation Savant", visibleNames(features));
    }

    /**
     * An empty spell editor and a feature editor with Range ticked both refuse Save, list the
     * missing fields in an error popup, stay open and write nothing.
     */
    @Test
    public void editorsRefuseToSaveWithoutRequiredFields() throws Exception
    {
        Activity main = start();
        drawer(main, SPELLS_PAGE);
        click(main.findViewById(R.id.btnAddItem));
        Dialog spell = latestDialog();
        confirm();
        assertEquals("enter a spell name|enter a range|enter a duration|enter a description", errors());
        assertTrue(spell.isShowing());
        assertTrue(SpellsTable.getSpells(DS.getDB()).isEmpty());

        drawer(main, FEATURES_PAGE);
        click(main.findViewById(R.id.btnAddItem));
        Dialog feature = latestDialog();
        ((CheckBox) feature.findViewById(R.id.cbRange)).setChecked(true);
        confirm();
        // The feature editor asks for a range because its range box was ticked above.
        assertEquals("enter a feature name|enter a range|enter a description", errors());
        assertTrue(feature.isShowing());
        assertEquals(0, FeaturesTable.getFeaturesCount(DS.getDB()));
    }

    /** The lines of the error popup on top. */
    private static String errors()
    {
        LinearLayout items = latestDialog().findViewById(R.id.llErrorItems);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++)
        {
            // substring(2) drops a two-character prefix from each line before the message, and
            // lines are joined with "|".
            lines.append(i > 0 ? "|" : "").append(text(items.getChildAt(i), R.id.tvErrorItem).substring(2));
        }
        return lines.toString();
    }

    /** The active spells; each must be marked as holding concentration. */
    private static String activeConcentration(View spellsPage)
    {
        LinearLayout active = spellsPage.findViewById(R.id.llActiveSpells);
        StringBuilder names = new StringBuilder();
        // Names are joined with commas in list order, e.g. "Web" for a single row.
        for (int i = 0; i < active.getChildCount(); i++)
        {
            View row = active.getChildAt(i);
            names.append(i > 0 ? "," : "").append(text(row, R.id.tvSpellName));
            assertEquals(View.VISIBLE, row.findViewById(R.id.llSpellPrepared).getVisibility());
        }
        return names.toString();
    }

    private static String visibleNames(LinearLayout rows)
    {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            // Rows not VISIBLE are left out; the rest are joined with commas in list order.
            if (rows.getChildAt(i).getVisibility() != View.VISIBLE) continue;
            names.append(names.length() > 0 ? "," : "").append(text(rows.getChildAt(i), R.id.tvFeatureName));
        }
        return names.toString();
    }

    private static int spell(SQLiteDatabase db, String name, int level, int schoolId, boolean ritual, boolean concentration,
            int areaOfEffectId, int classId)
    {
        Spell spell = new Spell();
        spell.setName(name);
        spell.setLevel(level);
        spell.setSchool(SpellSchoolsTable.getSchool(db, schoolId));
        spell.setRitual(ritual);
        spell.setConcentration(concentration);
        // An area id of 0 means no area, and then no area is loaded.
        spell.setHasAreaOfEffect(areaOfEffectId != 0);
        if (areaOfEffectId != 0) spell.setAreaOfEffect(SpellAreaOfEffectsTable.getAreaOfEffect(db, areaOfEffectId));
        int id = spell.save(db);
        // The class link is written after save because it needs the new spell id.
        SpellClassesTable.updateBySpell(db, id, Collections.singletonList(classId));
        return id;
    }

    /** A wizard feature of a subclass (1 = the base class), a race feature of the first race, or a feat. */
    private static int feature(SQLiteDatabase db, String name, FeatureCategory category, int subclassId, int minimumLevel)
    {
        RaceObject race = category == FeatureCategory.RACE ? RacesTable.getRacesSource(db, false).get(0) : new RaceObject();
        // The class is always WIZARD and the description repeats the name, so the text filters
        // find the feature either way.
        return new Feature(0, name, category, race, new ListObject(WIZARD, ""), new ListObject(subclassId, ""), new ListObject(),
                name, minimumLevel, false, "", false, new AreaOfEffect()).save(db);
    }

    private static List<Integer> slots(SQLiteDatabase db, int... classLevels)
    {
        // Builds the character unsaved and returns its maximum slots for spell levels 1 to 9.
        return build(db, classLevels).getTotalMaxSpellSlots(db);
    }
}
