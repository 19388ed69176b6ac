/*
 * Builds the detail panel for a quick attack bound to a feature. It inflates a layout and fills in
 * the feature's name, race or class, range, area of effect and note, then either the attack bonus
 * or the save DC, then one row for each damage entry. All of this is done in the constructor,
 * which also reads whether the attack is disabled for this character and writes that into the
 * shared QuickAttackPopup context. attack() later hands the same quick attack, damages, character
 * and popup context to ChooseTargetsPopup.
 */
package com.elvelia.ddnext.controllers.playing_mode.quick_attack.quick_attack_info;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.attack.ChooseTargetsPopup;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.QuickAttackPopup;
import com.elvelia.ddnext.controllers.playing_mode.spells.AOEPopup;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackFeature;

import java.util.List;

public class QuickAttackFeatureInfo implements QuickAttackInfo {

    private View view;
    private LinearLayout layout;
    private LayoutInflater inflater;
    private PlayerCharacter playerCharacter;
    private QuickAttackFeature quickAttackFeature;
    /**
     * Computed once in the constructor from the character, so a later change in the character's
     * state is not reflected here.
     */
    private boolean isDisabled;

    private Feature feature;

    private LinearLayout featureInfoLayout;
    private TextView boundFeature;
    private LinearLayout raceClassLayout;
    private TextView raceClassLabel;
    private TextView raceClass;
    private LinearLayout rangeLayout;
    private TextView range;
    private TextView aoe;
    private TextView note;
    private LinearLayout attackLayout;
    private TextView attack;
    private LinearLayout saveLayout;
    private TextView dc;
    private LinearLayout damageLayout;
    private TextView damageLabel;
    private LinearLayout damagesLayout;
    private TextView halfOnMissSave;
    private TextView disabledMessage;

    /**
     * Tracks whether the note shows in full; setNote resets it to false alongside the one-line
     * limit so toggleNote's flip stays in step with what is on screen.
     */
    private boolean noteExpanded = false;

