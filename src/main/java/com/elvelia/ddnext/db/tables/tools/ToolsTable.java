/*
 * Stores tools as a shared items row plus a tools row keyed by the same item id, and reads them
 * back through a view that joins the two to supply the name. Writes first go through ItemsTable to
 * create or rename the item, then build SQL text with numbers inlined and text passed through
 * Util.getSafeString. Reads select from the view and map each row by fixed column positions into
 * Tool objects, with category and slot type looked up through their own tables. Setup runs
 * initializeTable once; upgradeDBVersion17 later adds the container columns, rebuilds the view and
 * marks category-4 rows as containers. Deleting clears proficiency rows, then the tools row, then
 * the item row.
 */
package com.elvelia.ddnext.db.tables.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterToolProfsTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Tool.ToolCategory;
import com.elvelia.ddnext.model.Items.Tool.ToolCategoryType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ToolsTable {

    /**
     * Column positions in a toolsView row as laid out by CREATE_VIEW_VERSION_17: id 0, name 1,
     * categoryId 2, useable 3, equippable 4, isContainer 5, ignoreWeight 6, equipSlotTypeId 7,
     * cost 8, costUnits 9, weight 10, notes 11. The createTool methods read SELECT * results
     * through these, so any change to the view's column order must be matched here.
     */
    private static final int ID_INDEX = 0;
    private static final int NAME_INDEX = 1;
    private static final int CATEGORY_ID_INDEX = 2;
    private static final int USEABLE_INDEX = 3;
    private static final int EQUIPPABLE_INDEX = 4;
    private static final int IS_CONTAINER_INDEX = 5;
    private static final int IGNORE_WEIGHT_INDEX = 6;
    private static final int EQUIP_SLOT_ID_INDEX = 7;
    private static final int COST_INDEX = 8;
    private static final int COST_UNITS_INDEX = 9;
    private static final int WEIGHT_INDEX = 10;
    private static final int NOTES_INDEX = 11;

    /**
     * Each tools row shares its primary key with an items row, and categoryId and equipSlotTypeId
     * point at their lookup tables. Util.foreignKey builds the constraint clauses; its last
     * argument is true for itemId and categoryId and false for equipSlotTypeId.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE tools (" +
                "itemId integer primary key not null, " +
                "categoryId integer not null, " +
                "useable integer not null, " +
                "equippable integer not null, " +
                "equipSlotTypeId integer not null, " +
                "cost integer not null, " +
                "costUnits text not null, " +
                "weight numeric not null, " +
                "notes text not null, " +
                Util.foreignKey("itemId", "items", "id", true) +
                Util.foreignKey("categoryId", "toolCategories", "id", true) +
                Util.foreignKey("equipSlotTypeId", "equipSlotTypes", "id", false) +
            ");";

    /**
     * Joins items to tools on items.id = tools.itemId and renames itemId to id, so readers look up
     * by id and filter or sort by name without writing the join themselves.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW toolsView AS " +
                    "SELECT " +
                        "tools.itemId AS id, " +
                        "items.name AS name, " +
                        "tools.categoryId, " +
                        "tools.useable, " +
                        "tools.equippable, " +
                        "tools.equipSlotTypeId, " +
                        "tools.cost, " +
                        "tools.costUnits, " +
                        "tools.weight, " +
                        "tools.notes " +
                    "FROM " + Util.join("items", "id", "tools", "itemId") +
            ";";

    /**
     * Same view with isContainer and ignoreWeight placed between equippable and equipSlotTypeId.
     * upgradeDBVersion17 drops the old view and creates this one.
     */
    public static final String CREATE_VIEW_VERSION_17 =
            "CREATE VIEW toolsView AS " +
                    "SELECT " +
                    "tools.itemId AS id, " +
                    "items.name AS name, " +
                    "tools.categoryId, " +
                    "tools.useable, " +
                    "tools.equippable, " +
                    "tools.isContainer, " +
                    "tools.ignoreWeight, " +
                    "tools.equipSlotTypeId, " +
                    "tools.cost, " +
                    "tools.costUnits, " +
                    "tools.weight, " +
                    "tools.notes " +
                    "FROM " + Util.join("items", "id", "tools", "itemId") +
                    ";";

    /**
     * Seed insert used by initializeData. The items row is created first because its returned id
     * becomes the tools primary key. Booleans are written as 1 or 0, text is quoted after
     * Util.getSafeString, and numbers are concatenated as Java prints them, so weight 8 is written
     * as 8.0 and 0.5 as 0.5.
     */
    private static int insert(
            SQLiteDatabase db, String name, int categoryId, boolean useable,
            boolean equippable, int equipSlotTypeId, int cost, String costUnits, double weight, String notes
    ) {
        // 6 is the item type id used for tools
        int itemId = ItemsTable.insert(db, 6, name);
        String insertStatement =
                "INSERT INTO tools (itemId, categoryId, useable, equippable, equipSlotTypeId, cost, " +
                        "costUnits, weight, notes) VALUES (" + itemId + ", " + categoryId + ", " +
                        (useable ? 1 : 0) + ", " + (equippable ? 1 : 0) + ", " + equipSlotTypeId +
                        ", " + cost + ", '" + Util.getSafeString(costUnits) + "', " + weight + ", '" +
                        Util.getSafeString(notes) + "');";
        db.execSQL(insertStatement);
        return itemId;
    }

    /**
     * Insert with both container flags, returning the new item id for the caller to keep. The
     * items insert and the tools insert are separate statements, so a caller that needs both or
     * neither must wrap the call in its own transaction.
     */
    public static int insert(
            final SQLiteDatabase db, final String name, final int categoryId, final boolean useable,
            final boolean equippable, final boolean isContainer, final boolean ignoreWeightOfContents, final int equipSlotTypeId,
            final int cost, final String costUnits, final double weight, final String notes
    ) {
        int itemId = ItemsTable.insert(db, 6, name);
        String insertStatement =
                "INSERT INTO tools (itemId, categoryId, useable, equippable, isContainer, ignoreWeight, equipSlotTypeId, cost, " +
                        "costUnits, weight, notes) VALUES (" + itemId + ", " + categoryId + ", " +
                        (useable ? 1 : 0) + ", " + (equippable ? 1 : 0) + ", " + (isContainer ? 1 : 0) +
                        ", " + (ignoreWeightOfContents ? 1 : 0) + ", "+ equipSlotTypeId + ", " + cost +
                        ", '" + Util.getSafeString(costUnits) + "', " + weight + ", '" +
                        Util.getSafeString(notes) + "');";
        db.execSQL(insertStatement);
        return itemId;
    }

    /**
     * Renames the items row, keeping type 6, then rewrites every tool column for the same itemId.
     * The id itself never changes. If no tools row has that itemId, the UPDATE matches nothing and
     * raises no error.
     */
    public static void update(
            final SQLiteDatabase db, final int itemId, final String name, final int categoryId, final boolean useable,
            final boolean equippable, final boolean isContainer, final boolean ignoreWeightOfContents, final int equipSlotTypeId,
            final int cost, final String costUnits, final double weight, final String notes
    ) {
        ItemsTable.update(db, itemId, 6, name);
        String updateStatement =
                "UPDATE tools SET categoryId=" + categoryId + ", useable=" + (useable ? 1 : 0) +
                        ", equippable=" + (equippable ? 1 : 0) +
                        ", isContainer=" + (isContainer ? 1 : 0) +
                        ", ignoreWeight=" + (ignoreWeightOfContents ? 1 : 0) +
                        ", equipSlotTypeId=" + equipSlotTypeId + ", cost=" + cost + ", costUnits='" +
                        Util.getSafeString(costUnits) + "', weight=" + weight + ", notes='" +
                        Util.getSafeString(notes) + "' WHERE itemId=" + itemId + ";";
        db.execSQL(updateStatement);
    }

    /**
     * Seeds the default catalog. Each insert asks ItemsTable for a fresh id, so ids follow call
     * order. Per the section comments, category 1 is artisan tools, 2 games, 3 instruments, 4
     * vehicles, 5 kits and 6 other tools. Every row is created not useable.
     */
    public static void initializeData(SQLiteDatabase db) {
        //artisan tools
        insert(db, "Alchemist's Supplies", 1, false, false,
                1, 50, "GP", 8, "");
        insert(db, "Brewer's Supplies", 1, false, false,
                1, 20, "GP", 9, "");
        insert(db, "Calligrapher's Supplies", 1, false, false,
                1, 10, "GP", 5, "");
        insert(db, "Carpenter's Tools", 1, false, false,
                1, 8, "GP", 6, "");
        insert(db, "Cartographer's Tools", 1, false, false,
                1, 15, "GP", 6, "");
        insert(db, "Cobbler's Tools", 1, false, false,
                1, 5, "GP", 5, "");
        insert(db, "Cook's Utensils", 1, false, false,
                1, 1, "GP", 8, "");
        insert(db, "Glassblower's Tools", 1, false, false,
                1, 30, "GP", 5, "");
        insert(db, "Jeweler's Tools", 1, false, false,
                1, 25, "GP", 2, "");
        insert(db, "Leatherworker's Tools", 1, false, false,
                1, 5, "GP", 5, "");
        insert(db, "Mason's Tools", 1, false, false,
                1, 10, "GP", 8, "");
        insert(db, "Painter's Supplies", 1, false, false,
                1, 10, "GP", 5, "");
        insert(db, "Potter's Tools", 1, false, false,
                1, 10, "GP", 3, "");
        insert(db, "Smith's Tools", 1, false, false,
                1, 20, "GP", 8, "");
        insert(db, "Tinker's Tools", 1, false, false,
                1, 50, "GP", 10, "");
        insert(db, "Weaver's Tools", 1, false, false,
                1, 1, "GP", 5, "");
        insert(db, "Woodcarver's Tools", 1, false, false,
                1, 1, "GP", 5, "");
        //kits
        insert(db, "Disguise Kit", 5, false, false,
                1, 25, "GP", 3, "This pouch of cosmetics, hair dye, " +
                        "and small props lets you create disguises that change your physical appearance. " +
                        "Proficiency with this kit lets you add your proficiency bonus to any ability " +
                        "checks you make to create a visual disguise.");
        insert(db, "Forgery Kit", 5, false, false,
                1, 15, "GP", 5, "This small box contains a variety of " +
                        "papers and parchments, pens and inks, seals and sealing wax, gold and silver " +
                        "leaf, and other supplies necessary to create convincing forgeries of physical " +
                        "documents. Proficiency with this kit lets you add your proficiency bonus to " +
                        "any ability checks you make to create a physical forgery of a document.");
        //boards and games
        insert(db, "Dice Set", 2, false, false,
                1, 1, "SP", 0, "");
        insert(db, "Dragon Chess Set", 2, false, false,
                1, 1, "GP", 0.5, "");
        insert(db, "Playing Card Set", 2, false, false,
                1, 5, "SP", 0, "");
        insert(db, "Three-Dragon Ante Set", 2, false, false,
                1, 1, "GP", 0, "");
        //other tools
        insert(db, "Herbalism Kit", 5, false, false,
                1, 5, "GP", 3, "This kit contains a variety of " +
                        "instruments such as clippers, mortar and pestle, and pouches and vials used " +
                        "by herbalists to create remedies and potions. Proficiency with this kit lets " +
                        "you add your proficiency bonus to any ability checks you make to identify or " +
                        "apply herbs. Also proficiency with this kit is required to create antitoxin and " +
                        "potions of healing.");
        //musical instruments
        insert(db, "Bagpipes", 3, false, true,
                2, 30, "GP", 6, "");
        insert(db, "Drum", 3, false, true,
                2, 6, "GP", 3, "");
        insert(db, "Dulcimer", 3, false, true,
                2, 25, "GP", 10, "");
        insert(db, "Flute", 3, false, true,
                2, 2, "GP", 1, "");
        insert(db, "Lute", 3, false, true,
                2, 35, "GP", 2, "");
        insert(db, "Lyre", 3, false, true,
                2, 30, "GP", 2, "");
        insert(db, "Horn", 3, false, true,
                2, 3, "GP", 2, "");
        insert(db, "Pan Flute", 3, false, true,
                2, 12, "GP", 2, "");
        insert(db, "Shawm", 3, false, true,
                2, 2, "GP", 1, "");
        insert(db, "Viol", 3, false, true,
                2, 30, "GP", 1, "");
        //other tools
        insert(db, "Navigator's Tools", 6, false, false,
                1, 25, "GP", 2, "This set of instruments is used for " +
                        "navigation at sea. Proficiency with navigator's tools lets you chart a ship's " +
                        "course and follow navigation chars. In addition, these tools allow you to add " +
                        "your proficiency bonus to any ability check you make to avoid getting lost at sea.");
        insert(db, "Poisoner's Kit", 5, false, false,
                1, 50, "GP", 2, "A poisoner's kit includes the vials, chemicals, " +
                        "and other equipment necessary for the creation of poisons. Proficiency with this kit lets " +
                        "you add your proficient bonus to any ability checks you make to craft or use poisons.");
        insert(db, "Thieves' Tools", 6, false, false,
                1, 25, "GP", 1, "This set of tools includes a small file, " +
                        "a set of lock picks, a small mirror mounted on a metal handle, a set of narrow-bladed " +
                        "scissors, and a pair of pliers. Proficiency with these tools lets you add your proficiency " +
                        "bonus to any ability checks you make to disarm traps or open locks.");
        //vehicles (land)
        insert(db, "Carriage", 4, false, false,
                1, 100, "GP", 600, "");
        insert(db, "Cart", 4, false, false,
                1, 15, "GP", 200, "");
        insert(db, "Chariot", 4, false, false,
                1, 250, "GP", 100, "");
        insert(db, "Sled", 4, false, false,
                1, 20, "GP", 300, "");
        insert(db, "Wagon", 4, false, false,
                1, 35, "GP", 400, "");
        //vehicles (water)
        insert(db, "Galley", 4, false, false,
                1, 30000, "GP", 0, "");
        insert(db, "Keelboat", 4, false, false,
                1, 3000, "GP", 0, "This vessel is used on lakes and " +
                        "rivers. If going downstream, add the speed of the current (typically 3 miles " +
                        "per hour) to the speed of the vehicle. This vehicle can't be rowed against any " +
                        "significant current, but it can be pulled upstream by draft animals on the shores.");
        insert(db, "Longship", 4, false, false,
                1, 10000, "GP", 0, "");
        insert(db, "Rowboat", 4, false, false,
                1, 50, "GP", 100, "This vessel is used on lakes and " +
                        "rivers. If going downstream, add the speed of the current (typically 3 miles " +
                        "per hour) to the speed of the vehicle. This vehicle can't be rowed against any " +
                        "significant current, but it can be pulled upstream by draft animals on the shores.");
        insert(db, "Sailing Ship", 4, false, false,
                1, 10000, "GP", 0, "");
        insert(db, "Warship", 4, false, false,
                1, 25000, "GP", 0, "");
    }

    /**
     * Sets only the three flags on one row and leaves ignoreWeight and every other column
     * unchanged. Only upgradeDBVersion17 calls it.
     */
    private static void updateStatuses(
            SQLiteDatabase db, int id, boolean isContainer, boolean isEquippable, boolean isUseable) {
        String updateStatement =
                "UPDATE tools SET useable=" + (isUseable ? 1 : 0) + ", equippable=" + (isEquippable ? 1 : 0) +
                        ", isContainer=" + (isContainer ? 1 : 0) + " WHERE itemId=" + id + ";";
        db.execSQL(updateStatement);
    }

    /**
     * Both new columns default to 0, so existing rows read as not containers and not ignoring
     * weight. The view selects named columns, so it has to be dropped and recreated to expose
     * them. The columns are added before the view that names them is created.
     */
    public static void upgradeDBVersion17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE tools ADD COLUMN isContainer integer DEFAULT 0;");
        db.execSQL("ALTER TABLE tools ADD COLUMN ignoreWeight integer DEFAULT 0;");
        db.execSQL("DROP VIEW IF EXISTS toolsView");
        db.execSQL(CREATE_VIEW_VERSION_17);

        // vehicles become containers
        Cursor cursor = db.rawQuery("SELECT itemId FROM tools WHERE categoryId=4;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            updateStatuses(db, cursor.getInt(0), true, false, false);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Fresh-install path. The table must exist before the view that selects from it and before the
     * seed rows are inserted.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    /**
     * IF EXISTS makes each drop a no-op when the object is absent, so this can run on a partly
     * built schema.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS tools");
        db.execSQL("DROP VIEW IF EXISTS toolsView");
    }

    /**
     * Proficiency rows that refer to the tool are removed first, then the tools row, then the
     * items row of type 6. This deletes dependents before the row they point to, matching the
     * foreign key from tools.itemId to items.id.
     */
    public static void delete(SQLiteDatabase db, int id) {
        CharacterToolProfsTable.deleteTool(id, db);
        String deleteStatement = "DELETE FROM tools WHERE itemId=" + id + ";";
        db.execSQL(deleteStatement);
        ItemsTable.deleteItem(db, id, 6);
    }

    /**
     * Builds a catalog Tool with no placement: quantity 0, x, y and z 0, no slot and not equipped.
     * A stored flag counts as true only when it equals 1. Category and slot type each cost one
     * more query per row.
     */
    private static Tool createTool(
        Cursor cursor, SQLiteDatabase db
    ) {        
        EquipmentSlotType slotType = EquipSlotTypesTable.getSlotType(
                cursor.getInt(EQUIP_SLOT_ID_INDEX), db
        );
        return new Tool(
                cursor.getInt(ID_INDEX),
                cursor.getString(NAME_INDEX),
                ToolCategoriesTable.getToolCategory(cursor.getInt(CATEGORY_ID_INDEX), db),
                cursor.getInt(COST_INDEX),
                cursor.getString(COST_UNITS_INDEX),
                cursor.getDouble(WEIGHT_INDEX),
                cursor.getString(NOTES_INDEX),
                cursor.getInt(USEABLE_INDEX) == 1,
                cursor.getInt(EQUIPPABLE_INDEX) == 1,
                cursor.getInt(IS_CONTAINER_INDEX) == 1,
                cursor.getInt(IGNORE_WEIGHT_INDEX) == 1,
                slotType,
                0,
                0, 0, 0, null, false
        );
    }

    /**
     * Same mapping, but the placement values are passed through. The constructor takes quantity
     * before x, y and z, which is not the order this method receives them in.
     */
    private static Tool createTool(
            Cursor cursor, SQLiteDatabase db, int x, int y,
            int z, EquipmentSlot equipmentSlot, boolean equipped, int quantity
    ) {
        EquipmentSlotType slotType = EquipSlotTypesTable.getSlotType(
                cursor.getInt(EQUIP_SLOT_ID_INDEX), db
        );
        return new Tool(
                cursor.getInt(ID_INDEX),
                cursor.getString(NAME_INDEX),
                ToolCategoriesTable.getToolCategory(cursor.getInt(CATEGORY_ID_INDEX), db),
                cursor.getInt(COST_INDEX),
                cursor.getString(COST_UNITS_INDEX),
                cursor.getDouble(WEIGHT_INDEX),
                cursor.getString(NOTES_INDEX),
                cursor.getInt(USEABLE_INDEX) == 1,
                cursor.getInt(EQUIPPABLE_INDEX) == 1,
                cursor.getInt(IS_CONTAINER_INDEX) == 1,
                cursor.getInt(IGNORE_WEIGHT_INDEX) == 1,
                slotType,
                quantity, x, y, z, equipmentSlot, equipped
        );
    }

    /**
     * Returns null when no row has that id. On an empty cursor moveToFirst leaves isAfterLast
     * true, so createTool is never reached.
     */
    public static Tool getTool(int id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM toolsView WHERE id=" + id + ";", null);
        cursor.moveToFirst();
        Tool result = null;
        if (!cursor.isAfterLast()) {
            result = createTool(cursor, db);
        }
        cursor.close();
        return result;
    }

    /**
     * Parameters arrive as db, x, id, y, z, so callers must pass the id second. Returns null when
     * the id is not found.
     */
    public static Tool getTool(
            SQLiteDatabase db, int x, int id,
            int y, int z, EquipmentSlot equipmentSlot, boolean isEquipped, int quantity
    ) {
        Cursor cursor = db.rawQuery("SELECT * FROM toolsView WHERE id=" + id + ";", null);
        cursor.moveToFirst();
        Tool result = null;
        if (!cursor.isAfterLast()) {
            result = createTool(cursor, db, x, y, z, equipmentSlot, isEquipped, quantity);
        }
        cursor.close();
        return result;
    }

    /**
     * Lists every tool as an id and name pair. There is no ORDER BY, so the order is whatever
     * SQLite returns. The list is empty when the table has no rows.
     */
    public static List<ListObject> getTools(SQLiteDatabase db) {
        List<ListObject> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT id, name FROM toolsView;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Names are sorted ignoring case, so "lute" and "Lyre" order as they would if both were
     * lowercased.
     */
    public static List<ListObject> getToolsByCategoryId(SQLiteDatabase db, int categoryId) {
        List<ListObject> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(
                "SELECT id, name FROM toolsView WHERE categoryId=" + categoryId +
                        " ORDER BY name COLLATE NOCASE;", null
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }
    
    /**
     * Builds the WHERE clause one filter at a time; a null argument skips that filter. The first
     * filter present opens with " WHERE " and each later one adds " AND ". For example, categoryId
     * 3, equippable 1 and name "lu" give " WHERE categoryId=3 AND equippable=1 AND name LIKE
     * '%lu%'". With every argument null, all ids come back sorted by name.
     */
    public static List<Integer> getFilteredIds(
            SQLiteDatabase db, Integer categoryId,
            Integer useable, Integer equippable, String name, Integer existingFlag,
            Integer isContainer, List<Integer> existingIds
    ) {
        List<Integer> resultIds = new ArrayList<>();
        String whereClause = "";
        // categoryId is checked first, so when it is present it always opens the clause.
        whereClause = categoryId != null ? " WHERE categoryId="  + categoryId : whereClause;

        if (useable != null) {
            whereClause = whereClause.equals("") ? " WHERE useable=" : whereClause + " AND useable=";
            whereClause += useable;
        }
        
        if (equippable != null) {
            whereClause = whereClause.equals("") ? " WHERE equippable=" : whereClause + " AND equippable=";
            whereClause += equippable;
        }

        if (isContainer != null) {
            whereClause = whereClause.equals("") ? " WHERE isContainer=" : whereClause + " AND isContainer=";
            whereClause += isContainer;
        }
        
        // The name is matched as a substring on both sides. SQLite's LIKE ignores case for ASCII
        // letters, so "LU" also finds "Lute".
        if (name != null) {
            whereClause = whereClause.equals("") ?
                    " WHERE name LIKE '%" + Util.getSafeString(name) + "%'" :
                    whereClause + " AND name LIKE '%" + Util.getSafeString(name) + "%'";
        }
        
        // existingFlag 1 excludes the given ids, any other value keeps only them
        if (existingFlag != null) {
            // existingIds is read only when existingFlag is non-null, and its formatting for the
            // IN list is left to Util.convertIdsToString.
            String idsClause = Util.convertIdsToString(existingIds);
            whereClause = whereClause.equals("") ?
                    " WHERE " : whereClause + " AND ";
            whereClause +=
                    existingFlag == 1 ?
                            "id NOT IN (" + idsClause + ")" :
                            "id IN (" + idsClause + ")";
        }

        // The sort is by name, ignoring case, and only ids are returned, so callers load each tool
        // separately through getTool.
        String queryStatement = "SELECT id FROM toolsView" + whereClause + " ORDER BY name COLLATE NOCASE;";
        Cursor cursor = db.rawQuery(queryStatement, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            resultIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return resultIds;
    }

    /**
     * Reads the base table directly and returns the ids of category 4, the category seeded with
     * vehicles. No ORDER BY is applied.
     */
    public static List<Integer> getVehicleIds(SQLiteDatabase db) {
        List<Integer> result = new ArrayList<>();
        String queryStatement = "SELECT itemId FROM tools WHERE categoryId=4;";
        Cursor cursor = db.rawQuery(queryStatement, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }
    
    /**
     * Finds a stored tool equal to the given one. Name, cost, costUnits, weight and notes come
     * from the tool, while the four flags come from its category. Each candidate row must then
     * also match the slot type and category type ids. A null tool returns null at once. The tool's
     * category is used without a null check.
     */
    public static Tool findPerfectMatch(SQLiteDatabase db, Tool tool) {
        if (tool == null) {
            return null;
        } else {
            ToolCategory category = tool.getCategory();
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM toolsView WHERE name='" + Util.getSafeString(tool.getName()) +
                            "' AND useable=" + (category.isUseable() ? 1 : 0) +
                            " AND equippable=" + (category.isEquippable() ? 1 : 0) +
                            " AND cost=" + tool.getCost() +
                            " AND costUnits='" + Util.getSafeString(tool.getCostUnits()) +
                            "' AND weight=" + tool.getWeight() +
                            " AND notes='" + Util.getSafeString(tool.getNotes()) + "'" +
                            " AND isContainer=" + (category.isContainer() ? 1 : 0) +
                            " AND ignoreWeight=" + (category.isIgnoreWeightOfContents() ? 1: 0) + ";",
                    null
            );
            cursor.moveToFirst();
            List<Tool> prospects = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                // The row is kept only when its slot type and category are the found ones.
                EquipmentSlotType slotType = EquipSlotTypesTable.findPerfectMatch(
                        db, category.getEquipmentSlotType()
                );
                ToolCategoryType categoryType = ToolCategoriesTable.findPerfectMatch(
                        db, category.getCategoryType()
                );
                if (slotType != null && slotType.getId() == cursor.getInt(EQUIP_SLOT_ID_INDEX)
                        && categoryType != null && categoryType.getId() == cursor.getInt(CATEGORY_ID_INDEX)) {
                    prospects.add(createTool(cursor, db));
                }
                cursor.moveToNext();
            }
            cursor.close();

            // When several rows match, the first one in the view's return order is chosen.
            return prospects.size() == 0 ? null : prospects.get(0);
        }
    }
}
