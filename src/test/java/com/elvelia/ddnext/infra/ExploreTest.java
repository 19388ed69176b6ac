package com.elvelia.ddnext.infra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.importing.importing_character.ImportingCharacterPopup;
import com.elvelia.ddnext.controllers.player_mode.HomeFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.model.PlayerCharacter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ExploreTest extends AppTest
{
    @Rule public TemporaryFolder drive = new TemporaryFolder();

    @Before public void setDrive() { System.setProperty("ddnext.drive.dir", drive.getRoot().getPath()); }
    @After public void clearDrive() { System.clearProperty("ddnext.drive.dir"); }

    private static void drawer(MainActivity a, int pos)
    {
        ListView list = a.findViewById(R.id.drawer_list);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }
    private static void loaded() throws Exception
    {
        waitFor(() -> !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing());
    }
    private static String title() { return String.valueOf(shadowOf(latestDialog()).getTitle()); }
    private static int count(String table)
    {
        Cursor c = DS.getDB().rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst(); int n = c.getInt(0); c.close(); return n;
    }

    @Test
    public void languages() throws Exception
    {
        MainActivity a = (MainActivity) start();
        drawer(a, 8); loaded();
        View page = a.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        page.findViewById(R.id.btnExport).performClick();
        LinearLayout rows = page.findViewById(R.id.llResults);
        rows.getChildAt(0).findViewById(R.id.cbExport).performClick();
        page.findViewById(R.id.btnContinue).performClick();
        idle();
        System.out.println("EXPORT name dialog " + title());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> title().startsWith("Export"));
        System.out.println("EXPORT result " + title() + " files " + java.util.Arrays.toString(drive.getRoot().list()));
        System.out.println(new String(Files.readAllBytes(drive.getRoot().listFiles()[0].toPath())));
        int before = count("languages");
        drawer(a, 1);
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        waitFor(() -> title().equals("Importing"));
        System.out.println("IMPORT popup " + title());
        latestDialog().findViewById(R.id.btnContinue).performClick();
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("SHOWN " + shadowOf(d).getTitle());
        System.out.println("IMPORT result " + title() + " languages " + before + " -> " + count("languages"));
    }

    @Test
    public void character() throws Exception
    {
        MainActivity a = (MainActivity) start();
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter pc = new PlayerCharacter(db);
        pc.setName("Aria");
        pc.save(db);
        HomeFragment.getCtx().updateCharacterList();
        LinearLayout list = a.findViewById(R.id.llCharacterList);
        list.getChildAt(0).findViewById(R.id.llBorderLayout).performClick();
        idle();
        System.out.println("CHAR popup " + title());
        latestDialog().findViewById(R.id.btnExport).performClick();
        idle();
        System.out.println("CHAR export name " + title());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> title().startsWith("Export") || title().equals("Error"));
        System.out.println("CHAR EXPORT result " + title() + " files " + java.util.Arrays.toString(drive.getRoot().list()));
        drawer(a, 1);
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        waitFor(() -> ImportingCharacterPopup.getCtx() != null);
        View v = ImportingCharacterPopup.getCtx().getView();
        Button next = v.findViewById(R.id.btnNext);
        for (int i = 0; i < 12 && ImportingCharacterPopup.getCtx().getDialog() != null; i++) {
            System.out.println("CHAR next " + next.getText());
            next.performClick(); idle();
        }
        com.fasterxml.jackson.databind.ObjectMapper om = new com.fasterxml.jackson.databind.ObjectMapper();
        System.out.println("CHAR A " + om.writeValueAsString(com.elvelia.ddnext.db.tables.character.CharactersTable.getItem(1, DS.getDB())));
        System.out.println("CHAR B " + om.writeValueAsString(com.elvelia.ddnext.db.tables.character.CharactersTable.getItem(2, DS.getDB())));
        System.out.println("CHAR import result " + title() + " characters " + count("characters") + " rows " + list.getChildCount());
    }

    private static View row(View page, String name)
    {
        LinearLayout rows = page.findViewById(R.id.llResults);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView t = rows.getChildAt(i).findViewById(R.id.tvName);
            if (t != null && t.getText().toString().equals(name)) return rows.getChildAt(i);
        }
        return null;
    }
    private static void type(View root, int id, String text) { ((android.widget.EditText) root.findViewById(id)).setText(text); }
    private static void later() { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); }

    @Test
    public void manage() throws Exception
    {
        MainActivity a = (MainActivity) start();
        drawer(a, 2); loaded();
        View page = a.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        page.findViewById(R.id.btnAddItem).performClick(); idle();
        Dialog d = latestDialog();
        System.out.println("ARMOR add " + title());
        type(d.getWindow().getDecorView(), R.id.etName, "Hide Plates"); type(d.getWindow().getDecorView(), R.id.etDon, "2"); type(d.getWindow().getDecorView(), R.id.etDoff, "1");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); loaded();
        System.out.println("ARMOR row " + (row(page, "Hide Plates") != null) + " db " + count("armorTypes"));
        row(page, "Hide Plates").performClick(); idle();
        System.out.println("ARMOR popup " + title());
        latestDialog().findViewById(R.id.btnEdit).performClick(); idle();
        d = latestDialog();
        System.out.println("ARMOR edit " + title());
        type(d.getWindow().getDecorView(), R.id.etName, "Bone Plates");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); loaded();
        System.out.println("ARMOR renamed " + (row(page, "Bone Plates") != null) + (row(page, "Hide Plates") != null));
        row(page, "Bone Plates").performClick(); idle();
        latestDialog().findViewById(R.id.btnDelete).performClick(); idle();
        System.out.println("ARMOR del " + title());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); loaded();
        System.out.println("ARMOR deleted " + (row(page, "Bone Plates") == null) + " db " + count("armorTypes"));
        LinearLayout rows = page.findViewById(R.id.llResults);
        rows.getChildAt(0).performClick(); idle();
        latestDialog().findViewById(R.id.btnDelete).performClick(); idle();
        System.out.println("ARMOR refuse " + title() + " " + ((android.widget.TextView) latestDialog().findViewById(R.id.tvErrorTitle)).getText());

        drawer(a, 5); loaded();
        page = a.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        page.findViewById(R.id.btnAddItem).performClick(); idle();
        android.content.Intent in = shadowOf(a).getNextStartedActivity();
        System.out.println("CLASS intent " + in);
        android.app.Activity ed = startActivity(in);
        type(ed.getWindow().getDecorView(), R.id.etClassName, "Warden");
        type(ed.getWindow().getDecorView(), R.id.etNumHitDice, "1");
        type(ed.getWindow().getDecorView(), R.id.etFirstNumDice, "1");
        type(ed.getWindow().getDecorView(), R.id.etGainNumDice, "1");
        later();
        ed.findViewById(R.id.btnSave).performClick(); idle();
        System.out.println("CLASS finishing " + ed.isFinishing() + " last " + title());
        loaded();
        System.out.println("CLASS row " + (row(page, "Warden") != null));

        drawer(a, 9); loaded();
        page = a.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        page.findViewById(R.id.btnAddItem).performClick(); idle();
        in = shadowOf(a).getNextStartedActivity();
        System.out.println("RACE intent " + in);
        ed = startActivity(in);
        type(ed.getWindow().getDecorView(), R.id.etRaceName, "Kobold");
        type(ed.getWindow().getDecorView(), R.id.etWalkMod, "30");
        later();
        ed.findViewById(R.id.btnSave).performClick(); idle();
        System.out.println("RACE finishing " + ed.isFinishing() + " last " + title());
        loaded();
        System.out.println("RACE row " + (row(page, "Kobold") != null));
    }

    @Test
    public void notices() throws Exception
    {
        MainActivity a = (MainActivity) start();
        for (int i = 0; i < 5; i++) {
            Dialog d = latestDialog();
            System.out.println("NOTICE " + title() + " showing " + d.isShowing());
            if (!d.isShowing()) break;
            if (d instanceof AlertDialog && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE)
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            else if (d.findViewById(R.id.btnOk) != null) d.findViewById(R.id.btnOk).performClick();
            else break;
            idle();
        }
        int n = ShadowDialog.getShownDialogs().size();
        MainActivity b = (MainActivity) start();
        System.out.println("NOTICE second start new dialogs " + (ShadowDialog.getShownDialogs().size() - n));
        int[] items = {R.id.upgrade, R.id.discord, R.id.license, R.id.privacyPolicy, R.id.help};
        for (int id : items) { shadowOf(b).clickMenuItem(id); idle(); System.out.println("MENU " + title() + " " + latestDialog().isShowing()); }
    }

    @Test
    public void exportAll() throws Exception
    {
        MainActivity a = (MainActivity) start();
        int[] pages = {2, 4, 5, 8, 9};
        String[] tables = {"armorTypes", "casterTypes", "classes", "languages", "races"};
        for (int p : pages) {
            drawer(a, p); loaded();
            View page = a.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
            page.findViewById(R.id.btnExport).performClick();
            page.findViewById(R.id.btnSelectAll).performClick();
            page.findViewById(R.id.btnContinue).performClick(); idle();
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> title().startsWith("Export") || title().equals("Error"));
            System.out.println("ALL export " + p + " " + title());
        }
        System.out.println("ALL files " + java.util.Arrays.toString(drive.getRoot().list()));
        int[] before = new int[5];
        for (int t = 0; t < 5; t++) before[t] = count(tables[t]);
        String[] files = drive.getRoot().list(); java.util.Arrays.sort(files);
        for (int f = 0; f < files.length; f++) {
            drawer(a, 1);
            shadowOf((AlertDialog) latestDialog()).clickOnItem(f);
            waitFor(() -> title().equals("Importing") || title().startsWith("Error"));
            System.out.println("ALL import " + files[f] + " " + title());
            if (!title().equals("Importing")) continue;
            Dialog d = latestDialog();
            LinearLayout info = d.findViewById(R.id.llImportInfo);
            int perfect = 0;
            for (int r = 0; r < info.getChildCount(); r++) if (!info.getChildAt(r).findViewById(R.id.rbInsertNew).isEnabled()) perfect++;
            System.out.println("ALL rows " + info.getChildCount() + " perfect " + perfect);
            d.findViewById(R.id.btnContinue).performClick(); idle();
            boolean ok = false;
            for (Dialog x : ShadowDialog.getShownDialogs()) if ("Import Successful".equals(String.valueOf(shadowOf(x).getTitle()))) ok = true;
            System.out.println("ALL imported " + ok);
            loaded();
        }
        for (int t = 0; t < 5; t++) System.out.println("ALL count " + tables[t] + " " + before[t] + " -> " + count(tables[t]));
        for (String f : files) {
            String text = new String(Files.readAllBytes(new File(drive.getRoot(), f).toPath()));
            com.elvelia.ddnext.model.Drive.DDNextDriveFile df = com.elvelia.ddnext.model.Drive.DDNextDriveFile.fromJson(text);
            for (Object o : df.getObjects()) {
                java.lang.reflect.Method g = o.getClass().getMethod("getName"), st = o.getClass().getMethod("setName", String.class);
                st.invoke(o, g.invoke(o) + " II");
            }
            df.writeFile(a.getDdNextDrive(), "Z" + f);
        }
        files = drive.getRoot().list(); java.util.Arrays.sort(files);
        for (int f = 0; f < files.length; f++) {
            if (!files[f].startsWith("Z")) continue;
            drawer(a, 1);
            shadowOf((AlertDialog) latestDialog()).clickOnItem(f);
            waitFor(() -> title().equals("Importing") || title().startsWith("Error"));
            System.out.println("NEW import " + files[f] + " " + title());
            if (!title().equals("Importing")) continue;
            Dialog d = latestDialog();
            LinearLayout info = d.findViewById(R.id.llImportInfo);
            int ins = 0;
            for (int r = 0; r < info.getChildCount(); r++) if (((android.widget.RadioButton) info.getChildAt(r).findViewById(R.id.rbInsertNew)).isChecked()) ins++;
            System.out.println("NEW rows " + info.getChildCount() + " insert " + ins);
            d.findViewById(R.id.btnContinue).performClick(); idle();
            System.out.println("NEW imported");
            loaded();
        }
        com.fasterxml.jackson.databind.ObjectMapper om = new com.fasterxml.jackson.databind.ObjectMapper();
        for (int id = 1; id <= 12; id++) {
            String x = om.writeValueAsString(com.elvelia.ddnext.db.tables.classes.ClassesTable.getItem(id, DS.getDB()));
            String y = om.writeValueAsString(com.elvelia.ddnext.db.tables.classes.ClassesTable.getItem(id + 12, DS.getDB())).replace(" II\"", "\"");
            if (!x.equals(y)) { System.out.println("DIFF class " + id + "\n" + x + "\n" + y); }
        }
        for (int id = 1; id <= 13; id++) {
            String x = om.writeValueAsString(com.elvelia.ddnext.db.tables.races.RacesTable.getItem(id, DS.getDB()));
            String y = om.writeValueAsString(com.elvelia.ddnext.db.tables.races.RacesTable.getItem(id + 13, DS.getDB())).replace(" II\"", "\"");
            if (!x.equals(y)) { System.out.println("DIFF race " + id + "\n" + x + "\n" + y); }
        }
        for (int t = 0; t < 5; t++) System.out.println("NEW count " + tables[t] + " " + before[t] + " -> " + count(tables[t]));
    }

    @Test
    public void richCharacter() throws Exception
    {
        MainActivity a = (MainActivity) start();
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter pc = new PlayerCharacter(db);
        pc.setName("Bram");
        int cid = pc.save(db);
        com.elvelia.ddnext.model.Items.EquipmentObject item = com.elvelia.ddnext.db.tables.items.ItemsTable.getAllItems(db).get(3);
        System.out.println("RICH item " + item.getName());
        com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable.insert(db, cid, item);
        com.elvelia.ddnext.model.Spell.Spell sp = new com.elvelia.ddnext.model.Spell.Spell(); sp.setName("Spark");
        int sid = sp.save(db);
        com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable.insert(db, cid, sid, 1, 0, 0);
        com.elvelia.ddnext.model.QuickAttack.QuickAttackWeapon qa = new com.elvelia.ddnext.model.QuickAttack.QuickAttackWeapon();
        java.util.List<com.elvelia.ddnext.model.QuickAttack.QuickAttack> qas = new java.util.ArrayList<>(); qas.add(qa);
        com.elvelia.ddnext.db.tables.character.inventory.CharacterQuickAttacksTable.insert(db, cid, qas);
        HomeFragment.getCtx().updateCharacterList();
        LinearLayout list = a.findViewById(R.id.llCharacterList);
        list.getChildAt(0).findViewById(R.id.llBorderLayout).performClick(); idle();
        latestDialog().findViewById(R.id.btnExport).performClick(); idle();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> title().startsWith("Export") || title().equals("Error"));
        System.out.println("RICH export " + title());
        System.out.println(new String(Files.readAllBytes(drive.getRoot().listFiles()[0].toPath())).length());
        db.execSQL("DELETE FROM spells WHERE id=" + sid);
        drawer(a, 1);
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        waitFor(() -> ImportingCharacterPopup.getCtx() != null);
        View v = ImportingCharacterPopup.getCtx().getView();
        Button next = v.findViewById(R.id.btnNext);
        for (int i = 0; i < 12 && ImportingCharacterPopup.getCtx().getDialog() != null; i++) {
            System.out.println("RICH next " + next.getText() + " latest " + title());
            if (title().equals("Unresolved Items")) { ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); idle(); continue; }
            next.performClick(); idle();
        }
        System.out.println("RICH result " + title() + " characters " + count("characters") + " spells " + count("spells") + " features " + count("features") + " cq " + count("characterQuickAttacks") + " ci " + count("characterItems"));
        com.fasterxml.jackson.databind.ObjectMapper om = new com.fasterxml.jackson.databind.ObjectMapper();
        System.out.println("CHAR A " + om.writeValueAsString(com.elvelia.ddnext.db.tables.character.CharactersTable.getItem(1, DS.getDB())));
        System.out.println("CHAR B " + om.writeValueAsString(com.elvelia.ddnext.db.tables.character.CharactersTable.getItem(2, DS.getDB())));
    }
}
