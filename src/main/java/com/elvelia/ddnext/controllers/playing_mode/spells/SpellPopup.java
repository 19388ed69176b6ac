/*
 * Shows a full-screen dialog for one spell of a character: the spell's details from SpellInfo,
 * Prepare/Unprepare, Remove, Cast, and an Edit button in the title. Prepare and Remove write to
 * CharacterSpellsTable through PlayingActivity's database, reload the character's spells, refresh
 * the activity's spell list, then dismiss this dialog. Cast opens an Attack and Edit opens
 * EditSpellPopup, each dismissing this dialog afterwards. dismiss relies on the dialog field that
 * is only set at the end of the constructor.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.attack.Attack;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.Spell;
import com.elvelia.ddnext.model.YesNoDialog;

public class SpellPopup {
	private AlertDialog dialog;
	private PlayerCharacter playerCharacter;

	public SpellPopup(final LinearLayout layout, final LayoutInflater inflater, final PlayerCharacter playerCharacter, final Spell spell){
		View view = inflater.inflate(R.layout.spell_popup, layout, false);
		this.playerCharacter = playerCharacter;
		LinearLayout layout2 = view.findViewById(R.id.llSpellInfo);
		// Passes null as equipmentFrom, and SpellInfo hands that value on to the school and
		// area-of-effect popups.
		layout2.addView(new SpellInfo(layout2, inflater, spell, playerCharacter, null).getView());



		Button btnPrepare = view.findViewById(R.id.btnPrepare);
		btnPrepare.setText(spell.isPrepared() ? "Unprepare" : "Prepare");
		btnPrepare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stores the opposite of the spell's current flag, then reloads the character's
				// spells so that later reads see the new state.
				SQLiteDatabase db = PlayingActivity.getContext().getDB();
				CharacterSpellsTable.updatePrepared(db, playerCharacter.getId(), spell.getId(), !spell.isPrepared());
				playerCharacter.updateSpells(db);
				PlayingActivity.getContext().updateSpellList();
				dismiss();
			}
		});

		// Cantrips (level 0) never show Prepare; other spells show it only for characters who
		// require preparation.
		btnPrepare.setVisibility((spell.getLevel() != 0 && playerCharacter.requiresSpellPreparation()) ? View.VISIBLE : View.GONE);

		Button btnRemove = view.findViewById(R.id.btnRemove);
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The delete, reload and refresh steps run only inside the listener passed to
				// YesNoDialog.
				new YesNoDialog(PlayingActivity.getContext(), "Remove Spell", "This will remove the spell from the character." +
						" Are you sure you want to remove the spell?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						SQLiteDatabase db = PlayingActivity.getContext().getDB();
						CharacterSpellsTable.removeSpellFromCharacter(db, playerCharacter.getId(), spell.getId());
						playerCharacter.updateSpells(db);
						PlayingActivity.getContext().updateSpellList();
						dismiss();
					}
				}).show();


			}
		});

		Button btnCast = view.findViewById(R.id.btnCast);

		// Cantrips and prepared spells can always be cast. Otherwise Cast is hidden only when the
		// character requires preparation; for example, an unprepared level-3 spell is hidden for
		// such a character but shown for one who needs no preparation.
		if ((spell.getLevel() == 0) || (playerCharacter.requiresSpellPreparation() && spell.isPrepared())) {
			btnCast.setVisibility(View.VISIBLE);
		} else {
			btnCast.setVisibility(playerCharacter.requiresSpellPreparation() ? View.GONE : View.VISIBLE);
		}


		btnCast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new Attack(layout, inflater, playerCharacter, spell);
				dismiss();
			}
		});



		// Inflated with no parent because it becomes the dialog's custom title, not part of the
		// layout.
		View titleView = inflater.inflate(R.layout.title_with_edit, null);

		TextView title = titleView.findViewById(R.id.tvPopupTitle);
		title.setText(spell.getName());

		Button btnEdit = titleView.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new EditSpellPopup(layout, inflater, playerCharacter, spell, null);
				dismiss();
			}
		});


		AlertDialog.Builder builder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
				.setCustomTitle(titleView)
				.setView(view);

		dialog = builder.create();
		dialog.show();
		Util.setPopupFullScreen(dialog);
	}


	public void dismiss() {
		dialog.dismiss();
	}
}
