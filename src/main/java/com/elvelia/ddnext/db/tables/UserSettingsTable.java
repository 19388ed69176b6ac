/*
 * Keeps one row of per-user settings in the userSettings table: the stored app version, the
 * preferred mode, and a set of integer acknowledgement flags where 1 means the notice was seen.
 * CREATE_TABLE makes only the two integer columns, and initializeTable fills the row through
 * initializeData. Each flag column is added later by its upgradeDBVersion method with a default of
 * 0, so a flag can be read or set only after that upgrade has run. Every update statement lacks a
 * WHERE clause and every reader takes just the first row, which relies on the table holding a
 * single row.
 */
package com.elvelia.ddnext.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserSettingsTable
{
    public static final String USER_SETTINGS_TABLE = "userSettings";

    public static final String COL_APP_VERSION = "appVersion";
    public static final String COL_PREFERRED_MODE = "preferredMode";
    public static final String COL_SRD5_ACKNOWLEDGED = "srd5Acknowledged";
    public static final String COL_SQUIRE_PRO_ACKNOWLEDGED = "squireProAcknowledged";
    public static final String COL_WEB_APP_ACKNOWLEDGED = "webAppAcknowledged";
    public static final String COL_KICKSTARTER_PREVIEW_ACKNOWLEDGED = "kickstarterPreviewAcknowledged";
    public static final String COL_KICKSTARTER_LIVE_ACKNOWLEDGED = "kickstarterLiveAcknowledged";
    public static final String COL_WEBAPP_LIVE_ACKNOWLEDGED = "webappLiveAcknowledged";
    public static final String COL_MAGRID_KICKSTARTER_PREVIEW_ACKNOWLEDGED = "magridKickstarterPreviewAcknowledged";
    public static final String COL_MAGRID_KICKSTARTER_LIVE_ACKNOWLEDGED = "magridKickstarterLiveAcknowledged";

    public static final String CREATE_TABLE = "CREATE TABLE " + USER_SETTINGS_TABLE + " (" +
        COL_APP_VERSION + " integer not null, " +
        COL_PREFERRED_MODE + " integer not null " +
        ");";

    /**
     * Lazily created singleton; the constructor stores itself here, so getContext only has to call
     * new.
     */
    private static UserSettingsTable context = null;

    public static UserSettingsTable getContext()
    {
        if(context == null)
        {
            // The new instance is not kept here because the constructor has already assigned it to
            // context.
            new UserSettingsTable();
        }

        return context;
    }

    public UserSettingsTable()
    {
        context = this;
    }

    /**
     * The values go into the SQL text as plain integers; initializeData calls this once so that
     * the updates below have a row to change.
     */
    public static void insert(SQLiteDatabase db, int appVersion, int preferredMode)
    {
        db.execSQL("INSERT INTO " + USER_SETTINGS_TABLE + " (" + COL_APP_VERSION + ", " + COL_PREFERRED_MODE + ") VALUES (" + appVersion + ", " + preferredMode + ");");
    }

    public static void update(SQLiteDatabase db, int appVersion, int preferredMode)
    {
        // With no WHERE clause this overwrites both columns on every row, which is the single
        // settings row.
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_APP_VERSION + "=" + appVersion + ", " + COL_PREFERRED_MODE + "=" + preferredMode + ";");
    }

    public static void updateAppVersion(SQLiteDatabase db, int appVersion)
    {
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_APP_VERSION + "=" + appVersion + ";");
    }

    public static void updatePreferredMode(SQLiteDatabase db, int preferredMode)
    {
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_PREFERRED_MODE + "=" + preferredMode + ";");
    }

    /**
     * Needs the srd5Acknowledged column added by upgradeDBVersion26.
     */
    public static void acknowledgeSRD5(SQLiteDatabase db)
    {
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_SRD5_ACKNOWLEDGED + "=1;");
    }

    public static void initializeData(SQLiteDatabase db)
    {
        // Seeds the single row with app version 51 and preferred mode 1, the same mode
        // getPreferredMode falls back to when the table is empty.
        insert(db, 51, 1);
    }

    public static void initializeTable(SQLiteDatabase db)
    {
        // The table must exist before initializeData inserts its row.
        db.execSQL(CREATE_TABLE);

        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db)
    {
        // IF EXISTS lets this run when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + USER_SETTINGS_TABLE);
    }

    public static int getPreferredMode(SQLiteDatabase db)
    { /**< return which mode is preferred by the user; defaults to 1 if no entry */
        int ret = 1;
        Cursor c = db.rawQuery("SELECT " + COL_PREFERRED_MODE + " FROM " + USER_SETTINGS_TABLE + ";", null);
        // On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast
        // catches the no-row case and the default stays.
        c.moveToFirst();
        if(!c.isAfterLast())
            ret = c.getInt(0);
        c.close();
        return ret;
    }

    public static boolean isSquireProAcknowledged(SQLiteDatabase db)
    { /**< return if the user has acknowledged the Squire Pro notice; true if no entry */
        // Starting at 1 makes an empty table read as acknowledged; with a row present only a
        // stored 1 gives true, so the column default 0 reads as false.
        int ret = 1;
        Cursor c = db.rawQuery("SELECT " + COL_SQUIRE_PRO_ACKNOWLEDGED + " FROM " + USER_SETTINGS_TABLE + ";", null);
        c.moveToFirst();
        if(!c.isAfterLast())
            ret = c.getInt(0);
        c.close();
        return ( ret == 1 ? true : false );
    }

    /**
     * Needs the column added by upgradeDBVersion27.
     */
    public static void acknowledgeSquirePro(SQLiteDatabase db)
    {
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_SQUIRE_PRO_ACKNOWLEDGED + "=1;");
    }

    public static boolean isWebAppAcknowledged(SQLiteDatabase db)
    { /**< return if the user has acknowledged the web app notice; true if no entry */
        int ret = 1;
        Cursor c = db.rawQuery("SELECT " + COL_WEB_APP_ACKNOWLEDGED + " FROM " + USER_SETTINGS_TABLE + ";", null);
        c.moveToFirst();
        if(!c.isAfterLast())
            ret = c.getInt(0);
        c.close();
        return ( ret == 1 ? true : false );
    }

    /**
     * Needs the column added by upgradeDBVersion30.
     */
    public static void acknowledgeWebApp(SQLiteDatabase db)
    {
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_WEB_APP_ACKNOWLEDGED + "=1;");
    }

    public static int getAppVersion(SQLiteDatabase db)
    { /**< get the stored app version */
        int ret = -1; /*< -1 if no entry */
        Cursor c = db.rawQuery("SELECT " + COL_APP_VERSION + " FROM " + USER_SETTINGS_TABLE + ";", null);
        c.moveToFirst();
        if(!c.isAfterLast())
            ret = c.getInt(0);
        c.close();
        return ret;
    }

    /**
     * Each upgrade step adds its flag columns with DEFAULT 0, which fills the existing settings
     * row with 0, meaning not acknowledged.
     */
    public static void upgradeDBVersion26(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE " + USER_SETTINGS_TABLE + " ADD COLUMN " + COL_SRD5_ACKNOWLEDGED + " integer DEFAULT 0;");
    }

    public static void upgradeDBVersion27(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE " + USER_SETTINGS_TABLE + " ADD COLUMN " + COL_SQUIRE_PRO_ACKNOWLEDGED + " integer DEFAULT 0;");
    }
    public static void upgradeDBVersion30(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE " + USER_SETTINGS_TABLE + " ADD COLUMN " + COL_WEB_APP_ACKNOWLEDGED + " integer DEFAULT 0;");
    }

    public static void upgradeDBVersion31(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE " + USER_SETTINGS_TABLE + " ADD COLUMN " + COL_KICKSTARTER_PREVIEW_ACKNOWLEDGED + " integer DEFAULT 0;");
    }

    public static void upgradeDBVersion32(SQLiteDatabase db)
    {
        acknowledgeKickstarterPreview(db);    // existing users are marked as having seen the preview notice

        // The preview column must already exist from upgradeDBVersion31; it is set first, and the
        // live column added afterwards starts at 0.
        db.execSQL("ALTER TABLE " + USER_SETTINGS_TABLE + " ADD COLUMN " + COL_KICKSTARTER_LIVE_ACKNOWLEDGED + " integer DEFAULT 0;");
    }

    public static void upgradeDBVersion33(SQLiteDatabase db)
    {
        // Needs the live column from upgradeDBVersion32; the webapp live column added next starts
        // at 0 for the existing row.
        acknowledgeKickstarterLive(db);  // existing users are marked as having seen the live notice

        db.execSQL("ALTER TABLE " + USER_SETTINGS_TABLE + " ADD COLUMN " + COL_WEBAPP_LIVE_ACKNOWLEDGED + " integer DEFAULT 0;");
    }

    public static void upgradeDBVersion34(SQLiteDatabase db)
    {
        // Both columns are added without being set, so on an existing row both start at 0.
        db.execSQL("ALTER TABLE " + USER_SETTINGS_TABLE + " ADD COLUMN " + COL_MAGRID_KICKSTARTER_PREVIEW_ACKNOWLEDGED + " integer DEFAULT 0;");
        db.execSQL("ALTER TABLE " + USER_SETTINGS_TABLE + " ADD COLUMN " + COL_MAGRID_KICKSTARTER_LIVE_ACKNOWLEDGED + " integer DEFAULT 0;");
    }

    /**
     * Unlike getPreferredMode and the other early readers, this reads the first row without an
     * isAfterLast check, so it expects the settings row to exist; only a stored 1 yields true.
     */
    public static boolean isSRD5ComplianceAcknowledged(SQLiteDatabase db)
    {
        Cursor c = db.rawQuery("SELECT " +  COL_SRD5_ACKNOWLEDGED + " FROM " + USER_SETTINGS_TABLE + ";", null);
        c.moveToFirst();
        boolean srd5Acknowledged = (c.getInt(0) == 1);
        c.close();
        return srd5Acknowledged;
    }

    /**
     * Same first-row read as isSRD5ComplianceAcknowledged, on the column added by
     * upgradeDBVersion31.
     */
    public static boolean isKickstarterPreviewAcknowledged(SQLiteDatabase db)
    {
        Cursor c = db.rawQuery("SELECT " +  COL_KICKSTARTER_PREVIEW_ACKNOWLEDGED + " FROM " + USER_SETTINGS_TABLE + ";", null);
        c.moveToFirst();
        boolean kickstarterPreviewAcknowledged = (c.getInt(0) == 1);
        c.close();
        return kickstarterPreviewAcknowledged;
    }

    /**
     * Same first-row read, on the column added by upgradeDBVersion34.
     */
    public static boolean isMagridKickstarterPreviewAcknowledged(SQLiteDatabase db)
    {
        Cursor c = db.rawQuery("SELECT " +  COL_MAGRID_KICKSTARTER_PREVIEW_ACKNOWLEDGED + " FROM " + USER_SETTINGS_TABLE + ";", null);
        c.moveToFirst();
        boolean kickstarterPreviewAcknowledged = (c.getInt(0) == 1);
        c.close();
        return kickstarterPreviewAcknowledged;
    }

    /**
     * Also called by upgradeDBVersion32 to mark the existing row.
     */
    public static void acknowledgeKickstarterPreview(SQLiteDatabase db)
    {
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_KICKSTARTER_PREVIEW_ACKNOWLEDGED + "=1;");
    }

    public static void acknowledgeMagridKickstarterPreview(SQLiteDatabase db)
    {
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_MAGRID_KICKSTARTER_PREVIEW_ACKNOWLEDGED + "=1;");
    }

    /**
     * Same first-row read, on the column added by upgradeDBVersion32.
     */
    public static boolean isKickstarterLiveAcknowledged(SQLiteDatabase db)
    {
        Cursor c = db.rawQuery("SELECT " +  COL_KICKSTARTER_LIVE_ACKNOWLEDGED + " FROM " + USER_SETTINGS_TABLE + ";", null);
        c.moveToFirst();
        boolean kickstarterLiveAcknowledged = (c.getInt(0) == 1);
        c.close();
        return kickstarterLiveAcknowledged;
    }

    /**
     * Same first-row read, on the second column added by upgradeDBVersion34.
     */
    public static boolean isMagridKickstarterLiveAcknowledged(SQLiteDatabase db)
    {
        Cursor c = db.rawQuery("SELECT " +  COL_MAGRID_KICKSTARTER_LIVE_ACKNOWLEDGED + " FROM " + USER_SETTINGS_TABLE + ";", null);
        c.moveToFirst();
        boolean kickstarterLiveAcknowledged = (c.getInt(0) == 1);
        c.close();
        return kickstarterLiveAcknowledged;
    }

    /**
     * Also called by upgradeDBVersion33 to mark the existing row.
     */
    public static void acknowledgeKickstarterLive(SQLiteDatabase db)
    {
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_KICKSTARTER_LIVE_ACKNOWLEDGED + "=1;");
    }

    public static void acknowledgeMagridKickstarterLive(SQLiteDatabase db)
    {
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_MAGRID_KICKSTARTER_LIVE_ACKNOWLEDGED + "=1;");
    }

    /**
     * Same first-row read, on the column added by upgradeDBVersion33.
     */
    public static boolean isWebappLiveAcknowledged(SQLiteDatabase db)
    {
        Cursor c = db.rawQuery("SELECT " +  COL_WEBAPP_LIVE_ACKNOWLEDGED + " FROM " + USER_SETTINGS_TABLE + ";", null);
        c.moveToFirst();
        boolean webappLiveAcknowledged = (c.getInt(0) == 1);
        c.close();
        return webappLiveAcknowledged;
    }

    public static void acknowledgeWebappLive(SQLiteDatabase db)
    {
        db.execSQL("UPDATE " + USER_SETTINGS_TABLE + " SET " + COL_WEBAPP_LIVE_ACKNOWLEDGED + "=1;");
    }
}
