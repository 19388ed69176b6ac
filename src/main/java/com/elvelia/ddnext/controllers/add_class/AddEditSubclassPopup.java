/*
 * Builds, fills and shows a full-screen dialog for adding or editing one subclass of a class, all
 * inside the constructor. A subclass id of 0 marks a new subclass: the dialog is titled "Add
 * Subclass" and the delete button is hidden. Save runs validation first, then writes the fields
 * into the passed Subclass object. A new subclass is given id -1 and appended to the class's
 * subclass list, and the basic-info fragment is asked to reload its list. Delete first looks up
 * characters that use the subclass and refuses with an error popup listing their names if there
 * are any.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.spells.CasterTypesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.CasterType;

import java.util.ArrayList;
import java.util.List;

/*
Controller for the popup that lets you edit a subclass's details
*/
public class AddEditSubclassPopup
{
    private CharacterClass characterClass;
    private Subclass subclass;

    private EditText name;
    private EditText description;
    private Spinner casterType;

    private Button saveBtn;
    private Button deleteBtn;

    private LayoutInflater inflater;

    /**
     * Caster types shown in the spinner; spinner positions index this list, which is how
     * saveSubclass turns the selected position back into a caster type id.
     */
    private List<ListObject> casterTypeSource;

    private AlertDialog dialog;

    public AddEditSubclassPopup(LinearLayout parent, LayoutInflater inflater, CharacterClass characterClass, Subclass subclass)
    {
        View view = inflater.inflate(R.layout.edit_subclass_popup, parent, false);

        this.inflater = inflater;

        this.characterClass = characterClass;
        this.subclass = subclass;

        name = view.findViewById(R.id.etName);
        description = view.findViewById(R.id.etDescription);
        casterType = view.findViewById(R.id.spCasterType);

        saveBtn = view.findViewById(R.id.btnSave);
        deleteBtn = view.findViewById(R.id.btnDelete);

        casterTypeSource = CasterTypesTable.getCasterTypesSource(AddClassActivity.getContext().getDB(), false);
        Util.setAdapter(casterTypeSource, casterType, AddClassActivity.getContext());

        saveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (validate())
                {
                    saveSubclass();
                    dialog.dismiss();
                }
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A subclass still in use by any character must not be removed, so the characters
                // that depend on it are fetched first.
                List<ListObject> characters = CharactersTable.getCharactersDependentOnSubclass(AddClassActivity.getContext().getDB(), subclass.getId());
                if(characters.size() > 0)
                {
                    List<String> names = new ArrayList<>();
                    for(int i=0; i<characters.size(); ++i)
                    {
                        names.add(characters.get(i).getName());
                    }
                    new ErrorMessagePopup(null, inflater, "Cannot delete the subclass because the following characters are using it:", names, AddClassActivity.getContext());
                }
                else
                {
                    // Removes the subclass and then reloads so the basic-info list no longer shows
                    // it.
                    AddClassBasicInfoFragment.getCtx().deleteSubclass(subclass);
                    AddClassBasicInfoFragment.getCtx().loadSubclasses();
                    dialog.dismiss();
                }
            }
        });

        name.setText(subclass.getName());
        description.setText(subclass.getDescription());
        // Selects the spinner entry whose id matches the subclass's current caster type; the
        // subclass needs a non-null caster type for this to work.
        casterType.setSelection(Util.getSelectionIndex(casterTypeSource, subclass.getCasterType().getId()));
        deleteBtn.setVisibility(subclass.getId() == 0 ? View.GONE : View.VISIBLE);

        String title = subclass.getId() == 0 ? "Add Subclass" : "Edit Subclass";
        // The dialog field is assigned here, after the button listeners were attached; they only
        // use it on click, which can happen only once the dialog is shown.
        dialog = new AlertDialog.Builder(AddClassActivity.getContext(), R.style.ddnext_dialog)
                    .setTitle(title)
                    .setView(view)
                    .create();
        dialog.show();
        // Applied after show().
        Util.setPopupFullScreen(dialog);
    }

    private boolean validate()
    {
        boolean result = true;
        List<String> messages = new ArrayList<>();
        // Only an exactly empty name is rejected; a name of spaces such as "  " passes.
        if(name.getText().toString().equals(""))
        {
            messages.add("enter a name");
            result = false;
        }
        if(!result)
        {
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", messages, AddClassActivity.getContext());
        }
        return result;
    }

    private void saveSubclass()
    {
        // The Subclass passed to the constructor is edited in place, so an existing subclass picks
        // up the changes without being added again.
        subclass.setName(name.getText().toString());
        subclass.setDescription(description.getText().toString());
        SQLiteDatabase db = AddClassActivity.getContext().getDB();
        // Reloads the full caster type from the database by the id of the selected spinner entry.
        CasterType casterType2 = CasterTypesTable.getCasterType(casterTypeSource.get(casterType.getSelectedItemPosition()).getId(), db);
        subclass.setCasterType(casterType2);
        if(subclass.getId() == 0)
        {
            // A new subclass gets -1, so its id is no longer 0 and it is added to the list only
            // once.
            subclass.setId(-1);
            characterClass.getSubclasses().add(subclass);
        }
        AddClassBasicInfoFragment.getCtx().loadSubclasses();
    }
}
