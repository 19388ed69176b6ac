/*
 * Hosts the player-mode screen: a navigation drawer whose entries swap content fragments, plus
 * import and export through a file picker with a blocking progress dialog. The activity keeps
 * itself in a static field so fragments, popups and background callbacks can reach it, and it owns
 * the DS handle, which is opened on resume and closed on pause. Drawer clicks go to displayView,
 * which either replaces the fragment or, for the import entry, restores the previous selection and
 * starts reading a file. Finished file reads come back through finishReadingDriveFile, and
 * exported items are counted through a Handler until the progress dialog can close.
 */
package com.elvelia.ddnext;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.elvelia.ddnext.controllers.DDNextActivity;
import com.elvelia.ddnext.controllers.importing.ImportingPopup;
import com.elvelia.ddnext.controllers.importing.importing_character.ImportingCharacterPopup;
import com.elvelia.ddnext.controllers.player_mode.HomeFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageArmorTypesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageBackgroundsFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageCasterTypesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageClassesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageFeaturesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageItemsFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageLanguagesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageRacesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageSpellsFragment;
import com.elvelia.ddnext.controllers.player_mode.Popups.DiscordPopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.HelpPopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.LicensePopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.PrivacyPolicyPopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.SquireProDialog;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveFile;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.NavDrawerItem;
import com.elvelia.ddnext.model.OkDialog;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.sql.SQLException;
import java.util.ArrayList;

public class MainActivity extends DDNextActivity
{
    /**
     * Set in onCreate and read by the static getContext and by every Runnable and dialog here, so
     * it always points at the most recently created instance.
     */
    private static MainActivity context;
    /**
     * Position the drawer currently shows; refreshCurrentPage and onBackPressed read it.
     */
    private int currentPosition;
    private DS ds;

    /**
     * Last position whose fragment was actually shown, used to restore the selection when a
     * position has no fragment.
     */
    private int previousPosition = 0;
    /**
     * These indexes are used both as switch cases and as positions in drawerList and menuTitles,
     * so they must follow the order of the player_mode_menu_items array.
     */
    private final int CHARACTERS_INDEX = 0;
    private final int IMPORT_INDEX = 1;
    private final int ARMOR_TYPES_INDEX = 2;
    private final int BACKGROUNDS_INDEX = 3;
    private final int CASTER_TYPES_INDEX = 4;
    private final int CLASSES_INDEX = 5;
    private final int FEATURES_INDEX = 6;
    private final int ITEMS_INDEX = 7;
    private final int LANGUAGES_INDEX = 8;
    private final int RACES_INDEX = 9;
    private final int SPELLS_INDEX = 10;

    /**
     * Shared by showImporting, showExporting and messageHandler: the dialog, the callback to run
     * at the end, and the target and current count of finished items.
     */
    private ProgressDialog progress;
    private Runnable importExportFinished;
    private int numberToLoad;
    private int numberLoaded;

    public static MainActivity getContext()
    {
        return context;
    }

    /**
     * Valid only while ds is open, which is between onResume and onPause, since onPause closes it.
     */
    public SQLiteDatabase getDB()
    {
        return ds.getDB();
    }

    public DS getDs()
    {
        return ds;
    }

    public void openDB()
    {
        try {
            ds.open();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ds = new DS(this);
        try {
            ds.open();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        MainActivity.context = this;
    }

    @Override
    protected ArrayList<NavDrawerItem> getMenuItems()
    {
        // Titles and icons come from two parallel resource arrays, read by the same index i.
        String[] navMenuTitles = getResources().getStringArray(getMenuTitles());
        // nav drawer icons from resources
        TypedArray navMenuIcons = getResources()
                .obtainTypedArray(getMenuIcons());
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
        // adding nav drawer items to array
        for(int i = 0; i < navMenuTitles.length; i++)
        {
            // Only the third entry, the ARMOR_TYPES_INDEX position, is flagged as a header; every
            // other entry is a normal item.
            boolean header = i == 2;
            // getResourceId falls back to -1 when the icon array has no resource at index i.
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[i], navMenuIcons.getResourceId(i, -1), header));
        }
        //recycle icon array
        navMenuIcons.recycle();

        return navDrawerItems;
    }

