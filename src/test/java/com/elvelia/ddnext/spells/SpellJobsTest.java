package com.elvelia.ddnext.spells;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.character_info.PlayingCharacterInfoFragment;
import com.elvelia.ddnext.controllers.playing_mode.features.PlayingFeaturesFragment;
import com.elvelia.ddnext.controllers.playing_mode.spells.PlayingSpellsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.PlayerCharacter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SpellJobsTest extends AppTest
{
    @Test
    public void spellMadeOnMainScreenIsAddedCastAndRemoved() throws Exception
    {
        Activity main = openDrawerPage(10);
        main.findViewById(R.id.btnAddItem).performClick();
        idle();
        Dialog edit = latestDialog();
        type(edit, R.id.etSpellName, "Frost Ray");
        type(edit, R.id.etSpellRange, "60 feet");
        type(edit, R.id.etDuration, "1 minute");
        type(edit, R.id.etDescription, "A ray of cold.");
        ((Spinner) edit.findViewById(R.id.spSpellLevel)).setSelection(1);
        ((AlertDialog) edit).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        LinearLayout results = main.findViewById(R.id.llResults);
        waitFor(() -> results.getChildCount() == 1);
        assertEquals("Frost Ray", text(results.getChildAt(0), R.id.tvFeatureName));

        playing(wizard("Mira", 3));
        View page = PlayingSpellsFragment.getCtx().getView();
        assertEquals("4", text(page, R.id.tvSlot1));
        page.findViewById(R.id.btnAddSpells).performClick();
        idle();
        latestDialog().findViewById(R.id.btnChooseFromExisting).performClick();
        Dialog choose = dialogWith(R.id.llChooseFrom);
        LinearLayout rows = choose.findViewById(R.id.llChooseFrom);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        idle();
        latestDialog().findViewById(R.id.btnAddRemove).performClick();
        choose.findViewById(R.id.btnAddSelectedFeatures).performClick();
        idle();
        LinearLayout known = page.findViewById(R.id.llSpells);
        assertEquals(1, known.getChildCount());
        assertEquals("Frost Ray", text(known.getChildAt(0), R.id.tvSpellName));

        // a wizard prepares a levelled spell before it can cast it
        known.getChildAt(0).performClick();
        idle();
        assertEquals(View.GONE, latestDialog().findViewById(R.id.btnCast).getVisibility());
        latestDialog().findViewById(R.id.btnPrepare).performClick();
        idle();
        known.getChildAt(0).performClick();
        idle();
        latestDialog().findViewById(R.id.btnCast).performClick();
        idle();
        Dialog attack = latestDialog();
        assertEquals("4", text(attack.getWindow().getDecorView(), R.id.tvSlotsRemaining));
        attack.findViewById(R.id.btnCast).performClick();
        idle();
        Dialog targets = latestDialog();
        type(targets, R.id.etNumTargets, "1");
        targets.findViewById(R.id.btnContinue).performClick();
        idle();
        Dialog perform = latestDialog();
        // a spell cast defaults to a spell attack
        assertEquals(View.VISIBLE, perform.findViewById(R.id.llAttack).getVisibility());
        assertEquals("1d20 + 5", text(perform.getWindow().getDecorView(), R.id.tvAttackValue));
        perform.findViewById(R.id.btnRollAttack).performClick();
        settle();
        int roll = Integer.parseInt(((EditText) perform.findViewById(R.id.etAttackRollOne)).getText().toString());
        assertEquals(String.valueOf(roll + 5), text(perform.getWindow().getDecorView(), R.id.tvAttackTotalOne));
        perform.findViewById(R.id.btnDone).performClick();
        idle();
        assertEquals("3", text(page, R.id.tvSlot1));
        assertEquals("2", text(page, R.id.tvSlot2));

        known.getChildAt(0).performClick();
        idle();
        latestDialog().findViewById(R.id.btnRemove).performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, known.getChildCount());
        assertEquals("No Spells Known", text(page, R.id.tvNoSpellsKnown));
    }

    @Test
    public void featureMadeOnMainScreenIsAddedItsAbilityUsedAndRemoved() throws Exception
    {
        Activity main = openDrawerPage(6);
        main.findViewById(R.id.btnAddItem).performClick();
        idle();
        Dialog edit = latestDialog();
        type(edit, R.id.etFeatureName, "Arcane Recovery");
        type(edit, R.id.etFeatureDescription, "Regain some slots.");
        ((AlertDialog) edit).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        LinearLayout results = main.findViewById(R.id.llResults);
        waitFor(() -> results.getChildCount() == 1);
        assertEquals("Arcane Recovery", text(results.getChildAt(0), R.id.tvFeatureName));

        playing(wizard("Mira", 3));
        View page = PlayingFeaturesFragment.getCtx().getView();
        page.findViewById(R.id.btnAddFeature).performClick();
        idle();
        latestDialog().findViewById(R.id.btnChooseFromExisting).performClick();
        Dialog choose = dialogWith(R.id.llChooseFrom);
        LinearLayout rows = choose.findViewById(R.id.llChooseFrom);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        idle();
        latestDialog().findViewById(R.id.btnAddRemove).performClick();
        choose.findViewById(R.id.btnAddSelectedFeatures).performClick();
        idle();
        LinearLayout features = page.findViewById(R.id.llFeatures);
        assertEquals(1, features.getChildCount());
        assertEquals("Arcane Recovery", text(features.getChildAt(0), R.id.tvFeatureName));

        LinearLayout abilities = page.findViewById(R.id.llFeatureAbilities);
        abilities.getChildAt(abilities.getChildCount() - 1).performClick();
        idle();
        Dialog ability = latestDialog();
        type(ability, R.id.etName, "Recovery");
        type(ability, R.id.etQuantity, "3");
        ((AlertDialog) ability).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Recovery", text(abilities.getChildAt(0), R.id.tvName));
        assertEquals("3", text(abilities.getChildAt(0), R.id.tvValue));
        abilities.getChildAt(0).performClick();
        idle();
        assertEquals("3 / 3", text(latestDialog().getWindow().getDecorView(), R.id.tvRemaining));
        latestDialog().findViewById(R.id.btnUse).performClick();
        idle();
        assertEquals("2", text(abilities.getChildAt(0), R.id.tvValue));

        // the attack window opened from the feature attacks with it (no spells: the feature is
        // the second entry of the attack-with list)
        features.getChildAt(0).performClick();
        idle();
        latestDialog().findViewById(R.id.btnAttack).performClick();
        idle();
        Dialog attack = latestDialog();
        attack.findViewById(R.id.btnAttack).performClick();
        idle();
        Dialog targets = latestDialog();
        assertNotSame(attack, targets);
        type(targets, R.id.etNumTargets, "1");
        targets.findViewById(R.id.btnContinue).performClick();
        idle();
        latestDialog().findViewById(R.id.btnDone).performClick();
        idle();
        attack.findViewById(R.id.btnDone).performClick();
        idle();

        features.getChildAt(0).performClick();
        idle();
        latestDialog().findViewById(R.id.btnRemove).performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, features.getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvNoFeatures).getVisibility());
    }

    @Test
    public void quickAttackIsMadeRunAndDeleted() throws Exception
    {
        start();
        playing(wizard("Mira", 3));
        View page = com.elvelia.ddnext.controllers.playing_mode.quick_attack.PlayingQuickAttackFragment.getCtx().getView();
        page.findViewById(R.id.btnAddQuickAttack).performClick();
        idle();
        Dialog edit = latestDialog();
        type(edit, R.id.etQuickAttackName, "Staff Jab");
        Spinner with = edit.findViewById(R.id.spAttackWith);
        with.setSelection(1);
        idle();
        dump(edit.getWindow().getDecorView(), "");
        edit.findViewById(R.id.btnSave).performClick();
        idle();
        LinearLayout others = page.findViewById(R.id.llOtherQuickAttacks);
        assertEquals(1, others.getChildCount());
        others.getChildAt(0).performClick();
        idle();
        Dialog quick = latestDialog();
        dump(quick.getWindow().getDecorView(), "");
        quick.findViewById(R.id.btnAttack).performClick();
        idle();
        Dialog targets = latestDialog();
        type(targets, R.id.etNumTargets, "1");
        targets.findViewById(R.id.btnContinue).performClick();
        idle();
        Dialog perform = latestDialog();
        perform.findViewById(R.id.btnRollAttack).performClick();
        settle();
        dump(perform.getWindow().getDecorView(), "");
        perform.findViewById(R.id.btnDone).performClick();
        idle();
        quick.findViewById(R.id.btnDelete).performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, others.getChildCount());
    }

    @Test
    public void conditionAndExhaustionShowOnCharacterInfo() throws Exception
    {
        start();
        playing(wizard("Mira", 3));
        View info = PlayingCharacterInfoFragment.getCtx().getView();
        assertEquals("30", text(info, R.id.tvSpeed));
        int maxHp = Integer.parseInt(text(info, R.id.tvHealth).split("/")[1]);
        info.findViewById(R.id.btnConditions).performClick();
        idle();
        Dialog conditions = latestDialog();
        conditions.findViewById(R.id.tvGrappled).performClick();
        idle();
        latestDialog().findViewById(R.id.btnActivate).performClick();
        idle();
        assertEquals("0", text(info, R.id.tvSpeed));

        // exhaustion 4 halves the hit point maximum
        conditions.findViewById(R.id.tvExhaustion).performClick();
        idle();
        Dialog exhaustion = latestDialog();
        ((CheckBox) exhaustion.findViewById(R.id.cbLevel4)).setChecked(true);
        assertTrue(((CheckBox) exhaustion.findViewById(R.id.cbLevel1)).isChecked());
        exhaustion.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(maxHp / 2 + "/" + maxHp / 2, text(info, R.id.tvHealth));
        assertEquals(4, CharactersTable.getItem(PlayingActivity.getContext().getPlayerCharacter().getId(), DS.getDB()).getExhaustionLevel());
    }

    @Test
    public void deletingOnMainScreenRemovesFromCharacters() throws Exception
    {
        Activity main = openDrawerPage(10);
        SQLiteDatabase db = DS.getDB();
        com.elvelia.ddnext.model.Spell.Spell spell = new com.elvelia.ddnext.model.Spell.Spell();
        spell.setName("Shield");
        spell.setLevel(1);
        spell.setDescription("A barrier.");
        int spellId = spell.save(db);
        spell.setId(spellId);
        com.elvelia.ddnext.model.Feature.Feature feature = new com.elvelia.ddnext.model.Feature.Feature();
        feature.setName("Darkvision");
        feature.setDescription("See in the dark.");
        feature.setCategory(com.elvelia.ddnext.model.Feature.FeatureCategory.FEAT);
        feature.setCharacterClass(new com.elvelia.ddnext.model.ListObject());
        feature.setSubclass(new com.elvelia.ddnext.model.ListObject());
        feature.setRace(new com.elvelia.ddnext.model.RaceObject());
        feature.setBackground(new com.elvelia.ddnext.model.ListObject());
        int featureId = feature.save(db);
        int characterId = wizard("Mira", 3);
        com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable.insert(db, characterId, spellId, 1, 0, 0);
        com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable.insert(db, characterId, featureId);
        com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell quick = new com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell();
        quick.setName("Shield Bash");
        quick.setSpell(spell);
        com.elvelia.ddnext.db.tables.character.inventory.CharacterQuickAttacksTable.insert(db, characterId, quick.save(db));

        com.elvelia.ddnext.controllers.player_mode.ManageSpellsFragment.getCtx().loadItems();
        LinearLayout results = main.findViewById(R.id.llResults);
        waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        idle();
        latestDialog().findViewById(R.id.btnDelete).performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> results.getChildCount() == 0);

        drawer(main, 6);
        LinearLayout features = main.findViewById(R.id.llResults);
        waitFor(() -> features.getChildCount() == 1);
        features.getChildAt(0).performClick();
        idle();
        latestDialog().findViewById(R.id.btnDelete).performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> features.getChildCount() == 0);

        playing(characterId);
        View spells = PlayingSpellsFragment.getCtx().getView();
        assertEquals(0, ((LinearLayout) spells.findViewById(R.id.llSpells)).getChildCount());
        assertEquals("No Spells Known", text(spells, R.id.tvNoSpellsKnown));
        View featuresPage = PlayingFeaturesFragment.getCtx().getView();
        assertEquals(0, ((LinearLayout) featuresPage.findViewById(R.id.llFeatures)).getChildCount());
        View quickPage = com.elvelia.ddnext.controllers.playing_mode.quick_attack.PlayingQuickAttackFragment.getCtx().getView();
        assertEquals(0, ((LinearLayout) quickPage.findViewById(R.id.llSpellQuickAttacks)).getChildCount());
        assertEquals(View.VISIBLE, quickPage.findViewById(R.id.tvNoQuickAttacks).getVisibility());
    }

    private static Activity openDrawerPage(int position) throws Exception
    {
        Activity main = start();
        drawer(main, position);
        return main;
    }

    private static void drawer(Activity main, int position)
    {
        ListView drawer = main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    private static Activity playing(int characterId) throws Exception
    {
        Intent play = new Intent("com.elvelia.ddnext.PLAYING");
        play.putExtra("id", characterId);
        return startActivity(play);
    }

    /** A wizard (a caster class, INT 16) saved as the character editor saves one. */
    private static int wizard(String name, int level)
    {
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter pc = new PlayerCharacter(db);
        pc.setName(name);
        pc.getChosenClassSubclasses().set(0, new ChosenClassSubclass(ClassesTable.getItem(12, db), level,
                SubclassesTable.getItem(1, db), Util.getDefaultHeathGainResults(), 0));
        pc.setLevel(LevelsTable.getLevel(level, db));
        pc.setExp(pc.getLevel().getMinExp());
        pc.getIntelligence().setRoll(16);
        pc.getCon().setRoll(14);
        int id = pc.save(db);
        CharactersTable.updateOrder(db, id);
        return id;
    }

    /** The latest shown dialog holding a view with this id (a loading dialog may sit above it). */
    private static Dialog dialogWith(int id)
    {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
        {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog shows " + id);
    }

    /** Lets delayed text watchers run. */
    private static void settle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void type(Dialog dialog, int id, String value)
    {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void dump(View v, String ind)
    {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + (v.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
