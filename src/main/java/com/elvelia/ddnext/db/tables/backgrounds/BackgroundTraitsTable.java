/*
 * Stores the text entries attached to backgrounds, such as personality traits, ideals, bonds,
 * flaws and variations, one row each with a numeric type from BackgroundDetailType and the owning
 * background id. Creating the table also seeds background 1 with a fixed set of entries. The
 * public updateTraits saves edited lists, inserting entries whose id is -1 and updating the
 * others, then deletes the entries queued for removal. The getters each run one query filtered by
 * background and type, and the version upgrade methods correct stored text by matching the old
 * description exactly.
 */
package com.elvelia.ddnext.db.tables.backgrounds;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.Background.BackgroundDetailType;

import java.util.ArrayList;
import java.util.List;

public class BackgroundTraitsTable {
    private static BackgroundTraitsTable context;

    public static BackgroundTraitsTable getContext() {
        if (context == null) {
            new BackgroundTraitsTable();
        }
        return context;
    }

    public BackgroundTraitsTable() {
        context = this;
    }

    public static final String CREATE_TABLE = "CREATE TABLE backgroundTraits (" + "id integer primary key autoincrement, " + "typeId integer not null, " + "backgroundId integer not null, " + "description text not null, " + Util.foreignKey("backgroundId", "backgrounds", "id", false) + ");";

    /**
     * Returns the id that Util.getNewId reports for the new row; the private updateTraits writes
     * this back into the saved detail.
     */
    public static int insert(SQLiteDatabase db, int typeId, int backgroundId, String description) {
        db.execSQL("INSERT INTO backgroundTraits (" + "typeId, " + "backgroundId, " + "description) VALUES (" + typeId + ", " + backgroundId + ", " + "'" + Util.getSafeString(description) + "');");
        return Util.getNewId(db, "backgroundTraits");
    }

    /**
     * Overwrites type, background and description of the row with this id; an id with no matching
     * row changes nothing.
     */
    public static void update(SQLiteDatabase db, int id, int typeId, int backgroundId, String description) {
        db.execSQL("UPDATE backgroundTraits SET typeId=" + typeId + ", " + "backgroundId=" + backgroundId + ", " + "description='" + Util.getSafeString(description) + "' " + "WHERE id=" + id + ";");
    }

    /**
     * An id of -1 marks a detail that has never been saved. setId changes the caller's object, so
     * saving the same list a second time updates those rows instead of inserting duplicates. The
     * id argument is written as the background for every entry, whatever background the detail
     * itself refers to. The list must not be null, since there is no null check here.
     */
    private static void updateTraits(SQLiteDatabase db, int id, List<BackgroundDetail> backgroundTraits) {
        for (int i = 0; i < backgroundTraits.size(); i++) {
            BackgroundDetail trait = backgroundTraits.get(i);
            if (trait.getId() == -1) {
                trait.setId(insert(db, trait.getBackgroundDetailType().getValue(), id, trait.getDescription()));
            } else {
                update(db, trait.getId(), trait.getBackgroundDetailType().getValue(), id, trait.getDescription());
            }
        }
    }

    /**
     * A null list means nothing to delete. Each delete needs both the background id and the row id
     * to match, so an id belonging to another background, or -1 for a detail never saved, removes
     * no row.
     */
    private static void deleteTraits(SQLiteDatabase db, int backgroundId, List<BackgroundDetail> backgroundTraits) {
        if (backgroundTraits == null)
            return;
        for (int i = 0; i < backgroundTraits.size(); i++) {
            db.execSQL("DELETE FROM backgroundTraits WHERE backgroundId=" + backgroundId + " AND " + "id=" + backgroundTraits.get(i).getId() + ";");
        }
    }

