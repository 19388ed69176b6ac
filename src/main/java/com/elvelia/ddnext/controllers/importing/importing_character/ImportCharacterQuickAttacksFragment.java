/*
 * Shows the quick attacks of a character being imported, grouped as weapon, spell, feature and
 * other, and binds each one to a record in the local database. updateQuickAttacks starts one
 * background thread per group through addAttacks. Each thread numbers its attacks from the shared
 * currentId, looks for an exact match with perfectMatch, and adds a styled row with addRow,
 * recording it in items. Tapping an unmatched row opens an ImportingPopup and stores the attack's
 * type and id, which importCallback later uses to swap in the chosen record and rebuild.
 * updateCharacter imports whatever is still unmatched as new and writes the list back to the
 * character.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.importing.FeatureImportingMatch;
import com.elvelia.ddnext.controllers.importing.ImportingPopup;
import com.elvelia.ddnext.controllers.importing.ItemImportingMatch;
import com.elvelia.ddnext.controllers.importing.SpellImportingMatch;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveFile;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackFeature;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackWeapon;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportCharacterQuickAttacksFragment extends ImportCharacterPage {
	/**
	 * Set to the latest instance in onCreateView, so getCtx returns null until a view has been
	 * created; it is also passed to each ImportingPopup that itemClick opens.
	 */
	private static ImportCharacterQuickAttacksFragment context;
	/**
	 * Next id to hand to a quick attack; each updateQuickAttacks call resets it to 1, and all four
	 * group threads advance it.
	 */
	private int currentId = 1;
	/**
	 * Id of the attack whose popup was opened last; it stays -1 until a row is tapped, so
	 * getQuickAttackIndex finds nothing and no attack is updated.
	 */
	private int activeItemId = -1;
	/**
	 * Holds WEAPON, SPELL or FEATURE after a tap; while it is -1, updateBoundItem matches no case
	 * and does nothing.
	 */
	private int activeItemType = -1;

	private View view;
	private TextView weaponQuickAttacksLabel;
	private LinearLayout weaponQuickAttacksLayout;
	/**
	 * Rows built by the latest updateQuickAttacks call, with their match state; it is a
	 * synchronized list because the group threads add to it at the same time.
	 */
	private List<ImportQuickAttackItem> items;
	private TextView spellQuickAttacksLabel;
	private LinearLayout spellQuickAttacksLayout;
	private TextView otherQuickAttacksLabel;
	private LinearLayout otherQuickAttacksLayout;
	private TextView featureQuickAttacksLabel;
	private LinearLayout featureQuickAttacksLayout;
	private LayoutInflater inflater;
	private TextView noQuickAttacks;
	private PlayerCharacter playerCharacter;

	/**
	 * Int codes used only for activeItemType; the switches on getQuickAttackType use the enum's
	 * own constants, which have the same names.
	 */
	private final int WEAPON = 1, SPELL = 2, FEATURE = 3;

	public static ImportCharacterQuickAttacksFragment getCtx() {
		return context;
	}

	/**
	 * Reuses the playing-mode quick attack layout, shows its header, and hides the unprepared
	 * filter and the add button. setPlayerCharacter must have been called first, because
	 * updateQuickAttacks reads the character.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		context = this;
		view = inflater.inflate(R.layout.playing_mode_quick_attacks, container,
				false);
		TextView header = (TextView) view.findViewById(R.id.tvHeader);
		header.setVisibility(TextView.VISIBLE);
		((CheckBox) view.findViewById(R.id.cbHideUnprepared))
				.setVisibility(View.GONE);

		weaponQuickAttacksLabel = (TextView) view
				.findViewById(R.id.tvWeaponQuickAttacksLabel);
		weaponQuickAttacksLayout = (LinearLayout) view
				.findViewById(R.id.llWeaponQuickAttacks);
		spellQuickAttacksLabel = (TextView) view
				.findViewById(R.id.tvSpellQuickAttacksLabel);
		spellQuickAttacksLayout = (LinearLayout) view
				.findViewById(R.id.llSpellQuickAttacks);
		featureQuickAttacksLabel = (TextView) view
				.findViewById(R.id.tvFeatureQuickAttacksLabel);
		featureQuickAttacksLayout = (LinearLayout) view
				.findViewById(R.id.llFeatureQuickAttacks);
		otherQuickAttacksLabel = (TextView) view
				.findViewById(R.id.tvOtherQuickAttacksLabel);
		otherQuickAttacksLayout = (LinearLayout) view
				.findViewById(R.id.llOtherQuickAttacks);
		noQuickAttacks = (TextView) view.findViewById(R.id.tvNoQuickAttacks);
		((Button) view.findViewById(R.id.btnAddQuickAttack))
				.setVisibility(View.GONE);

		updateQuickAttacks();

		return view;
	}

	/**
	 * Rebuilds all four groups from the character's current lists. Ids restart at 1 and items is
	 * replaced, so rows and ids from an earlier call are dropped. The groups fill in on their own
	 * threads, so ids are spread across groups in whatever order the threads run: two weapons and
	 * three spells take ids 1 to 5 in some interleaving.
	 */
	public void updateQuickAttacks() {
		currentId = 1;
		items = Collections.synchronizedList(new ArrayList<ImportQuickAttackItem>());
		addAttacks(playerCharacter.getWeaponQuickAttacks(),
				weaponQuickAttacksLayout, weaponQuickAttacksLabel);
		addAttacks(playerCharacter.getSpellQuickAttacks(),
				spellQuickAttacksLayout, spellQuickAttacksLabel);
		addAttacks(playerCharacter.getFeatureQuickAttacks(),
				featureQuickAttacksLayout, featureQuickAttacksLabel);
		addAttacks(playerCharacter.getOtherQuickAttacks(),
				otherQuickAttacksLayout,
				otherQuickAttacksLabel);
		// Based on the character's full quick attack list, not on the rows built.
		noQuickAttacks
				.setVisibility(playerCharacter.getQuickAttacks().size() == 0 ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * Works on a new thread so the database lookups stay off the UI thread; only view changes are
	 * posted back with runOnUiThread.
	 */
	private void addAttacks(final List<QuickAttack> attacks, final LinearLayout layout,
			final TextView label) {
		// Registers attacks.size() pending items with the instruction page before any row exists;
		// each row added later sends one empty message 0 to that page's handler.
		ImportCharacterInstructionPage.getCtx().loadMoreItems(attacks.size());
		new Thread() {
			public void run() {
				MainActivity.getContext().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Clears rows left by an earlier build of this group.
						layout.removeAllViews();

					}
				});
				SQLiteDatabase db = MainActivity.getContext().getDB();
				// Null entries get no id and no row, yet they were counted in loadMoreItems and
				// still count in the label check below.
				for (int i = 0; i < attacks.size(); i++) {
					QuickAttack attack = attacks.get(i);
					// The four threads share the id counter, so ids are drawn under a lock.
					if (attack != null) {
						synchronized (ImportCharacterQuickAttacksFragment.this) {
							attack.setId(currentId++);
						}
						QuickAttack perfectMatch = perfectMatch(attack, db);
						if (perfectMatch != null) {
							// Stores the matched attack back in the character's list, so later
							// lookups by id and the saved character see it.
							attacks.set(i, perfectMatch);
						}
						// A row is unmatched, and tappable, when perfectMatch returned null.
						addRow(layout, attacks.get(i), perfectMatch != null);
					}
				}
				MainActivity.getContext().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Hidden when the group's list is empty.
						label.setVisibility(attacks.size() == 0 ? View.GONE
								: View.VISIBLE);

					}
				});
			}
		}.start();
	}

	// Binds the attack to its exact database match; null when none exists
	private QuickAttack perfectMatch(QuickAttack attack, SQLiteDatabase db) {
		QuickAttack ret = null;
		// OTHER attacks have nothing to look up and always count as matched, and a weapon whose
		// item has the EMPTY equipment type is also matched as it is. For the other cases, the
		// embedded record is replaced in place by the database's exact match, and the result stays
		// null when there is none.
		switch (attack.getQuickAttackType()) {
		case OTHER:
			ret = attack;
			break;
		case WEAPON:
			QuickAttackWeapon weapon = ((QuickAttackWeapon) attack);
			if (weapon.getItem().getEquipmentType() == EquipmentType.EMPTY) {
				ret = weapon;
				break;
			}
			EquipmentObject perfectItem = ItemsTable.findPerfectMatch(db,
					weapon.getItem());
			if (perfectItem != null) {
				weapon.setItem(perfectItem);
				ret = weapon;
			}
			break;
		case SPELL:
			QuickAttackSpell spell = (QuickAttackSpell) attack;
			Spell perfectSpell = SpellsTable.findPerfectMatch(db, spell.getSpell());
			if (perfectSpell != null) {
				spell.setSpell(perfectSpell);
				ret = spell;
			}
			break;

		case FEATURE:
			QuickAttackFeature feature = (QuickAttackFeature) attack;
			Feature perfectFeature = FeaturesTable.findPerfectMatch(db,
					feature.getFeature());
			if (perfectFeature != null) {
				feature.setFeature(perfectFeature);
				ret = feature;
			}
			break;
		}
		return ret;
	}

	/**
	 * Opens an ImportingPopup for the single item, spell or feature inside the attack, anchored to
	 * its group's layout. It stores the attack's type and id so importCallback can find the attack
	 * again; OTHER attacks open nothing.
	 */
	private void itemClick(QuickAttack quickAttack) {
		List<DDNextDriveImport> imports = new ArrayList<DDNextDriveImport>();
		switch (quickAttack.getQuickAttackType()) {
		case OTHER:
			break;
		case WEAPON:
			QuickAttackWeapon weapon = (QuickAttackWeapon) quickAttack;
			imports.add(weapon.getItem());
			DDNextDriveFile file = new DDNextDriveFile(imports);
			new ImportingPopup(weaponQuickAttacksLayout, inflater, file, context);
			activeItemType = WEAPON;
			activeItemId = weapon.getId();
			break;
		case SPELL:
			QuickAttackSpell spell = (QuickAttackSpell) quickAttack;
			imports.add(spell.getSpell());
			file = new DDNextDriveFile(imports);
			new ImportingPopup(spellQuickAttacksLayout, inflater, file, context);
			activeItemType = SPELL;
			activeItemId = spell.getId();
			break;

		case FEATURE:
			QuickAttackFeature feature = (QuickAttackFeature) quickAttack;
			imports.add(feature.getFeature());
			file = new DDNextDriveFile(imports);
			new ImportingPopup(featureQuickAttacksLayout, inflater, file, context);
			activeItemType = FEATURE;
			activeItemId = feature.getId();
			break;
		}
	}

	/**
	 * Builds the row on the calling background thread and posts only addView and the handler
	 * message to the UI thread. Matched rows get the normal text style and border, while unmatched
	 * ones get the disadvantage style and open a popup when tapped.
	 */
	private View addRow(final LinearLayout layout, final QuickAttack quickAttack,
			final boolean perfectMatch) {
		final View row = inflater
				.inflate(R.layout.single_quick_attack, layout, false);
		final LinearLayout background = ((LinearLayout) row
				.findViewById(R.id.llBackground));
		TextView name = ((TextView) row.findViewById(R.id.tvName));
		name.setText(quickAttack.getName());
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!perfectMatch) {
					itemClick(quickAttack);
				}
			}
		});

		// Recorded before the UI post, so hasNotFoundItems and getQuickAttacks see the row even if
		// addView has not run yet.
		items.add(new ImportQuickAttackItem(quickAttack, perfectMatch));

		if (!perfectMatch) {
			name.setTextAppearance(MainActivity.getContext(),
					R.style.disadvantage_text);
			background.setBackgroundDrawable(MainActivity.getContext()
					.getResources()
					.getDrawable(R.drawable.skill_with_disadvantage));
		} else {
			name.setTextAppearance(MainActivity.getContext(),
					R.style.layout_text);
			background.setBackgroundDrawable(MainActivity.getContext()
					.getResources().getDrawable(R.drawable.note_border));
		}
		MainActivity.getContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				layout.addView(row);
				ImportCharacterInstructionPage.getCtx().getMessageHandler()
						.sendEmptyMessage(0);

			}
		});
		return row;
	}

	/**
	 * Pairs a built attack with whether it had an exact match when its row was built; the flag is
	 * never changed afterwards.
	 */
	private class ImportQuickAttackItem {
		private QuickAttack quickAttack;
		private boolean hasPerfectMatch;

		public ImportQuickAttackItem(QuickAttack quickAttack,
				boolean hasPerfectMatch) {
			this.quickAttack = quickAttack;
			this.hasPerfectMatch = hasPerfectMatch;
		}

		public QuickAttack getQuickAttack() {
			return quickAttack;
		}

		public void setQuickAttack(QuickAttack quickAttack) {
			this.quickAttack = quickAttack;
		}

		public boolean hasPerfectMatch() {
			return hasPerfectMatch;
		}
	}

	@Override
	public void updateCharacter(SQLiteDatabase db) {
		// Must run before getQuickAttacks, because it replaces the records inside the same attack
		// objects that getQuickAttacks then collects, so the character receives the imported
		// records.
		resolveRemainingItems(db);
		playerCharacter.setQuickAttacks(getQuickAttacks());
	}

	/**
	 * Follows the order in which rows were added, which can interleave the groups because they are
	 * built on separate threads; null attacks are left out.
	 */
	private List<QuickAttack> getQuickAttacks() {
		List<QuickAttack> ret = new ArrayList<QuickAttack>();

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getQuickAttack() != null) {
				ret.add(items.get(i).getQuickAttack());
			}
		}
		return ret;
	}

	/**
	 * Each row without an exact match is tried again, and if there is still none, its record is
	 * imported as new and set on the attack. perfectMatch never returns null for OTHER, so the
	 * OTHER case here is never reached.
	 */
	private void resolveRemainingItems(SQLiteDatabase db) {
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).hasPerfectMatch()) {
				QuickAttack quickAttack = items.get(i).getQuickAttack();
				QuickAttack perfectMatch = perfectMatch(quickAttack, db);
				if (perfectMatch == null) {
					switch (quickAttack.getQuickAttackType()) {
					case FEATURE:
						QuickAttackFeature feature = (QuickAttackFeature) quickAttack;
						feature.setFeature(FeatureImportingMatch.importAsNew(db,
								feature.getFeature()));
						break;
					case SPELL:
						QuickAttackSpell spell = (QuickAttackSpell) quickAttack;
						spell.setSpell(SpellImportingMatch.importAsNew(db,
								spell.getSpell()));
						break;
					case WEAPON:
						QuickAttackWeapon weapon = (QuickAttackWeapon) quickAttack;
						weapon.setItem(ItemImportingMatch.importAsNew(db,
								weapon.getItem()));
						break;
					case OTHER:
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns true as soon as one row lacks an exact match, and false when there are no rows.
	 */
	@Override
	public boolean hasNotFoundItems() {
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).hasPerfectMatch()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs after a popup choice: it updates the stored attack, rebuilds this page, and then
	 * refreshes the equipment, spells and features pages if they have been created.
	 */
	@Override
	public void importCallback(int buttonId, int importingOptionId) {
		updateBoundItem(buttonId);
		updateQuickAttacks();
		ImportCharacterEquipmentFragment equipment = ImportCharacterEquipmentFragment
				.getCtx();
		if (equipment != null) {
			equipment.populateLayouts();
		}
		ImportCharacterSpellsFragment spells = ImportCharacterSpellsFragment
				.getCtx();
		if (spells != null) {
			spells.updateSpellsList();
		}
		ImportCharacterFeaturesFragment features = ImportCharacterFeaturesFragment
				.getCtx();
		if (features != null) {
			features.updateFeaturesList();
		}
	}

	private void updateBoundItem(int buttonId) {
		switch (activeItemType) {
		case FEATURE:
			updateFeature(buttonId);
			break;
		case SPELL:
			updateSpell(buttonId);
			break;
		case WEAPON:
			updateWeapon(buttonId);
			break;
		}
	}

	/**
	 * Looks up activeItemId in the given list and returns -1 when no attack has that id, as
	 * happens before any tap.
	 */
	private int getQuickAttackIndex(List<QuickAttack> quickAttacks) {
		for (int i = 0; i < quickAttacks.size(); i++) {
			if (quickAttacks.get(i).getId() == activeItemId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Passes buttonId as the key to ItemsTable.getItem; the weapon keeps its item when the lookup
	 * returns null or the id is not found, and updateSpell and updateFeature follow the same
	 * pattern.
	 */
	private void updateWeapon(int buttonId) {
		List<QuickAttack> attacks = playerCharacter.getWeaponQuickAttacks();
		int index = getQuickAttackIndex(attacks);
		if (index > -1) {
			EquipmentObject item = ItemsTable.getItem(
					MainActivity.getContext().getDB(), buttonId);
			if (item != null) {
				((QuickAttackWeapon) attacks.get(index)).setItem(item);
			}
		}
	}

	private void updateSpell(int buttonId) {
		List<QuickAttack> attacks = playerCharacter.getSpellQuickAttacks();
		int index = getQuickAttackIndex(attacks);
		if (index > -1) {
			Spell spell = SpellsTable.getSpell(buttonId, MainActivity
					.getContext().getDB());
			if (spell != null) {
				((QuickAttackSpell) attacks.get(index)).setSpell(spell);
			}
		}
	}

	private void updateFeature(int buttonId) {
		List<QuickAttack> attacks = playerCharacter.getFeatureQuickAttacks();
		int index = getQuickAttackIndex(attacks);
		if (index > -1) {
			Feature feature = FeaturesTable.getFeature(buttonId, MainActivity
					.getContext().getDB());
			if (feature != null) {
				((QuickAttackFeature) attacks.get(index)).setFeature(feature);
			}
		}
	}
	
	/**
	 * Must be called before the view is created.
	 */
	public void setPlayerCharacter(PlayerCharacter playerCharacter){
		this.playerCharacter = playerCharacter;
	}
}