    @Override
    protected void displayView(int position)
    {
        Fragment fragment;
        // Set before the switch, so a position with no fragment briefly holds here until
        // changeFragment resets it to previousPosition.
        currentPosition = position;
        // update the main content by replacing fragments
        switch (position)
        {
            case CHARACTERS_INDEX:
                fragment = HomeFragment.getCtx();
                changeFragment(fragment, position);
                break;
            // Import has no page of its own: passing null keeps the previous page selected. For
            // example, from Items (7), choosing Import sets currentPosition to 1, changeFragment
            // puts it back to 7, and then readFile starts.
            case IMPORT_INDEX:
                changeFragment(null, position);
                readFile();
                break;
            case ARMOR_TYPES_INDEX:
                fragment = ManageArmorTypesFragment.getCtx();
                changeFragment(fragment, position);
                break;
            case BACKGROUNDS_INDEX:
                fragment = ManageBackgroundsFragment.getCtx();
                changeFragment(fragment, position);
                break;
            case FEATURES_INDEX:
                fragment = ManageFeaturesFragment.getCtx();
                changeFragment(fragment, position);
                break;
            case ITEMS_INDEX:
                fragment = ManageItemsFragment.getCtx();
                changeFragment(fragment, position);
                break;
            case CLASSES_INDEX:
                fragment = ManageClassesFragment.getCtx();
                changeFragment(fragment, position);
                break;
            case RACES_INDEX:
                fragment = ManageRacesFragment.getCtx();
                changeFragment(fragment, position);
                break;
            case CASTER_TYPES_INDEX:
                fragment = ManageCasterTypesFragment.getCtx();
                changeFragment(fragment, position);
                break;
            case SPELLS_INDEX:
                fragment = ManageSpellsFragment.getCtx();
                changeFragment(fragment, position);
                break;
            case LANGUAGES_INDEX:
                fragment = ManageLanguagesFragment.getCtx();
                changeFragment(fragment, position);
                break;
            // Unknown positions leave currentPosition changed but neither swap the fragment nor
            // close the drawer.
            default:
                break;
        }
    }

    public void closeDrawer()
    {
        drawerLayout.closeDrawer(drawerList);
    }

    private void changeFragment(Fragment fragment, int position)
    {
        // On success the fragment is swapped and the drawer, title and previousPosition follow the
        // new position; on null only the selection goes back to previousPosition.
        if (fragment != null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();

            // update selected item and title, then close the drawer
            drawerList.setItemChecked(position, true);
            drawerList.setSelection(position);
            setTitle(menuTitles[position]);
            previousPosition = position;
        }
        else {
            // error in creating fragment
            drawerList.setItemChecked(previousPosition, true);
            drawerList.setSelection(previousPosition);
            currentPosition = previousPosition;
        }

        // Runs on both branches, so the drawer always closes after a selection.
        drawerLayout.closeDrawer(drawerList);
    }

