/*
 * Shows a full-screen "Attack" dialog. A spinner picks the attack source by entry id: 0 weapon, 1
 * spell, 2 feature, 3 other. Attack, shoot, throw, cast and recast buttons hand the chosen action
 * to the matching section helper. Every constructor first runs initializeFields, then createPopup,
 * which builds all three sections and shows the dialog; the other constructors then preselect a
 * source and item. Button clicks record activeButton. finishAttack later uses the selected id and
 * activeButton to send the completion to the same helper. The static context points to the latest
 * instance until its dialog is dismissed.
 */
package com.elvelia.ddnext.controllers.playing_mode.attack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.List;

public class Attack implements AttackWindow {
    /**
     * Set for each new instance in initializeFields. It is cleared on dismiss only if it still
     * points to this instance, so closing an older window does not wipe a newer one.
     */
    private static Attack context;

    public static Attack getContext() {
        return context;
    }

    /**
     * Values for activeButton; SHOOT and THROW also serve as the attackType argument of the weapon
     * constructor.
     */
    private final int NONE = 0,
            ATTACK = 1,
            SHOOT = 2,
            THROW = 3,
            CAST = 4,
            RECAST = 5;

    /**
     * The last action button pressed. finishAttack reads it for weapons to choose which finish to
     * call; it stays NONE until a button is clicked.
     */
    private int activeButton;

    private LayoutInflater inflater;
    private View view;
    private LinearLayout layout, attackWithWeapon, attackWithSpell, attackWithFeature;
    private Button attackBtn, shootBtn, throwBtn, castBtn, recastBtn, doneBtn;
    private Spinner attackWith;

    /**
     * Spinner entries in display order; the routing code reads each entry's id, never its
     * position.
     */
    private List<ListObject> attackWithSource;

    private PlayerCharacter playerCharacter;

    private AlertDialog dialog;

    private AttackWithWeapon weaponInfo = null;
    private AttackWithSpell spellInfo = null;
    private AttackWithFeature featureInfo = null;

    public Attack(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter){
        initializeFields(layout, inflater, playerCharacter);
        createPopup();
    }

    /**
     * Shows the weapon section directly. Then SHOOT passes 0 and THROW passes 1 to the weapon
     * helper's setSelection; any other type only shows the section.
     */
    public Attack(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter, int attackType){
        initializeFields(layout, inflater, playerCharacter);
        createPopup();

        attackWithWeapon();

        if(attackType == SHOOT){
            this.weaponInfo.setSelection(0);
        }
        else if(attackType == THROW){
            this.weaponInfo.setSelection(1);
        }
    }

    public Attack(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter, Feature feature){
        initializeFields(layout, inflater, playerCharacter);
        createPopup();

        // The feature entry is selected at position 1 when the character has no spells and at 2
        // otherwise, so the spell count decides where it sits.
        int position = playerCharacter.getSpells().size() == 0 ? 1 : 2;
        this.attackWith.setSelection(position);

        this.featureInfo.setSelection(feature, null);
    }

    public Attack(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter, EquipmentObject equipment){
        initializeFields(layout, inflater, playerCharacter);
        createPopup();

        attackWithWeapon();

        this.weaponInfo.setSelection(equipment, null);
    }

    /**
     * Position 1 is selected as the spell entry before the spell is preselected in the spell
     * helper.
     */
    public Attack(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter, Spell spell){
        initializeFields(layout, inflater, playerCharacter);
        createPopup();

        this.attackWith.setSelection(1);

        this.spellInfo.setSpellSelection(spell, null);
    }

    /**
     * Must run before createPopup, which reads the inflater, layout and character stored here. It
     * also makes this instance the static context.
     */
    private void initializeFields(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter){
        context = this;

        this.layout = layout;
        this.inflater = inflater;
        this.playerCharacter = playerCharacter;
        this.activeButton = NONE;
    }

