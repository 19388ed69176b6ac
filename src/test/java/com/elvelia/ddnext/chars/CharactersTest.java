/*
 * Tests character handling end to end through the app's screens, then the rules PlayerCharacter
 * applies to numbers. The job tests start at the main screen, create a Half-Elf Fighter in the
 * editor, and follow the activity chain by hand: each next screen is taken from the intent the
 * previous one started, the one left behind is paused, and going back resumes it. Dialogs are
 * found as the latest one shown, and the looper is advanced after each input so delayed text
 * watchers and spinner callbacks can run. The rule tests build characters in code the way the
 * editor does, save and reload them through CharactersTable, and compare joined strings of scores,
 * saves, skills and hit points. Some tests also read the database directly to confirm what was
 * stored.
 */
package com.elvelia.ddnext.chars;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterAbilityScoresFragment;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterActivity;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterBasicInfoFragment;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterSkillProfsFragment;
import com.elvelia.ddnext.controllers.add_character.AddEditCharactersHealthFragment;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.character_info.PlayingCharacterInfoFragment;
import com.elvelia.ddnext.controllers.playing_mode.skills.PlayingSkillsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.CharacterLevel;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.NavDrawerItem;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Skill;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The character jobs as a player does them from the app's start (make a character in the editor,
 * see it listed and searched, play it, change its health and skills, roll dice, restart, edit from
 * the list or the playing drawer, delete), then the numbers the screens show, computed by
 * PlayerCharacter from a character saved and read back as the playing screen reads it, and the
 * health popup's damage and death handling.
 */
public class CharactersTest extends AppTest
{
    // ---- jobs ----

    @Test
    public void addCharacterIsSavedAndListed() throws Exception
    {
        // Title, row text and the no-characters label together show that the save reached the list
        // and that the playing screen opened on the new character.
        Activity main = start();
        PlayingActivity playing = createBrom(main);
        assertEquals("Brom", playing.getTitle().toString());

        playing.onBackPressed();
        assertTrue(playing.isFinishing());
        // The list is refreshed when the main screen resumes, so the row check comes after this.
        back(playing, main);
        assertEquals("Half-Elf\nLvl 3 Fighter", text(row(main, "Brom"), R.id.tvCharacterDescription));
        assertEquals(View.GONE, main.findViewById(R.id.tvNoCharacters).getVisibility());
    }

    @Test
    public void playFromPopupShowsComputedNumbers() throws Exception
    {
        Activity main = start();
        // createBrom leaves the playing screen open; closing it resumes the main screen so the new
        // row can be tapped.
        back(createBrom(main), main);
        play(main, "Brom");

        // STR 15, DEX 14+1, CON 13+1, INT 12, WIS 10, CHA 8+2 (the two picks and Half-Elf CHA +2)
        View info = info();
        assertEquals("15 15 14 12 10 10", texts(info, R.id.tvStrAbility, R.id.tvDexAbility, R.id.tvConAbility,
                R.id.tvIntAbility, R.id.tvWisAbility, R.id.tvChaAbility));
        // Each modifier is floor((score - 10) / 2): 15 and 14 give +2, 12 gives +1, 10 gives +0.
        assertEquals("+2 +2 +2 +1 +0 +0", texts(info, R.id.tvStrMod, R.id.tvDexMod, R.id.tvConMod, R.id.tvIntMod,
                R.id.tvWisMod, R.id.tvChaMod));
        // level 3 gives +2, added to the Fighter's STR and CON saves
        assertEquals("3 +2", texts(info, R.id.tvLevel, R.id.tvProfBonus));
        // Trace: STR +2 + 2 = +4, DEX +2 with no proficiency, CON +2 + 2 = +4, INT +1.
        assertEquals("+4 +2 +4 +1", texts(info, R.id.tvStrSave, R.id.tvDexSave, R.id.tvConSave, R.id.tvIntSave));
        // level 1: 10 + CON 2; levels 2 and 3: gains 6 and 8, each + CON 2
        assertEquals("30/30", text(info, R.id.tvHealth));
    }

