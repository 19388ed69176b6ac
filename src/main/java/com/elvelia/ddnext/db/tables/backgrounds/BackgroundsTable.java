/*
 * Stores character backgrounds in an SQLite table named backgrounds and turns rows back into
 * Background models. Rows form a tree through parentBackgroundId, where 0 marks a base background.
 * The read methods walk that tree to build nested pick lists and to load a parent Background
 * recursively. A full Background is built from its row plus traits, proficiencies and tool
 * categories held in companion tables keyed by the background id, and deleting a background clears
 * those tables before its own row. Import matching compares names, descriptions, parents and
 * proficiency lists against stored rows, and every method that opens a cursor closes it before
 * returning.
 */
package com.elvelia.ddnext.db.tables.backgrounds;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundArmorProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundArmorTypeProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundLanguageProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundSavingThrowProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundSkillProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundToolProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundWeaponProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundWeaponTypeProfsTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.RaceObject;

import java.util.ArrayList;
import java.util.List;

public class BackgroundsTable {
    /**
     * Threshold for isSRD5Compliant. A table holding more rows than this counts as non-compliant,
     * and it equals the one row initializeData seeds.
     */
    private static final int SRD5_NUM_BACKGROUNDS = 1;
    
    /**
     * Creates only the four original columns. numLanguages and numTools are appended later by
     * upgradeDBVersion29, and the column positions below depend on those ALTER statements having
     * run in that order.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE backgrounds " +
            "(id integer primary key autoincrement, " +
            "parentBackgroundId integer not null, " +
            "name text not null, " +
            "description text not null);";

    /**
     * Positions of columns in a SELECT * row. Indexes 4 and 5 exist only once the two ALTER TABLE
     * statements have appended numLanguages and numTools after description, and any change to the
     * column order shifts every read that uses these constants.
     */
    private static final int ID_INDEX = 0, PARENT_BACKGROUND_ID_INDEX = 1, NAME_INDEX = 2, DESCRIPTION_INDEX = 3,
            NUM_LANGUAGES_INDEX = 4, NUM_TOOLS_INDEX = 5;

    // Grab a static instance of this class.
    private static BackgroundsTable context;
    /**
     * Creates an instance on the first call. The constructor stores itself into the static field,
     * which is why the result of the new expression is not kept.
     */
    public static BackgroundsTable getContext() {
        if (context == null) {
            new BackgroundsTable();
        }
        return context;
    }
    /**
     * Every construction replaces the shared instance, so a later new BackgroundsTable() changes
     * what getContext returns.
     */
    public BackgroundsTable() {
        context = this;
    }

    /*
    INSERT AND UPDATE
     */
    private static int insert(SQLiteDatabase db, String name, int parentBackgroundId, String description) {
        // Writes only the original columns, so numLanguages and numTools take their column
        // default. Text values pass through Util.getSafeString before being placed in the SQL, and
        // the parent id is concatenated directly.
        db.execSQL("INSERT INTO backgrounds (name, parentBackgroundId, description) " +
                "VALUES ('" + Util.getSafeString(name) + "', " + parentBackgroundId + ", '" +
                Util.getSafeString(description) + "');");
        // The id assigned by autoincrement is read back through Util.getNewId using the table
        // name.
        return Util.getNewId(db, "backgrounds");
    }

    /**
     * Used once the numLanguages and numTools columns exist. It returns the new row id the same
     * way as the private overload.
     */
    public static int insert(SQLiteDatabase db, String name, int parentBackgroundId, String description,
                             int numLanguages, int numTools) {
        db.execSQL("INSERT INTO backgrounds (name, parentBackgroundId, description, numLanguages, numTools) " +
                "VALUES ('" + Util.getSafeString(name) + "', " + parentBackgroundId + ", '" +
                Util.getSafeString(description) + "', " + numLanguages + ", " + numTools + ");");
        return Util.getNewId(db, "backgrounds");
    }

    /**
     * Overwrites every editable column of the row with the given id. An id with no row leaves the
     * table unchanged.
     */
    public static void update(SQLiteDatabase db, int id, String name, int parentBackgroundId, String description,
                              int numLanguages, int numTools) {
        db.execSQL("UPDATE backgrounds " +
                "SET name='" + Util.getSafeString(name) + "'" +
                ", parentBackgroundId=" + parentBackgroundId +
                ", description='" + Util.getSafeString(description) + "'" +
                ", numLanguages=" + numLanguages +
                ", numTools=" + numTools +
                " WHERE id=" + id + ";");
    }