    /**
     * All five lists go through the same save path, so a row's type comes from each detail's own
     * BackgroundDetailType and not from which argument it was passed in. Deletes run last, so a
     * detail that appears both in a save list and in the delete list ends up removed.
     */
    public static void updateTraits(SQLiteDatabase db, int backgroundId, List<BackgroundDetail> backgroundTraitsToUpdate, List<BackgroundDetail> personalityTraits, List<BackgroundDetail> ideals, List<BackgroundDetail> bonds, List<BackgroundDetail> flaws, List<BackgroundDetail> backgroundTraitsToDelete) {
        updateTraits(db, backgroundId, backgroundTraitsToUpdate);
        updateTraits(db, backgroundId, personalityTraits);
        updateTraits(db, backgroundId, ideals);
        updateTraits(db, backgroundId, bonds);
        updateTraits(db, backgroundId, flaws);
        deleteTraits(db, backgroundId, backgroundTraitsToDelete);
    }

    /**
     * Removes every entry of the background, whatever its type.
     */
    public static void deleteBackground(SQLiteDatabase db, int id) {
        db.execSQL("DELETE FROM backgroundTraits WHERE backgroundId=" + id + ";");
    }

    /**
     * Seeds entries for the background with id 1 only. The ids returned by insert are not used
     * here.
     */
    public static void initializeData(SQLiteDatabase db) {
        insert(db, BackgroundDetailType.PERSONALITY.getValue(), 1, "I idolize a particular hero of my faith, and constantly refer to that person's deeds and example.");
        insert(db, BackgroundDetailType.PERSONALITY.getValue(), 1, "I can find common ground between the fiercest enemies, empathizing with them and always working toward peace.");
        insert(db, BackgroundDetailType.PERSONALITY.getValue(), 1, "I see omens in every event and action. The gods try to speak to us, we just need to listen.");
        insert(db, BackgroundDetailType.PERSONALITY.getValue(), 1, "Nothing can shake my optimistic attitude.");
        insert(db, BackgroundDetailType.PERSONALITY.getValue(), 1, "I quote (or misquote) sacred texts and provers in almost every situation.");
        insert(db, BackgroundDetailType.PERSONALITY.getValue(), 1, "I am tolerant (or intolerant) of other faiths and respect (or condemn) the worship of other gods.");
        insert(db, BackgroundDetailType.PERSONALITY.getValue(), 1, "I've enjoyed find food, drink, and high society among my temple's elite. Rough living grates on me.");
        insert(db, BackgroundDetailType.PERSONALITY.getValue(), 1, "I've spent so long in the temple that I have little practical experience dealing with people in the outside world.");
        insert(db, BackgroundDetailType.IDEAL.getValue(), 1, "Tradition: The ancient traditions of worship and sacrifice must be preserved and upheld. (Lawful)");
        insert(db, BackgroundDetailType.IDEAL.getValue(), 1, "Charity: I always try to help those in need, no matter what the personal cost. (Good)");
        insert(db, BackgroundDetailType.IDEAL.getValue(), 1, "Change: We must help bring about the changes the gods are constantly working in the world. (Chaotic)");
        insert(db, BackgroundDetailType.IDEAL.getValue(), 1, "Power: I hope to one day rise to the top of my faith's religious hierarchy. (Lawful)");
        insert(db, BackgroundDetailType.IDEAL.getValue(), 1, "Faith: I trust that my deity will guide my actions. I have faith that if I work hard, things will go well. (Lawful)");
        insert(db, BackgroundDetailType.IDEAL.getValue(), 1, "Aspiration: I seek to prove myself worthy of my god's favor by matching my actions against his or her teachings. (Any)");
        insert(db, BackgroundDetailType.BOND.getValue(), 1, "I would die to recover an ancient relic of my faith that was lost long ago.");
        insert(db, BackgroundDetailType.BOND.getValue(), 1, "I will someday get revenge on the corrupt temple hierarchy who branded me a heretic.");
        insert(db, BackgroundDetailType.BOND.getValue(), 1, "I owe my life to the priest who took me in when my parents died.");
        insert(db, BackgroundDetailType.BOND.getValue(), 1, "Everything I do is for the common people.");
        insert(db, BackgroundDetailType.BOND.getValue(), 1, "I will do anything to protect the temple where I served.");
        insert(db, BackgroundDetailType.BOND.getValue(), 1, "I seek to preserve a sacred text that my enemies consider heretical and seek to destroy.");
        insert(db, BackgroundDetailType.FLAW.getValue(), 1, "I judge others harshly, and myself even more severely.");
        insert(db, BackgroundDetailType.FLAW.getValue(), 1, "I put too much trust in those who wield power within my temple's hierarchy.");
        insert(db, BackgroundDetailType.FLAW.getValue(), 1, "My piety sometimes leads me to blindly trust those that profess faith in my god.");
        insert(db, BackgroundDetailType.FLAW.getValue(), 1, "I am inflexible in my thinking.");
        insert(db, BackgroundDetailType.FLAW.getValue(), 1, "I am suspicious of strangers and expect the worst of them.");
        insert(db, BackgroundDetailType.FLAW.getValue(), 1, "Once I pick a goal, I become obsessed with it to the detriment of everything else in my life.");
    }

