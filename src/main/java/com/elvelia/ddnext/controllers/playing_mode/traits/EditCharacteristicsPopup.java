/*
 * Shows a full-screen dialog for editing a character's physical traits, gender, alignment and
 * deity, prefilled from the character. Gender and alignment spinners are backed by lists from Util
 * and are stored by item name, then mapped back to positions by name when the dialog opens.
 * Pressing Save writes all fields to the database through the character in one call and asks the
 * activity to refresh its characteristics view; there is no validation step.
 */
package com.elvelia.ddnext.controllers.playing_mode.traits;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public class EditCharacteristicsPopup {

    private EditText height;
    private EditText weight;
    private EditText age;
    private EditText eyeColor;
    private EditText hairColor;
    private EditText skinColor;
    private Spinner gender;
    private Spinner alignment;
    private EditText deity;

    private PlayerCharacter playerCharacter;

    /**
     * Kept as fields so the save listener can turn spinner positions back into names.
     */
    private List<ListObject> genderSource;
    private List<ListObject> alignmentSource;

    public EditCharacteristicsPopup(LinearLayout parent, LayoutInflater inflater, PlayerCharacter playerCharacter) {
        View layout = inflater.inflate(R.layout.edit_characteristics_popup, parent, false);
        this.playerCharacter = playerCharacter;

        height = (EditText)layout.findViewById(R.id.etCharacterHeight);
        weight = (EditText)layout.findViewById(R.id.etCharacterWeight);
        age = (EditText)layout.findViewById(R.id.etCharacterAge);
        eyeColor = (EditText)layout.findViewById(R.id.etCharacterEyeColor);
        hairColor = (EditText)layout.findViewById(R.id.etCharacterHairColor);
        skinColor = (EditText)layout.findViewById(R.id.etCharacterSkinColor);
        gender = (Spinner)layout.findViewById(R.id.spCharacterGender);
        alignment = (Spinner)layout.findViewById(R.id.spCharacterAlignment);
        deity = (EditText)layout.findViewById(R.id.etCharacterDeity);

        genderSource = Util.getGenderSource();
        Util.setAdapter(genderSource, gender, PlayingActivity.getContext());

        alignmentSource = Util.getAlignmentsSource();
        Util.setAdapter(alignmentSource, alignment, PlayingActivity.getContext());

        // Must run after both adapters are set, since it selects spinner positions within them.
        initializeFields();

        DialogInterface.OnClickListener onSaveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                // Weight and age are read through Util.getValue while the other text fields are
                // passed as raw strings.
                playerCharacter.updateCharacteristics(db,
                        height.getText().toString(),
                        Util.getValue(weight),
                        Util.getValue(age),
                        eyeColor.getText().toString(),
                        hairColor.getText().toString(),
                        skinColor.getText().toString(),
                        genderSource.get(gender.getSelectedItemPosition()).getName(),
                        alignmentSource.get(alignment.getSelectedItemPosition()).getName(),
                        deity.getText().toString());
                PlayingActivity.getContext().updateTraitCharacteristics();
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Characteristics")
                .setView(layout)
                .setNegativeButton("Save", onSaveClickListener)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    private void initializeFields() {
        height.setText(playerCharacter.getHeight());
        // A stored weight or age of 0 is shown as an empty field rather than "0".
        weight.setText(playerCharacter.getWeight() == 0 ? "" : playerCharacter.getWeight() + "");
        age.setText(playerCharacter.getAge() != 0 ? playerCharacter.getAge() + "" : "");
        eyeColor.setText(playerCharacter.getEyes());
        hairColor.setText(playerCharacter.getHair());
        skinColor.setText(playerCharacter.getSkin());
        deity.setText(playerCharacter.getDeity());

        // Stored names are mapped back to spinner positions in the same lists used when saving.
        gender.setSelection(Util.getSelectionIndex(genderSource, playerCharacter.getGender()));
        alignment.setSelection(Util.getSelectionIndex(alignmentSource, playerCharacter.getAlignment()));

        // focus on the first field
        height.requestFocus();
    }
}
