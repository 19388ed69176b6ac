/*
 * Shows a manage popup for one player character, with a summary of race, classes, HP, AC, speed,
 * initiative, proficiency, carried weight and the six ability scores. Play switches MainActivity
 * into playing mode for this character. Edit starts a separate screen with the character's id, and
 * delete confirms before removing the character and refreshing the HomeFragment list. Export first
 * opens ExportNamePopup with this popup as its Exporting callback; continueExport then connects to
 * Google Drive, shows the exporting dialog and writes the character on a background thread. The
 * exportSuccess and exportError fields carry the result from that thread to the exportFinished
 * runnable, which reports it and resets both.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.Exporting;
import com.elvelia.ddnext.controllers.player_mode.HomeFragment;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveFile;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.OkDialog;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class CharacterPopup extends ManagePopup implements Exporting {
    private PlayerCharacter playerCharacter;
    /**
     * This popup passed as the Exporting callback that later receives continueExport.
     */
    private CharacterPopup context = this;
    /**
     * Written by the export thread, read by exportFinished, and reset to false after each report.
     */
    private boolean exportSuccess;
    /**
     * An empty string means no specific message. writeItem clears it and sets it when the item is
     * missing, and exportFinished falls back to a generic message when it is still empty.
     */
    private String exportError;
    private LinearLayout layout;

    public CharacterPopup(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter) {
        super(layout, inflater);

        // Play and Export are made visible here; the other popups in these files leave them alone
        // and implement those clicks as empty methods.
        play.setVisibility(View.VISIBLE);
        export.setVisibility(View.VISIBLE);

        // Assigned before showPopup() because the title and info overrides read the character.
        this.playerCharacter = playerCharacter;
        showPopup();
    }

    @Override
    protected String getPopupTitle() {
        return playerCharacter.getName();
    }

    @Override
    protected View getInfo() {
        View infoView = inflater.inflate(R.layout.character_info, layout, false);

        // From here on, this class's own layout field points at the ability-score container inside
        // the inflated view, and exportClick later passes that field on.
        layout = (LinearLayout) infoView.findViewById(R.id.llCharacterAbilityScores);
        TextView tvLevelRaceClass = (TextView) infoView.findViewById(R.id.tvLevelRaceClass);
        TextView tvHP = (TextView) infoView.findViewById(R.id.tvHP);
        TextView tvAC = (TextView) infoView.findViewById(R.id.tvAC);
        TextView tvSpeed = (TextView) infoView.findViewById(R.id.tvSpeed);
        TextView tvInit = (TextView) infoView.findViewById(R.id.tvInitiative);
        TextView tvProficiency = (TextView) infoView.findViewById(R.id.tvProficiency);
        TextView tvCarrying = (TextView) infoView.findViewById(R.id.tvCarrying);
        TextView tvStr = (TextView) infoView.findViewById(R.id.tvStr);
        TextView tvDex = (TextView) infoView.findViewById(R.id.tvDex);
        TextView tvCon = (TextView) infoView.findViewById(R.id.tvCon);
        TextView tvInt = (TextView) infoView.findViewById(R.id.tvInt);
        TextView tvWis = (TextView) infoView.findViewById(R.id.tvWis);
        TextView tvCha = (TextView) infoView.findViewById(R.id.tvCha);

        // Race on the first line and the class names on the second.
        tvLevelRaceClass.setText(playerCharacter.getRace().getName() + "\n" + playerCharacter.getClassNames());
        tvHP.setText(playerCharacter.getCurrentHP() + "/" + playerCharacter.getMaxHPTotal());
        tvAC.setText(playerCharacter.getAC() + "");
        tvSpeed.setText(playerCharacter.getSpeed() + "");
        tvInit.setText(playerCharacter.getInitiativeModifierString());
        tvProficiency.setText(playerCharacter.getProfBonus());
        tvCarrying.setText(Util.getWeight(playerCharacter.getTotalCarryingWeight(),3) + " lbs");
        // Ability indexes: 1 STR, 2 DEX, 3 CON, 4 INT, 5 WIS, 6 CHA
        tvStr.setText(getScore(1));
        tvDex.setText(getScore(2));
        tvCon.setText(getScore(3));
        tvInt.setText(getScore(4));
        tvWis.setText(getScore(5));
        tvCha.setText(getScore(6));

        return infoView;
    }

    /**
     * Formats one ability as the score followed by its modifier in parentheses. For example, a
     * score of 14 with a modifier of 2 gives "14 (" plus convertScoreToString(2) plus ")".
     */
    private String getScore(int index) {
        return playerCharacter.getAbilityScore(index) + " (" + Util.convertScoreToString(playerCharacter.getAbilityModifier(index)) + ")";
    }

    @Override
    protected void playClick() {
        // Switches the app into playing mode for this character's id, then closes the popup.
        MainActivity.getContext().setPlayingMode(playerCharacter.getId());
        dismissPopup();
    }

    @Override
    protected void exportClick() {
        // Only asks for a name at this point; the export itself starts when continueExport is
        // called on this popup.
        new ExportNamePopup(layout, inflater, playerCharacter.getName(), context, null);
    }

    /**
     * Runs on the export thread. A null item sets an error message and returns false. Otherwise
     * the item is wrapped as the single entry of a DDNextDriveFile, and the result of writing that
     * file to MainActivity's drive handle under the chosen name is returned.
     */
    private boolean writeItem(DDNextDriveImport item, String fileName) {
        // Cleared first, so a failure from writeFile that sets no message leads exportFinished to
        // use its generic text.
        exportError = "";

        if (item == null) {
            exportError = "Unable to find the item to export.";
            return false;
        }

        // Add item to list
        List<DDNextDriveImport> exports = new ArrayList<DDNextDriveImport>();
        exports.add(item);

        // Create file
        DDNextDriveFile ddNextFile = new DDNextDriveFile(exports);
        return ddNextFile.writeFile(MainActivity.getContext().getDdNextDrive(), fileName);
    }

    @Override
    protected void editClick() {
        Intent intent = new Intent("com.elvelia.ddnext.ADDEDITCHARACTER");
        intent.putExtra("id", playerCharacter.getId());
        MainActivity.getContext().startActivity(intent);

        dismissPopup();
    }

    @Override
    protected void deleteClick() {
        // The delete and the home list refresh happen only after the user confirms.
        new YesNoDialog(MainActivity.getContext(), "Delete Character?", "Are you sure you want to delete this character? This can not be undone.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SQLiteDatabase db = MainActivity.getContext().getDB();
                playerCharacter.deleteCharacter(db);
                HomeFragment.getCtx().updateCharacterList();
                dismissPopup();
            }
        }).show();
    }

    /**
     * Sets up two steps in order: after the drive connection, show the exporting dialog and start
     * the write thread; when MainActivity signals the end, report the result. The popup is
     * dismissed right after the connection is requested, without waiting for either step.
     */
    @Override
    public void continueExport(final String exportName, List<ListObject> overwrites) {
        // Things to do after export finishes
        final Runnable exportFinished = new Runnable() {
            @Override
            public void run() {
                // Success and failure each get their own OkDialog, using the flags left by the
                // export thread.
                if (exportSuccess) {
                    new OkDialog(MainActivity.getContext(), "Export Successful", "Your exported file will be available on your GoogleDrive.");
                } else {
                    if (exportError.equals("")) exportError = "Unable to export the item.";
                    new OkDialog(MainActivity.getContext(), "Error", exportError);
                }
                // Both fields are reset so the next export starts from a clean state.
                exportSuccess = false;
                exportError = "";
            }
        };

        // Things to do after connecting to google drive
        final Runnable connectToGoogleDrive = new Runnable() {
            @Override
            public void run() {
                // Show exporting dialog
                MainActivity.getContext().showExporting(1, exportFinished);

                // Export
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        SQLiteDatabase db = MainActivity.getContext().getDB();
                        // exportSuccess is set before itemExported, so the result is in place when
                        // MainActivity is told the item is done.
                        exportSuccess = writeItem(CharactersTable.getItem(playerCharacter.getId(), db), exportName);
                        MainActivity.getContext().itemExported();
                    }
                };
                t.start();
            }
        };

        // The export runnable runs only after MainActivity has connected to Google Drive.
        MainActivity.getContext().connectToGoogleDrive(connectToGoogleDrive);
        dismissPopup();
    }
}
