/*
 * Builds and shows a dialog for editing one skill of a character. It copies the skill's and
 * character's current numbers into fields and wires listeners to the checkboxes and text boxes.
 * Each listener changes one field and then calls updateTotal, which recomputes the total through
 * getTotalValue and refreshes the passive total. When the user saves, the fields are written back
 * to the Skill object and to the database. Disadvantage forced by armor, encumbrance or conditions
 * overrides the stored advantage for display and rolling, but it is not saved. All work happens in
 * the constructor, so the caller only creates the object.
 */
package com.elvelia.ddnext.controllers.playing_mode.skills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.character.profs.CharacterSkillProfsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Skill;

import java.util.ArrayList;
import java.util.List;

public class EditSkillPopup {
	private PlayerCharacter playerCharacter;
	private int abilityValue;
	private int profValue;
	private boolean shouldDouble;
	private boolean shouldHalf;
	private boolean shouldRoundUp;
	private boolean skillProf;
	private boolean originalSkillProf;
	/**
	 * When false the proficient checkbox is disabled, and on save proficiency is kept only if the
	 * character is proficient in the skill on its own.
	 */
	private boolean skillProfEnabled;
	private int miscValue;
	private int penaltyValue;
	/**
	 * Cached result of getTotalValue, read by the roll button and the passive fields; any change
	 * to an input field must be followed by updateTotal or this goes stale.
	 */
	private int totalValue;
	private TextView total;

	/**
	 * The advantage state as loaded, written back on save for whichever checkbox is locked by
	 * forced disadvantage.
	 */
	private Advantage originalAdvantage;
	private boolean advantage;
	private boolean disadvantage;

	private LinearLayout passivePerceptionLayout;
	private TextView passiveSkillLabel;
	private TextView passiveSkill;
	private EditText passiveMod;
	private TextView passiveTotal;
	private int passiveModValue;

	private Button rollForMe;
	private TextView rollForMeResult;
	private TextView natural20;
	private TextView natural1;

	private CheckBox doubleProficiency;
	private CheckBox halfProficiency;
	private CheckBox roundUp;

	private TextView disadvantageMessage;

