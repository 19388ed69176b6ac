package com.elvelia.ddnext.spells;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.PlayingQuickAttackFragment;
import com.elvelia.ddnext.controllers.playing_mode.spells.PlayingSpellsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.Spell;

import org.junit.Test;

public class TmpExploreTest extends AppTest
{
    @Test
    public void explore() throws Exception
    {
        start();
        SQLiteDatabase db = DS.getDB();
        Spell hold = new Spell(); hold.setName("Hold Person"); hold.setLevel(2); hold.setConcentration(true); hold.setDuration("1 minute"); hold.setDescription("x");
        int holdId = hold.save(db);
        Spell web = new Spell(); web.setName("Web"); web.setLevel(2); web.setConcentration(true); web.setDescription("y");
        int webId = web.save(db);
        PlayerCharacter pc = new PlayerCharacter(db);
        pc.setName("Mira");
        pc.getChosenClassSubclasses().set(0, new ChosenClassSubclass(ClassesTable.getItem(10, db), 3, SubclassesTable.getItem(1, db), Util.getDefaultHeathGainResults(), 0));
        pc.setLevel(LevelsTable.getLevel(3, db)); pc.setExp(pc.getLevel().getMinExp());
        pc.getCha().setRoll(16);
        int id = pc.save(db);
        CharacterSpellsTable.insert(db, id, holdId, 0, 0, 0);
        CharacterSpellsTable.insert(db, id, webId, 0, 0, 0);
        Intent play = new Intent("com.elvelia.ddnext.PLAYING"); play.putExtra("id", id);
        startActivity(play);
        View spells = PlayingSpellsFragment.getCtx().getView();
        System.out.println("SLOTS " + t(spells, R.id.tvSlot1) + t(spells, R.id.tvSlot2) + " DC " + t(spells, R.id.tvSpellSaveDC));
        View page = PlayingQuickAttackFragment.getCtx().getView();
        page.findViewById(R.id.btnAddQuickAttack).performClick();
        idle();
        Dialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.etQuickAttackName)).setText("Hold");
        ((Spinner) edit.findViewById(R.id.spAttackWith)).setSelection(1);
        idle();
        View sec = edit.findViewById(R.id.llAttackWithSpell);
        ((android.widget.RadioButton) sec.findViewById(R.id.rbSave)).setChecked(true);
        idle();
        edit.findViewById(R.id.btnSave).performClick();
        idle();
        LinearLayout rows = page.findViewById(R.id.llSpellQuickAttacks);
        System.out.println("QROWS " + rows.getChildCount());
        rows.getChildAt(0).performClick();
        idle();
        Dialog quick = latestDialog();
        dump(quick.getWindow().getDecorView(), "");
        quick.findViewById(R.id.btnCast).performClick();
        idle();
        Dialog targets = latestDialog();
        ((EditText) targets.findViewById(R.id.etNumTargets)).setText("2");
        targets.findViewById(R.id.btnContinue).performClick();
        idle();
        Dialog perform = latestDialog();
        dump(perform.getWindow().getDecorView(), "");
        perform.findViewById(R.id.btnDone).performClick();
        idle();
        System.out.println("SLOTS " + t(spells, R.id.tvSlot1) + t(spells, R.id.tvSlot2));
        LinearLayout active = spells.findViewById(R.id.llActiveSpells);
        System.out.println("ACTIVE " + active.getChildCount() + " " + (active.getChildCount() > 0 ? t(active.getChildAt(0), R.id.tvSpellName) + t(active.getChildAt(0), R.id.tvSpellPrepared) : ""));
        // now cast Web from spells page: concentration moves
        LinearLayout known = spells.findViewById(R.id.llSpells);
        for (int i = 0; i < known.getChildCount(); i++) System.out.println("KNOWN " + t(known.getChildAt(i), R.id.tvSpellName));
        known.getChildAt(1).performClick();
        idle();
        latestDialog().findViewById(R.id.btnCast).performClick();
        idle();
        Dialog attack = latestDialog();
        Spinner sp = attack.findViewById(R.id.spSpells);
        System.out.println("SP pos " + sp.getSelectedItemPosition() + " w " + sp.getWidth() + " lvl '" + t(attack.getWindow().getDecorView(), R.id.tvLevel) + "' count " + sp.getCount());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("SP pos " + sp.getSelectedItemPosition() + " w " + sp.getWidth() + " lvl '" + t(attack.getWindow().getDecorView(), R.id.tvLevel) + "'");
        attack.findViewById(R.id.btnCast).performClick();
        idle();
        targets = latestDialog();
        ((EditText) targets.findViewById(R.id.etNumTargets)).setText("1");
        targets.findViewById(R.id.btnContinue).performClick();
        idle();
        latestDialog().findViewById(R.id.btnDone).performClick();
        idle();
        System.out.println("SLOTS " + t(spells, R.id.tvSlot1) + t(spells, R.id.tvSlot2));
        for (int i = 0; i < active.getChildCount(); i++) System.out.println("ACTIVE " + t(active.getChildAt(i), R.id.tvSpellName) + " " + active.getChildAt(i).findViewById(R.id.llSpellPrepared).getVisibility());
        active.getChildAt(0).performClick();
        idle();
        dump(latestDialog().getWindow().getDecorView(), "");
    }

    @Test
    public void casterTypes() throws Exception
    {
        android.app.Activity main = start();
        android.widget.ListView drawer = main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
        idle();
        LinearLayout results = main.findViewById(R.id.llResults);
        waitFor(() -> results.getChildCount() > 0);
        for (int i = 0; i < results.getChildCount(); i++) dump(results.getChildAt(i), "R ");
        main.findViewById(R.id.btnAddItem).performClick();
        idle();
        AlertDialog add = (AlertDialog) latestDialog();
        ((EditText) add.findViewById(R.id.etName)).setText("Runic");
        LinearLayout grid = add.findViewById(R.id.llSpellSlots);
        ((EditText) grid.getChildAt(2).findViewById(R.id.etSlot1)).setText("2");
        ((EditText) grid.getChildAt(4).findViewById(R.id.etSlot2)).setText("1");
        add.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        int n = results.getChildCount();
        waitFor(() -> results.getChildCount() == 6);
        for (int i = 0; i < results.getChildCount(); i++) dump(results.getChildAt(i), "R ");
        int runic = -1;
        for (int i = 0; i < results.getChildCount(); i++) if (dumpText(results.getChildAt(i)).contains("Runic")) runic = i;
        results.getChildAt(runic).performClick();
        idle();
        dump(latestDialog().getWindow().getDecorView(), "V ");
        latestDialog().findViewById(R.id.btnEdit).performClick();
        idle();
        AlertDialog edit = (AlertDialog) latestDialog();
        LinearLayout grid2 = edit.findViewById(R.id.llSpellSlots);
        System.out.println("EDIT l3 " + ((EditText) grid2.getChildAt(2).findViewById(R.id.etSlot1)).getText() + " l5 " + ((EditText) grid2.getChildAt(4).findViewById(R.id.etSlot2)).getText() + " l5s1 " + ((EditText) grid2.getChildAt(4).findViewById(R.id.etSlot1)).getText());
    }

    static String dumpText(View v)
    {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dumpText(((ViewGroup) v).getChildAt(i))).append("|");
        return b.toString();
    }

    static String t(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private static void dump(View v, String ind)
    {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v.getVisibility() != View.VISIBLE) { System.out.println(ind + v.getClass().getSimpleName() + " " + id + " hidden"); return; }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