    @Test
    public void healthChangesSurviveRestartThenDelete() throws Exception
    {
        Activity main = start();
        back(createBrom(main), main);
        PlayingActivity playing = play(main, "Brom");

        // Brom starts at 30 of 30 hit points.
        Dialog health = openHealth();
        apply(health, R.id.rbDamage, "12");
        assertEquals("18", text(health.findViewById(R.id.tvCurrentHp)));
        // Current goes 30 - 12 = 18, then back up to 22.
        apply(health, R.id.rbHeal, "4");
        type(health.findViewById(R.id.etTempHp), "3");
        click((AlertDialog) health, "Save");
        // The shown health adds the 3 temporary points to the current 22, giving 25; the stored
        // current HP stays 22, as checked after the restart.
        assertEquals("25/30", text(info(), R.id.tvHealth));

        // a new start of the app reads the same values back
        pause(playing);
        // Drops the app's in-memory state so the values can only come from the database.
        clearSingletons();
        main = start();
        playing = play(main, "Brom");
        assertEquals("25/30", text(info(), R.id.tvHealth));
        assertEquals(22, playing.getPlayerCharacter().getCurrentHP());

        // Closes the playing screen so the main screen can resume and refresh its list.
        playing.finish();
        back(playing, main);
        row(main, "Brom").findViewById(R.id.llBorderLayout).performClick();
        idle();
        latestDialog().findViewById(R.id.btnDelete).performClick();
        idle();
        click((AlertDialog) latestDialog(), "Yes");
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.llCharacterList)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoCharacters).getVisibility());
        // The delete also clears the character's class and skill rows, not just the characters
        // row.
        assertEquals(0, count("SELECT COUNT(*) FROM characters"));
        assertEquals(0, count("SELECT COUNT(*) FROM characterClasses"));
        assertEquals(0, count("SELECT COUNT(*) FROM characterSkillProfs"));
    }

    /**
     * Checks that the editor, opened from the list popup, shows every saved value, then that an
     * edited name, level and new gain are saved onto the same character.
     */
    @Test
    public void editFromPopupShowsSavedValuesAndSavesChange() throws Exception
    {
        Activity main = start();
        back(createBrom(main), main);
        row(main, "Brom").findViewById(R.id.llBorderLayout).performClick();
        idle();
        latestDialog().findViewById(R.id.btnEdit).performClick();
        AddEditCharacterActivity editor = (AddEditCharacterActivity) next(main);
        assertEquals("Edit Character", editor.getTitle().toString());

        View basic = AddEditCharacterBasicInfoFragment.getCtx().getView();
        assertEquals("Brom", text(basic, R.id.etCharacterName));
        // the two +1 picks come back in ability order
        assertEquals("Half-Elf DEX CON 3 Fighter", selected(basic, R.id.spCharacterRace) + " "
                + selected(basic, R.id.spScore1) + " " + selected(basic, R.id.spScore2) + " "
                + selected(basic, R.id.spCharacterLevel) + " " + selected(basic, R.id.spClass));
        View scores = AddEditCharacterAbilityScoresFragment.getCtx().getView();
        // Roll is 15; CON total is 13 plus the race pick of 1.
        assertEquals("15 = 14", texts(scores, R.id.etStrRoll, R.id.tvConTotal));
        assertTrue(((CheckBox) scores.findViewById(R.id.cbStrSaveProf)).isChecked());
        List<View> gains = byId(AddEditCharactersHealthFragment.getCtx().getView(), R.id.etGainResult);
        assertEquals("6 8", text(gains.get(0)) + " " + text(gains.get(1)));
        // Skill checkboxes are looked up in the skills fragment by their label.
        assertTrue(skill("Athletics").isChecked());

        type(basic.findViewById(R.id.etCharacterName), "Brom Ironfist");
        select(basic.findViewById(R.id.spCharacterLevel), "4");
        // Raising the level to 4 adds a third gain field, which takes 7.
        type(gains.get(2), "7");
        editor.findViewById(R.id.btnSave).performClick();
        PlayingActivity playing = (PlayingActivity) next(editor);
        // Trace: maximum grows by 7 + CON 2 to 39, while current HP stays at the 30 it was.
        assertEquals("4 30/39", texts(info(), R.id.tvLevel, R.id.tvHealth));
        playing.finish();
        back(playing, main);
        assertEquals("Half-Elf\nLvl 4 Fighter", text(row(main, "Brom Ironfist"), R.id.tvCharacterDescription));
        // One row means the edit updated the existing character instead of adding a copy.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.llCharacterList)).getChildCount());
    }

    /**
     * Visits every playing page, then uses the health, short rest and long rest dialogs and checks
     * the stored result.
     */
    @Test
    public void playingPagesOpenAndRestsRestoreHealth() throws Exception
    {
        Activity main = start();
        back(createBrom(main), main);
        PlayingActivity playing = play(main, "Brom");

        ViewPager pager = playing.findViewById(R.id.viewpager);
        int pages = pager.getAdapter().getCount();
        assertTrue(pages > 5);
        // Walking every page from last to first makes the pager build each page's fragment, so the
        // count below covers every page.
        for (int i = pages - 1; i >= 0; i--)
        {
            pager.setCurrentItem(i);
            settle();
            assertEquals(i, pager.getCurrentItem());
        }
        int withViews = 0;
        for (Fragment page : playing.getSupportFragmentManager().getFragments()) if (page.getView() != null) withViews++;
        assertEquals(pages, withViews);

        Dialog health = openHealth();
        // 30 - 20 leaves 10.
        apply(health, R.id.rbDamage, "20");
        click((AlertDialog) health, "Save");
        assertEquals("10/30", text(info(), R.id.tvHealth));

        // short rest: spend one d10 hit die rolled as 7, plus CON 2
        info().findViewById(R.id.btnShortRest).performClick();
        idle();
        AlertDialog shortRest = (AlertDialog) latestDialog();
        // Three Fighter levels give three d10 hit dice.
        assertEquals("3d10", text(shortRest.findViewById(R.id.tvNumHitDice)));
        shortRest.findViewById(R.id.btnUse).performClick();
        idle();
        Dialog use = latestDialog();
        type(use.findViewById(R.id.etHitDieResult), "7");
        use.findViewById(R.id.btnApply).performClick();
        idle();
        // 10 + 7 + CON 2 = 19.
        assertEquals("19", text(shortRest.findViewById(R.id.tvCurrentHp)));
        click(shortRest, "Rest");
        assertEquals("19/30", text(info(), R.id.tvHealth));

        // long rest: full HP and half the total hit dice (3 / 2 = 1) back
        info().findViewById(R.id.btnLongRest).performClick();
        idle();
        latestDialog().findViewById(R.id.btnRest).performClick();
        idle();
        assertEquals("30/30", text(info(), R.id.tvHealth));
        // Hit dice: one of three was spent on the short rest, leaving 2, and the long rest gives
        // back 1, so 3; temporary points are 0.
        assertEquals("30 0 3", DatabaseUtils.stringForQuery(DS.getDB(),
                "SELECT currentHP || ' ' || tempHP || ' ' || hitDiceRemaining10 FROM characters", null));
    }

    @Test
    public void searchLeavesMatchingRowsOrNoCharactersText() throws Exception
    {
        Activity main = start();
        back(createBrom(main), main);
        // A second, identical character under another name, to show that the filter hides some
        // rows.
        back(createBrom(main, "Aria"), main);

        // "ro" appears in "Brom" and not in "Aria"; visibility is set on the row's parent.
        type(main.findViewById(R.id.etSearch), "ro");
        assertEquals(View.VISIBLE, ((View) row(main, "Brom").getParent()).getVisibility());
        assertEquals(View.GONE, ((View) row(main, "Aria").getParent()).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvNoCharacters).getVisibility());
        type(main.findViewById(R.id.etSearch), "Zed");
        // With no row matching, the no-characters text comes back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoCharacters).getVisibility());
    }

    @Test
    public void skillEditChangesShownValue() throws Exception
    {
        // The character is created in the editor and left open in the playing screen.
        createBrom(start());
        View stealth = skillRow("Stealth");
        // DEX 15 gives +2 with no proficiency.
        assertEquals("Stealth (DEX) +2", texts(stealth, R.id.tvSkillName, R.id.tvSkillScore));

        AlertDialog edit = editSkill(stealth);
        ((CheckBox) edit.findViewById(R.id.cbSkillProficient)).setChecked(true);
        click(edit, "Save");
        // Level 3 proficiency of +2 added to DEX +2.
        assertEquals("Stealth (DEX)(Prof) +4", texts(stealth, R.id.tvSkillName, R.id.tvSkillScore));

        edit = editSkill(stealth);
        ((CheckBox) edit.findViewById(R.id.cbDoubleProficiency)).setChecked(true);
        type(edit.findViewById(R.id.etSkillMiscMod), "1");
        click(edit, "Save");
        // Trace: double proficiency is 2 × 2 = 4, plus DEX 2 and misc 1 = 7.
        assertEquals("Stealth (DEX)(Double) +7", texts(stealth, R.id.tvSkillName, R.id.tvSkillScore));
    }

    /**
     * Checks that the 20 cap applied in the STR popup shows on the info page and again when the
     * popup is reopened.
     */
    @Test
    public void abilityPopupShowsTheCappedScoreWhenReopened() throws Exception
    {
        createBrom(start());
        info().findViewById(R.id.llStr).performClick();
        idle();
        Dialog str = latestDialog();
        ((CheckBox) str.findViewById(R.id.cbRestrictToTwenty)).setChecked(true);
        type(str.findViewById(R.id.etAbilityMisc), "7");
        str.findViewById(R.id.btnSave).performClick();
        settle();
        // STR 15 + 7 is capped at 20; the Fighter's STR save adds +2
        assertEquals("20 +5 +7", texts(info(), R.id.tvStrAbility, R.id.tvStrMod, R.id.tvStrSave));

        info().findViewById(R.id.llStr).performClick();
        idle();
        str = latestDialog();
        // The popup reads its values back from the saved character, so these match the page above.
        assertEquals("20 5 5 5 7", texts(str.getWindow().getDecorView(), R.id.tvAbilityTotal, R.id.tvBaseAbilityModifier,
                R.id.tvAbilityModifierTotal, R.id.tvAbilitySave, R.id.tvSaveTotal));
    }

    /**
     * Rolls three d4 twenty times and parses each "Result: total (a+b+c)" line, since single rolls
     * are random.
     */
    @Test
    public void rollDiceShowsTheSumOfDiceInRange() throws Exception
    {
        PlayingActivity playing = createBrom(start());
        shadowOf(playing).clickMenuItem(R.id.action_roll);
        idle();
        Dialog roll = latestDialog();
        type(roll.findViewById(R.id.etNumDice), "3");
        for (int n = 0; n < 20; n++)
        {
            roll.findViewById(R.id.img4).performClick();
            String shown = text(roll.findViewById(R.id.tvResult));
            // The pattern allows exactly three dice, matching the count typed in.
            Matcher result = Pattern.compile("Result: (\\d+) \\((\\d+)\\+(\\d+)\\+(\\d+)\\)").matcher(shown);
            assertTrue(shown, result.matches());
            int sum = 0;
            for (int i = 2; i <= 4; i++)
            {
                int die = Integer.parseInt(result.group(i));
                assertTrue(die + " on a d4", die >= 1 && die <= 4);
                sum += die;
            }
            assertEquals(sum, Integer.parseInt(result.group(1)));
        }
    }

    /**
     * Checks that the drawer's edit entry opens the editor on this character and that saving
     * replaces the old playing screen with a new one showing the change.
     */
    @Test
    public void editFromPlayingDrawerShowsChangeOnNewPlayingScreen() throws Exception
    {
        PlayingActivity playing = createBrom(start());
        ListView drawer = playing.findViewById(R.id.drawer_list);
        // Edit Character is the second-to-last drawer entry, just before Page Order.
        int edit = drawer.getAdapter().getCount() - 2;
        assertEquals("Edit Character", ((NavDrawerItem) drawer.getAdapter().getItem(edit)).getTitle());
        drawer.performItemClick(drawer.getAdapter().getView(edit, null, drawer), edit, edit);
        AddEditCharacterActivity editor = (AddEditCharacterActivity) next(playing);
        assertEquals("Edit Character", editor.getTitle().toString());
        View basic = AddEditCharacterBasicInfoFragment.getCtx().getView();
        assertEquals("Brom", text(basic, R.id.etCharacterName));

        type(basic.findViewById(R.id.etCharacterName), "Brom Ironfist");
        editor.findViewById(R.id.btnSave).performClick();
        PlayingActivity again = (PlayingActivity) next(editor);
        // The old playing screen is finished rather than left beneath the new one.
        assertTrue(playing.isFinishing());
        assertEquals("Brom Ironfist", again.getTitle().toString());
    }

    // ---- rules ----

    @Test
    public void abilityModifierAddsRaceMiscAndModifierParts() throws Exception
    {
        start();
        // The editor's character building runs without the screens; the rule tests work on model
        // objects only.
        PlayerCharacter pc = character("Half-Elf", "Fighter", 1);
        pc.setDexRaceModified(true);
        // Refreshes race bonuses after the DEX pick, as the editor does when the pick changes.
        pc.updateAbilityRaceModifiers();
        rolls(pc, 7, 14, 9, 18, 10, 13);
        pc.getIntelligence().setMiscModifier(4);
        pc.getWis().setMiscModifier(-1);
        // Ability indexes run 1 to 6 from STR to CHA, so 5 is WIS.
        pc.setAbilityModifierModifier(5, 2);
        // Save and reload make the checks read what CharactersTable gives the playing screen.
        pc = reload(pc);

        // DEX 14 + picked 1, INT 22 capped at 20, WIS 10 - 1, CHA 13 + Half-Elf 2
        final PlayerCharacter c = pc;
        assertEquals("7 15 9 20 9 15", each(c::getAbilityScore));
        // floor((score - 10) / 2): 7 gives -2, 9 gives -1; WIS -1 plus its +2 modifier
        assertEquals("-2 2 -1 5 1 2", each(c::getAbilityModifier));
        assertTrue(pc.isDexRaceModified());
        assertFalse(pc.isChaRaceModified());

        // Uncapped, and with STR 7 - 10 shown as 0, not a negative score.
        pc.setRestrictToTwenty(false);
        pc.getStr().setMiscModifier(-10);
        assertEquals("0 15 9 22 9 15", each(c::getAbilityScore));
        // STR 0 gives (0 - 10) / 2 = -5; uncapped INT 22 gives +6.
        assertEquals("-5 2 -1 6 1 2", each(c::getAbilityModifier));
    }

    @Test
    public void proficiencyAddsToSavesAndSkills() throws Exception
    {
        start();
        // Arguments alternate class name and level: Fighter 3, then Wizard 2, total level 5.
        PlayerCharacter pc = character("Elf", "Fighter", 3, "Wizard", 2);
        rolls(pc, 16, 12, 13, 10, 12, 10);
        pc.getSavingThrowProfs().add(new ListObject(2, "Dexterity"));
        pc.setConSaveMod(1);
        skill(pc, "Athletics").setProf(true);
        skill(pc, "Athletics").setMiscModifier(1);
        skill(pc, "Stealth").setProf(true);
        skill(pc, "Stealth").setDoubleProf(true);
        skill(pc, "Acrobatics").setHalveProf(true);
        skill(pc, "Sleight of Hand").setHalveProf(true);
        skill(pc, "Sleight of Hand").setRoundUp(true);
        final PlayerCharacter c = reload(pc);

        // Elf DEX +2; level 5 gives +3. Saves: the Fighter's STR and CON (the Wizard's INT and WIS
        // come with a first class only), the player's DEX pick, CON +1 misc.
        assertEquals("+3", c.getProfBonus());
        // Trace in order STR to CHA: 16 is +3 + 3 = 6; DEX 12 + 2 = 14 is +2 + 3 = 5; CON 13 is +1
        // + 3 + 1 = 5; INT 10 is 0; WIS 12 is 1; CHA 10 is 0.
        assertEquals("6 5 5 0 1 0", each(c::getSaveScore));
        // Skills: proficient +1 misc, double, half of 3 down and up, none, and the Elf's Perception
        assertEquals("+7 +8 +3 +4 +1 +4", total(c, "Athletics") + " " + total(c, "Stealth") + " "
                + total(c, "Acrobatics") + " " + total(c, "Sleight of Hand") + " " + total(c, "Insight") + " "
                + total(c, "Perception"));
        // Perception's proficiency comes from the race and is not stored as the skill's own flag.
        assertFalse(skill(c, "Perception").isProf());
        c.setResurrectionPenalty(1);
        // The penalty takes 1 from every save and from skill totals too.
        assertEquals("5 4 4 -1 0 -1", each(c::getSaveScore));
        assertEquals("+6", total(c, "Athletics"));
    }

    /**
     * Checks the proficiency bonus at each experience boundary and the effect of its modifier,
     * including the floor of zero.
     */
    @Test
    public void proficiencyBonusFollowsLevelFromExperience() throws Exception
    {
        start();
        PlayerCharacter pc = character("Human", "Fighter", 1);
        String bonuses = "";
        // Pairs of experience values just below and at each bonus step, so a threshold off by one
        // shows up.
        for (int exp : new int[]{2700, 6499, 6500, 47999, 48000, 119999, 120000, 224999, 225000, 355000})
        {
            pc.setLevel(LevelsTable.getLevelByExp(exp, DS.getDB()));
            bonuses += pc.getLevel().getLevel() + ":" + pc.getProfBonus() + " ";
        }
        assertEquals("4:+2 4:+2 5:+3 8:+3 9:+4 12:+4 13:+5 16:+5 17:+6 20:+6 ", bonuses);
        pc.setProfMod(1);
        // Level 20's +6 plus the modifier of 1.
        assertEquals("+7", pc.getProfBonus());
        pc.setLevel(LevelsTable.getLevel(1, DS.getDB()));
        pc.setProfMod(-5);
        // Level 1's +2 - 5 would be -3; the bonus floors at +0.
        assertEquals("+0", pc.getProfBonus());
    }

    @Test
    public void maxHitPointsFromHitDieConAndGains() throws Exception
    {
        start();
        PlayerCharacter pc = character("Human", "Fighter", 3, "Wizard", 2);
        rolls(pc, 10, 10, 7, 10, 10, 10);
        // Gain results are 1-based by class level; the first class's level 1 entry is not used,
        // since its first level takes the full hit die.
        gains(pc.getChosenClassSubclasses().get(0), 0, 1, 10);
        gains(pc.getChosenClassSubclasses().get(1), 4, 6);
        // Reload so the maximum is computed from stored gains.
        pc = reload(pc);

        // CON 8 (-1). Fighter: 10 - 1, then at least 1 for 1 - 1, then 10 - 1; Wizard: 4 - 1, 6 - 1
        assertEquals(27, pc.getMaxHP());
        // A new character starts at full hit points.
        assertEquals(27, pc.getCurrentHP());
        assertEquals("[0, 2, 0, 3, 0, 0, 0]", pc.getMaxHitDice().toString());
        pc.setHpAtFirstModifier(2);
        pc.setHpGainModifier(1);
        // Trace: the first level gets +2 and each gain +1: 11 + 1 (1 - 1 + 1) + 10 + 4 + 6 = 32.
        assertEquals(32, pc.getMaxHP());
        pc.setExhaustionLevel(4);
        // Exhaustion level 4 halves the maximum: 32 to 16.
        assertEquals(16, pc.getMaxHP());
        pc.setMaxHpModifier(-20);
        assertEquals(0, pc.getMaxHPTotal());

        // first level never below 1: Wizard 6, CON 1 (-5), modifier -3
        PlayerCharacter frail = character("Human", "Wizard", 1);
        // CON roll 0 plus the Human bonus of 1 gives CON 1, modifier -5.
        rolls(frail, 10, 10, 0, 10, 10, 10);
        frail.setHpAtFirstModifier(-3);
        // 6 - 5 - 3 = -2 is raised to 1.
        assertEquals(1, frail.getMaxHP());
    }

    /**
     * Checks the health popup's handling of temporary points, dropping to 0, death saves,
     * stabilising, healing, an outright kill, and resurrection, then what is stored.
     */
    @Test
    public void healthPopupTemporaryHitPointsDamageAndDeath() throws Exception
    {
        playFighterWithTenHp();
        assertEquals("10/10", text(info(), R.id.tvHealth));

        AlertDialog health = (AlertDialog) openHealth();
        type(health.findViewById(R.id.etTempHp), "5");
        // temporary hit points take damage first
        apply(health, R.id.rbDamage, "3");
        // The 3 damage comes out of the 5 temporary points, leaving 2, and current stays 10.
        assertEquals("10 2", texts(health.getWindow().getDecorView(), R.id.tvCurrentHp, R.id.etTempHp));
        // dropping to 0 leaves the character unstable with no failed save yet
        apply(health, R.id.rbDamage, "12");
        // The remaining 2 temporary points take 2 of the 12, current takes the other 10, and
        // nothing is left over.
        assertEquals("0 - Unstable", texts(health.getWindow().getDecorView(), R.id.tvCurrentHp, R.id.tvCurrentState));
        assertEquals(View.VISIBLE, health.findViewById(R.id.llDeathSavingThrows).getVisibility());
        assertEquals("000", checks(health, R.id.cbFailureOne, R.id.cbFailureTwo, R.id.cbFailureThree));
        // damage at 0 is a failed save; a 20 is two successes, a third stabilizes
        apply(health, R.id.rbDamage, "1");
        assertEquals("100", checks(health, R.id.cbFailureOne, R.id.cbFailureTwo, R.id.cbFailureThree));
        roll(health, "20");
        assertEquals("110", checks(health, R.id.cbSuccessOne, R.id.cbSuccessTwo, R.id.cbSuccessThree));
        roll(health, "12");
        assertEquals("- Stable", text(health.findViewById(R.id.tvCurrentState)));
        // Stabilising clears the failed saves.
        assertEquals("000", checks(health, R.id.cbFailureOne, R.id.cbFailureTwo, R.id.cbFailureThree));
        // healing wakes the character
        apply(health, R.id.rbHeal, "4");
        assertEquals("4 - Conscious", texts(health.getWindow().getDecorView(), R.id.tvCurrentHp, R.id.tvCurrentState));
        assertEquals(View.GONE, health.findViewById(R.id.llDeathSavingThrows).getVisibility());
        // damage left after 0 HP of at least the maximum kills outright
        apply(health, R.id.rbDamage, "14");
        assertEquals("Killing Blow", ShadowToast.getTextOfLatestToast());
        assertEquals("- Dead", text(health.findViewById(R.id.tvCurrentState)));
        assertEquals("111", checks(health, R.id.cbFailureOne, R.id.cbFailureTwo, R.id.cbFailureThree));

        click(health, "Save");
        assertEquals("0/10", text(info(), R.id.tvHealth));
        assertEquals("0 0 3 Dead", DatabaseUtils.stringForQuery(DS.getDB(), "SELECT currentHP || ' ' || tempHP || ' ' || "
                + "numDeathSaveThrowFailures || ' ' || currentState FROM characters", null));
        // The death marks a condition on the character held by the playing screen.
        assertTrue(PlayingActivity.getContext().getPlayerCharacter().isConditionActive(14));

        // the dead popup opens; resurrecting with roll penalties restores the maximum
        AlertDialog dead = (AlertDialog) latestDialog();
        assertEquals("R.I.P. Test", text(dead.findViewById(R.id.tvRIP)));
        ((CheckBox) dead.findViewById(R.id.cbResurrectWithRollPenalties)).setChecked(true);
        click(dead, "Resurrect");
        // STR 10 gives +0, plus Fighter proficiency +2, minus the stored penalty of 4, is -2.
        assertEquals("10/10 -2", texts(info(), R.id.tvHealth, R.id.tvStrSave));
        assertEquals("10 0 Conscious 4", DatabaseUtils.stringForQuery(DS.getDB(), "SELECT currentHP || ' ' || "
                + "numDeathSaveThrowFailures || ' ' || currentState || ' ' || resurrectionPenalty FROM characters", null));
    }

    /**
     * Checks that resurrection brings the character back to a maximum that still includes the -3
     * modifier.
     */
    @Test
    public void resurrectRestoresMaximumWithItsModifier() throws Exception
    {
        Activity main = start();
        createBrom(main);
        AlertDialog health = (AlertDialog) openHealth();
        type(health.findViewById(R.id.etMaxHpMod), "-3");
        apply(health, R.id.rbDamage, "60");
        click(health, "Save");
        // 30 - 3 = 27, and 60 damage leaves 0.
        assertEquals("0/27", text(info(), R.id.tvHealth));

        click((AlertDialog) latestDialog(), "Resurrect");
        assertEquals("27/27", text(info(), R.id.tvHealth));
    }

    /**
     * Checks that death saves ticked by hand after reopening the popup are saved with the
     * character.
     */
    @Test
    public void deathSavesTickedAfterReopeningHealthAreSaved() throws Exception
    {
        playFighterWithTenHp();
        AlertDialog health = (AlertDialog) openHealth();
        // 10 damage drops the 10 HP Fighter to 0; the next 1 counts as a failed save.
        apply(health, R.id.rbDamage, "10");
        apply(health, R.id.rbDamage, "1");
        click(health, "Save");

        // reopened at 0 HP with one failed save, the player ticks a second failure and a success
        health = (AlertDialog) openHealth();
        assertEquals("100", checks(health, R.id.cbFailureOne, R.id.cbFailureTwo, R.id.cbFailureThree));
        health.findViewById(R.id.cbFailureTwo).performClick();
        health.findViewById(R.id.cbSuccessOne).performClick();
        assertEquals("110 100", checks(health, R.id.cbFailureOne, R.id.cbFailureTwo, R.id.cbFailureThree) + " "
                + checks(health, R.id.cbSuccessOne, R.id.cbSuccessTwo, R.id.cbSuccessThree));
        click(health, "Save");
        // The state is still Unstable with two failures and one success.
        assertEquals("0 1 2 Unstable", DatabaseUtils.stringForQuery(DS.getDB(), "SELECT currentHP || ' ' || "
                + "numDeathSaveThrowSuccesses || ' ' || numDeathSaveThrowFailures || ' ' || currentState FROM characters", null));
    }

    // ---- the app's paths ----

    /** A stored level 1 Human Fighter with CON 9, so 10 HP, opened in the playing screen. */
    private static void playFighterWithTenHp() throws Exception
    {
        // Starts in the app so the database is ready, then skips the main screen.
        start();
        PlayerCharacter pc = character("Human", "Fighter", 1);
        // CON 9 plus the Human bonus is 10, modifier 0, so level 1 has the d10 maximum of 10 HP.
        rolls(pc, 10, 10, 9, 10, 10, 10);
        startActivity(new Intent("com.elvelia.ddnext.PLAYING").putExtra("id", pc.save(DS.getDB())));
    }

    /**
     * Add Character → Half-Elf Brom (+1 CON, +1 DEX), Fighter level 3, rolls 15 14 13 12 10 8,
     * level gains 6 and 8, Athletics → Save; returns the playing screen the save opens.
     */
    private static PlayingActivity createBrom(Activity main) throws Exception
    {
        // Delegates with the name Brom; the other tests rely on this character's numbers.
        return createBrom(main, "Brom");
    }

    /** The same character under another name. */
    private static PlayingActivity createBrom(Activity main, String name) throws Exception
    {
        main.findViewById(R.id.btnAddCharacter).performClick();
        AddEditCharacterActivity editor = (AddEditCharacterActivity) next(main);
        assertEquals("Add Character", editor.getTitle().toString());
        View basic = AddEditCharacterBasicInfoFragment.getCtx().getView();
        type(basic.findViewById(R.id.etCharacterName), name);
        select(basic.findViewById(R.id.spCharacterRace), "Half-Elf");
        select(basic.findViewById(R.id.spScore1), "CON");
        select(basic.findViewById(R.id.spScore2), "DEX");
        select(basic.findViewById(R.id.spClass), "Fighter");
        select(basic.findViewById(R.id.spCharacterLevel), "3");
        View scores = AddEditCharacterAbilityScoresFragment.getCtx().getView();
        int[] rolls = {R.id.etStrRoll, R.id.etDexRoll, R.id.etConRoll, R.id.etIntRoll, R.id.etWisRoll, R.id.etChaRoll};
        String[] values = {"15", "14", "13", "12", "10", "8"};
        for (int i = 0; i < 6; i++) type(scores.findViewById(rolls[i]), values[i]);
        // The race pick of CON is applied to the total before saving.
        assertEquals("= 14", text(scores, R.id.tvConTotal));
        List<View> gains = byId(AddEditCharactersHealthFragment.getCtx().getView(), R.id.etGainResult);
        type(gains.get(0), "6");
        type(gains.get(1), "8");
        // Checked before saving so a wrong total fails here rather than on the playing screen.
        assertEquals("30 + ", text(AddEditCharactersHealthFragment.getCtx().getView(), R.id.tvMaxHealth));
        skill("Athletics").setChecked(true);
        editor.findViewById(R.id.btnSave).performClick();
        return (PlayingActivity) next(editor);
    }

    /** Starts the activity the given one asked for, pausing the given one as the system does. */
    private static Activity next(Activity from) throws Exception
    {
        // Lets the click handler run so the start request is recorded before it is read.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If no intent was started, the editor most likely refused the save, so the message
        // includes the latest dialog to show why.
        assertNotNull("no activity started; dialog: " + latestDialog(), intent);
        // Pausing the old screen first follows the system's order, so its pause-time work runs
        // before the new one starts.
        pause(from);
        Activity activity = startActivity(intent);
        settle();
        return activity;
    }

    /** The finished activity goes away and the one below it comes back. */
    private static void back(Activity from, Activity to)
    {
        pause(from);
        // Resuming is what makes the main screen rebuild its list.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
        settle();
    }

    private static void pause(Activity activity)
    {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    /** Characters page → tap the row → Play. */
    private static PlayingActivity play(Activity main, String name) throws Exception
    {
        row(main, name).findViewById(R.id.llBorderLayout).performClick();
        idle();
        latestDialog().findViewById(R.id.btnPlay).performClick();
        return (PlayingActivity) next(main);
    }

    private static View row(Activity main, String name)
    {
        // Matches on the name's TextView and returns its parent, the row that holds the other
        // fields and the tap target.
        for (View n : byId(main.findViewById(R.id.llCharacterList), R.id.tvCharacterName)) if (text(n).equals(name)) return (View) n.getParent();
        throw new AssertionError("no row " + name + " on the characters page");
    }

    private static View info()
    {
        return PlayingCharacterInfoFragment.getCtx().getView();
    }

    /** The Skills page's row of this skill. */
    private static View skillRow(String name)
    {
        // Matches names by prefix, since the shown name also carries the ability and any
        // proficiency tag; the row is the name's grandparent.
        for (View n : byId(PlayingSkillsFragment.getCtx().getView(), R.id.tvSkillName)) if (text(n).startsWith(name + " (")) return (View) n.getParent().getParent();
        throw new AssertionError("no skill row " + name);
    }

    private static AlertDialog editSkill(View row)
    {
        row.performClick();
        idle();
        return (AlertDialog) latestDialog();
    }

    private static Dialog openHealth()
    {
        info().findViewById(R.id.llCharacterHealth).performClick();
        idle();
        return latestDialog();
    }

    private static void apply(Dialog health, int change, String amount)
    {
        ((CompoundButton) health.findViewById(change)).setChecked(true);
        type(health.findViewById(R.id.etAdjustHealthBy), amount);
        health.findViewById(R.id.btnApplyHealthChange).performClick();
    }

    private static void roll(Dialog health, String result)
    {
        type(health.findViewById(R.id.etDeathSaveRollResult), result);
        health.findViewById(R.id.btnApplyDeathRollResult).performClick();
    }

    /** Presses the dialog's button with this label; the app puts its action buttons on the negative side. */
    private static void click(AlertDialog dialog, String label)
    {
        settle();
        // Asserting the label first makes the test fail clearly if the dialog's buttons change.
        Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(label, button.getText().toString());
        button.performClick();
        settle();
    }

    private static CheckBox skill(String name)
    {
        for (View cb : byId(AddEditCharacterSkillProfsFragment.getCtx().getView(), R.id.cbSkillProf)) if (text(cb).equals(name)) return (CheckBox) cb;
        throw new AssertionError("no skill " + name);
    }

    private static void select(View view, String name)
    {
        // Matches the label against each item's name, so the tests need not know list positions.
        Adapter adapter = ((Spinner) view).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (name.equals(nameOf(adapter.getItem(i))))
            {
                ((Spinner) view).setSelection(i);
                // Spinner selection callbacks are posted, so the looper must run before the page
                // reflects the choice.
                settle();
                return;
            }
        }
        throw new AssertionError("no " + name + " in spinner");
    }

    private static String selected(View root, int id)
    {
        return nameOf(((Spinner) root.findViewById(id)).getSelectedItem());
    }

    private static String nameOf(Object item)
    {
        try
        {
            // Items with a getName method are matched by it; others fall back to their string
            // form.
            return String.valueOf(item.getClass().getMethod("getName").invoke(item));
        }
        catch (ReflectiveOperationException e)
        {
            return String.valueOf(item);
        }
    }

    // ---- characters built as the editor builds them ----

    private static PlayerCharacter character(String race, Object... classLevels)
    {
        // Builds the character with the same model calls the editor uses, without saving it.
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter pc = new PlayerCharacter(db);
        pc.setName("Test");
        pc.setRace(RacesTable.getItem(id("races", race), db));
        pc.updateAbilityRaceModifiers();
        List<ChosenClassSubclass> classes = new ArrayList<>();
        int total = 0;
        // Reads name and level pairs; an odd count or a non-Integer level throws.
        for (int i = 0; i < classLevels.length; i += 2)
        {
            int level = (Integer) classLevels[i + 1];
            classes.add(new ChosenClassSubclass(ClassesTable.getItem(id("classes", (String) classLevels[i]), db), level,
                    SubclassesTable.getItem(1, db), Util.getDefaultHeathGainResults(), 0));
            total += level;
        }
        pc.setChosenClassSubclasses(classes);
        // The character's level is the sum of its class levels, and experience is set to that
        // level's minimum.
        CharacterLevel level = LevelsTable.getLevel(total, db);
        pc.setLevel(level);
        pc.setExp(level.getMinExp());
        return pc;
    }

    /** Saves the character and reads it back as the playing screen does. */
    private static PlayerCharacter reload(PlayerCharacter pc)
    {
        // The save returns the row id, which is then used to read the character back.
        return CharactersTable.getItem(pc.save(DS.getDB()), DS.getDB());
    }

    private static int id(String table, String name)
    {
        // Looks up the id by name; the table name is joined into the SQL while the name is bound
        // as a parameter.
        return (int) DatabaseUtils.longForQuery(DS.getDB(), "SELECT id FROM " + table + " WHERE name=?", new String[]{name});
    }

    private static void rolls(PlayerCharacter pc, int... rolls)
    {
        // Abilities are numbered 1 to 6, STR to CHA, so the six values follow that order.
        for (int i = 0; i < 6; i++) pc.getAbility(i + 1).setRoll(rolls[i]);
    }

    private static void gains(ChosenClassSubclass chosen, int... results)
    {
        for (int i = 0; i < results.length; i++) chosen.updateHealthGainResult(i + 1, results[i]);
    }

    private static String each(IntFunction<Integer> perAbility)
    {
        String s = "";
        // Joins values for abilities 1 to 6 with single spaces.
        for (int i = 1; i <= 6; i++) s += (i > 1 ? " " : "") + perAbility.apply(i);
        return s;
    }

    private static Skill skill(PlayerCharacter pc, String name)
    {
        for (Skill skill : pc.getSkillProfs()) if (skill.getName().equals(name)) return skill;
        throw new AssertionError("no skill " + name);
    }

    private static String total(PlayerCharacter pc, String name)
    {
        return pc.getSkillScoreTotalString(skill(pc, name));
    }

    // ---- views ----

    private static int count(String sql)
    {
        return (int) DatabaseUtils.longForQuery(DS.getDB(), sql, null);
    }

    private static String checks(Dialog dialog, int... ids)
    {
        String s = "";
        for (int id : ids) s += ((CheckBox) dialog.findViewById(id)).isChecked() ? "1" : "0";
        return s;
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }

    private static String text(View root, int id)
    {
        return text(root.findViewById(id));
    }

    private static String texts(View root, int... ids)
    {
        String s = "";
        for (int id : ids) s += (s.isEmpty() ? "" : " ") + text(root, id);
        return s;
    }

    private static void type(View field, String value)
    {
        ((EditText) field).setText(value);
        settle();
    }

    /** Lets the delayed text watchers and spinner callbacks run. */
    private static void settle()
    {
        // Advances the main looper three times by 300 ms each, long enough for the delayed text
        // watchers and spinner callbacks to run.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Depth-first search that includes the root, so repeated fields come back in layout order.
     */
    private static List<View> byId(View root, int id)
    {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(byId(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }
}
