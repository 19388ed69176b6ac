package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.controllers.player_mode.ManageRacesFragment;
import com.elvelia.ddnext.controllers.player_mode.infos.RaceInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the manage popup for a race. The play and export buttons do nothing.
 */
public class RacePopup extends ManagePopup
{
	private Race race;
	
	public RacePopup(LinearLayout layout, LayoutInflater inflater, Race race)
	{
		super(layout, inflater);
		
		// race must be assigned before showPopup(), because showPopup() calls getPopupTitle() and
		// getInfo(), and both read race.
		this.race = race;
		
		showPopup();
	}
	
	@Override
	protected String getPopupTitle()
	{
		return race.getName();
	}

	@Override
	protected View getInfo()
	{
		return RaceInfo.getInfo(layout, inflater, race);
	}

	@Override
	protected void playClick() {}

	@Override
	protected void exportClick() {}

	@Override
	protected void editClick()
	{
		// The edit screen is opened with an implicit action string. The "id" extra tells it which
		// race to load.
		Intent intent = new Intent("com.elvelia.ddnext.ADDEDITRACE");
		intent.putExtra("id", race.getId());
		MainActivity.getContext().startActivity(intent);

		dismissPopup();
	}

	@Override
	protected void deleteClick()
	{
		// All three dependency lists are queried before any check, even though at most one of them
		// is reported.
		SQLiteDatabase db = MainActivity.getContext().getDB();

		List<ListObject> dependentCharacters = CharactersTable.getCharactersDependentOnRace(db, race.getId());
		List<ListObject> dependentRaces = RacesTable.getDependentItems(db, race.getId());
		List<ListObject> dependentFeatures = FeaturesTable.getFeaturesDependentOnRace(db, race.getId());

		// If the race has dependent characters then display a pop up listing them.
		// The race cannot be deleted until the characters no longer reference it.
		if (dependentCharacters.size() > 0) {
			List<String> dependantObjectNames = new ArrayList<>();

			for (int i = 0; i < dependentCharacters.size(); i++) {
				dependantObjectNames.add(dependentCharacters.get(i).getName());
			}

			new ErrorMessagePopup(null, inflater, "Cannot delete the race because the following characters are dependant upon it:", dependantObjectNames, MainActivity.getContext());

			// If no characters are using the race but it has dependent races
			// then display the dependent races
		} else if (dependentRaces.size() > 0) {
			List<String> dependantObjectNames = new ArrayList<>();

			for (int i = 0; i < dependentRaces.size(); i++) {
				dependantObjectNames.add(dependentRaces.get(i).getName());
			}

			new ErrorMessagePopup(null, inflater, "Cannot delete the race because the following races are dependant upon it:", dependantObjectNames, MainActivity.getContext());

			// If no characters or races are using the race but it has dependent features
			// then display the dependent features
		} else if (dependentFeatures.size() > 0) {
			List<String> dependantObjectNames = new ArrayList<>();

			for (int i = 0; i < dependentFeatures.size(); i++) {
				dependantObjectNames.add(dependentFeatures.get(i).getName());
			}

			new ErrorMessagePopup(null, inflater, "Cannot delete the race because the following features are dependant upon it:", dependantObjectNames, MainActivity.getContext());

			// If no features, races, or characters are referencing the race then
			// ask for confirmation and delete it.
		} else {
			new YesNoDialog(
					MainActivity.getContext(),
					"Delete Class?",
					"Are you sure you want to delete this class? This can not be undone.",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// The delete only runs after confirmation and only when all three
							// dependency lists were empty at the time of the click.
							RacesTable.deleteItem(MainActivity.getContext().getDB(), race.getId());

							// The manage list is reloaded so the deleted race disappears. This
							// needs ManageRacesFragment.getCtx() to return a live fragment.
							ManageRacesFragment.getCtx().loadItems();

							dismissPopup();
						}
					}
			).show();
		}
	}
}
