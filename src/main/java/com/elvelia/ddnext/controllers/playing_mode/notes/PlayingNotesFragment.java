/*
 * Shows a character's notes and lets the user add, edit and delete them, storing each change in
 * the notes table. Rows are never edited in place. Every save or delete, and every resume, calls
 * updateNotes, which reloads the notes from the database into the PlayerCharacter and rebuilds the
 * list. A note id of 0 marks a new note; it decides between insert and update, sets the dialog
 * title and controls whether a Delete button exists.
 */
package com.elvelia.ddnext.controllers.playing_mode.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterNotesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.List;

public class PlayingNotesFragment extends Fragment
{
    private LayoutInflater inflater;
    /**
     * The container that updateNotes clears and refills, holding one single_note_row per note in
     * the order the notes table lookup returns them.
     */
    private LinearLayout notesLayout;
    private Button addNote;
    private PlayerCharacter playerCharacter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();

        View view = inflater.inflate(R.layout.playing_mode_notes, container, false);

        notesLayout = view.findViewById(R.id.llCharacterNotes);
        addNote = view.findViewById(R.id.btnAddNote);

        addNote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A blank note with id 0 makes editNote open in add mode.
                editNote(notesLayout, new ListObject(0, ""));
            }
        });

        return view;
    }

    private void addRow(final LinearLayout parent, final ListObject note)
    {
        View row = inflater.inflate(R.layout.single_note_row, parent, false);

        TextView noteView = row.findViewById(R.id.tvNote);

        noteView.setText(note.getName());
        // The note's row id doubles as the text view's id.
        noteView.setId(note.getId());
        noteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Editing captures this exact ListObject, so its id chooses update over insert.
                editNote(parent, note);
            }
        });

        parent.addView(row);
    }

    private void editNote(LinearLayout parent, final ListObject note)
    {
        View view = inflater.inflate(R.layout.edit_note, parent, false);

        final EditText etNote = view.findViewById(R.id.etNote);

        etNote.setText(note.getName());

        // Save stores whatever text is in the field, an empty string included, then reloads the
        // whole list.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PlayingActivity c = PlayingActivity.getContext();
                // The getDs result is unused; the call comes before the static DS.getDB lookup,
                // and the same pair recurs in each database path here.
                c.getDs();
                SQLiteDatabase db = DS.getDB();
                int characterId = c.getPlayerCharacter().getId();

                if (note.getId() == 0)
                    CharacterNotesTable.insert(db, characterId, etNote.getText().toString());
                else
                    CharacterNotesTable.update(db, note.getId(), characterId, etNote.getText().toString());

                updateNotes();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle(note.getId() == 0 ? "Add Note" : "Edit Note")
                .setView(view)
                .setNegativeButton("Save", listener);

        // Save sits on the negative button and Delete on the positive one. Delete gets no listener
        // here because its real handler is attached after show.
        if (note.getId() != 0)
        {
            builder.setPositiveButton("Delete", null);
        }

        final AlertDialog dialog = builder.create();

        dialog.show();

        Util.setPopupFullScreen(dialog);

        // getButton only yields the button once the dialog has been shown. Replacing the button's
        // click listener stops a tap from closing the edit dialog at once, so the dialog stays
        // open unless the delete is confirmed.
        if (note.getId() != 0)
        {
            Button deleteButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new YesNoDialog(PlayingActivity.getContext(), "Delete Note?", "Are you sure you want to delete this note? This can not be undone.", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface di, int which)
                        {
                            PlayingActivity c = PlayingActivity.getContext();
                            c.getDs();
                            SQLiteDatabase db = DS.getDB();

                            // Deletes by note id alone, then the list is rebuilt and the edit
                            // dialog closed. Choosing No in the confirmation leaves the edit
                            // dialog open.
                            CharacterNotesTable.deleteNote(note.getId(), db);

                            updateNotes();

                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }
    }

    private void updateNotes()
    {
        // Cleared first because addRow only appends; without this step each refresh would
        // duplicate every row.
        notesLayout.removeAllViews();

        PlayingActivity c = PlayingActivity.getContext();
        c.getDs();
        SQLiteDatabase db = DS.getDB();

        // The fresh list replaces the character's notes, keeping the model in step with the table.
        playerCharacter.setNotes(CharacterNotesTable.getNotesByCharacterId(playerCharacter.getId(), db));

        List<ListObject> notes = playerCharacter.getNotes();

        for (int i = 0; i < notes.size(); i++)
            addRow(notesLayout, notes.get(i));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Fills the list each time the fragment resumes, including its first display, since
        // onCreateView adds no rows.
        updateNotes();
    }
}