    /**
     * The seed data is inserted directly after the table is created, so a fresh table always
     * starts with these entries.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        initializeData(db);
    }

    /**
     * Matches the exact misspelled description across all backgrounds; if no row holds that text,
     * the statement changes nothing.
     */
    public static void upgradeDBVersion9(SQLiteDatabase db){
        updateTrait(db, "I am slow too trust members of other races, tribes, and societies.", "I am slow to trust members of other races, tribes, and societies.");
    }

    public static void upgradeDBVersion13(SQLiteDatabase db){
        updateTrait(db, "I judge people by their actions, no their words.", "I judge people by their actions, not their words.");
    }

    /**
     * Both strings pass through Util.getSafeString, so the WHERE clause compares the stored form
     * of the old text. Every row with that description is rewritten, whichever background or type
     * it belongs to.
     */
    private static void updateTrait(SQLiteDatabase db, String oldTrait, String newTrait){
        db.execSQL("UPDATE backgroundTraits SET description='" + Util.getSafeString(newTrait) + "' WHERE description='" + Util.getSafeString(oldTrait) + "';");
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgroundTraits");
    }

    /**
     * On an empty result the loop body never runs and an empty list is returned. The cursor is
     * closed before returning.
     */
    private static List<BackgroundDetail> getTraits(SQLiteDatabase db, int backgroundId, int traitTypeId) {
        List<BackgroundDetail> traits = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT id, typeId, description FROM backgroundTraits " + "WHERE " + "backgroundId=" + backgroundId + " and " + "typeId=" + traitTypeId + ";", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Column indexes 0, 1 and 2 follow the SELECT order id, typeId, description, and the
            // stored typeId is turned back into its BackgroundDetailType.
            traits.add(new BackgroundDetail(cursor.getInt(0), BackgroundDetailType.getBackgroundDetailType(cursor.getInt(1)), cursor.getString(2)));
        }
        cursor.close();
        return traits;
    }

    /**
     * This getter and the four below differ only in the type constant passed to getTraits.
     */
    public static List<BackgroundDetail> getBackgroundVariations(SQLiteDatabase db, int backgroundId) {
        return getTraits(db, backgroundId, BackgroundDetailType.VARIATION.getValue());
    }

    public static List<BackgroundDetail> getBackgroundPersonalities(SQLiteDatabase db, int backgroundId) {
        return getTraits(db, backgroundId, BackgroundDetailType.PERSONALITY.getValue());
    }

    public static List<BackgroundDetail> getBackgroundIdeals(SQLiteDatabase db, int backgroundId) {
        return getTraits(db, backgroundId, BackgroundDetailType.IDEAL.getValue());
    }

    public static List<BackgroundDetail> getBackgroundBonds(SQLiteDatabase db, int backgroundId) {
        return getTraits(db, backgroundId, BackgroundDetailType.BOND.getValue());
    }

    public static List<BackgroundDetail> getBackgroundFlaws(SQLiteDatabase db, int backgroundId) {
        return getTraits(db, backgroundId, BackgroundDetailType.FLAW.getValue());
    }
}
