/*
 * Shows a full-screen dialog for adding or editing one background trait, and writes the changes
 * into the in-memory BackgroundDetail and the Background's per-type lists. The constructor
 * inflates the form, fills the type spinner and description from the detail, and wires Save and
 * Delete. The dialog field is assigned only at the end of the constructor, but it is read only
 * inside the click handlers, which cannot fire before the dialog is shown. Save validates, stores
 * the detail through saveBackgroundDetail, and asks the traits fragment to reload. Delete first
 * checks the database for characters that use the trait. An id of 0 marks a detail never added,
 * and -1 marks one added here but not yet stored.
 */
package com.elvelia.ddnext.controllers.add_background;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.Background.BackgroundDetailType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class AddEditBackgroundDetailPopup {

    private LayoutInflater inflater;

    private Background background;
    private BackgroundDetail backgroundDetail;

    private Spinner backgroundDetailType;
    /**
     * Rows in the same order as the spinner entries, so a selected position indexes this list
     * directly to reach the type id.
     */
    private List<ListObject> backgroundDetailTypeSource;
    private EditText description;
    private Button saveBtn;
    private Button deleteBtn;

    private AlertDialog dialog;

    public AddEditBackgroundDetailPopup(LinearLayout parent,
            LayoutInflater inflater, Background background,
            BackgroundDetail backgroundDetail) {
        // The view is not attached to parent because it is handed to the AlertDialog through
        // setView further down.
        View view = inflater.inflate(R.layout.edit_background_detail, parent,
                false);
        this.inflater = inflater;
        this.background = background;
        this.backgroundDetail = backgroundDetail;

        backgroundDetailType = (Spinner) view
                .findViewById(R.id.spBackgroundDetailType);
        // The detail must already carry a type, even when it is new, because its value picks the
        // initial spinner position below.
        backgroundDetailTypeSource = Util.getBackgroundDetailTypeSource();
        Util.setAdapter(backgroundDetailTypeSource, backgroundDetailType,
                AddBackgroundActivity.getContext());

        description = (EditText) view.findViewById(R.id.etDescription);

        saveBtn = (Button) view.findViewById(R.id.btnSave);
        deleteBtn = (Button) view.findViewById(R.id.btnDelete);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails, nothing is saved and the dialog stays open; validate has
                // already shown the popup listing the errors.
                if (validate()) {
                    saveBackgroundDetail();
                    dialog.dismiss();
                }
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any character that references this detail's id in the database blocks deletion;
                // their names are shown instead and the dialog stays open.
                List<ListObject> characters = CharactersTable
                        .getCharactersDependentOnBackgroundTrait(
                                AddBackgroundActivity.getContext().getDB(),
                                backgroundDetail.getId());
                if (characters.size() > 0) {
                    List<String> characterNames = new ArrayList<String>();
                    for (int i = 0; i < characters.size(); i++)
                        characterNames.add(characters.get(i).getName());
                    new ErrorMessagePopup(
                            null,
                            inflater,
                            "Cannot delete the background trait because the following characters are using it:",
                            characterNames, AddBackgroundActivity.getContext());
                } else {
                    // The order matters: the stored trait is deleted, then the in-memory copy
                    // leaves the background's list, and only then does the fragment reload, so the
                    // list it redraws no longer holds the trait.
                    AddBackgroundTraitsFragment.getCtx().deleteTrait(backgroundDetail);
                    removeTrait();
                    AddBackgroundTraitsFragment.getCtx().loadBackgroundDetails();
                    dialog.dismiss();
                }
            }
        });

        // set spinner selections
        backgroundDetailType.setSelection(Util.getSelectionIndex(
                backgroundDetailTypeSource,
                backgroundDetail.getBackgroundDetailType().getValue()));

        description.setText(backgroundDetail.getDescription());

        // a detail with an id of 0 is new and cannot be deleted yet
        deleteBtn.setVisibility(backgroundDetail.getId() == 0 ? View.GONE
                : View.VISIBLE);

        // The title uses the same id-0 test as the delete button, so a new detail reads "Add" and
        // has no Delete.
        String title = backgroundDetail.getId() == 0 ? "Add Background Detail"
                : "Edit Background Detail";
        dialog = new AlertDialog.Builder(AddBackgroundActivity.getContext(),
                R.style.ddnext_dialog).setTitle(title).setView(view).create();
        dialog.show();

        Util.setPopupFullScreen(dialog);
    }

    /**
     * Collects every problem into errors and shows them together in one popup. Only an exactly
     * empty description is rejected, so text of only spaces passes. Returns false exactly when
     * that popup was shown.
     */
    private boolean validate() {
        List<String> errors = new ArrayList<String>();

        boolean valid = true;

        if (description.getText().toString().equals("")) {
            valid = false;
            errors.add("enter a description");
        }

        if (!valid)
            new ErrorMessagePopup(null, inflater,
                    "Please fix the following items:", errors,
                    AddBackgroundActivity.getContext());

        return valid;
    }

    /**
     * Removes the first matching entry from the list that getTraits returns for the detail's
     * current type, so it has to run before the type is changed. Details added in this dialog all
     * share id -1, so they are matched by description instead. With two unsaved details of the
     * same text, the earlier one in the list is the one removed.
     */
    private void removeTrait() {
        List<BackgroundDetail> traits = background
                .getTraits(backgroundDetail.getBackgroundDetailType());
        if (backgroundDetail.getId() == -1) {
            // unsaved details have no real id, so match by description
            for (int i = 0; i < traits.size(); i++) {
                if (traits.get(i).getDescription()
                        .equals(backgroundDetail.getDescription())) {
                    traits.remove(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < traits.size(); i++) {
                if (traits.get(i).getId() == backgroundDetail.getId()) {
                    traits.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Handles three cases. A new detail (id 0) is marked -1 and appended to the list for its
     * chosen type. A detail whose type changed is moved from its old list to the new one.
     * Otherwise only the description is replaced in place. A type other than the five named falls
     * to default and is put in no list.
     */
    private void saveBackgroundDetail() {

        // The selected spinner position indexes backgroundDetailTypeSource, and that row's id is
        // mapped to the enum; position 2, for example, reads the id of the source's third entry.
        BackgroundDetailType backgroundTraitType = BackgroundDetailType
                .getBackgroundDetailType(backgroundDetailTypeSource.get(
                        backgroundDetailType.getSelectedItemPosition()).getId());

        String descriptionStr = description.getText().toString();

        // Setting -1 marks the detail as added but not stored, so the delete button shows when it
        // is reopened and removeTrait matches it by description.
        if (backgroundDetail.getId() == 0) {
            // add new
            backgroundDetail.setId(-1);
            backgroundDetail.setBackgroundDetailType(backgroundTraitType);
            backgroundDetail.setDescription(descriptionStr);
            switch (backgroundTraitType) {
            case VARIATION:
                background.getVariations().add(backgroundDetail);
                break;
            case PERSONALITY:
                background.getPersonalities().add(backgroundDetail);
                break;
            case IDEAL:
                background.getIdeals().add(backgroundDetail);
                break;
            case BOND:
                background.getBonds().add(backgroundDetail);
                break;
            case FLAW:
                background.getFlaws().add(backgroundDetail);
                break;
            default:
                break;
            }
        } else if (backgroundTraitType != backgroundDetail
                .getBackgroundDetailType()) {
            // remove from old
            removeTrait();
            // add to new
            backgroundDetail.setBackgroundDetailType(backgroundTraitType);
            // The description is written only after removeTrait, so an unsaved detail is still
            // looked up by the text it was stored under.
            backgroundDetail.setDescription(descriptionStr);
            switch (backgroundTraitType) {
            case VARIATION:
                background.getVariations().add(backgroundDetail);
                break;
            case PERSONALITY:
                background.getPersonalities().add(backgroundDetail);
                break;
            case IDEAL:
                background.getIdeals().add(backgroundDetail);
                break;
            case BOND:
                background.getBonds().add(backgroundDetail);
                break;
            case FLAW:
                background.getFlaws().add(backgroundDetail);
                break;
            default:
                break;
            }
        } else {
            // edit existing
            backgroundDetail.setDescription(descriptionStr);
        }

        // Runs after all three branches, so the fragment shows the added, moved or edited detail.
        AddBackgroundTraitsFragment.getCtx().loadBackgroundDetails();
    }

}