    /*
    CREATE
     */
    public static void initializeData(SQLiteDatabase db) {
        // Seeds the single base background with parent 0 through the four-column insert. On a new
        // table it receives id 1, which upgradeDBVersion29 relies on when it sets the language
        // count.
        insert(db, "Acolyte", 0, "You have spent your life in the service of a temple to a specific god or pantheon of gods. " +
                "You act as an intermediary between the realm of the holy and the mortal world, performing sacred rites and offering sacrifices in " +
                "order to conduct worshipers into the presence of the divine. You are not necessarily a cleric - performing sacred rites is not the " +
                "same thing as channeling divine power.\n" +
                "\n" +
                "Choose a god, a pantheon of gods, or some other quasi-divine being from among those listed in appendix B of the " +
                "Player's Handbook or those specified by your DM, and work with you DM to detail the nature of your religious service. Were you a " +
                "lesser functionary in a temple, raised from childhood to assist the priests in the sacred rites? Or were you a high priest who " +
                "suddenly experienced a call to serve your god in a different way> Perhaps you were the leader of a small cult outside of any " +
                "established temple structure, or even an occult group that served a fiendish master that you now deny.");
    }
    /**
     * The schema must exist before the seed row is inserted.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        initializeData(db);
    }
    public static void upgradeDBVersion29(SQLiteDatabase db) {
        // New columns default to 0, so existing rows read 0 languages and 0 tools until they are
        // updated.
        db.execSQL("ALTER TABLE backgrounds ADD COLUMN numLanguages integer DEFAULT 0;");
        db.execSQL("ALTER TABLE backgrounds ADD COLUMN numTools integer DEFAULT 0;");

        // Acolyte
        db.execSQL("UPDATE backgrounds SET numLanguages=2 WHERE id=1;");
    }
    /**
     * Drops only this table. The trait and proficiency rows are cleared only by deleteBackground,
     * so they are not removed here.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgrounds");
    }

    /*
    DELETE
     */
    public static void deleteBackground(SQLiteDatabase db, int backgroundId) {
        // Delete features.
        FeaturesTable.deleteBackground(db, backgroundId);

        // Profs.
        BackgroundArmorProfsTable.deleteBackground(backgroundId, db);
        BackgroundArmorTypeProfsTable.deleteBackground(backgroundId, db);
        BackgroundLanguageProfsTable.deleteBackground(backgroundId, db);
        BackgroundSavingThrowProfsTable.deleteBackground(backgroundId, db);
        BackgroundSkillProfsTable.deleteBackground(backgroundId, db);
        BackgroundToolProfsTable.deleteBackground(backgroundId, db);
        BackgroundWeaponProfsTable.deleteBackground(backgroundId, db);
        // The final DELETE matches only this id, so rows whose parentBackgroundId points here stay
        // in the table. getDependentBackgrounds can list those rows beforehand.
        BackgroundWeaponTypeProfsTable.deleteBackground(backgroundId, db);

        // Traits.
        BackgroundTraitsTable.deleteBackground(db, backgroundId);

        // Tool categories to choose.
        BackgroundToolCategoriesToChooseTable.deleteBackground(backgroundId, db);

        // Delete the background itself.
        db.execSQL("DELETE FROM backgrounds WHERE id=" + backgroundId + ";");
    }

