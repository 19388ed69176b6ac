/*
 * Shows and edits the sheet of the character that PlayingActivity holds during play. onCreateView
 * inflates the layout and binds each stat view. It fills each view through a matching set method
 * that reads PlayerCharacter, and gives each section a click handler that opens a popup built from
 * an anchor view, the stored inflater and the same character. The set methods only redraw widgets
 * from the character's current values, so they depend on the view fields bound in onCreateView and
 * must not run before it. A static reference to the newest instance is returned by getCtx, and
 * onResume checks for death and for a pending level-up prompt.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.attack.Attack;
import com.elvelia.ddnext.controllers.playing_mode.auto_level_up.AutoLevelUpPrompt;
import com.elvelia.ddnext.controllers.playing_mode.character_info.health.EditHealthPopup;
import com.elvelia.ddnext.controllers.playing_mode.character_info.health.ShortRestPopup;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;

public class PlayingCharacterInfoFragment extends Fragment {

    /**
     * Holds the instance whose onCreateView ran last; it stays null until then and is replaced
     * each time the view is rebuilt, so getCtx hands out whichever fragment bound its views most
     * recently.
     */
    private static PlayingCharacterInfoFragment context;

    private TextView health;
    private LinearLayout healthLayout;

    private TextView ac;
    private LinearLayout acLayout;

    private TextView init;
    private TextView initLabel;
    private LinearLayout initLayout;

    private LinearLayout levelLayout;
    private TextView level;

    private TextView speed;
    private TextView speedLabel;
    private LinearLayout speedLayout;

    private TextView profBonus;
    private LinearLayout profLayout;

    private TextView carryingWeight;
    private LinearLayout carryingLayout;

    private TextView str;
    private TextView strMod;
    private LinearLayout strLayout;

    private TextView dex;
    private TextView dexMod;
    private LinearLayout dexLayout;

    private TextView con;
    private TextView conMod;
    private LinearLayout conLayout;

    private TextView intelligence;
    private TextView intMod;
    private LinearLayout intLayout;

    private TextView wis;
    private TextView wisMod;
    private LinearLayout wisLayout;

    private TextView cha;
    private TextView chaMod;
    private LinearLayout chaLayout;

    private TextView strSave;
    private TextView dexSave;
    private TextView conSave;
    private TextView intSave;
    private TextView wisSave;
    private TextView chaSave;

    private CheckBox inspiration;

    private Button attack;

    private Button conditions;

    private Button shortRest;
    private Button longRest;

    /**
     * Taken from PlayingActivity in onCreateView; the same reference is passed to every popup and
     * read by every set method, so they all work on one character object.
     */
    private PlayerCharacter playerCharacter;

    /**
     * Kept from onCreateView because the click handlers and the dead and level-up checks run later
     * and each needs an inflater to build its popup.
     */
    private LayoutInflater inflater;

    /**
     * Returns null if no fragment has created its view yet.
     */
    public static PlayingCharacterInfoFragment getCtx() { return context; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Recorded before anything else, so getCtx returns this instance from here on, including
        // while the rest of this method runs.
        context = this;
        this.inflater = inflater;
        // Every set call below reads this field, so it must be assigned before the first of them,
        // setHealth.
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();

        View view = inflater.inflate(R.layout.playing_mode_character_info, container, false);

        health = (TextView) view.findViewById(R.id.tvHealth);
        // Each set call follows the findViewById lines that bind its views, because it writes
        // straight into them and would hit a null field if called earlier.
        setHealth();

        ac = (TextView) view.findViewById(R.id.tvAC);
        setAC();

        init = (TextView) view.findViewById(R.id.tvInitBonus);
        initLabel = (TextView) view.findViewById(R.id.tvInitLabel);

        initLayout = (LinearLayout) view.findViewById(R.id.llInit);
        initLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditInitPopup(initLayout, inflater, playerCharacter);
            }
        });
        // setInit runs only after initLayout is bound, because it restyles that layout as well as
        // the two text views.
        setInit();

        level = (TextView) view.findViewById(R.id.tvLevel);
        setLevel();

        str = (TextView) view.findViewById(R.id.tvStrAbility);
        strMod = (TextView) view.findViewById(R.id.tvStrMod);
        setStr();

        dex = (TextView) view.findViewById(R.id.tvDexAbility);
        dexMod = (TextView) view.findViewById(R.id.tvDexMod);
        setDex();

        con = (TextView) view.findViewById(R.id.tvConAbility);
        conMod = (TextView) view.findViewById(R.id.tvConMod);
        setCon();

        intelligence = (TextView) view.findViewById(R.id.tvIntAbility);
        intMod = (TextView) view.findViewById(R.id.tvIntMod);
        setInt();

        wis = (TextView) view.findViewById(R.id.tvWisAbility);
        wisMod = (TextView) view.findViewById(R.id.tvWisMod);
        setWis();

        cha = (TextView) view.findViewById(R.id.tvChaAbility);
        chaMod = (TextView) view.findViewById(R.id.tvChaMod);
        setCha();

        strSave = (TextView) view.findViewById(R.id.tvStrSave);
        dexSave = (TextView) view.findViewById(R.id.tvDexSave);
        conSave = (TextView) view.findViewById(R.id.tvConSave);
        intSave = (TextView) view.findViewById(R.id.tvIntSave);
        wisSave = (TextView) view.findViewById(R.id.tvWisSave);
        chaSave = (TextView) view.findViewById(R.id.tvChaSave);
        setSaves();

        speed = (TextView) view.findViewById(R.id.tvSpeed);
        speedLabel = (TextView) view.findViewById(R.id.tvSpeedLabel);
        setSpeed();

        profBonus = (TextView) view.findViewById(R.id.tvProfBonus);
        setProfBonus();

        carryingWeight = (TextView) view.findViewById(R.id.tvCarryingWeight);
        setCarryingWeight();

        inspiration = (CheckBox) view.findViewById(R.id.cbInspiration);
        // The saved value is applied before the listener is attached, so this initial check writes
        // nothing to the database; only later taps reach updateInspiration.
        inspiration.setChecked(playerCharacter.isInspiration());
        inspiration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                playerCharacter.updateInspiration(db, isChecked);
            }
        });

        healthLayout = (LinearLayout) view.findViewById(R.id.llCharacterHealth);
        healthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditHealthPopup(healthLayout, inflater, playerCharacter);
            }
        });

        acLayout = (LinearLayout) view.findViewById(R.id.llArmorClass);
        acLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditACPopup(acLayout, inflater, playerCharacter);

            }
        });

        speedLayout = (LinearLayout) view.findViewById(R.id.llSpeed);
        speedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditSpeedPopup(speedLayout, inflater, playerCharacter);
            }
        });

        profLayout = (LinearLayout) view.findViewById(R.id.llProf);
        profLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditProfPopup(profLayout, inflater, playerCharacter);
            }
        });

        carryingLayout = (LinearLayout) view.findViewById(R.id.llCarrying);
        carryingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditCarryingPopup(carryingLayout, inflater, playerCharacter);
            }
        });

        levelLayout = (LinearLayout) view.findViewById(R.id.llLevel);
        levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other edit popups, this one is built without the character.
                new EditLevelPopup(levelLayout, inflater);
            }
        });

        shortRest = (Button) view.findViewById(R.id.btnShortRest);
        shortRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShortRestPopup(levelLayout, inflater, playerCharacter);
            }
        });

        longRest = (Button) view.findViewById(R.id.btnLongRest);
        longRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LongRestPopup(levelLayout, inflater, playerCharacter);
            }
        });

        attack = (Button) view.findViewById(R.id.btnAttack);
        attack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Attack(acLayout, inflater, playerCharacter);
            }
        });

        conditions = (Button) view.findViewById(R.id.btnConditions);
        conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ConditionsPopup(levelLayout, inflater, playerCharacter);
            }
        });
        // Called only after the conditions button is bound, since it restyles that button.
        updateConditions();

        // Ability ids: 1 Str, 2 Dex, 3 Con, 4 Int, 5 Wis, 6 Cha
        strLayout = (LinearLayout) view.findViewById(R.id.llStr);
        strLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last argument is the ability id from the numbering above; the ability and
                // save set methods below use the same numbering.
                new EditAbilityPopup(strLayout, inflater, playerCharacter, 1);
            }
        });

        dexLayout = (LinearLayout) view.findViewById(R.id.llDex);
        dexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditAbilityPopup(strLayout, inflater, playerCharacter, 2);
            }
        });

        conLayout = (LinearLayout) view.findViewById(R.id.llCon);
        conLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditAbilityPopup(strLayout, inflater, playerCharacter, 3);
            }
        });

        intLayout = (LinearLayout) view.findViewById(R.id.llInt);
        intLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditAbilityPopup(strLayout, inflater, playerCharacter, 4);
            }
        });

        wisLayout = (LinearLayout) view.findViewById(R.id.llWis);
        wisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditAbilityPopup(strLayout, inflater, playerCharacter, 5);
            }
        });

        chaLayout = (LinearLayout) view.findViewById(R.id.llCha);
        chaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditAbilityPopup(strLayout, inflater, playerCharacter, 6);
            }
        });

        return view;
    }

    public void showDeadPopup() {
        // Both parts must hold. Current HP 0, temp HP 0 and 3 failed death saves open the popup,
        // but 2 failures, or any HP left, do not.
        if((playerCharacter.getCurrentHP() + playerCharacter.getTempHP() == 0) &&
           (playerCharacter.getNumDeathSaveThrowFailures() == 3)) {
            new DeadPopup(levelLayout, inflater, playerCharacter);
        } else if(playerCharacter.isExhausted(6)) {
            new DeadPopup(levelLayout, inflater, playerCharacter);
        }
    }

    public void showAutoLevelUpPopup() {
        if(playerCharacter.isShowAutoLevelUpPopup()) {
            new AutoLevelUpPrompt(levelLayout, inflater, playerCharacter);
            // The flag is cleared right after the prompt is built, so later resumes do not open it
            // again until something sets the flag back to true.
            playerCharacter.setShowAutoLevelUpPopup(false);
        }
    }

    /**
     * Runs after onCreateView has set levelLayout and inflater, which both popup checks need, so
     * both checks repeat each time the fragment resumes.
     */
    public void onResume() {
        super.onResume();

        showDeadPopup();
        showAutoLevelUpPopup();
    }

    private String getHealthString() {
        // Temporary HP is added into the shown current value: current 7, temp 3 and max total 20
        // display as 10/20.
        return (playerCharacter.getCurrentHP() + playerCharacter.getTempHP()) + "/" + playerCharacter.getMaxHPTotal();
    }

    public void setHealth() {
        health.setText(getHealthString());
    }

    public void setAC() {
        // Concatenating with an empty string produces text. Passing the int alone would select
        // TextView.setText(int), which treats the number as a string resource id.
        ac.setText("" + playerCharacter.getAC());
    }

    public void setInit() {
        init.setText(playerCharacter.getInitiativeModifierString());

        // Heavy encumbrance counts only when weight penalties are turned on, while isExhausted(1)
        // counts on its own.
        boolean isEncumbered = (playerCharacter.isApplyWeightPenalties() && playerCharacter.isHeavilyEncumbered()) ||
                               playerCharacter.isExhausted(1);

        boolean hasAdvantage = playerCharacter.hasInitAdvantage();
        boolean hasDisadvantage = playerCharacter.hasInitDisadvantage();

        // Advantage wins only when nothing encumbers, so an encumbered character gets the
        // disadvantage style even with advantage. Advantage and disadvantage together,
        // unencumbered, show as advantage.
        if(hasAdvantage && !isEncumbered) {

            initLayout.setBackgroundDrawable(PlayingActivity.getContext().getResources()
                    .getDrawable(R.drawable.linear_layout_border_advantage));

            init.setTextAppearance(PlayingActivity.getContext(), R.style.advantage_text);
            initLabel.setTextAppearance(PlayingActivity.getContext(), R.style.advantage_text);

        } else if(!hasDisadvantage && !isEncumbered) {

            initLayout.setBackgroundDrawable(PlayingActivity.getContext().getResources()
                    .getDrawable(R.drawable.linear_layout_border));

            init.setTextAppearance(PlayingActivity.getContext(), R.style.layout_text);
            initLabel.setTextAppearance(PlayingActivity.getContext(), R.style.layout_text);

        } else {
            // Reached when the character is encumbered, or when disadvantage is set without
            // advantage.
            initLayout.setBackgroundDrawable(PlayingActivity.getContext().getResources()
                    .getDrawable(R.drawable.linear_layout_border_disadvantage));

            init.setTextAppearance(PlayingActivity.getContext(), R.style.disadvantage_text);
            initLabel.setTextAppearance(PlayingActivity.getContext(), R.style.disadvantage_text);
        }
    }

    public void setLevel() {
        // The number shown comes from the character's level object rather than from a plain int
        // field.
        level.setText("" + playerCharacter.getLevel().getLevel());
    }

    public void setSpeed() {
        SQLiteDatabase db = PlayingActivity.getContext().getDB();

        // The chosen speed id is read from the database on each call and picks both the value and
        // the label, so the two always match.
        int chosenSpeed = CharactersTable.getChosenSpeedToDisplay(db, playerCharacter.getId());

        speed.setText("" + playerCharacter.getSpeed(chosenSpeed));
        speedLabel.setText(getSpeedLabel(chosenSpeed));
    }

    public void setProfBonus() {
        profBonus.setText(playerCharacter.getProfBonus());
    }

    public void setCarryingWeight() {
        double carryingWeightResult = playerCharacter.getTotalCarryingWeight();
        // Totals of 1000.0 or more are shown as fixed text; below that the weight goes through
        // Util.getWeight with 2 as its second argument.
        if(carryingWeightResult >= 1000.0) {
            carryingWeight.setText("1000+ lbs");
        } else {
            carryingWeight.setText(Util.getWeight(carryingWeightResult, 2) + " lbs");
        }
    }

    /**
     * Redraws all six ability rows. The per-ability setters are private, so code outside this
     * class refreshes scores through this method.
     */
    public void setScores() {
        setStr();
        setDex();
        setCon();
        setInt();
        setWis();
        setCha();
    }

    private void setStr() {
        // Ability id 1 is Str in the numbering noted in onCreateView. The modifier is read from
        // the character, not computed here, and Util.convertScoreToString formats it.
        int scoreResult = playerCharacter.getAbilityScore(1);
        str.setText("" + scoreResult);

        int modifierResult = playerCharacter.getAbilityModifier(1);
        strMod.setText(Util.convertScoreToString(modifierResult));
    }

    private void setDex() {
        int scoreResult = playerCharacter.getAbilityScore(2);
        dex.setText("" + scoreResult);

        int modifierResult = playerCharacter.getAbilityModifier(2);
        dexMod.setText(Util.convertScoreToString(modifierResult));
    }

    private void setCon() {
        int scoreResult = playerCharacter.getAbilityScore(3);
        con.setText("" + scoreResult);

        int modifierResult = playerCharacter.getAbilityModifier(3);
        conMod.setText(Util.convertScoreToString(modifierResult));
    }

    private void setInt() {
        int scoreResult = playerCharacter.getAbilityScore(4);
        intelligence.setText("" + scoreResult);

        int modifierResult = playerCharacter.getAbilityModifier(4);
        intMod.setText(Util.convertScoreToString(modifierResult));
    }

    private void setWis() {
        int scoreResult = playerCharacter.getAbilityScore(5);
        wis.setText("" + scoreResult);

        int modifierResult = playerCharacter.getAbilityModifier(5);
        wisMod.setText(Util.convertScoreToString(modifierResult));
    }

    private void setCha() {
        int scoreResult = playerCharacter.getAbilityScore(6);
        cha.setText("" + scoreResult);

        int modifierResult = playerCharacter.getAbilityModifier(6);
        chaMod.setText(Util.convertScoreToString(modifierResult));
    }

    /**
     * Redraws all six saves, each with its value first and then its advantage styling.
     */
    public void setSaves() {
        setStrSave();
        setDexSave();
        setConSave();
        setIntSave();
        setWisSave();
        setChaSave();
    }

    /**
     * With weight penalties on and heavy encumbrance, only saves 1 to 3 (Str, Dex, Con) are
     * affected; saves 4 to 6 return false here in every case.
     */
    private boolean applyHeavilyEncumbered(int saveID) {

        boolean hasCondition = false;

        if(playerCharacter.isApplyWeightPenalties() && playerCharacter.isHeavilyEncumbered()) {
            if(saveID == 1 || saveID == 2 || saveID == 3)
                hasCondition = true;
        }

        return hasCondition;
    }

    private boolean hasConditionThatAppliesDisadvantage(int saveID) {

        // Exhaustion is checked first and applies to all six saves. Otherwise only saves 1 and 2
        // look at conditions, and saves 3 to 6 fall through to false.
        if(playerCharacter.isExhausted(3)) {

            return true;

        } else if(saveID == 1) {

            boolean hasCondition8 = playerCharacter.isConditionActive(8);
            boolean hasCondition9 = playerCharacter.isConditionActive(9);
            boolean hasCondition13 = playerCharacter.isConditionActive(13);
            boolean hasCondition14 = playerCharacter.isConditionActive(14);

            return(hasCondition8 || hasCondition9 || hasCondition13 || hasCondition14);

        } else if(saveID == 2) {

            // Save 2 checks the same four conditions as save 1, plus condition 12.
            boolean hasCondition12 = playerCharacter.isConditionActive(12);
            boolean hasCondition8 = playerCharacter.isConditionActive(8);
            boolean hasCondition9 = playerCharacter.isConditionActive(9);
            boolean hasCondition13 = playerCharacter.isConditionActive(13);
            boolean hasCondition14 = playerCharacter.isConditionActive(14);

            return(hasCondition12 || hasCondition8 || hasCondition9 || hasCondition13 || hasCondition14);
        }

        return false;
    }

    private boolean hasSaveAdvantage(int saveID) {
        // Encumbrance cancels the character's own save advantage. With penalties on and heavy
        // encumbrance, save 2 shows no advantage even if the character has it, while save 4 keeps
        // it.
        return playerCharacter.hasSaveAdvantage(saveID) && !applyHeavilyEncumbered(saveID);
    }

    private boolean hasSaveDisadvantage(int saveID) {
        // Disadvantage comes from the character's own flag or from encumbrance on saves 1 to 3;
        // conditions are handled separately in hasConditionThatAppliesDisadvantage.
        if(playerCharacter.hasSaveDisadvantage(saveID)) {
            return true;
        } else if(applyHeavilyEncumbered(saveID)) {
            return true;
        }
        return false;
    }

    private void setSaveAdvantage(TextView save, int scoreID) {

        boolean hasDisadvantageFromCondition = hasConditionThatAppliesDisadvantage(scoreID);
        boolean hasAdvantage = hasSaveAdvantage(scoreID);
        boolean hasDisadvantage = hasSaveDisadvantage(scoreID);

        // Advantage is overridden only by condition-based disadvantage: a save with advantage and
        // a plain disadvantage flag, but no such condition, still gets the advantage style.
        // Encumbrance does not reach this case, because hasSaveAdvantage has already returned
        // false for it.
        if(hasAdvantage && !hasDisadvantageFromCondition) {

            save.setBackgroundDrawable(PlayingActivity.getContext().getResources()
                    .getDrawable(R.drawable.skill_with_advantage));
            save.setTextAppearance(PlayingActivity.getContext(), R.style.advantage_text);

        } else if(hasDisadvantage || hasDisadvantageFromCondition) {

            save.setBackgroundDrawable(PlayingActivity.getContext().getResources()
                    .getDrawable(R.drawable.skill_with_disadvantage));
            save.setTextAppearance(PlayingActivity.getContext(), R.style.disadvantage_text);

        } else {

            // Resource id 0 removes any background left by an earlier advantage or disadvantage
            // style, since these views are restyled in place on every refresh.
            save.setBackgroundResource(0);
            save.setTextAppearance(PlayingActivity.getContext(), R.style.layout_text);
        }
    }

    public void setStrSave() {
        // Save ids follow the same 1 to 6 ability numbering. The text is set first, and
        // setSaveAdvantage then changes only the look.
        int scoreResult = playerCharacter.getSaveScore(1);
        strSave.setText(Util.convertScoreToString(scoreResult));

        setSaveAdvantage(strSave, 1);
    }

    public void setDexSave() {
        int scoreResult = playerCharacter.getSaveScore(2);
        dexSave.setText(Util.convertScoreToString(scoreResult));

        setSaveAdvantage(dexSave, 2);
    }

    public void setConSave() {
        int scoreResult = playerCharacter.getSaveScore(3);
        conSave.setText(Util.convertScoreToString(scoreResult));

        setSaveAdvantage(conSave, 3);
    }

    public void setIntSave() {
        int scoreResult = playerCharacter.getSaveScore(4);
        intSave.setText(Util.convertScoreToString(scoreResult));

        setSaveAdvantage(intSave, 4);
    }

    public void setWisSave() {
        int scoreResult = playerCharacter.getSaveScore(5);
        wisSave.setText(Util.convertScoreToString(scoreResult));

        setSaveAdvantage(wisSave, 5);
    }

    public void setChaSave() {
        int scoreResult = playerCharacter.getSaveScore(6);
        chaSave.setText(Util.convertScoreToString(scoreResult));

        setSaveAdvantage(chaSave, 6);
    }

    public void updateConditions() {

        // One or more active conditions mark the button with the disadvantage border, and an empty
        // list restores the plain style, so the button reflects the list each time this runs.
        if(playerCharacter.getConditions().size() > 0) {

            conditions.setBackgroundDrawable(PlayingActivity.getContext().getResources()
                    .getDrawable(R.drawable.linear_layout_border_disadvantage));
            conditions.setTextAppearance(PlayingActivity.getContext(), R.style.disadvantage_text);

        } else {

            conditions.setBackgroundDrawable(PlayingActivity.getContext().getResources()
                    .getDrawable(R.drawable.linear_layout_border));
            conditions.setTextAppearance(PlayingActivity.getContext(), R.style.layout_text);
        }
    }

    private String getSpeedLabel(int speedID) {
        // Ids 0 to 5 map to fixed labels. Any other id, including a negative one, falls back to
        // Speed, the same text as id 0.
        switch(speedID) {
            case 0:
                return "Speed";
            case 1:
                return "Climbing";
            case 2:
                return "Crawling";
            case 3:
                return "Flying";
            case 4:
                return "Swimming";
            case 5:
                return "Burrow";
        }
        return "Speed";
    }
}
