/*
 * Robolectric tests that drive the app from its start through its dialogs. Each test makes spells,
 * features, quick attacks or conditions, either on the main screen or straight in the database,
 * and ties them to a character saved by character(). It then opens that character in playing mode
 * and checks what the playing fragments show. The static helpers at the bottom are shared with
 * SpellRulesTest, and most of them act on whichever dialog is latest, so each step must open the
 * popup that the next tap reads. Lists filled in the background are awaited with waitFor rather
 * than asserted at once.
 */
package com.elvelia.ddnext.spells;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.character_info.PlayingCharacterInfoFragment;
import com.elvelia.ddnext.controllers.playing_mode.features.PlayingFeaturesFragment;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.PlayingQuickAttackFragment;
import com.elvelia.ddnext.controllers.playing_mode.spells.PlayingSpellsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterQuickAttacksTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell;
import com.elvelia.ddnext.model.RaceObject;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;
import com.elvelia.ddnext.model.Spell.Spell;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of spells, features, quick attacks and conditions, each run from the app's start. */
public class SpellJobsTest extends AppTest
{
    /**
     * Drawer positions passed to drawer() for the main screen's Spells and Features pages, and the
     * class id that character() hands to ClassesTable.
     */
    static final int SPELLS_PAGE = 10, FEATURES_PAGE = 6, WIZARD = 12;

    /**
     * Full spell path: the spell is made on the main screen, chosen from existing for a level-3
     * wizard, prepared, cast with a rolled attack, and removed again.
     */
    @Test
    public void spellMadeOnMainScreenIsAddedCastAndRemoved() throws Exception
    {
        // The spell is made before any character exists, so the playing screen can only reach it
        // through Choose from existing.
        Activity main = start();
        drawer(main, SPELLS_PAGE);
        click(main.findViewById(R.id.btnAddItem));
        Dialog edit = latestDialog();
        type(edit, R.id.etSpellName, "Frost Ray");
        type(edit, R.id.etSpellRange, "60 feet");
        type(edit, R.id.etDuration, "1 minute");
        type(edit, R.id.etDescription, "A ray of cold.");
        ((Spinner) edit.findViewById(R.id.spSpellLevel)).setSelection(1);
        // confirm() presses the negative button, which this editor uses for Save.
        confirm();
        LinearLayout results = main.findViewById(R.id.llResults);
        // The results list fills in the background, so the test waits for the one row before
        // reading its name.
        waitFor(() -> results.getChildCount() == 1);
        assertEquals("Frost Ray", text(results.getChildAt(0), R.id.tvFeatureName));

        // A level-3 wizard built by character() starts with 4 slots in the first row, which the
        // next assertion reads.
        playing(character(WIZARD, 3));
        View page = PlayingSpellsFragment.getCtx().getView();
        assertEquals("4", text(page, R.id.tvSlot1));
        click(page.findViewById(R.id.btnAddSpells));
        chooseOnlyExisting();
        LinearLayout known = page.findViewById(R.id.llSpells);
        assertEquals(1, known.getChildCount());
        assertEquals("Frost Ray", text(known.getChildAt(0), R.id.tvSpellName));

        // a wizard prepares a levelled spell before it can cast it
        click(known.getChildAt(0));
        // Before Prepare is tapped the spell dialog hides Cast; the reopened dialog after Prepare
        // is the one that offers it.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.btnCast).getVisibility());
        tap(R.id.btnPrepare);
        click(known.getChildAt(0));
        // The first Cast opens the casting dialog, which shows 4 slots left; the second Cast
        // inside it commits the cast and opens the targets popup.
        tap(R.id.btnCast);
        assertEquals("4", text(latestDialog(), R.id.tvSlotsRemaining));
        tap(R.id.btnCast);
        Dialog perform = oneTarget();
        // a cast is a spell attack unless another kind is chosen: 2 proficiency + 3 INT
        assertEquals(View.VISIBLE, perform.findViewById(R.id.llAttack).getVisibility());
        assertEquals("1d20 + 5", text(perform, R.id.tvAttackValue));
        tap(R.id.btnRollAttack);
        // The rolled value appears after a delay, so the main looper is advanced 300 ms before the
        // field is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int roll = Integer.parseInt(((EditText) perform.findViewById(R.id.etAttackRollOne)).getText().toString());
        // The total is the d20 roll plus the 5 from the attack value, e.g. a roll of 12 must show
        // 17.
        assertEquals(String.valueOf(roll + 5), text(perform, R.id.tvAttackTotalOne));
        tap(R.id.btnDone);
        // The cast spent one slot from the first row, 4 down to 3, and left the second row at 2.
        assertEquals("3", text(page, R.id.tvSlot1));
        assertEquals("2", text(page, R.id.tvSlot2));

        // Remove asks for confirmation; with the only spell gone, the page shows its empty-list
        // label.
        click(known.getChildAt(0));
        tap(R.id.btnRemove);
        confirm();
        assertEquals(0, known.getChildCount());
        assertEquals("No Spells Known", text(page, R.id.tvNoSpellsKnown));
    }