    /*
    GET
     */
    private static Background getBackground(Cursor c, int backgroundId, SQLiteDatabase db) {
        // Reads the current cursor row without moving it, and the caller positions and closes the
        // cursor. A parent id of 0 means a base background. Any other value loads the parent
        // through the public getBackground, which calls back into this method, so a Background
        // carries its whole chain of parents up to a row with parent 0.
        int parentBackgroundId = c.getInt(PARENT_BACKGROUND_ID_INDEX);
        Background parentBackground = parentBackgroundId != 0 ? getBackground(parentBackgroundId, db) : null;

        // Trait lists come from BackgroundTraitsTable with one query per kind. They are keyed by
        // the backgroundId argument, which callers take from the id column of the same row.
        List<BackgroundDetail> variations = BackgroundTraitsTable.getBackgroundVariations(db, backgroundId),
                personalities = BackgroundTraitsTable.getBackgroundPersonalities(db, backgroundId),
                ideals = BackgroundTraitsTable.getBackgroundIdeals(db, backgroundId),
                bonds = BackgroundTraitsTable.getBackgroundBonds(db, backgroundId),
                flaws = BackgroundTraitsTable.getBackgroundFlaws(db, backgroundId);

        // Eight proficiency lists are read, one from each table. Their order here matches the
        // order of the Background constructor's parameters below.
        List<ListObject> armorProfs = BackgroundArmorProfsTable.getBackgroundProfs(db, backgroundId),
                armorTypeProfs = BackgroundArmorTypeProfsTable.getBackgroundProfs(db, backgroundId),
                languageProfs = BackgroundLanguageProfsTable.getBackgroundProfs(db, backgroundId),
                savingThrowProfs = BackgroundSavingThrowProfsTable.getBackgroundProfs(db, backgroundId),
                skillProfs = BackgroundSkillProfsTable.getBackgroundProfs(db, backgroundId),
                toolProfs = BackgroundToolProfsTable.getBackgroundProfs(db, backgroundId),
                weaponProfs = BackgroundWeaponProfsTable.getBackgroundProfs(db, backgroundId),
                weaponTypeProfs = BackgroundWeaponTypeProfsTable.getBackgroundProfs(db, backgroundId);

        // Tool categories come from their own table and go last in the constructor, after the two
        // counts read from columns 4 and 5.
        List<ListObject> toolCategoriesToChoose = BackgroundToolCategoriesToChooseTable.getBackgroundProfs(db, backgroundId);
        return new Background(
                c.getInt(ID_INDEX),
                c.getString(NAME_INDEX),
                parentBackground,
                c.getString(DESCRIPTION_INDEX),
                variations,
                personalities,
                ideals,
                bonds,
                flaws,
                armorProfs,
                armorTypeProfs,
                languageProfs,
                savingThrowProfs,
                skillProfs,
                toolProfs,
                weaponProfs,
                weaponTypeProfs,
                c.getInt(NUM_LANGUAGES_INDEX),
                c.getInt(NUM_TOOLS_INDEX),
                toolCategoriesToChoose
        );
    }
    /**
     * Returns an empty Background rather than null when no row has this id. A null Integer turns
     * into the text null in the query, and id=null matches no row in SQL.
     */
    public static Background getBackground(Integer backgroundId, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM backgrounds WHERE id=" + backgroundId + ";", null);
        c.moveToFirst();
        Background result = new Background();
        if (!c.isAfterLast()) {
            result = getBackground(c, backgroundId, db);
        }
        c.close();
        return result;
    }
    /**
     * Loads only the id and name. The feat argument is used as the background id, and an unknown
     * id yields a ListObject with no fields set.
     */
    public static ListObject getBackgroundName(int feat, SQLiteDatabase db) {
        // Get background using the Cursor.
        Cursor c = db.rawQuery("SELECT id, name FROM backgrounds WHERE id=" + feat + ";", null);
        c.moveToFirst();
        ListObject result = new ListObject();
        if (!c.isAfterLast()) {
            result.setId(c.getInt(0));
            result.setName(c.getString(1));
        }
        c.close();
        return result;
    }

    /**
     * The filter list holds an All entry with a null id first, then every background sorted by
     * name regardless of case, without the Other entry.
     */
    public static List<ListObject> getBackgroundFilters(SQLiteDatabase db) {
        List<ListObject> result = new ArrayList<>();

        // A null ID by default for "All".
        result.add(new ListObject(null, "All"));

        // Add all backgrounds.
        List<ListObject> backgrounds = getBackgrounds(db, false);
        for (int i = 0; i < backgrounds.size(); i++) {
            result.add(backgrounds.get(i));
        }

        return result;
    }
    /**
     * Rows are sorted case-insensitively by name. When addOther is true, an Other entry with a
     * null id is appended after all real rows, so a null id marks that choice.
     */
    public static List<ListObject> getBackgrounds(SQLiteDatabase db, boolean addOther) {
        List<ListObject> result = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id, name FROM backgrounds ORDER BY name COLLATE NOCASE;", null);
        // Use the Cursor to populate the objects list.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }

        // Add "Other"?
        if (addOther) {
            result.add(new ListObject(null, "Other"));
        }

        // Close the Cursor.
        c.close();
        return result;
    }

    /**
     * Matches names that contain nameFilter anywhere, through LIKE with % on both sides. SQLite's
     * LIKE ignores ASCII case by default, so "aco" finds Acolyte.
     */
    public static List<Integer> getFilteredIds(SQLiteDatabase db, String nameFilter) {
        List<Integer> result = new ArrayList<>();

        // Query.
        Cursor c = db.rawQuery("SELECT id FROM backgrounds WHERE name LIKE '%" + Util.getSafeString(nameFilter) +
                        "%' ORDER BY name COLLATE NOCASE;",
                null);

        // Use the Cursor to populate the objects list.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(c.getInt(0));
            c.moveToNext();
        }