	public EditSkillPopup(final LinearLayout layout,
			LayoutInflater inflater, final PlayerCharacter playerCharacter,
			final Skill skill) {
		View dialogView = inflater.inflate(R.layout.edit_skill_popup, layout,
				false);

		final int id = skill.getId();
		this.playerCharacter = playerCharacter;
		// These two flags decide whether the passive section is shown, which label it gets, which
		// passive modifier is read here and which one is saved.
		boolean perception = (skill.getId() == 12);
		final boolean investigation = skill.getId() == 9;
		abilityValue = playerCharacter.getSkillScore(skill);
		profValue = playerCharacter.getProfBonusScore();
		shouldDouble = skill.isDoubleProf();
		shouldHalf = skill.isHalveProf();
		shouldRoundUp = skill.isRoundUp();
		skillProf = playerCharacter.isTotalSkillProficient(id);
		originalSkillProf = skillProf;
		skillProfEnabled = playerCharacter.isSkillProfEnabled(id);
		miscValue = skill.getMiscModifier();

		// Subtracted in getTotalValue; when it is zero the penalty rows are hidden further down.
		penaltyValue = playerCharacter.getResurrectionPenalty();

		// Must run after abilityValue, profValue, the three proficiency flags, miscValue and
		// penaltyValue are set, because getTotalValue reads all of them.
		totalValue = getTotalValue();

		originalAdvantage = skill.getAdvantage();
		int abilityId = skill.getAbilityModifier().getId();
		boolean armor = Util.hasArmorDisadvantage(playerCharacter, abilityId);
		boolean stealth = Util.hasStealthDisadvantage(playerCharacter, skill);
		boolean weight = Util.hasWeightDisadvantage(playerCharacter, abilityId);
		boolean poisoned = playerCharacter.isConditionActive(10);
		boolean exhausted = playerCharacter.isExhausted(1);

		// Any single source of forced disadvantage is enough to lock both advantage checkboxes.
		boolean disAdvantageDisabled = armor || stealth || weight || poisoned
				|| exhausted;

		// Forced disadvantage clears advantage and sets disadvantage, e.g. a stored advantage on a
		// poisoned character displays as disadvantage only.
		advantage = originalAdvantage.hasAdvantage() && !disAdvantageDisabled;
		disadvantage = originalAdvantage.hasDisadvantage()
				|| disAdvantageDisabled;

		List<String> disadvantageMessages = new ArrayList<String>();
		if (armor) {
			disadvantageMessages.add("you are using an armor that you are not proficient in");
		}
		if (stealth) {
			disadvantageMessages.add("you are using an armor that causes stealth disadvantage");
		}
		if (weight) {
			disadvantageMessages.add("you are heavily encumbered");
		}
		if (poisoned) {
			disadvantageMessages.add("you are poisoned");
		}
		if (exhausted) {
			disadvantageMessages.add("you are exhausted (level 1)");
		}

		disadvantageMessage = (TextView) dialogView
				.findViewById(R.id.tvDisadvantageMessage);
		// The explanation row appears only when at least one reason was collected.
		disadvantageMessage
				.setVisibility(disadvantageMessages.size() > 0 ? View.VISIBLE
						: View.GONE);
		disadvantageMessage.setText(Util
				.getDisadvantageMessage(disadvantageMessages));

		TextView abilityMod = (TextView) dialogView
				.findViewById(R.id.tvSkillAbilityMod);
		abilityMod.setText("" + abilityValue);

		TextView abilityModLabel = (TextView) dialogView
				.findViewById(R.id.tvAbilityModLabel);
		abilityModLabel.setText(skill.getAbilityModifier().getAbbr());

		final TextView profMod = (TextView) dialogView
				.findViewById(R.id.tvSkillProfMod);
		profMod.setText(getProfMod());

		final EditText miscMod = (EditText) dialogView
				.findViewById(R.id.etSkillMiscMod);
		Util.initializeMaxLength(miscMod, miscValue, 8);
		// A zero modifier is shown as an empty box rather than "0".
		miscMod.setText(miscValue == 0 ? "" : "" + miscValue);

		TextView penaltyMod = (TextView) dialogView
				.findViewById(R.id.tvSkillPenaltyMod);
		penaltyMod.setText("" + penaltyValue);

		final CheckBox proficient = (CheckBox) dialogView
				.findViewById(R.id.cbSkillProficient);
		final CheckBox advantageCheckbox = (CheckBox) dialogView
				.findViewById(R.id.cbSkillAdvantage);
		final CheckBox disadvantageCheckbox = (CheckBox) dialogView
				.findViewById(R.id.cbSkillDisadvantage);
		doubleProficiency = (CheckBox) dialogView
				.findViewById(R.id.cbDoubleProficiency);
		halfProficiency = (CheckBox) dialogView
				.findViewById(R.id.cbHalfProficiency);
		roundUp = (CheckBox) dialogView.findViewById(R.id.cbRoundUp);

		proficient.setChecked(skillProf);
		proficient.setEnabled(skillProfEnabled);
		// Double proficiency is offered only when proficient, half proficiency only when not, and
		// round-up only when not proficient with half on.
		doubleProficiency.setVisibility(skillProf ? View.VISIBLE : View.GONE);
		halfProficiency.setVisibility(skillProf ? View.GONE : View.VISIBLE);
		roundUp.setVisibility(skillProf || !shouldHalf ? View.GONE
				: View.VISIBLE);

		doubleProficiency.setChecked(shouldDouble);
		halfProficiency.setChecked(shouldHalf);
		roundUp.setChecked(shouldRoundUp);

		total = (TextView) dialogView.findViewById(R.id.tvTotal);
		total.setText("" + totalValue);

		advantageCheckbox.setChecked(advantage);
		advantageCheckbox.setEnabled(!disAdvantageDisabled);
		disadvantageCheckbox.setChecked(disadvantage);
		disadvantageCheckbox.setEnabled(!disAdvantageDisabled);

		passivePerceptionLayout = (LinearLayout) dialogView
				.findViewById(R.id.llPassivePerception);
		passiveSkillLabel = (TextView) dialogView.findViewById(R.id.tvPassiveLabel);
		passiveSkill = (TextView) dialogView.findViewById(R.id.tvPassiveSkill);
		passiveMod = (EditText) dialogView.findViewById(R.id.etPassiveMod);
		passiveTotal = (TextView) dialogView
				.findViewById(R.id.tvTotalPassive);

		passivePerceptionLayout
				.setVisibility(perception || investigation ? View.VISIBLE : View.GONE);
		passiveSkillLabel.setText(perception ? "Passive Perception" : "Passive Investigation");
		passiveSkill.setText("" + totalValue);
		passiveModValue = perception ? playerCharacter
				.getPassivePerceptionMod() : playerCharacter
				.getPassiveInvestigationMod();
		Util.initializeMaxLength(passiveMod, passiveModValue, 8);
		passiveMod.setText(passiveModValue == 0 ? "" : "" + passiveModValue);
		// Passive score is total plus 10 plus the passive modifier, e.g. total 4 and modifier 2
		// give 16.
		passiveTotal.setText("" + (totalValue + 10 + passiveModValue));

		rollForMeResult = (TextView) dialogView.findViewById(R.id.tvRollForMeResult);
		natural20 = (TextView) dialogView.findViewById(R.id.tvNatural20);
		natural1 = (TextView) dialogView.findViewById(R.id.tvNatural1);
		rollForMeResult.setVisibility(View.GONE);

		rollForMe = (Button) dialogView.findViewById(R.id.btnRollForMe);
		rollForMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the checkboxes' current state and the current totalValue, so a roll
				// reflects unsaved edits made so far.
				String result = Util.rollForMe(
						advantageCheckbox.isChecked(),
						disadvantageCheckbox.isChecked(), 1, 20, totalValue,
						natural20, natural1);

				rollForMeResult.setText(result);
				rollForMeResult.setVisibility(View.VISIBLE);
			}
		});
		Util.enableHapticFeedback(rollForMe);

		advantageCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Keeps advantage and disadvantage mutually exclusive; unchecking one
						// leaves the other as it is.
						if (isChecked) {
							disadvantageCheckbox.setChecked(false);
						}
					}
				});

		disadvantageCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							advantageCheckbox.setChecked(false);
						}
					}
				});

		LinearLayout penaltyValueLayout = (LinearLayout) dialogView
				.findViewById(R.id.llPenaltyValue);
		LinearLayout minusPenaltyLayout = (LinearLayout) dialogView
				.findViewById(R.id.llMinusPenalty);

		// With no resurrection penalty the penalty and minus rows are hidden.
		if (penaltyValue == 0) {
			penaltyValueLayout.setVisibility(View.GONE);
			minusPenaltyLayout.setVisibility(View.GONE);
		}

		// Each edit to the misc box is re-read into miscValue and the totals are recomputed.
		miscMod.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {

			@Override
			public void run() {
				miscValue = Util.getValue(miscMod);
				updateTotal();
			}
		}, (Activity) miscMod.getContext(), miscMod, 8));

		proficient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				skillProf = isChecked;
				// The proficiency text depends on skillProf, so it is refreshed together with the
				// total.
				profMod.setText(getProfMod());
				updateTotal();
				doubleProficiency.setVisibility(skillProf ? View.VISIBLE
						: View.GONE);
				halfProficiency.setVisibility(skillProf ? View.GONE
						: View.VISIBLE);
				// Round-up is visible only when not proficient and the half checkbox is checked.
				roundUp.setVisibility(skillProf || !halfProficiency.isChecked() ? View.GONE
						: View.VISIBLE);
			}
		});

		doubleProficiency
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						shouldDouble = isChecked;
						updateTotal();
						profMod.setText(getProfMod());
					}
				});

		halfProficiency
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						shouldHalf = isChecked;
						// Same round-up visibility rule as above, seen from the half checkbox's
						// side.
						roundUp.setVisibility(!shouldHalf || proficient.isChecked() ? View.GONE
								: View.VISIBLE);
						updateTotal();
						profMod.setText(getProfMod());
					}
				});

		roundUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				shouldRoundUp = isChecked;
				updateTotal();
				profMod.setText(getProfMod());
			}
		});

		passiveMod.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {

			@Override
			public void run() {
				// Passive modifier edits change only the passive total, not the skill total.
				passiveModValue = Util.getValue(passiveMod);
				updatePassivePerception();
			}
		}, (Activity) passiveMod.getContext(), passiveMod, 8));

		miscMod.requestFocus();

		// Final copies so the anonymous save listener can read them.
		final boolean perception1 = perception;
		final boolean investigation1 = investigation;

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
								int whichButton) {
				SQLiteDatabase db = PlayingActivity.getContext().getDB();
				int characterId = playerCharacter.getId();
				int skillId = skill.getId();
				skill.setMiscModifier(miscValue);
				// A skill shown as proficient from another source with a disabled checkbox is
				// saved as not proficient, e.g. skillProf true, skillProfEnabled false and
				// isSkillProficient false give prof false.
				boolean prof = skillProf
						&& (skillProfEnabled || playerCharacter
						.isSkillProficient(skillId));
				skill.setProf(prof);
				Advantage advantage = new Advantage(advantageCheckbox.isChecked(),
						disadvantageCheckbox.isChecked());
				// A locked checkbox reflects forced disadvantage, so the stored value is written
				// back instead and the forced state never reaches the database.
				if (!advantageCheckbox.isEnabled()) {
					advantage.setAdvantage(originalAdvantage.hasAdvantage());
				}
				if (!disadvantageCheckbox.isEnabled()) {
					advantage.setDisadvantage(originalAdvantage
							.hasDisadvantage());
				}
				skill.setAdvantage(advantage);
				skill.setDoubleProf(shouldDouble);
				skill.setHalveProf(shouldHalf);
				skill.setRoundUp(shouldRoundUp);
				CharacterSkillProfsTable.updateSkill(db, characterId, skillId,
						prof, miscValue, advantage, shouldDouble,
						shouldHalf, shouldRoundUp);
				// The skill list is refreshed after the database write so the rows show the saved
				// values.
				PlayingActivity.getContext().updateSkillsList();

				// Only one passive modifier is saved, chosen by the same flags that showed the
				// passive section.
				if (perception1) {
					playerCharacter.updatePassivePerceptionMod(db,
							passiveModValue);
				} else if (investigation1) {
					playerCharacter.updatePassiveInvestigationMod(db, passiveModValue);
				}

			}
		};

		// The only button is the negative one labelled Save; dismissing the dialog any other way
		// saves nothing.
		new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
				.setTitle(skill.getName()).setView(dialogView)
				.setNegativeButton("Save", listener).create().show();
	}

	/**
	 * Recomputes the total and pushes it to the total, the passive skill value and the passive
	 * total.
	 */
	private void updateTotal() {
		totalValue = getTotalValue();
		total.setText("" + totalValue);
		passiveSkill.setText("" + totalValue);
		updatePassivePerception();
	}

	private void updatePassivePerception() {
		// Clamped at zero, e.g. total -13 and modifier 0 give -3, shown as 0.
		int passiveValue = totalValue + 10 + passiveModValue;
		if (passiveValue < 0)
			passiveValue = 0;
		passiveTotal.setText("" + passiveValue);
	}

	/**
	 * Ability plus misc minus penalty, then proficiency: full when proficient (twice when
	 * doubled), otherwise the half value from Util when half is on. E.g. ability 3, misc 1,
	 * penalty 0, prof 2, proficient and doubled gives 3+1+2+2 = 8.
	 */
	private int getTotalValue() {
		int totalVal = abilityValue + miscValue - penaltyValue;

		if (skillProf) {
			totalVal += profValue;
			if (shouldDouble) {
				totalVal += profValue;
			}
		} else if (shouldHalf) {
			totalVal += Util.getHalfProficiency(profValue, shouldRoundUp);
		}
		return totalVal;
	}

	/**
	 * Text of the proficiency part of getTotalValue, with the same branches, so both must change
	 * together; e.g. proficient and doubled with prof 2 gives "4".
	 */
	private String getProfMod() {
		if (skillProf) {
			if (shouldDouble) {
				return "" + profValue * 2;
			}
			return "" + profValue;
		} else if (shouldHalf) {
			return "" + Util.getHalfProficiency(profValue, shouldRoundUp);
		} else {
			return "0";
		}
	}
}
