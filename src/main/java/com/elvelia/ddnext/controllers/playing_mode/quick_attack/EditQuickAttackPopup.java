/*
 * Shows a full-screen dialog that adds a new quick attack for a character or edits or deletes an
 * existing one, depending on whether the given quick attack is null. A spinner picks the kind of
 * attack, and its listener shows one of three embedded sections (weapon, spell, feature), with the
 * feature section also serving the "other" kind. All three sections are built up front and kept in
 * fields. Save and validate then delegate to whichever section matches the current spinner entry.
 * Saving writes through to the database and the character, then asks the playing activity to
 * refresh its quick attack list.
 */
package com.elvelia.ddnext.controllers.playing_mode.quick_attack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.attack.AttackWithFeature;
import com.elvelia.ddnext.controllers.playing_mode.attack.AttackWithSpell;
import com.elvelia.ddnext.controllers.playing_mode.attack.AttackWithWeapon;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterQuickAttacksTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackFeature;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackWeapon;
import com.elvelia.ddnext.model.Spell.Spell;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class EditQuickAttackPopup {
    /**
     * One helper per section, each created once by the create...Section methods and reused for the
     * life of the dialog; the feature helper also handles the "other" kind.
     */
    private AttackWithWeapon weaponInfo = null;
    private AttackWithSpell spellInfo = null;
    private AttackWithFeature featureInfo = null;

    /**
     * Passed on to the section helpers and to the error popup.
     */
    private LayoutInflater inflater;
    private LinearLayout layout;
    private PlayerCharacter playerCharacter;
    private QuickAttack quickAttack;

    private DDNextContext ddNextContext;

    private EditText quickAttackName;

    private Spinner attackWith;
    /**
     * Spinner entries in display order; an entry's id, not its position, tells the kind of attack,
     * because the spell and feature entries are only present when the character has spells or
     * features.
     */
    private List<ListObject> attackWithSource;
    private LinearLayout attackWithWeapon;
    private LinearLayout attackWithSpell;
    private LinearLayout attackWithFeature;

    private Button saveBtn;
    private Button deleteBtn;

    private AlertDialog dialog;

    /**
     * A null quickAttack means "add": the name starts empty, the delete button is hidden and each
     * section starts from a fresh, empty quick attack of its kind.
     */
    public EditQuickAttackPopup(LinearLayout layout, LayoutInflater inflater, PlayerCharacter pc, QuickAttack quickAttack) {
        this.inflater = inflater;
        this.layout = layout;
        this.playerCharacter = pc;
        this.quickAttack = quickAttack;

        View view = inflater.inflate(R.layout.edit_quick_attack_popup, layout, false);
        ddNextContext = PlayingActivity.getContext();

        this.quickAttackName = (EditText) view.findViewById(R.id.etQuickAttackName);
        quickAttackName.setText(quickAttack == null ? "" : quickAttack.getName());

        this.attackWith = (Spinner) view.findViewById(R.id.spAttackWith);
        // Passing the spell and feature counts lets the helper leave out entries the character
        // cannot use, which shifts the positions of later entries.
        this.attackWithSource = Util.getAttackWithSource(pc.getSpells().size(), pc.getFeatures().size());

        Util.setAdapter(attackWithSource, this.attackWith, PlayingActivity.getContext());
        this.attackWith.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                int listId = attackWithSource.get(pos).getId();
                // 0 = weapon, 1 = spell, 2 = feature, anything else = other
                switch (listId) {
                    case 0:
                        attackWithWeapon();
                        break;
                    case 1:
                        attackWithSpell();
                        break;
                    case 2:
                        attackWithFeature();
                        break;
                    default:
                        attackWithOther();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.attackWithWeapon = view.findViewById(R.id.llAttackWithWeapon);
        this.attackWithSpell = view.findViewById(R.id.llAttackWithSpell);
        this.attackWithFeature = view.findViewById(R.id.llAttackWithFeature);

        // The section containers must be looked up before these calls, since each call adds its
        // helper's view to one of them.
        createWeaponSection();
        createSpellSection();
        createFeatureSection();

        this.saveBtn = view.findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View eView) {
                        // Nothing is saved and the dialog stays open when validation fails;
                        // validate shows the errors itself.
                        if (validate()) {
                            save();
                            PlayingActivity.getContext().updateQuickAttacks();
                            dialog.dismiss();
                        }
                    }
                }
        );

        this.deleteBtn = view.findViewById(R.id.btnDelete);
        // Deleting only makes sense for an existing quick attack, so the button is hidden in add
        // mode, and delete() can rely on quickAttack being non-null.
        deleteBtn.setVisibility(quickAttack == null ? View.GONE : View.VISIBLE);
        deleteBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View eView) {
                        delete();
                    }
                }
        );

        String title = quickAttack == null ? "Add Quick Attack" : "Edit Quick Attack";
        dialog = new AlertDialog.Builder(ddNextContext, R.style.ddnext_dialog)
                .setTitle(title)
                .setView(view)
                .create();
        // The dialog is shown before the spinner is preselected below, so the selection listener
        // runs against a live view.
        dialog.show();
        Util.setPopupFullScreen(dialog);

        if (quickAttack != null) {
            // spinner positions shift depending on whether the spell and feature entries are present
            switch (quickAttack.getQuickAttackType()) {
                case WEAPON:
                    // Position 0 is the weapon entry, so the spinner is left where it is and the
                    // weapon section is shown directly.
                    QuickAttackWeapon qAW = (QuickAttackWeapon) quickAttack;
                    EquipmentObject equipObject = qAW.getItem();

                    attackWithWeapon();
                    weaponInfo.setSelection(equipObject, qAW);
                    break;
                case SPELL:
                    QuickAttackSpell qSA = (QuickAttackSpell) quickAttack;
                    Spell spell = qSA.getSpell();

                    attackWith.setSelection(1);
                    spellInfo.setSpellSelection(spell, qSA);
                    break;
                case FEATURE:
                    QuickAttackFeature qFA = (QuickAttackFeature) quickAttack;
                    Feature feature = qFA.getFeature();
                    // With no spells the feature entry moves up from 2 to 1.
                    attackWith.setSelection(pc.getSpells().size() == 0 ? 1 : 2);
                    featureInfo.setSelection(feature, qFA);
                    break;
                case OTHER:
                    // Starts from 3 (after weapon, spell, feature) and drops one for each absent
                    // entry; with no spells and no features, otherPos is 2 and the selection
                    // becomes 1.
                    int otherPos = pc.getSpells().size() == 0 ? 2 : 3;
                    attackWith.setSelection(pc.getFeatures().size() == 0 ? otherPos - 1 : otherPos);
                    // The "other" kind reuses the feature section with no feature chosen.
                    featureInfo.setSelection(null, (QuickAttackFeature) quickAttack);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Collects the active section's errors and adds a missing-name error ahead of them. If
     * anything failed, it shows all of them in one popup and returns false.
     */
    private boolean validate() {
        boolean result = true;
        // The selected position is turned into the entry id first, so the kind is found correctly
        // even when entries are absent.
        int pos = attackWithSource.get(this.attackWith.getSelectedItemPosition()).getId();
        List<String> errors;

        switch (AttackWith.getQuickAttackType(pos)) {
            case WEAPON:
                errors = weaponInfo.validate();
                break;
            case SPELL:
                errors = spellInfo.validate();
                break;
            case FEATURE:
            case OTHER:
            default:
                errors = featureInfo.validate();
        }
        result = errors.size() == 0;

        List<String> allErrors = new ArrayList<>();
        if (quickAttackName.getText().toString().equals("")) {
            allErrors.add("enter a quick attack name");
            result = false;
        }

        for (int i = 0; i < errors.size(); i++) {
            allErrors.add(errors.get(i));
        }

        if (!result) {
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", allErrors, ddNextContext);
        }

        return result;
    }

    /**
     * Builds a new quick attack from the active section and the entered name, then stores it for
     * the character. When editing, the old link is removed first, so the character does not end up
     * holding both the old and the new record.
     */
    private void save() {
        int spellType = attackWithSource.get(this.attackWith.getSelectedItemPosition()).getId();
        QuickAttack newQA;
        String name = quickAttackName.getText().toString();

        switch (AttackWith.getQuickAttackType(spellType)) {
            case WEAPON:
                newQA = weaponInfo.save(name);
                break;
            case SPELL:
                newQA = spellInfo.save(name);
                break;
            case OTHER:
            case FEATURE:
            default:
                newQA = featureInfo.save(name);
        }

        SQLiteDatabase database = PlayingActivity.getContext().getDB();

        if(quickAttack != null) {
            CharacterQuickAttacksTable.removeQuickAttackFromCharacter(database,playerCharacter.getId(),quickAttack.getId());
        }

        // The id returned by saving is the one linked to the character, so an edited quick attack
        // may end up with a different id than before.
        int id = newQA.save(database);
        CharacterQuickAttacksTable.insert(database, playerCharacter.getId(), id);
        // Reloads the character's in-memory list, so the activity refresh that follows in the save
        // handler sees the change.
        playerCharacter.updateQuickAttacks(database);
    }

    /**
     * Asks for confirmation before deleting. The confirm handler removes the record, reloads the
     * character's list, refreshes the activity and closes the edit dialog as well.
     */
    private void delete() {
        new YesNoDialog(ddNextContext, "Delete Quick Attack?", "This will delete the quick attack. This action can not be undone. Are you sure you want to continue?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SQLiteDatabase database = ddNextContext.getDB();
                        CharacterQuickAttacksTable.deleteQuickAttack(database, quickAttack.getId());
                        if (playerCharacter != null) {
                            playerCharacter.updateQuickAttacks(database);
                        }
                        PlayingActivity.getContext().updateQuickAttacks();

                        EditQuickAttackPopup.this.dialog.dismiss();
                    }
                }
        ).show();
    }

    private void createWeaponSection() {
        // The null check makes repeated calls add the section view only once; the same pattern
        // holds in the spell and feature sections below.
        if (weaponInfo == null) {
            weaponInfo = new AttackWithWeapon(layout, inflater, playerCharacter, quickAttack != null && quickAttack.getQuickAttackType() == AttackWith.WEAPON ? quickAttack : new QuickAttackWeapon());
            attackWithWeapon.addView(weaponInfo.getView());
        }
    }

    private void createSpellSection() {
        if (spellInfo == null) {
            spellInfo = new AttackWithSpell(layout, inflater, playerCharacter, quickAttack != null && quickAttack.getQuickAttackType() == AttackWith.SPELL ? quickAttack : new QuickAttackSpell());
            attackWithSpell.addView(spellInfo.getView());
        }
    }

    private void createFeatureSection() {
        if (featureInfo == null) {
            // Both the feature and the "other" kinds are loaded into this one section.
            featureInfo = new AttackWithFeature(layout, inflater, playerCharacter, quickAttack != null && (quickAttack.getQuickAttackType() == AttackWith.FEATURE || quickAttack.getQuickAttackType() == AttackWith.OTHER) ? quickAttack : new QuickAttackFeature());
            attackWithFeature.addView(featureInfo.getView());
        }
    }

    private void attackWithWeapon() {
        attackWithWeapon.setVisibility(View.VISIBLE);
        attackWithSpell.setVisibility(View.GONE);
        attackWithFeature.setVisibility(View.GONE);
    }

    private void attackWithSpell() {
        attackWithWeapon.setVisibility(View.GONE);
        attackWithSpell.setVisibility(View.VISIBLE);
        attackWithFeature.setVisibility(View.GONE);
    }

    /**
     * The feature and "other" kinds share one container; only the feature-specific part is toggled
     * between them.
     */
    private void attackWithFeature() {
        attackWithWeapon.setVisibility(View.GONE);
        attackWithSpell.setVisibility(View.GONE);
        attackWithFeature.setVisibility(View.VISIBLE);
        featureInfo.setFeatureInfoVisibility(true);
    }

    private void attackWithOther() {
        attackWithWeapon.setVisibility(View.GONE);
        attackWithSpell.setVisibility(View.GONE);
        attackWithFeature.setVisibility(View.VISIBLE);
        featureInfo.setFeatureInfoVisibility(false);
    }
}