        // Close the Cursor.
        c.close();
        return result;
    }

    /**
     * Returns only the direct children, unsorted, by matching parentBackgroundId. Grandchildren
     * are not included.
     */
    public static List<ListObject> getDependentBackgrounds(SQLiteDatabase db, int backgroundId) {
        List<ListObject> result = new ArrayList<>();

        // Query.
        Cursor c = db.rawQuery("SELECT id, name FROM backgrounds WHERE parentBackgroundId=" + backgroundId + ";", null);

        // Use the Cursor to populate the objects list.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }

        // Close the Cursor.
        c.close();
        return result;
    }

    // Base backgrounds only.
    public static List<RaceObject> getBaseBackgrounds(SQLiteDatabase db) {
        // Base backgrounds are the rows with parentBackgroundId 0, and each is wrapped at depth 0.
        List<RaceObject> result = new ArrayList<>();

        // Get The things.
        Cursor c = db.rawQuery("SELECT id, name FROM backgrounds WHERE parentBackgroundId=0 ORDER BY name COLLATE NOCASE;", null);
        // Use the Cursor to populate the objects list.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(new RaceObject(c.getInt(0), c.getString(1), 0));
            c.moveToNext();
        }
        c.close();

        return result;
    }
    /**
     * Walks downward, collecting the children of backgroundId, each followed at once by its own
     * children at depth + 1, depth first. For example, if base A has child B and B has child C, a
     * call with A and depth 1 gives B at 1 then C at 2. The cursor stays open across the recursive
     * call, so one cursor is open for each tree level.
     */
    public static List<RaceObject> getAncestors(SQLiteDatabase db, int backgroundId, int depth) {
        List<RaceObject> result = new ArrayList<>();

        // Get The things.
        Cursor c = db.rawQuery("SELECT id, name FROM backgrounds WHERE parentBackgroundId=" + backgroundId +
                " ORDER BY name COLLATE NOCASE;", null);
        // Use the Cursor to populate the objects list.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Add this item.
            int id = c.getInt(0);
            result.add(new RaceObject(id, c.getString(1), depth));

            // Add its ancestors.
            List<RaceObject> ancestors = getAncestors(db, id, depth + 1);
            for (int i = 0; i < ancestors.size(); i++) {
                result.add(ancestors.get(i));
            }

            // Go to the next item.
            c.moveToNext();
        }
        c.close();

        return result;
    }
    /**
     * Flattens the tree into a pick list: optional None and All entries, then each base background
     * followed by its descendants from depth 1 down, then an optional Other. None is added when
     * filterCompatible is true. None, All and Other all carry a null id, so only their names tell
     * them apart.
     */
    public static List<RaceObject> getParentBackgroundsSource(SQLiteDatabase db, boolean filterCompatible,
                                                              boolean addAny, boolean addOther) {
        List<RaceObject> result = new ArrayList<>();

        // Get The things.
        List<RaceObject> baseBackgrounds = getBaseBackgrounds(db);
        if (filterCompatible) {
            result.add(new RaceObject(null, "None", 0));
        }
        if (addAny) {
            result.add(new RaceObject(null, "All", 0));
        }
        for (int i = 0; i < baseBackgrounds.size(); i++) {
            // Add this item.
            RaceObject background = baseBackgrounds.get(i);
            result.add(background);

            // Add this item's ancestors.
            List<RaceObject> ancestors = getAncestors(db, background.getId(), 1);
            for (int j = 0; j < ancestors.size(); j++) {
                result.add(ancestors.get(j));
            }
        }

        // Add "Other"?
        if (addOther) {
            result.add(new RaceObject(null, "Other", 0));
        }

        return result;

    }

    /*
    IMPORT
     */
    public static List<DDNextDriveImport> findPossibleMatches(SQLiteDatabase db, String name, boolean findFirstMatch) {
        // Compares names for exact equality, unlike the LIKE filter in getFilteredIds. Each
        // matching row is fully loaded through getBackground, including its parent chain and all
        // child tables.
        Cursor c = db.rawQuery("SELECT * FROM backgrounds WHERE name='" + Util.getSafeString(name) + "';", null);

        c.moveToFirst();
        List<DDNextDriveImport> results = new ArrayList<>();
        while (!c.isAfterLast()) {
            results.add(getBackground(c, c.getInt(ID_INDEX), db));
            c.moveToNext();
            // The break comes after moveToNext, so with findFirstMatch true at most one row is
            // loaded.
            if (findFirstMatch) {
                break;
            }
        }
        c.close();
        return results;
    }
    /**
     * Only the name is compared here. The first row with that exact name counts as the match, and
     * null is returned when none exists.
     */
    public static Background findPerfectMatch(SQLiteDatabase db, ListObject backgroundModel) {
        List<DDNextDriveImport> matches = findPossibleMatches(db, backgroundModel.getName(), true);
        if (matches.size() == 0) {
            return null;
        }
        return (Background) matches.get(0);
    }
    /**
     * Stricter match for import. A row must equal the model's name and description, its model
     * parent (when present) must itself have a perfect match, and all eight proficiency lists must
     * agree under Util.isPerfectMatch. Traits, counts and tool categories are not compared.
     */
    public static Background findPerfectMatch(SQLiteDatabase db, Background background) {
        if (background == null) {
            return null;
        }
        Cursor c = db.rawQuery("SELECT * FROM backgrounds WHERE name='" + Util.getSafeString(background.getName()) +
                        "' AND description='" + Util.getSafeString(background.getDescription()) + "';",
                null);
        // Build a list of matches.
        c.moveToFirst();
        List<DDNextDriveImport> matches = new ArrayList<>();
        while (!c.isAfterLast()) {
            int backgroundId = c.getInt(ID_INDEX);

            boolean isMatch = true;

            // Parent.
            if (background.getParentBackground() != null &&
                    findPerfectMatch(db, background.getParentBackground()) == null) {
                // The parent check recurses on the model's parent, not on this row's
                // parentBackgroundId, so it only asks whether some stored background matches that
                // parent.
                isMatch = false;
            }

            // Profs.
            List<ListObject> armorProfs = BackgroundArmorProfsTable.getBackgroundProfs(db, backgroundId),
                    armorTypeProfs = BackgroundArmorTypeProfsTable.getBackgroundProfs(db, backgroundId),
                    languageProfs = BackgroundLanguageProfsTable.getBackgroundProfs(db, backgroundId),
                    savingThrowProfs = BackgroundSavingThrowProfsTable.getBackgroundProfs(db, backgroundId),
                    skillProfs = BackgroundSkillProfsTable.getBackgroundProfs(db, backgroundId),
                    toolProfs = BackgroundToolProfsTable.getBackgroundProfs(db, backgroundId),
                    weaponProfs = BackgroundWeaponProfsTable.getBackgroundProfs(db, backgroundId),
                    weaponTypeProfs = BackgroundWeaponTypeProfsTable.getBackgroundProfs(db, backgroundId);
            // Proficiency lists are fetched even when the parent check has already failed, and the
            // combined condition keeps isMatch false in that case.
            if (!isMatch ||
                    !Util.isPerfectMatch(armorProfs, background.getArmorProfs()) ||
                    !Util.isPerfectMatch(armorTypeProfs, background.getArmorTypeProfs()) ||
                    !Util.isPerfectMatch(languageProfs, background.getLanguageProfs()) ||
                    !Util.isPerfectMatch(savingThrowProfs, background.getSavingThrowProfs()) ||
                    !Util.isPerfectMatch(skillProfs, background.getSkillProfs()) ||
                    !Util.isPerfectMatch(toolProfs, background.getToolProfs()) ||
                    !Util.isPerfectMatch(weaponProfs, background.getWeaponProfs()) ||
                    !Util.isPerfectMatch(weaponTypeProfs, background.getWeaponTypeProfs())) {
                isMatch = false;
            }

            if (isMatch) {
                // The cursor is still on this row, so getBackground can read it before moveToNext.
                matches.add(getBackground(c, backgroundId, db));
            }
            c.moveToNext();
        }
        c.close();
        // When several rows qualify, the first in query order wins.
        if (matches.size() == 0) {
            return null;
        }
        return (Background) matches.get(0);
    }

    /*
    SETTINGS
     */
    public static boolean isSRD5Compliant(SQLiteDatabase db) {
        // Counts every row, including user-added ones. With a limit of 1, a second background
        // makes this report non-compliant.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM backgrounds;", null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count <= SRD5_NUM_BACKGROUNDS;
    }
}