    /**
     * Feature path: made on the main screen, added to a wizard from existing, given an ability
     * with 3 uses that is spent once, used for an attack, then removed.
     */
    @Test
    public void featureMadeOnMainScreenIsAddedItsAbilityUsedAndRemoved() throws Exception
    {
        Activity main = start();
        drawer(main, FEATURES_PAGE);
        click(main.findViewById(R.id.btnAddItem));
        type(latestDialog(), R.id.etFeatureName, "Arcane Recovery");
        type(latestDialog(), R.id.etFeatureDescription, "Regain some slots.");
        confirm();
        LinearLayout results = main.findViewById(R.id.llResults);
        waitFor(() -> results.getChildCount() == 1);
        assertEquals("Arcane Recovery", text(results.getChildAt(0), R.id.tvFeatureName));

        playing(character(WIZARD, 3));
        View page = PlayingFeaturesFragment.getCtx().getView();
        click(page.findViewById(R.id.btnAddFeature));
        chooseOnlyExisting();
        LinearLayout features = page.findViewById(R.id.llFeatures);
        assertEquals(1, features.getChildCount());
        assertEquals("Arcane Recovery", text(features.getChildAt(0), R.id.tvFeatureName));

        LinearLayout abilities = page.findViewById(R.id.llFeatureAbilities);
        // The last child of the abilities row is the entry that opens the ability editor, which
        // the next lines fill in.
        click(abilities.getChildAt(abilities.getChildCount() - 1));
        type(latestDialog(), R.id.etName, "Recovery");
        type(latestDialog(), R.id.etQuantity, "3");
        confirm();
        assertEquals("Recovery", text(abilities.getChildAt(0), R.id.tvName));
        assertEquals("3", text(abilities.getChildAt(0), R.id.tvValue));
        click(abilities.getChildAt(0));
        // The use dialog shows remaining over maximum; Use drops the row's value from 3 to 2.
        assertEquals("3 / 3", text(latestDialog(), R.id.tvRemaining));
        tap(R.id.btnUse);
        assertEquals("2", text(abilities.getChildAt(0), R.id.tvValue));

        // attacking with the feature; with no spells it is the second entry of the attack window
        click(features.getChildAt(0));
        tap(R.id.btnAttack);
        Dialog attack = latestDialog();
        // This btnAttack sits in the attack window and must open a new dialog, checked by
        // assertNotSame, before the targets popup.
        tap(R.id.btnAttack);
        assertNotSame(attack, latestDialog());
        oneTarget();
        tap(R.id.btnDone);
        // The attack window stays open under the roll popup, so it is closed through its own Done
        // button, kept in attack.
        click(attack.findViewById(R.id.btnDone));

        click(features.getChildAt(0));
        tap(R.id.btnRemove);
        confirm();
        assertEquals(0, features.getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvNoFeatures).getVisibility());
    }

    /**
     * A feat and a background feature are inserted straight into the database; each gets one
     * damage die and is rolled, and afterwards the quick attack editor must still open.
     */
    @Test
    public void featAndBackgroundFeaturesAttackAndQuickAttackOpens() throws Exception
    {
        start();
        SQLiteDatabase db = DS.getDB();
        int characterId = character(WIZARD, 3);
        // background 1 is the seeded Acolyte
        CharacterFeaturesTable.insert(db, characterId, new Feature(0, "Dragon Breath", FeatureCategory.FEAT, new RaceObject(),
                new ListObject(), new ListObject(), new ListObject(), "Exhale fire.", 1, false, "", false, new AreaOfEffect()).save(db));
        // The background feature carries ListObject(1, "") in the third list, where the feat's
        // list is empty.
        CharacterFeaturesTable.insert(db, characterId, new Feature(0, "Shelter", FeatureCategory.BACKGROUND, new RaceObject(),
                new ListObject(), new ListObject(), new ListObject(1, ""), "A place to rest.", 1, false, "", false, new AreaOfEffect()).save(db));
        playing(characterId);
        LinearLayout features = PlayingFeaturesFragment.getCtx().getView().findViewById(R.id.llFeatures);
        // Notes in the order the features list shows the two rows; each loop pass checks one row's
        // attack window against its own note.
        String[] notes = {"Exhale fire.", "A place to rest."};
        for (int i = 0; i < notes.length; i++)
        {
            click(features.getChildAt(i));
            tap(R.id.btnAttack);
            Dialog attack = latestDialog();
            View section = attack.findViewById(R.id.llAttackWithFeature);
            assertEquals(notes[i], text(section, R.id.tvNote));
            // Clicking the damage value opens the damage editor; saving one die gives the roll a
            // known range.
            click(section.findViewById(R.id.tvDamageValue));
            type(latestDialog(), R.id.etNumDice, "1");
            tap(R.id.btnSave);
            click(attack.findViewById(R.id.btnAttack));
            Dialog perform = oneTarget();
            tap(R.id.btnRollDamage);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            int roll = Integer.parseInt(((EditText) perform.findViewById(R.id.etDamageResult)).getText().toString());
            // The test expects the single die to land between 1 and 4, and the total to equal the
            // roll with nothing added.
            assertTrue(roll >= 1 && roll <= 4);
            assertEquals(String.valueOf(roll), text(perform, R.id.tvDamageTotal));
            tap(R.id.btnDone);
            click(attack.findViewById(R.id.btnDone));
        }

        // After the feature attacks, the quick attack editor must open on top, identified by its
        // name field.
        click(PlayingQuickAttackFragment.getCtx().getView().findViewById(R.id.btnAddQuickAttack));
        assertTrue(latestDialog().isShowing());
        assertNotNull(latestDialog().findViewById(R.id.etQuickAttackName));
    }

    /**
     * A quick attack of the Other kind is made, attacked with, and deleted from its own dialog.
     */
    @Test
    public void quickAttackIsMadeRunAndDeleted() throws Exception
    {
        start();
        playing(character(WIZARD, 3));
        View page = PlayingQuickAttackFragment.getCtx().getView();
        click(page.findViewById(R.id.btnAddQuickAttack));
        type(latestDialog(), R.id.etQuickAttackName, "Staff Jab");
        // with no spells or features, "Other" follows "Weapon"
        ((Spinner) latestDialog().findViewById(R.id.spAttackWith)).setSelection(1);
        // Lets the selection settle before Save is tapped.
        idle();
        tap(R.id.btnSave);
        // Quick attacks that are not spells land in llOtherQuickAttacks; spell ones go to
        // llSpellQuickAttacks.
        LinearLayout others = page.findViewById(R.id.llOtherQuickAttacks);
        assertEquals(1, others.getChildCount());
        assertEquals("Staff Jab", text(others.getChildAt(0), R.id.tvName));

        click(others.getChildAt(0));
        Dialog quick = latestDialog();
        tap(R.id.btnAttack);
        Dialog perform = oneTarget();
        // An Other attack adds nothing to the d20, so the total must equal the rolled value.
        assertEquals("1d20 + 0", text(perform, R.id.tvAttackValue));
        tap(R.id.btnRollAttack);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String roll = ((EditText) perform.findViewById(R.id.etAttackRollOne)).getText().toString();
        assertEquals(roll, text(perform, R.id.tvAttackTotalOne));
        tap(R.id.btnDone);

        // Delete is on the quick attack dialog kept in quick, which stays open under the roll
        // popup.
        click(quick.findViewById(R.id.btnDelete));
        confirm();
        assertEquals(0, others.getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvNoQuickAttacks).getVisibility());
    }

    /**
     * Conditions change the character info page: Grappled drops speed from 30 to 0, and exhaustion
     * 4 halves the hit point maximum and is stored on the character.
     */
    @Test
    public void conditionAndExhaustionShowOnCharacterInfo() throws Exception
    {
        start();
        int id = character(WIZARD, 3);
        playing(id);
        View info = PlayingCharacterInfoFragment.getCtx().getView();
        assertEquals("30", text(info, R.id.tvSpeed));
        // The maximum is read from the right of the "current/max" text, e.g. "18/18" gives 18.
        int maxHp = Integer.parseInt(text(info, R.id.tvHealth).split("/")[1]);
        click(info.findViewById(R.id.btnConditions));
        Dialog conditions = latestDialog();
        click(conditions.findViewById(R.id.tvGrappled));
        tap(R.id.btnActivate);
        assertEquals("0", text(info, R.id.tvSpeed));

        // exhaustion 4 (the lower levels come with it) halves the hit point maximum
        click(conditions.findViewById(R.id.tvExhaustion));
        ((CheckBox) latestDialog().findViewById(R.id.cbLevel4)).setChecked(true);
        assertTrue(((CheckBox) latestDialog().findViewById(R.id.cbLevel1)).isChecked());
        tap(R.id.btnSave);
        // Current and maximum both become half, rounded down by integer division, so a maximum of
        // 19 must show "9/9".
        assertEquals(maxHp / 2 + "/" + maxHp / 2, text(info, R.id.tvHealth));
        // The exhaustion level is checked in the database, not only on screen.
        assertEquals(4, CharactersTable.getItem(id, DS.getDB()).getExhaustionLevel());
    }

    /**
     * Deleting a spell and a feature on the main screen also removes them from a character that
     * had them, together with the quick attack built on the spell.
     */
    @Test
    public void deletingOnMainScreenRemovesFromCharacters() throws Exception
    {
        Activity main = start();
        SQLiteDatabase db = DS.getDB();
        Spell spell = new Spell();
        spell.setName("Shield");
        spell.setLevel(1);
        // save returns the new id, which is set back on the spell so that CharacterSpellsTable and
        // the quick attack can refer to it.
        spell.setId(spell.save(db));
        int featureId = new Feature(0, "Darkvision", FeatureCategory.FEAT, new RaceObject(), new ListObject(), new ListObject(),
                new ListObject(), "See in the dark.", 1, false, "", false, new AreaOfEffect()).save(db);
        int characterId = character(WIZARD, 3);
        CharacterSpellsTable.insert(db, characterId, spell.getId(), 1, 0, 0);
        CharacterFeaturesTable.insert(db, characterId, featureId);
        QuickAttackSpell quick = new QuickAttackSpell();
        quick.setName("Shield Bash");
        quick.setSpell(spell);
        CharacterQuickAttacksTable.insert(db, characterId, quick.save(db));

        // The same delete steps run on both pages; each page's list must hold only the one item
        // made above.
        for (int page : new int[]{SPELLS_PAGE, FEATURES_PAGE})
        {
            drawer(main, page);
            LinearLayout results = main.findViewById(R.id.llResults);
            waitFor(() -> results.getChildCount() == 1);
            click(results.getChildAt(0));
            tap(R.id.btnDelete);
            confirm();
            // Waits for the list to empty so the deletion is done before the drawer moves to the
            // next page.
            waitFor(() -> results.getChildCount() == 0);
        }

        playing(characterId);
        View spells = PlayingSpellsFragment.getCtx().getView();
        assertEquals(0, ((LinearLayout) spells.findViewById(R.id.llSpells)).getChildCount());
        assertEquals("No Spells Known", text(spells, R.id.tvNoSpellsKnown));
        View features = PlayingFeaturesFragment.getCtx().getView();
        assertEquals(0, ((LinearLayout) features.findViewById(R.id.llFeatures)).getChildCount());
        View quickAttacks = PlayingQuickAttackFragment.getCtx().getView();
        // The spell quick attack goes with its spell, so the quick attack page shows its empty
        // label.
        assertEquals(0, ((LinearLayout) quickAttacks.findViewById(R.id.llSpellQuickAttacks)).getChildCount());
        assertEquals(View.VISIBLE, quickAttacks.findViewById(R.id.tvNoQuickAttacks).getVisibility());
    }

    /** In the add popup: choose from existing, put the only entry in the cart, add it. */
    private static void chooseOnlyExisting() throws Exception
    {
        tap(R.id.btnChooseFromExisting);
        // The choose popup is found by its list rather than as the latest dialog.
        Dialog choose = dialogWith(R.id.llChooseFrom);
        LinearLayout rows = choose.findViewById(R.id.llChooseFrom);
        // The list must hold exactly one row, the item made earlier in the test.
        waitFor(() -> rows.getChildCount() == 1);
        click(rows.getChildAt(0));
        // btnAddRemove is on the dialog opened by the row click and puts the entry in the cart;
        // btnAddSelectedFeatures then adds the cart, for spells as well as features.
        tap(R.id.btnAddRemove);
        click(choose.findViewById(R.id.btnAddSelectedFeatures));
    }

    /** The latest shown dialog holding a view with this id (a loading dialog may sit above it). */
    private static Dialog dialogWith(int id)
    {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest so the most recent match wins, skips dialogs no longer
        // showing, and fails the test if none matches.
        for (int i = shown.size() - 1; i >= 0; i--)
        {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog shows " + id);
    }

    /** One target in the targets popup that follows an attack or cast; returns the roll popup. */
    static Dialog oneTarget()
    {
        // One target is entered and Continue replaces the targets popup with the roll popup,
        // returned as the new latest dialog.
        type(latestDialog(), R.id.etNumTargets, "1");
        tap(R.id.btnContinue);
        return latestDialog();
    }

    static void drawer(Activity main, int position)
    {
        ListView drawer = main.findViewById(R.id.drawer_list);
        // performItemClick needs a row view, so the adapter builds one for that position; the
        // position also serves as the row id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    static void playing(int characterId) throws Exception
    {
        // Opens the playing screen by its action string with the character id as the "id" extra;
        // callers read the fragments' getCtx() views after this returns.
        Intent play = new Intent("com.elvelia.ddnext.PLAYING");
        play.putExtra("id", characterId);
        startActivity(play);
    }

    /** A character of one class, saved as the character editor saves it (INT 16, CON 14, CHA 16). */
    static int character(int classId, int level)
    {
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter pc = build(db, classId, level);
        pc.getIntelligence().setRoll(16);
        pc.getCon().setRoll(14);
        pc.getCha().setRoll(16);
        // Returns the id from save, which tests pass to playing() or to the tables.
        return pc.save(db);
    }

    /** A character with these (class id, class level) pairs, as the editor's class rows build it. */
    static PlayerCharacter build(SQLiteDatabase db, int... classLevels)
    {
        PlayerCharacter pc = new PlayerCharacter(db);
        pc.setName("Mira");
        // The new character's own class rows are cleared so that only the given pairs count.
        pc.getChosenClassSubclasses().clear();
        int total = 0;
        // Arguments are read as (class id, level) pairs, so their count must be even; (WIZARD, 3,
        // PALADIN, 4) makes two rows.
        for (int i = 0; i < classLevels.length; i += 2)
        {
            // Every row uses subclass 1 and the default health gain results.
            pc.getChosenClassSubclasses().add(new ChosenClassSubclass(ClassesTable.getItem(classLevels[i], db), classLevels[i + 1],
                    SubclassesTable.getItem(1, db), Util.getDefaultHeathGainResults(), 0));
            total += classLevels[i + 1];
        }
        // The overall level comes from the summed class levels, e.g. 3 + 4 = 7, and experience is
        // set to that level's minimum.
        pc.setLevel(LevelsTable.getLevel(total, db));
        pc.setExp(pc.getLevel().getMinExp());
        return pc;
    }

    static void click(View view)
    {
        view.performClick();
        idle();
    }

    /** Clicks a view of the dialog on top. */
    static void tap(int id)
    {
        // The id is looked up in the latest dialog at call time, so it acts on whatever popup the
        // last step opened.
        click(latestDialog().findViewById(id));
    }

    /** Save in an editor, Yes in a confirmation. */
    static void confirm()
    {
        // The latest dialog must be an AlertDialog, or the cast fails.
        click(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    /**
     * Writes the text straight into the field; unlike click it does not idle afterwards, so tests
     * that need a delayed update advance the looper themselves.
     */
    static void type(Dialog dialog, int id, String value)
    {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    static String text(Dialog dialog, int id)
    {
        // Searches the dialog's whole decor view, so a view anywhere in its window is found.
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
