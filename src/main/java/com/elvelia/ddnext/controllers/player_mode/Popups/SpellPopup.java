/*
 * Manage-mode popup for one spell. It supplies the spell's name as the title and a SpellInfo view
 * as the body, and sends Edit to the spell editing popup. Delete goes through a confirmation
 * dialog first. Play and Export have empty handlers, so those buttons do nothing here.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.controllers.player_mode.ManageSpellsFragment;
import com.elvelia.ddnext.controllers.playing_mode.spells.EditSpellPopup;
import com.elvelia.ddnext.controllers.playing_mode.spells.SpellInfo;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Spell.Spell;
import com.elvelia.ddnext.model.YesNoDialog;

public class SpellPopup extends ManagePopup
{
	private Spell spell;

	public SpellPopup(LinearLayout layout, LayoutInflater inflater, Spell spell)
	{
		super(layout, inflater);

		this.spell = spell;

		showPopup();
	}

	@Override
	protected String getPopupTitle() {
		return spell.getName();
	}

	@Override
	protected View getInfo() {
		// A new SpellInfo is built each time showPopup fills the info area, with MANAGE_MODE as
		// its source.
		return new SpellInfo(layout, inflater, spell, null, EquipmentFrom.MANAGE_MODE).getView();
	}

	@Override
	protected void playClick() {

	}

	@Override
	protected void exportClick() {

	}

	@Override
	protected void editClick() {
		new EditSpellPopup(layout, inflater, null, spell, EquipmentFrom.MANAGE_MODE);

		// This popup is closed right after the editor is opened, so the editor is the one left on
		// screen.
		dismissPopup();
	}

	@Override
	protected void deleteClick() {
		new YesNoDialog(
				MainActivity.getContext(),
				"Delete Spell?",
				"This will remove the spell from all characters that are using it. Are you sure you want to continue?",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// Deletion runs only from the confirming button. Afterwards the spell list
						// is reloaded through ManageSpellsFragment.getCtx() and then this popup is
						// closed.
						SpellsTable.deleteSpell(MainActivity.getContext().getDB(), spell.getId());

						ManageSpellsFragment.getCtx().loadItems();

						dismissPopup();
					}
				}
		).show();
	}
}
