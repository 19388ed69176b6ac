/*
 * Handles the race step of character import. getItems wraps the imported race, its candidate
 * matches and any exact match in one RaceImportingMatch. updateCharacter applies that match's
 * result as the character's race. The three setters must be called before getItems builds the
 * entry.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.importing.RaceImportingMatch;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Race;

import java.util.ArrayList;
import java.util.List;

public class ImportCharacterRaceFragment extends ImportCharacterPageBasic {
	private List<DDNextDriveImport> possibleMatchesList;
	private Race perfectMatch;
	private Race race;

	@Override
	protected List<CharacterImportingMatch> getItems(LinearLayout llContainer) {
		List<CharacterImportingMatch> ret = new ArrayList<>();
		RaceImportingMatch multipleMatch = new RaceImportingMatch(llContainer,
				inflater, race, possibleMatchesList, perfectMatch);
		ret.add(new CharacterImportingMatch(multipleMatch, race));
		return ret;
	}

	public void setPossibleMatchesList(
			List<DDNextDriveImport> possibleMatchesList) {
		this.possibleMatchesList = possibleMatchesList;
	}

	public void setPerfectMatch(Race perfectMatch) {
		this.perfectMatch = perfectMatch;
	}

	public void setImportInfo(Race race) {
		this.race = race;
	}

	@Override
	public void updateCharacter(SQLiteDatabase db) {
		// Leaves the race unchanged when there are no match entries; otherwise only the first
		// entry is used.
		if(matches.size() >0){
			Race race = (Race) matches.get(0).getImportingMatch().updateCharacter(db);
			playerCharacter.setRace(race);
		}
	}

	@Override
	protected String getHeaderLabel() {
		return "Race";
	}
}