    public QuickAttackFeatureInfo(final LinearLayout layout, final LayoutInflater inflater, final PlayerCharacter playerCharacter, final QuickAttackFeature quickAttackFeature) {
        // Inflated without attaching to the parent; the root is only exposed through getView.
        view = inflater.inflate(R.layout.quick_attack_feature_info, layout, false);
        this.layout = layout;
        this.inflater = inflater;
        this.playerCharacter = playerCharacter;
        this.quickAttackFeature = quickAttackFeature;
        isDisabled = playerCharacter.isQuickAttackDisabled(quickAttackFeature);
        feature = quickAttackFeature.getFeature();
        // A missing bound feature is replaced by an empty Feature so the getters below and the
        // click handlers can be called without null checks.
        if(feature == null) {
            feature = new Feature();
        }

        featureInfoLayout = view.findViewById(R.id.llFeatureInfo);
        boundFeature = view.findViewById(R.id.tvBoundFeature);
        raceClassLayout = view.findViewById(R.id.llRaceClass);
        raceClassLabel = view.findViewById(R.id.tvRaceClassLabel);
        raceClass = view.findViewById(R.id.tvRaceClass);
        rangeLayout = view.findViewById(R.id.llRange);
        range = view.findViewById(R.id.tvRange);
        aoe = view.findViewById(R.id.tvAoe);
        note = view.findViewById(R.id.tvNote);
        attackLayout = view.findViewById(R.id.llAttack);
        attack = view.findViewById(R.id.tvAttack);
        saveLayout = view.findViewById(R.id.llSave);
        dc = view.findViewById(R.id.tvDC);
        damageLayout = view.findViewById(R.id.llDamage);
        damageLabel = view.findViewById(R.id.tvDamageLabel);
        damagesLayout = view.findViewById(R.id.llDamages);
        halfOnMissSave = view.findViewById(R.id.tvHalfOnMissSave);

        disabledMessage = view.findViewById(R.id.tvDisabledMessage);
        disabledMessage.setVisibility(isDisabled ? View.VISIBLE : View.GONE);
        // Pushes this entry's disabled state into the popup's shared context, so the popup's
        // attack control follows whichever info panel was built last.
        QuickAttackPopup.getContext().setAttackEnabled(!isDisabled);
        QuickAttackPopup.getContext().setDisabled(isDisabled);

        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNote();
            }
        });

        aoe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened on each tap with the feature's current area of effect, reusing the parent
                // layout and inflater given to the constructor.
                new AOEPopup(layout, inflater, feature.getAreaOfEffect(), null);
            }
        });

        // Damage rows are built after the attack values, so the HEAL case's "Heal" label is
        // already in place when the rows are added.
        initializeFeatureValues();
        setAttackValues();
        setDamageValues();
    }

    private void initializeFeatureValues() {
        // An id of 0 marks an unbound feature; the whole feature block is hidden and none of its
        // text fields are filled.
        boolean noBoundFeature = feature.getId() == 0;
        featureInfoLayout.setVisibility(noBoundFeature ? View.GONE : View.VISIBLE);

        if(!noBoundFeature) {
            boundFeature.setText(feature.getName());
            raceClassLabel.setText(feature.getCategory() == FeatureCategory.CLASS ? "Class:" : "Race:");
            // CLASS reads the character class name, and any other category reads the race name,
            // matching the label chosen on the line above.
            raceClass.setText(feature.getCategory() == FeatureCategory.CLASS ? feature.getCharacterClass().getName() : feature.getRace().getName());
            rangeLayout.setVisibility(feature.isRanged() ? View.VISIBLE : View.GONE);
            // The range text is set even when the range row is hidden for a feature that is not
            // ranged.
            range.setText(feature.getRange());
            aoe.setVisibility(feature.isHasAreaOfEffect() ? View.VISIBLE : View.GONE);
            aoe.setText(feature.getAreaOfEffect() != null ? feature.getAreaOfEffect().getName() : "");
            setNote();
        }
    }

    private void toggleNote() {
        // Flips between one line and unlimited lines; after setNote the first tap expands the
        // note, and the second collapses it again.
        note.setMaxLines(noteExpanded ? 1 : Integer.MAX_VALUE);
        noteExpanded = !noteExpanded;
    }

    private void setNote() {
        noteExpanded = false;
        note.setMaxLines(1);
        String text = feature.getDescription();
        note.setText(text);
        // An empty description hides the note entirely instead of leaving a blank clickable line.
        note.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
    }

    private void setAttackValues() {
        int abilityMod = playerCharacter.getAbilityModifier(quickAttackFeature.getAbilityId());
        // The shown value is ability modifier plus proficiency (only when addProf is set) plus the
        // flat attack modifier, e.g. 3 + 2 + 1 = 6.
        int profBonus = quickAttackFeature.isAddProf() ? playerCharacter.getProfBonusScore() : 0;
        int modifier = quickAttackFeature.getAttackMod();
        String saveDType = quickAttackFeature.getSaveType().getAbbr();
        // A save type with id 0 means no save ability, so the DC is shown with an empty suffix
        // after the space.
        if(quickAttackFeature.getSaveType().getId() == 0) {
            saveDType = "";
        }

        AttackType aType = quickAttackFeature.getAttackType();

        switch(aType) {
            case ATTACK:
                attack.setText(""+(abilityMod + profBonus + modifier));
                attackLayout.setVisibility(View.VISIBLE);
                saveLayout.setVisibility(View.GONE);
                break;
            case SAVE:
                attackLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.VISIBLE);
                // The same sum as an attack roll is reused as the DC, so 3 + 2 + 1 shows "6 "
                // followed by the save abbreviation.
                dc.setText(abilityMod + profBonus + modifier + " " + saveDType);
                break;
            case HEAL:
                // Healing shows neither an attack bonus nor a DC.
                attackLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.GONE);
                damageLabel.setText("Heal");
                break;
            // Any other type leaves both rows as the inflated layout defines them.
            default:
                break;
        }
    }

    private void setDamageValues() {
        List<AttackDamage> damageList = quickAttackFeature.getAttackDamages();

        for(int i = 0; i < damageList.size(); i++) {
            AttackDamage ad = damageList.get(i);

            // Only the first row is flagged, so with two damage entries the second row shows its
            // leading plus sign and the first does not.
            addSingleDamageRow(damagesLayout, ad, i == 0);
        }

        halfOnMissSave.setVisibility(quickAttackFeature.isHalfOnMissSave() ? View.VISIBLE : View.GONE);
        // The visibility comes from the flag, while the wording depends only on the type: ATTACK
        // reads "miss", and every other type, including HEAL, reads "save".
        halfOnMissSave.setText(quickAttackFeature.getAttackType() == AttackType.ATTACK ? "Half on miss" : "Half on save");
    }

    private void addSingleDamageRow(final LinearLayout layout, AttackDamage ad, boolean firstDamage) {
        View view = inflater.inflate(R.layout.single_attack_damage, layout, false);

        TextView plusNewRow = view.findViewById(R.id.tvPlusNewRow);
        TextView numDice = view.findViewById(R.id.tvNumDice);
        TextView diceSize = view.findViewById(R.id.tvDiceSize);
        LinearLayout damageModLayout = view.findViewById(R.id.llDamageMod);
        TextView damageMod = view.findViewById(R.id.tvDamageMod);
        TextView damageType = view.findViewById(R.id.tvDamageType);

        int ability = playerCharacter.getAbilityModifier(ad.getDamageAbility().getId());
        // The shown modifier joins the entry's flat bonus with the modifier of its damage ability,
        // e.g. 1 + 2 = 3; a total of 0 hides the modifier block.
        int mod = ad.getDamageMod() + ability;

        plusNewRow.setVisibility(firstDamage ? View.GONE : View.VISIBLE);
        numDice.setText(""+ad.getNumDice());
        diceSize.setText(""+ad.getDiceSize().getValue());
        damageModLayout.setVisibility(mod == 0 ? View.GONE : View.VISIBLE);
        damageMod.setText(""+mod);
        damageType.setText(ad.getDamageType());
        // The damage type is hidden when it is empty, and always hidden for healing.
        damageType.setVisibility(ad.getDamageType().equals("") || quickAttackFeature.getAttackType() == AttackType.HEAL ? View.GONE : View.VISIBLE);

        // Rows are appended to the given layout in list order; nothing clears earlier rows, so the
        // construction-time call adds them once.
        layout.addView(view);
    }

    public void attack() {
        // Opens the target chooser with this quick attack's type and damage list, the character
        // and the popup context.
        new ChooseTargetsPopup(layout, inflater, -1, quickAttackFeature.getAttackType(), quickAttackFeature, quickAttackFeature.getAttackDamages(), playerCharacter, QuickAttackPopup.getContext());
    }

    @Override
    public View getView() {
        return view;
    }

    public void finishAttack() {

    }
}
