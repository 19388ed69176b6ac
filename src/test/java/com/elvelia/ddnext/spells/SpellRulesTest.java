package com.elvelia.ddnext.spells;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.PlayingQuickAttackFragment;
import com.elvelia.ddnext.controllers.playing_mode.spells.PlayingSpellsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.spells.SpellAreaOfEffectsTable;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellSchoolsTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SpellRulesTest extends AppTest
{
    private static final int CLERIC = 3, PALADIN = 7, SORCERER = 10, WARLOCK = 11, WIZARD = 12, EVOCATION = 13, LORE = 3;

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
        PlayerCharacter pc = character(db, WIZARD, 3);
        pc.setSpellSlotModifiers(Arrays.asList(1, -5, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(Arrays.asList(5, 0, 0, 0, 0, 0, 0, 0, 0), pc.getTotalMaxSpellSlots(db));
    }

    @Test
    public void saveDcAndAttackFollowCastingAbilityAndModifier() throws Exception
    {
        start();
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter pc = character(db, WIZARD, 5);
        pc.getIntelligence().setRoll(16);
        pc.getWis().setRoll(12);
        int id = pc.save(db);
        Intent play = new Intent("com.elvelia.ddnext.PLAYING");
        play.putExtra("id", id);
        startActivity(play);
        View page = PlayingSpellsFragment.getCtx().getView();
        // 8 + proficiency 3 + INT 3; attack 3 + 3
        assertEquals("INT", text(page, R.id.tvSpellCastingAbility));
        assertEquals("14", text(page, R.id.tvSpellSaveDC));
        assertEquals("+6", text(page, R.id.tvSpellAttackModifier));

        page.findViewById(R.id.llSpellCastingAbility).performClick();
        idle();
        AlertDialog ability = (AlertDialog) latestDialog();
        ((Spinner) ability.findViewById(R.id.spSpellCastingAbility)).setSelection(5);
        ability.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("WIS", text(page, R.id.tvSpellCastingAbility));
        assertEquals("12", text(page, R.id.tvSpellSaveDC));
        assertEquals("+4", text(page, R.id.tvSpellAttackModifier));

        page.findViewById(R.id.llSpellSaveDC).performClick();
        idle();
        AlertDialog dc = (AlertDialog) latestDialog();
        ((EditText) dc.findViewById(R.id.etModifier)).setText("2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("14", text(dc.getWindow().getDecorView(), R.id.tvTotal));
        dc.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("14", text(page, R.id.tvSpellSaveDC));
        assertEquals("+4", text(page, R.id.tvSpellAttackModifier));
        // both choices are kept with the character
        assertEquals(14, CharactersTable.getItem(id, db).getSpellSaveDC());

        // a class without a spellcasting ability adds no ability modifier
        PlayerCharacter barbarian = character(db, 1, 1);
        barbarian.getIntelligence().setRoll(16);
        assertEquals(10, barbarian.getSpellSaveDC());
        assertEquals(2, barbarian.getSpellAttack());
    }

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
        drawer(main, 10);
        LinearLayout results = main.findViewById(R.id.llResults);
        waitFor(() -> results.getChildCount() == 4);
        main.findViewById(R.id.llFilterBy).performClick();
        idle();
        AlertDialog filter = (AlertDialog) latestDialog();
        ((Spinner) filter.findViewById(R.id.spLevel)).setSelection(2);
        ((Spinner) filter.findViewById(R.id.spClass)).setSelection(WIZARD);
        filter.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Alarm,Burning Hands", visibleNames(results));

        List<ListObject> none = Collections.emptyList();
        assertEquals(Collections.singletonList(splash), SpellsTable.getFilteredIds(db, null, 0, null, null, null, null, null, null, null, null, null, null, none));
        assertEquals(Collections.singletonList(alarm), SpellsTable.getFilteredIds(db, null, null, null, 1, null, null, null, null, null, null, null, null, none));
        assertEquals(Collections.singletonList(bless), SpellsTable.getFilteredIds(db, null, null, null, null, null, null, null, 1, null, null, null, null, none));
        assertEquals(Collections.singletonList(hands), SpellsTable.getFilteredIds(db, null, null, null, null, null, null, null, null, null, 1, 1, null, none));
        assertEquals(none, SpellsTable.getFilteredIds(db, null, null, null, null, null, null, null, null, null, 1, 5, null, none));
        assertEquals(Arrays.asList(splash, hands), SpellsTable.getFilteredIds(db, null, null, null, null, null, null, null, null, null, null, null, "a",
                Collections.singletonList(new ListObject(alarm, "Alarm"))));

        int tradition = feature(db, "Arcane Tradition", FeatureCategory.CLASS, WIZARD, 1, 2);
        int savant = feature(db, "Evocation Savant", FeatureCategory.CLASS, WIZARD, EVOCATION, 2);
        int darkvision = feature(db, "Darkvision", FeatureCategory.RACE, 0, 0, 1);
        int alert = feature(db, "Alert", FeatureCategory.FEAT, 0, 0, 4);
        ListObject classCategory = new ListObject(null, "Class");
        // a subclass keeps the base class features; another subclass drops the evocation one
        assertEquals(Arrays.asList(tradition, savant), FeaturesTable.getFilteredIds(db, "", classCategory, WIZARD, EVOCATION, null, null, null, null, null, null, none));
        assertEquals(Collections.singletonList(tradition), FeaturesTable.getFilteredIds(db, "", classCategory, WIZARD, LORE, null, null, null, null, null, null, none));
        assertEquals(Collections.singletonList(alert), FeaturesTable.getFilteredIds(db, "", new ListObject(null, "Feat"), null, null, null, null, null, null, null, null, none));
        assertEquals(Arrays.asList(tradition, darkvision), FeaturesTable.getFilteredIds(db, "r", null, null, null, null, null, null, null, null, null,
                Collections.singletonList(new ListObject(alert, "Alert"))));
        assertEquals(Arrays.asList(tradition, savant), FeaturesTable.getFilteredIds(db, "", null, null, null, null, null, 2, null, null, null, none));
    }

    @Test
    public void castingAConcentrationSpellEndsTheOther() throws Exception
    {
        start();
        SQLiteDatabase db = DS.getDB();
        int hold = spell(db, "Hold Person", 2, 4, false, true, 0, SORCERER);
        int web = spell(db, "Web", 2, 2, false, true, 0, SORCERER);
        // a sorcerer casts any spell it knows, with nothing prepared
        PlayerCharacter pc = character(db, SORCERER, 3);
        pc.getCha().setRoll(16);
        int id = pc.save(db);
        CharacterSpellsTable.insert(db, id, hold, 0, 0, 0);
        CharacterSpellsTable.insert(db, id, web, 0, 0, 0);
        Intent play = new Intent("com.elvelia.ddnext.PLAYING");
        play.putExtra("id", id);
        startActivity(play);
        View spells = PlayingSpellsFragment.getCtx().getView();
        assertEquals("2", text(spells, R.id.tvSlot2));

        // a spell quick attack, made and run
        View quickPage = PlayingQuickAttackFragment.getCtx().getView();
        quickPage.findViewById(R.id.btnAddQuickAttack).performClick();
        idle();
        Dialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.etQuickAttackName)).setText("Hold");
        ((Spinner) edit.findViewById(R.id.spAttackWith)).setSelection(1);
        idle();
        edit.findViewById(R.id.btnSave).performClick();
        idle();
        LinearLayout quickRows = quickPage.findViewById(R.id.llSpellQuickAttacks);
        assertEquals(1, quickRows.getChildCount());
        quickRows.getChildAt(0).performClick();
        idle();
        latestDialog().findViewById(R.id.btnCast).performClick();
        finishAttack();
        assertEquals("1", text(spells, R.id.tvSlot2));
        assertEquals("Hold Person", activeConcentration(spells));

        LinearLayout known = spells.findViewById(R.id.llSpells);
        known.getChildAt(1).performClick();
        idle();
        latestDialog().findViewById(R.id.btnCast).performClick();
        idle();
        Dialog attack = latestDialog();
        assertEquals("Web", ((ListObject) ((Spinner) attack.findViewById(R.id.spSpells)).getSelectedItem()).getName());
        attack.findViewById(R.id.btnCast).performClick();
        finishAttack();
        assertEquals("0", text(spells, R.id.tvSlot2));
        assertEquals("Web", activeConcentration(spells));
    }

    @Test
    public void editorsRefuseToSaveWithoutRequiredFields() throws Exception
    {
        Activity main = start();
        drawer(main, 10);
        main.findViewById(R.id.btnAddItem).performClick();
        idle();
        AlertDialog spell = (AlertDialog) latestDialog();
        spell.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("enter a spell name|enter a range|enter a duration|enter a description", errors());
        assertTrue(spell.isShowing());
        assertTrue(SpellsTable.getSpells(DS.getDB()).isEmpty());

        drawer(main, 6);
        main.findViewById(R.id.btnAddItem).performClick();
        idle();
        AlertDialog feature = (AlertDialog) latestDialog();
        ((android.widget.CheckBox) feature.findViewById(R.id.cbRange)).setChecked(true);
        feature.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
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
            if (i > 0) lines.append('|');
            lines.append(text(items.getChildAt(i), R.id.tvErrorItem).substring(2));
        }
        return lines.toString();
    }

    /** One target, then Done, in the targets and attack popups that follow a cast. */
    private static void finishAttack()
    {
        idle();
        Dialog targets = latestDialog();
        ((EditText) targets.findViewById(R.id.etNumTargets)).setText("1");
        targets.findViewById(R.id.btnContinue).performClick();
        idle();
        latestDialog().findViewById(R.id.btnDone).performClick();
        idle();
    }

    /** The active spells, each marked when it holds concentration. */
    private static String activeConcentration(View spellsPage)
    {
        LinearLayout active = spellsPage.findViewById(R.id.llActiveSpells);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < active.getChildCount(); i++)
        {
            View row = active.getChildAt(i);
            if (names.length() > 0) names.append(',');
            names.append(text(row, R.id.tvSpellName));
            assertEquals(View.VISIBLE, row.findViewById(R.id.llSpellPrepared).getVisibility());
        }
        return names.toString();
    }

    private static void drawer(Activity main, int position)
    {
        ListView drawer = main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    private static String visibleNames(LinearLayout rows)
    {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            View row = rows.getChildAt(i);
            if (row.getVisibility() != View.VISIBLE) continue;
            if (names.length() > 0) names.append(',');
            names.append(text(row, R.id.tvFeatureName));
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
        spell.setHasAreaOfEffect(areaOfEffectId != 0);
        if (areaOfEffectId != 0) spell.setAreaOfEffect(SpellAreaOfEffectsTable.getAreaOfEffect(db, areaOfEffectId));
        spell.setDescription(name);
        int id = spell.save(db);
        SpellClassesTable.updateBySpell(db, id, Collections.singletonList(classId));
        return id;
    }

    private static int feature(SQLiteDatabase db, String name, FeatureCategory category, int classId, int subclassId, int minimumLevel)
    {
        RaceObject race = category == FeatureCategory.RACE ? com.elvelia.ddnext.db.tables.races.RacesTable.getRacesSource(db, false).get(0) : new RaceObject();
        return new Feature(0, name, category, race, new ListObject(classId, ""), new ListObject(subclassId, ""), new ListObject(),
                name, minimumLevel, false, "", false, new AreaOfEffect()).save(db);
    }

    private static List<Integer> slots(SQLiteDatabase db, int... classLevels)
    {
        return character(db, classLevels).getTotalMaxSpellSlots(db);
    }

    /** A character with these (class id, class level) pairs, as the editor's class rows build it. */
    private static PlayerCharacter character(SQLiteDatabase db, int... classLevels)
    {
        PlayerCharacter pc = new PlayerCharacter(db);
        pc.setName("Tester");
        pc.getChosenClassSubclasses().clear();
        int total = 0;
        for (int i = 0; i < classLevels.length; i += 2)
        {
            pc.getChosenClassSubclasses().add(new ChosenClassSubclass(ClassesTable.getItem(classLevels[i], db), classLevels[i + 1],
                    SubclassesTable.getItem(1, db), Util.getDefaultHeathGainResults(), 0));
            total += classLevels[i + 1];
        }
        pc.setLevel(LevelsTable.getLevel(total, db));
        pc.setExp(pc.getLevel().getMinExp());
        return pc;
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