    /**
     * Order matters: the section containers must be found before the create*Section calls add
     * views to them, and the buttons must exist before the spinner callback or the constructors
     * call the attackWith* methods.
     */
    private void createPopup(){
        this.view = this.inflater.inflate(R.layout.attack_popup, this.layout, false);

        this.attackWith = this.view.findViewById(R.id.spAttackWith);
        // The entries depend on how many spells and features the character has, so spinner
        // positions are not fixed ids; every choice is read by the entry's id.
        this.attackWithSource = Util.getAttackWithSource(this.playerCharacter.getSpells().size(), this.playerCharacter.getFeatures().size());
        Util.setAdapter(this.attackWithSource, this.attackWith, PlayingActivity.getContext());
        this.attackWith.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is turned into the entry's id, so the switch still works when a
                // source is left out of the list.
                int id = Attack.this.attackWithSource.get(i).getId();
                switch (id){
                    case 0:
                        attackWithWeapon();
                        break;
                    case 1:
                        attackWithSpell();
                        break;
                    case 2:
                        attackWithFeature();
                        break;
                    // Any id other than 0, 1 or 2 falls here; getAttackWith maps id 3 to OTHER.
                    default:
                        attackWithOther();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        this.attackWithWeapon = this.view.findViewById(R.id.llAttackWithWeapon);
        this.attackWithSpell = this.view.findViewById(R.id.llAttackWithSpell);
        this.attackWithFeature = this.view.findViewById(R.id.llAttackWithFeature);

        createWeaponSection();
        createSpellSection();
        createFeatureSection();

        createButtons();

        this.dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Attack")
                .setView(this.view)
                .create();

        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the static reference only if no newer Attack has replaced it.
                if(context == Attack.this){
                    context = null;
                }
            }
        });

        this.dialog.show();

        Util.setPopupFullScreen(this.dialog);
    }

    /**
     * Returns the spinner position, not the entry id that the routing uses.
     */
    public int getSelectionIndex() {
        return attackWith.getSelectedItemPosition();
    }

    /**
     * The null check builds the weapon section only once and adds its view to the weapon
     * container; the spell and feature sections below follow the same pattern.
     */
    private void createWeaponSection(){
        if(this.weaponInfo == null) {
            this.weaponInfo = new AttackWithWeapon(this.layout, this.inflater, this.playerCharacter, null);
            View view = this.weaponInfo.getView();
            this.attackWithWeapon.addView(view);
        }
    }

    private void createSpellSection(){
        if(this.spellInfo == null) {
            this.spellInfo = new AttackWithSpell(this.layout, this.inflater, this.playerCharacter, null);
            View view = this.spellInfo.getView();
            this.attackWithSpell.addView(view);
        }
    }

    private void createFeatureSection(){
        if(this.featureInfo == null){
            this.featureInfo = new AttackWithFeature(this.layout, this.inflater, this.playerCharacter, null);
            View view = this.featureInfo.getView();
            this.attackWithFeature.addView(view);
        }
    }

    private void createButtons(){
        this.attackBtn = this.view.findViewById(R.id.btnAttack);
        this.shootBtn = this.view.findViewById(R.id.btnShoot);
        this.throwBtn = this.view.findViewById(R.id.btnThrow);
        this.castBtn = this.view.findViewById(R.id.btnCast);
        this.recastBtn = this.view.findViewById(R.id.btnRecast);
        this.doneBtn = this.view.findViewById(R.id.btnDone);

        // Id 1 has no case here, so Attack does nothing while the spell entry is selected.
        this.attackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeButton = ATTACK;
                int selection = getSelectedId();
                switch (selection){
                    case 0:
                        weaponInfo.attackWithWeapon();
                        break;
                    case 2:
                        featureInfo.attack();
                        break;
                    case 3:
                        featureInfo.attack();
                        break;
                }
            }
        });

        this.shootBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeButton = SHOOT;
                // Shoot acts only while spinner position 0, the weapon entry, is selected;
                // otherwise it only records SHOOT.
                if(attackWith.getSelectedItemPosition() == 0) {
                    weaponInfo.shootWeapon();
                }
            }
        });

        this.throwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeButton = THROW;
                // Throw acts only while spinner position 0, the weapon entry, is selected;
                // otherwise it only records THROW.
                if(attackWith.getSelectedItemPosition() == 0) {
                    weaponInfo.throwWeapon();
                }
            }
        });

        this.castBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeButton = CAST;
                // Cast and recast act only while the spell entry (id 1) is selected.
                if(getSelectedId() == 1){
                    spellInfo.cast();
                }
            }
        });

        this.recastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeButton = RECAST;
                if(getSelectedId() == 1){
                    spellInfo.recast();
                }
            }
        });

        this.doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing fires the dismiss listener, which clears the static context.
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends a finished attack back to the helper of the selected entry. For weapons, activeButton
     * picks the finish; a throw passes the negated hit flag, so a missed throw calls
     * finishThrowWeapon(true). If activeButton is still NONE, or CAST or RECAST, a weapon
     * selection does nothing. Ids 2 and 3 both finish through the feature helper.
     */
    @Override
    public void finishAttack(boolean didHit){
        int choice = getSelectedId();
        switch (choice){
            case 0:
                switch (this.activeButton){
                    case ATTACK:
                        this.weaponInfo.finishAttackWithWeapon();
                        break;
                    case SHOOT:
                        this.weaponInfo.finishShootWeapon();
                        break;
                    case THROW:
                        this.weaponInfo.finishThrowWeapon(!didHit);
                        break;
                }
                break;
            case 1:
                this.spellInfo.finishCast();
                break;
            case 2:
                this.featureInfo.finishAttack();
                break;
            case 3:
                this.featureInfo.finishAttack();
                break;
        }
    }

    /**
     * If the spinner has no selection, its position is -1 and the get call throws.
     */
    private int getSelectedId() {
        return attackWithSource.get(attackWith.getSelectedItemPosition()).getId();
    }

    @Override
    public AttackWith getAttackWith() {
        AttackWith attackWith;
        int choice = getSelectedId();
        switch (choice){
            case 0:
                attackWith = AttackWith.WEAPON;
                break;
            case 1:
                attackWith = AttackWith.SPELL;
                break;
            case 2:
                attackWith = AttackWith.FEATURE;
                break;
            case 3:
                attackWith = AttackWith.OTHER;
                break;
            default:
                attackWith = null;
        }

        return attackWith;
    }

    public void setShootEnabled(boolean enabled){
        this.shootBtn.setEnabled(enabled);
    }

    /**
     * Applies only while position 0 (weapons) is selected, so another source's buttons are not
     * changed; the enable setters apply at any time.
     */
    public void setShootVisibility(boolean visible){
        if(this.attackWith.getSelectedItemPosition() == 0) {
            this.shootBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setThrowEnabled(boolean enabled){
        this.throwBtn.setEnabled(enabled);
    }

    public void setThrowVisibility(boolean visible){
        if(this.attackWith.getSelectedItemPosition() == 0) {
            this.throwBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCastEnabled(boolean enabled){
        this.castBtn.setEnabled(enabled);
    }

    public void setCastingText(String text){
        this.castBtn.setText(text);
    }

    /**
     * Applies only while position 1 (spells) is selected.
     */
    public void setRecastVisibility(boolean visible){
        if(this.attackWith.getSelectedItemPosition() == 1) {
            this.recastBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRecastEnabled(boolean enabled){
        this.recastBtn.setEnabled(enabled);
    }

    /**
     * Shows only the weapon container and its buttons, then lets the weapon helper adjust the
     * button visibility.
     */
    private void attackWithWeapon(){
        this.attackWithWeapon.setVisibility(View.VISIBLE);
        this.attackWithSpell.setVisibility(View.GONE);
        this.attackWithFeature.setVisibility(View.GONE);

        this.attackBtn.setVisibility(View.VISIBLE);
        this.shootBtn.setVisibility(View.VISIBLE);
        this.throwBtn.setVisibility(View.VISIBLE);
        this.castBtn.setVisibility(View.GONE);
        this.recastBtn.setVisibility(View.GONE);

        this.weaponInfo.updateButtonVisibility();
    }

    /**
     * Shows the spell container with only Cast. Recast starts hidden, and the spell helper then
     * updates the buttons.
     */
    private void attackWithSpell(){
        this.attackWithWeapon.setVisibility(View.GONE);
        this.attackWithSpell.setVisibility(View.VISIBLE);
        this.attackWithFeature.setVisibility(View.GONE);

        this.attackBtn.setVisibility(View.GONE);
        this.shootBtn.setVisibility(View.GONE);
        this.throwBtn.setVisibility(View.GONE);
        this.castBtn.setVisibility(View.VISIBLE);
        this.recastBtn.setVisibility(View.GONE);

        this.spellInfo.updateButtonVisibility();
    }

    private void attackWithFeature(){
        this.attackWithWeapon.setVisibility(View.GONE);
        this.attackWithSpell.setVisibility(View.GONE);
        this.attackWithFeature.setVisibility(View.VISIBLE);

        this.attackBtn.setVisibility(View.VISIBLE);
        this.shootBtn.setVisibility(View.GONE);
        this.throwBtn.setVisibility(View.GONE);
        this.castBtn.setVisibility(View.GONE);
        this.recastBtn.setVisibility(View.GONE);

        this.featureInfo.setFeatureInfoVisibility(true);
    }

    /**
     * Reuses the feature container but hides the feature details, leaving only the Attack button.
     */
    private void attackWithOther(){
        this.attackWithWeapon.setVisibility(View.GONE);
        this.attackWithSpell.setVisibility(View.GONE);
        this.attackWithFeature.setVisibility(View.VISIBLE);

        this.attackBtn.setVisibility(View.VISIBLE);
        this.shootBtn.setVisibility(View.GONE);
        this.throwBtn.setVisibility(View.GONE);
        this.castBtn.setVisibility(View.GONE);
        this.recastBtn.setVisibility(View.GONE);

        this.featureInfo.setFeatureInfoVisibility(false);
    }
}