    public void setPlayingMode(int charID)
    {
        // The character's order is updated in the database before the playing screen opens with
        // its id in the "id" extra.
        CharactersTable.updateOrder(ds.getDB(), charID);
        Intent intent = new Intent("com.elvelia.ddnext.PLAYING");
        intent.putExtra("id", charID);
        this.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        switch (item.getItemId()) {
            // Each menu entry opens its own popup built from the layout inflater; unknown ids go
            // to the superclass.
            case R.id.upgrade:
                new SquireProDialog(getLayoutInflater());
                return true;
            case R.id.discord:
                new DiscordPopup(getLayoutInflater());
                return true;
            case R.id.license:
                new LicensePopup(getLayoutInflater());
                return true;
            case R.id.privacyPolicy:
                new PrivacyPolicyPopup(getLayoutInflater());
                return true;
            case R.id.help:
                new HelpPopup(getLayoutInflater());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer, then leaves the activity only from the characters
        // page, and otherwise returns to the characters page.
        if(drawerLayout.isDrawerOpen(drawerList))
        {
            drawerLayout.closeDrawer(drawerList);
        }
        else if (currentPosition == 0)
        {
            super.onBackPressed();
        }
        else
        {
            displayView(0);
        }
    }

    @Override
    protected void onResume()
    {
        // The database is reopened before super.onResume so fragments resuming afterwards can use
        // it.
        openDB();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Closed before super.onPause, so getDB must not be used between pause and the next
        // resume.
        ds.close();
        super.onPause();
    }

    @Override
    protected int getMenuIcons()
    {
        return R.array.player_mode_menu_icons;
    }

    @Override
    protected int getMenuTitles()
    {
        return R.array.player_mode_menu_items;
    }

    @Override
    protected boolean showIcons()
    {
        return false;
    }

    /**
     * The given dialog is dismissed first, then any running PlayingActivity is killed before the
     * new one starts with the character id, page, auto-level-up flag and new-character flag as
     * extras.
     */
    public void restartPlayingActivity(int characterID, int page, boolean autoLevelUp, boolean newCharacter, AlertDialog alertDialog)
    {
        if (alertDialog != null)
            alertDialog.dismiss();
        Intent intent = new Intent("com.elvelia.ddnext.PLAYING");
        intent.putExtra("id", characterID);
        intent.putExtra("page", page);
        intent.putExtra("showAutoLevelUp", autoLevelUp);
        intent.putExtra("newCharacter", newCharacter);

        //Kill old activity
        PlayingActivity playingActivity = PlayingActivity.getContext();
        if (playingActivity != null)
            playingActivity.killActivity();

        startActivity(intent);
    }

    public void readFile()
    {
        // Without ddNextDrive nothing happens; otherwise the file picker opens only after
        // connectToGoogleDrive runs its callback.
        if (ddNextDrive != null) {
            connectToGoogleDrive(new Runnable() {
                @Override
                public void run()
                {
                    openFilePicker();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void startReadingDriveFile()
    {
        // showImporting creates a dialog, so it is posted to the UI thread through the static
        // context; this lets the method be called from any thread.
        Runnable r = new Runnable() {
            @Override
            public void run()
            {
                showImporting(null);
            }
        };
        context.runOnUiThread(r);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void finishReadingDriveFile(final DDNextDriveFile ddNextDriveFile)
    {
        // Chooses one of four outcomes: a null file is reported as corrupt, a non-empty error
        // string is shown as is, a file with objects is imported, and an empty object list shows a
        // "no items" message.
        Runnable r;
        if (ddNextDriveFile != null)
        {
            if (!ddNextDriveFile.getError().equals(""))
            {
                r = new Runnable() {
                    @Override
                    public void run()
                    {
                        new OkDialog(context, "Error Reading File", ddNextDriveFile.getError());
                    }
                };
            }
            else if (ddNextDriveFile.getObjects().size() > 0)
            {
                r = new Runnable()
                {

                    @Override
                    public void run()
                    {
                        //import objects
                        DDNextDriveImport ddNextDriveImport = (DDNextDriveImport) ddNextDriveFile.getObjects().get(0);
                        if (ddNextDriveImport.getClass() == PlayerCharacter.class)
                        {
                            ImportingCharacterPopup importingCharacterPopup = new ImportingCharacterPopup();
                            importingCharacterPopup.setPlayerCharacter((PlayerCharacter) ddNextDriveImport);
                            importingCharacterPopup.show(MainActivity.getContext().getSupportFragmentManager(), "");
                        } else
                            new ImportingPopup(HomeFragment.getCtx().getLayout(), HomeFragment.getCtx().getInflater(), ddNextDriveFile, null);
                    }
                };
            }
            else
            {
                r = new Runnable() {
                    @Override
                    public void run()
                    {
                        new OkDialog(context, "No items to import", "There were no items in the file to import. Please make sure you've chosen the correct file.");
                    }
                };
            }
        }
        else
        {
            r = new Runnable() {
                @Override
                public void run()
                {
                    new OkDialog(context, "Error Reading File", "The file may be corrupt or a wrong type of file. Please make sure you've chosen a valid file.");
                }
            };
        }
        // The importing dialog from startReadingDriveFile is dismissed before the result is
        // posted, so the result dialog is not hidden behind it.
        dismissProgress();
        context.runOnUiThread(r);
    }

    public void showImporting(Runnable importExportFinished)
    {
        // An import counts as one item, so a single itemExported call, or none if the caller
        // dismisses it directly, ends it.
        this.numberLoaded = 0;
        this.numberToLoad = 1;
        this.importExportFinished = importExportFinished;
        progress = new ProgressDialog(context, R.style.ddnext_dialog);
        // Not cancelable, so the dialog only goes away through dismissProgress.
        progress.setCancelable(false);
        progress.setMessage("Importing...\nThis may take a while.");
        progress.show();
    }

    public void showExporting(int numberToExport, Runnable importExportFinished)
    {
        // The counter is reset before the dialog shows, so counts from an earlier run are dropped.
        // With numberToExport of 3, the third itemExported call ends the export.
        this.numberLoaded = 0;
        this.importExportFinished = importExportFinished;
        this.numberToLoad = numberToExport;
        progress = new ProgressDialog(context, R.style.ddnext_dialog);
        progress.setCancelable(false);
        progress.setMessage("Exporting...\nThis may take a while.");
        progress.show();
    }

    public void dismissProgress()
    {
        // Safe before any dialog was made; calling it a second time dismisses a dialog that is
        // already gone.
        if (progress != null)
            progress.dismiss();
    }

    public void itemExported()
    {
        // Sends a message instead of touching the counter directly, so counting happens on the
        // thread that owns messageHandler and calls from other threads are queued one by one.
        messageHandler.sendEmptyMessage(0);
    }

    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);

            // The count is raised before it is compared, so a target of zero is never matched. At
            // equality the callback runs on the UI thread and the dialog closes; extra messages
            // push the count past the target and trigger nothing.
            numberLoaded++;
            if (numberLoaded == numberToLoad)
            {
                if (importExportFinished != null)
                    context.runOnUiThread(importExportFinished);

                dismissProgress();
            }
        }
    };

    /**
     * Reloads the data of the page being shown and then calls displayView again, which replaces
     * the same fragment and resets the drawer state. currentPosition never stays at IMPORT_INDEX
     * after displayView, so the import case needs no reload.
     */
    public void refreshCurrentPage()
    {
        // update the main content by replacing fragments
        switch (currentPosition)
        {
            case CHARACTERS_INDEX:
                HomeFragment.getCtx().updateCharacterList();
                break;
            case ARMOR_TYPES_INDEX:
                ManageArmorTypesFragment.getCtx().loadItems();
                break;
            case BACKGROUNDS_INDEX:
                ManageBackgroundsFragment.getCtx().loadItems();
                break;
            case FEATURES_INDEX:
                ManageFeaturesFragment.getCtx().loadItems();
                break;
            case ITEMS_INDEX:
                ManageItemsFragment.getCtx().loadItems();
                break;
            case CLASSES_INDEX:
                ManageClassesFragment.getCtx().loadItems();
                break;
            case RACES_INDEX:
                ManageRacesFragment.getCtx().loadItems();
                break;
            case CASTER_TYPES_INDEX:
                ManageCasterTypesFragment.getCtx().loadItems();
                break;
            case SPELLS_INDEX:
                ManageSpellsFragment.getCtx().loadItems();
                break;
            case LANGUAGES_INDEX:
                ManageLanguagesFragment.getCtx().loadItems();
                break;
        }
        displayView(currentPosition);
    }
}
