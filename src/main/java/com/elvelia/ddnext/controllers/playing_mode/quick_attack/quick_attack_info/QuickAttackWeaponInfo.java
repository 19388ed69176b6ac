/*
 * Builds and drives the quick-attack panel for one weapon-bound quick attack: it inflates a view,
 * then shows melee, ranged and thrown range, attack bonuses and damage rows, and tracks ammunition
 * and throwable stock. The constructor attaches the spinner listeners before the spinners get
 * adapters, so later selections reach them, then fills ranges, visibility, attack values and
 * damages. QuickAttackPopup calls attackWithWeapon, shootWeapon or throwWeapon to open a
 * ChooseTargetsPopup, and later finishShootWeapon or finishThrowWeapon to use up ammo or the
 * thrown item in the database. The fields item, chosenAmmo, ammoQuantity, chosenThrownResource,
 * maxThrowQuantity, disabled and isRanged are shared by all handlers, and every change to button
 * enablement is pushed to the popup's context.
 */
package com.elvelia.ddnext.controllers.playing_mode.quick_attack.quick_attack_info;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.attack.ChooseTargetsPopup;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.QuickAttackPopup;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.AmmoObject;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.Weapon.WeaponObject;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackWeapon;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel for a QuickAttackWeapon whose inflated view is handed out through getView; the action
 * methods are called by the popup that hosts it.
 */
public class QuickAttackWeaponInfo implements QuickAttackInfo {
    private View view;
    private LayoutInflater inflater;
    private PlayerCharacter playerCharacter;
    private QuickAttackWeapon quickAttackWeapon;
    private LinearLayout layout;
    /**
     * The character's own instance of the bound item when found, otherwise the quick attack's
     * stored item; id 0 is treated as unarmed and id -1 as improvised.
     */
    private EquipmentObject item;

    private LinearLayout boundItemLayout;
    private TextView boundItem;

    private LinearLayout rangeLayout;

    private LinearLayout rangeMeleeLayout;
    private TextView rangeMelee;
    private LinearLayout rangeRangedLayout;
    private TextView rangeRanged;
    private TextView ammoRanged;
    private LinearLayout chooseAmmoLayout;
    private Spinner chooseAmmo;
    /**
     * Entries shown in the chooseAmmo spinner; it stays null for weapons that need no ammunition,
     * which updateRangedQuantity checks before reading it.
     */
    private List<ListObject> chooseAmmoSource;
    private LinearLayout ammoContainerLayout;
    private Spinner ammoContainer;
    /**
     * Containers holding the ammo selected in chooseAmmo, rebuilt each time that selection
     * changes.
     */
    private List<ContainerObject> chooseAmmoContainerSource;
    /**
     * Stays null until a container is picked, and is reset to null when the chosen ammo has no
     * container or runs out.
     */
    private AmmoObject chosenAmmo;
    /**
     * Quantity of chosenAmmo, 0 when none is chosen, and -1 for weapons that need no ammunition;
     * shootWeapon passes it on as the remaining count.
     */
    private int ammoQuantity;

    private LinearLayout rangeThrownLayout;
    private TextView rangeThrown;
    private TextView ammoThrown;

    private LinearLayout thrownResourceLayout;
    private TextView thrownResourceLabel;
    private Spinner thrownResource;
    private List<ContainerObject> thrownResourceSource;
    /**
     * Container picked in the thrown-resource spinner, or null when the item is held in no
     * container.
     */
    private ContainerObject chosenThrownResource;

    private LinearLayout attackLayout;
    private LinearLayout attackMeleeLayout;
    private TextView attackMelee;
    private LinearLayout attackRangedLayout;
    private TextView attackRanged;
    private LinearLayout attackThrownLayout;
    private TextView attackThrown;

    private LinearLayout damageLayout;

    private LinearLayout damageMeleeLayout;
    private LinearLayout meleeDamagesLayout;
    private LinearLayout damageRangedLayout;
    private LinearLayout rangedDamagesLayout;
    private LinearLayout damageThrownLayout;
    private LinearLayout thrownDamagesLayout;
    private TextView disabledMessage;
    /**
     * True when nothing is left to throw; it blocks attack, shoot and throw alike.
     */
    private boolean disabled;
    /**
     * Count of the bound item plus the count in the chosen resource; passed to ChooseTargetsPopup
     * as the throws remaining.
     */
    private int maxThrowQuantity;
    /**
     * Set first in setRangeValues, then overwritten by setLayoutVisibility; it decides whether a
     * ranged attack bonus is computed.
     */
    private boolean isRanged;

    public QuickAttackWeaponInfo(LinearLayout layout,
                                 LayoutInflater inflater,
                                 PlayerCharacter playerCharacter,
                                 QuickAttackWeapon quickAttackWeapon) {

        View view = inflater.inflate(R.layout.quick_attack_weapon_info, layout, false);
        this.view = view;
        this.layout = layout;
        this.inflater = inflater;
        this.playerCharacter = playerCharacter;
        this.quickAttackWeapon = quickAttackWeapon;
        disabled = false;

        // Looks the bound item up in the character's equipment so quantity and equipped state are
        // current; when that lookup returns null the quick attack's stored copy is used instead.
        item = playerCharacter.getItem(quickAttackWeapon.getItem().getId(), 0, false, true);
        if (item == null) {
            item = quickAttackWeapon.getItem();
        }

        boundItemLayout = view.findViewById(R.id.llBoundItem);
        boundItem = view.findViewById(R.id.tvBoundItem);

        rangeLayout = view.findViewById(R.id.llRange);
        rangeMeleeLayout = view.findViewById(R.id.llRangeMelee);
        rangeMelee = view.findViewById(R.id.tvMeleeRange);
        rangeRangedLayout = view.findViewById(R.id.llRangeRanged);
        rangeRanged = view.findViewById(R.id.tvRangedRange);
        ammoRanged = view.findViewById(R.id.tvAmmoType);

        chooseAmmoLayout = view.findViewById(R.id.llChooseAmmo);
        chooseAmmo = view.findViewById(R.id.spChooseAmmo);
        ammoContainerLayout = view.findViewById(R.id.llAmmoContainer);
        ammoContainer = view.findViewById(R.id.spAmmoContainer);

        rangeThrownLayout = view.findViewById(R.id.llRangeThrown);
        rangeThrown = view.findViewById(R.id.tvThrownRange);
        ammoThrown = view.findViewById(R.id.tvAmmoThrown);

        thrownResourceLayout = view.findViewById(R.id.llThrownResource);
        thrownResourceLabel = view.findViewById(R.id.tvThrownResouceLabel);
        thrownResource = view.findViewById(R.id.spThrownResource);

        attackLayout = view.findViewById(R.id.llAttack);
        attackMeleeLayout = view.findViewById(R.id.llAttackMelee);
        attackMelee = view.findViewById(R.id.tvAttackMelee);
        attackRangedLayout = view.findViewById(R.id.llAttackRanged);
        attackRanged = view.findViewById(R.id.tvAttackRanged);
        attackThrownLayout = view.findViewById(R.id.llAttackThrown);
        attackThrown = view.findViewById(R.id.tvAttackThrown);

        damageLayout = view.findViewById(R.id.llDamage);
        damageMeleeLayout = view.findViewById(R.id.llDamageMelee);
        meleeDamagesLayout = view.findViewById(R.id.llMeleeDamages);
        damageRangedLayout = view.findViewById(R.id.llDamageRanged);
        rangedDamagesLayout = view.findViewById(R.id.llRangedDamages);
        damageThrownLayout = view.findViewById(R.id.llDamageThrown);
        thrownDamagesLayout = view.findViewById(R.id.llThrownDamages);

        disabledMessage = view.findViewById(R.id.tvDisabledMessage);

        // Order matters: listeners must be attached before setRangeValues fills the spinners, and
        // setLayoutVisibility runs after it and recomputes isRanged, which setWeaponAttackValues
        // then reads.
        initializeRange();
        setRangeValues();
        setLayoutVisibility();

        setWeaponAttackValues();
        addDamages();
    }

    /**
     * Refreshes the ammo count, the shoot button and the ammo label; for example 1 arrow shows "(1
     * Arrow)" and 3 show "(3 Arrows)", while with no chosen ammo the spinner's selected name is
     * shown with a count of 0.
     */
    private void updateRangedQuantity() {
        ammoQuantity = chosenAmmo != null ? chosenAmmo.getQuantity() : 0;
        QuickAttackPopup.getContext().setShootEnabled((!requiresAmmunition() || ammoQuantity > 0) && !disabled);
        String defaultName = chooseAmmoSource == null ? "" : chooseAmmoSource.get(chooseAmmo.getSelectedItemPosition()).getName();
        String ammoName = chosenAmmo != null ? chosenAmmo.getName() : defaultName;
        ammoRanged.setText("(" + ammoQuantity + " " + ammoName + (ammoQuantity == 1 ? ")" : "s)"));
    }

    /**
     * Ammunition need is judged from the bound item through Util.isAmmunition.
     */
    private boolean requiresAmmunition() {
        return Util.isAmmunition(item);
    }

    /**
     * Lists the owned ammo of the weapon's ammo category, one entry per ammo id, so two stacks of
     * the same arrows in different containers give a single entry.
     */
    private List<ListObject> getAmmoSource(ListObject defaultSource) {
        List<ListObject> source = new ArrayList<ListObject>();
        List<EquipmentObject> ammos = playerCharacter.getAmmos();
        int ammoId = defaultSource.getId();
        for (int i = 0; i < ammos.size(); i++) {
            // Relies on every entry from getAmmos being an AmmoObject.
            AmmoObject ammo = (AmmoObject) ammos.get(i);
            if (ammo.isType(ammoId) && !alreadyInList(ammo.getId(), source)) {
                source.add(new ListObject(ammo.getId(), ammo.getName()));
            }
        }

        if (source.size() == 0) { //no matching ammo owned, fall back to the ammo category itself
            source.add(defaultSource);
        }

        return source;
    }

    /**
     * Linear scan by id; the lists are short spinner sources.
     */
    private boolean alreadyInList(int itemId, List<ListObject> source) {
        for (int i = 0; i < source.size(); i++) {
            if ((source.get(i).getId() == itemId)) {
                return true;
            }
        }

        return false;
    }

    private boolean isUnarmed() {
        return item.getId() == 0;
    }

    private void initializeRange() {
        chosenAmmo = null;

        // Changing the ammo kind rebuilds the container list for that kind, since the ammo bonus
        // and damage depend on which stack is chosen; with no container there is nothing to shoot,
        // so chosenAmmo is cleared before refreshing.
        chooseAmmo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                chooseAmmoContainerSource = playerCharacter.getAttackItemSource(chooseAmmoSource.get(position).getId());
                Util.setContainerAdapter(chooseAmmoContainerSource, ammoContainer, PlayingActivity.getContext());
                ammoContainerLayout.setVisibility(chooseAmmoContainerSource.size() == 0 ? View.GONE : View.VISIBLE);
                if (chooseAmmoContainerSource.size() == 0) {
                    chosenAmmo = null;
                }

                updateRangedQuantity();
                setWeaponAttackValues();
                addDamages();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Resolves the exact stack from the ammo id and the container's character item id, then
        // refreshes count, attack bonus and damage rows, all of which read chosenAmmo.
        ammoContainer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int ammoId = chooseAmmoSource.get(chooseAmmo.getSelectedItemPosition()).getId();
                int characterItemId = chooseAmmoContainerSource.get(position).getCharacterItemId();
                chosenAmmo = playerCharacter.getAmmo(ammoId, characterItemId, false);
                updateRangedQuantity();
                setWeaponAttackValues();
                addDamages();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Picking a resource changes how many throws are available, so the throw count and
        // disabled state are recomputed.
        thrownResource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                chosenThrownResource = thrownResourceSource.get(position);
                updateThrowQuantity();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Fills range texts and decides which of shoot and throw the popup offers, from the item's
     * kind: weapon, improvised, unarmed or other.
     */
    private void setRangeValues() {
        boundItem.setText(item.getName());

        // Reach weapons reach 10ft and everything else 5ft.
        rangeMelee.setText(Util.isReach(item) ? "10ft" : "5ft");

        if (Util.isWeapon(item)) {
            WeaponObject weapon = (WeaponObject) item;
            rangeRangedLayout.setVisibility(weapon.isMelee() ? View.GONE : View.VISIBLE);
            isRanged = !weapon.isMelee();
            rangeRanged.setText(weapon.getRangeNormal() + "/" + weapon.getRangeLong());
            if (requiresAmmunition()) {
                AmmoCategory ammunition = weapon.getAmmo();
                chooseAmmoLayout.setVisibility(View.VISIBLE);
                ammoContainerLayout.setVisibility(View.VISIBLE);
                ListObject defaultSelection = new ListObject(ammunition.getId(), ammunition.getName());
                chooseAmmoSource = getAmmoSource(defaultSelection);
                Util.setAdapter(chooseAmmoSource, chooseAmmo, PlayingActivity.getContext());

                // Selects the entry whose id equals the category id, which is present at least
                // when getAmmoSource fell back to the category; otherwise the spinner keeps its
                // default position.
                for (int i = 0; i < chooseAmmoSource.size(); i++) {
                    if (chooseAmmoSource.get(i).getId().equals(defaultSelection.getId())) {
                        chooseAmmo.setSelection(i);
                        break;
                    }
                }
            } else {
                chooseAmmoLayout.setVisibility(View.GONE);
                ammoContainerLayout.setVisibility(View.GONE);
                QuickAttackPopup.getContext().setShootEnabled(true);
                // Marks that no ammunition is needed, so shooting is never blocked by a count.
                ammoQuantity = -1;
                ammoRanged.setText("(no ammo required)");
            }

            QuickAttackPopup.getContext().setShootVisibility(!weapon.isMelee());
            // Unarmed, with id 0, cannot be thrown.
            QuickAttackPopup.getContext().setThrowVisibility(item.getId() != 0);

            rangeThrownLayout.setVisibility(isUnarmed() ? View.GONE : View.VISIBLE);

            updateThrowSource();

            // Thrown weapons use their own normal/long range for throwing and, if they are not
            // melee, offer no separate shooting; any other weapon thrown as improvised uses 20/60.
            if (Util.isThrown(item)) {
                if (!weapon.isMelee()) {
                    isRanged = false;
                    rangeRangedLayout.setVisibility(View.GONE);
                    QuickAttackPopup.getContext().setShootVisibility(false);
                }
                rangeThrown.setText(weapon.getRangeNormal() + "/" + weapon.getRangeLong());
            } else {
                rangeThrown.setText("20/60");
            }
        } else { //item is not weapon
            isRanged = false;
            rangeRangedLayout.setVisibility(View.GONE);

            rangeThrownLayout.setVisibility(View.VISIBLE);
            rangeThrown.setText("20/60");
            QuickAttackPopup.getContext().setShootVisibility(false);
            QuickAttackPopup.getContext().setThrowVisibility(true);

            // Improvised items have no stock to draw from, so the resource selector is hidden.
            if (isImprovised()) {
                thrownResourceLayout.setVisibility(View.GONE);
                boundItem.setText("Improvised Weapon");
            } else if (isUnarmed()) {
                rangeThrownLayout.setVisibility(View.GONE);
                attackThrownLayout.setVisibility(View.GONE);
                damageThrownLayout.setVisibility(View.GONE);
                QuickAttackPopup.getContext().setThrowVisibility(false);
                boundItem.setText("Unarmed");
            } else {
                updateThrowSource();
            }
        }

        // Always runs last, so the disabled state reflects the resource chosen above.
        updateThrowQuantity();
    }

    /**
     * The label reads "Re-equip from:" when the item is equipped, since throwing it then means
     * refilling the hand from a container. An empty container list also clears the chosen
     * resource.
     */
    private void updateThrowSource() {
        thrownResourceLabel.setText(item.isEquipped() ? "Re-equip from:" : "Throw from:");
        thrownResourceSource = playerCharacter.getAttackItemSource(item.getId());
        Util.setContainerAdapter(thrownResourceSource, thrownResource, PlayingActivity.getContext());
        thrownResourceLayout.setVisibility(thrownResourceSource.size() == 0 ? View.GONE : View.VISIBLE);
        if (thrownResourceSource.size() == 0) {
            chosenThrownResource = null;
        }
    }

    /**
     * Fetches the character's instance of the bound item stored in the chosen container, or null
     * when no container is chosen.
     */
    private EquipmentObject getThrownResourceItem() {
        if (chosenThrownResource == null) {
            return null;
        } else {
            return playerCharacter.getItem(item.getId(), chosenThrownResource.getCharacterItemId(), false, false);
        }
    }

    /**
     * Improvised items count 0 even when a container item is found.
     */
    private int getThrownResourceQuantity() {
        EquipmentObject resourceItem = getThrownResourceItem();
        if (resourceItem == null) {
            return 0;
        } else if (isImprovised()) {
            return 0;
        } else {
            return resourceItem.getQuantity();
        }
    }

    private boolean isImprovised() {
        return item.getId() == -1;
    }

    /**
     * Total throws are the item's own quantity plus the chosen container's; for example 1 equipped
     * dagger and 3 in the chosen container give 4 and "(4 Daggers)". A total of 0 disables the
     * panel unless the item is improvised or unarmed, which need no stock.
     */
    private void updateThrowQuantity() {
        int quantity = item.getQuantity();
        if (chosenThrownResource != null) {
            quantity += getThrownResourceQuantity();
        }

        maxThrowQuantity = quantity;
        disabled = (maxThrowQuantity == 0) && (!isImprovised()) && (!isUnarmed());
        setQuickAttackDisabled();
        if (!isImprovised()) {
            ammoThrown.setText("(" + quantity + " " + item.getName() + (quantity == 1 ? ")" : "s)"));
        } else {
            ammoThrown.setText("");
        }
    }

    /**
     * Pushes the disabled state to the popup; shooting additionally needs ammo when the weapon
     * requires it.
     */
    private void setQuickAttackDisabled() {
        QuickAttackPopup.getContext().setAttackEnabled(!disabled);
        QuickAttackPopup.getContext().setShootEnabled((!requiresAmmunition() || ammoQuantity > 0) && !disabled);
        QuickAttackPopup.getContext().setThrowEnabled(!disabled);
        disabledMessage.setVisibility(disabled ? View.VISIBLE : View.GONE);
        QuickAttackPopup.getContext().setDisabled(disabled);
    }

    /**
     * Non-weapons count as thrown; the ranged rows appear only for a ranged weapon that is not
     * thrown.
     */
    private void setLayoutVisibility() {
        isRanged = Util.isWeapon(item) ? item.isRanged() : false;
        boolean isThrown = Util.isWeapon(item) ? Util.isThrown(item) : true;

        boolean canShootWithRangedWeapon = isRanged && !isThrown;

        rangeRangedLayout.setVisibility(canShootWithRangedWeapon ? View.VISIBLE : View.GONE);
        attackRangedLayout.setVisibility(canShootWithRangedWeapon ? View.VISIBLE : View.GONE);
        damageRangedLayout.setVisibility(canShootWithRangedWeapon ? View.VISIBLE : View.GONE);
    }

    /**
     * Each bonus is ability modifier plus proficiency (when the quick attack uses it) plus the
     * quick attack's own modifier; for example a modifier of +3, proficiency +2 and attackMod 1
     * show "6".
     */
    private void setWeaponAttackValues() {
        int profBonus = 0;
        if (quickAttackWeapon.isUseProf()) {
            profBonus = playerCharacter.getProfBonusScore();
        }
        int attackMod = quickAttackWeapon.getAttackMod();

        int meleeAbilityMod = playerCharacter.getAbilityModifier(quickAttackWeapon.getMeleeAbilityId());
        attackMelee.setText("" + (meleeAbilityMod + profBonus + attackMod));

        // The ranged bonus also adds the chosen ammo's attack modifier, and is left unchanged when
        // the attack is not ranged.
        if (isRanged) {
            int rangedAbilityMod = playerCharacter.getAbilityModifier(quickAttackWeapon.getRangedAbilityId());
            int ammoMod = 0;
            if (requiresAmmunition() && chosenAmmo != null) {
                ammoMod = chosenAmmo.getAttackMod();
            }

            attackRanged.setText("" + (rangedAbilityMod + profBonus + attackMod + ammoMod));
        }

        int thrownAbilityMod = playerCharacter.getAbilityModifier(quickAttackWeapon.getThrownAbilityId());
        attackThrown.setText("" + (thrownAbilityMod + profBonus + attackMod));
    }

    /**
     * Clears and rebuilds every damage list, since the ammo row changes with chosenAmmo; that ammo
     * row is added as a non-first row, so it shows the plus prefix.
     */
    private void addDamages() {
        meleeDamagesLayout.removeAllViews();
        rangedDamagesLayout.removeAllViews();
        thrownDamagesLayout.removeAllViews();
        // 1 = melee, 2 = ranged, 3 = thrown
        addDamages(meleeDamagesLayout, quickAttackWeapon.getAttackDamages(1));
        addDamages(rangedDamagesLayout, quickAttackWeapon.getAttackDamages(2));
        addDamages(thrownDamagesLayout, quickAttackWeapon.getAttackDamages(3));

        AttackDamage ammoDamage = getAmmoDamage();
        if (ammoDamage != null) {
            addSingleDamageRow(rangedDamagesLayout, ammoDamage, false);
        }
    }

    /**
     * Only the first row of each list hides the leading plus.
     */
    private void addDamages(LinearLayout layout, List<AttackDamage> damages) {
        for (int i = 0; i < damages.size(); i++) {
            addSingleDamageRow(layout, damages.get(i), i == 0);
        }
    }

    /**
     * Inflates one damage row. The shown modifier is the damage ability's modifier plus the flat
     * modifier, hidden when the sum is 0, so an ability +3 with a flat -3 shows only the dice.
     */
    private void addSingleDamageRow(LinearLayout layout, AttackDamage damage, boolean first) {
        View view = inflater.inflate(R.layout.single_attack_damage, layout, false);

        TextView plusNewRow = view.findViewById(R.id.tvPlusNewRow);
        LinearLayout diceLayout = view.findViewById(R.id.llDice);
        TextView numDice = view.findViewById(R.id.tvNumDice);
        TextView diceSize = view.findViewById(R.id.tvDiceSize);
        LinearLayout damageModLayout = view.findViewById(R.id.llDamageMod);
        TextView plusDamageMod = view.findViewById(R.id.tvPlusMod);
        TextView damageMod = view.findViewById(R.id.tvDamageMod);
        TextView damageType = view.findViewById(R.id.tvDamageType);

        int damageAbilityMod = playerCharacter.getAbilityModifier(damage.getDamageAbility().getId());
        int damageTotal = damageAbilityMod + damage.getDamageMod();

        plusNewRow.setVisibility(first ? View.GONE : View.VISIBLE);
        // A damage with no dice size is a flat bonus, so the dice group and the plus before the
        // modifier are hidden.
        if (damage.getDiceSize() == null) {
            diceLayout.setVisibility(View.GONE);
            plusDamageMod.setVisibility(View.GONE);
        } else {
            numDice.setText("" + damage.getNumDice());
            diceSize.setText("" + damage.getDiceSize().getValue());
        }
        damageModLayout.setVisibility(damageTotal == 0 ? View.GONE : View.VISIBLE);
        damageMod.setText("" + damageTotal);
        damageType.setText(damage.getDamageType());
        // An empty damage type is hidden rather than shown blank.
        damageType.setVisibility(damage.getDamageType().equals("") ? View.GONE : View.VISIBLE);

        layout.addView(view);
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * Filters by attack type using the same 1/2/3 numbering as above into a new list, so
     * shootWeapon can append the ammo damage without touching the quick attack's own list.
     */
    private List<AttackDamage> getDamages(int attackType) {
        List<AttackDamage> allDamages = quickAttackWeapon.getAttackDamages();
        List<AttackDamage> damages = new ArrayList<AttackDamage>();
        for (int i = 0; i < allDamages.size(); i++) {
            if (allDamages.get(i).getAttackType() == attackType) {
                damages.add(allDamages.get(i));
            }
        }

        return damages;
    }

    /**
     * Melee attacks use no stock, so -1 is passed as the remaining count.
     */
    public void attackWithWeapon() {
        new ChooseTargetsPopup(layout,
                inflater,
                -1,
                AttackType.ATTACK,
                quickAttackWeapon,
                getDamages(1),
                playerCharacter,
                QuickAttackPopup.getContext());
    }

    /**
     * Builds a flat ranged damage row (attack type 2, no dice) from the chosen ammo's damage
     * modifier; it returns null when no ammo is needed, none is chosen or the modifier is 0. The
     * damage type is read only from items of type AMMO.
     */
    private AttackDamage getAmmoDamage() {
        if (requiresAmmunition() && chosenAmmo != null) {
            int ammoDamageMod = chosenAmmo.getDamageMod();
            if (ammoDamageMod != 0) {
                String damageType = (chosenAmmo.getEquipmentType() == EquipmentType.AMMO) ? ((Ammo)chosenAmmo).getDamageType() : "";
                return new AttackDamage(0, 0, 2, 0, null, damageType, new Ability(), ammoDamageMod);
            }
        }

        return null;
    }

    /**
     * Passes a snapshot of the ammo count, -1 when no ammo is needed, together with the ranged
     * damages plus any ammo damage.
     */
    public void shootWeapon() {
        int ammoRemaining = ammoQuantity;
        List<AttackDamage> damages = getDamages(2);
        AttackDamage ammoDamage = getAmmoDamage();
        if (ammoDamage != null) {
            damages.add(ammoDamage);
        }

        new ChooseTargetsPopup(layout,
                inflater,
                ammoRemaining,
                AttackType.RANGED,
                quickAttackWeapon,
                damages,
                playerCharacter,
                QuickAttackPopup.getContext());
    }

    /**
     * Passes the current total of throwable items as the throws remaining.
     */
    public void throwWeapon() {
        int throwsRemaining = maxThrowQuantity;
        new ChooseTargetsPopup(layout,
                inflater,
                throwsRemaining,
                AttackType.THROWN,
                quickAttackWeapon,
                getDamages(3),
                playerCharacter,
                QuickAttackPopup.getContext());
    }

    public void finishAttackWithWeapon() {

    }

    /**
     * Uses up one piece of the chosen ammo; shooting is enabled only with a count above 0, which
     * needs a chosen stack, so chosenAmmo is set here whenever ammo is required.
     */
    public void finishShootWeapon() {
        if (requiresAmmunition()) {
            SQLiteDatabase db = PlayingActivity.getContext().getDB();
            chosenAmmo.drop(1, -1, playerCharacter, db);
            updateRangedQuantity();

            // When the stack is used up the container row is hidden and chosenAmmo cleared; the
            // second refresh disables shooting through the 0 count and removes the ammo's attack
            // and damage bonuses.
            if (ammoQuantity == 0) {
                ammoContainerLayout.setVisibility(View.GONE);
                chosenAmmo = null;
                updateRangedQuantity();

                setWeaponAttackValues();
                addDamages();
            }

            PlayingActivity.getContext().updateEquipmentList();
        }
    }

    /**
     * Uses up one item from the chosen container, or the bound item itself when none is chosen.
     */
    private void dropFromBackpack() {
        dropItem(getBackpackItem());
    }

    /**
     * Falls back to the bound item when no container is chosen.
     */
    private EquipmentObject getBackpackItem() {
        return (chosenThrownResource == null) ? item : playerCharacter.getItem(item.getId(), chosenThrownResource.getCharacterItemId(), false, false);
    }

    /**
     * Drops one from the database, lowers the throw count with a floor of 0 and refreshes the
     * equipment list and label.
     */
    private void dropItem(EquipmentObject equipmentItem) {
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        equipmentItem.drop(1, 0, playerCharacter, db);
        maxThrowQuantity--;
        if (maxThrowQuantity < 0) {
            maxThrowQuantity = 0;
        }
        PlayingActivity.getContext().updateEquipmentList();
        ammoThrown.setText("(" + maxThrowQuantity + " " + equipmentItem.getName() + (maxThrowQuantity == 1 ? ")" : "s)"));
        // At 1 or fewer the chosen container may now be empty, so the source list is rebuilt.
        if (maxThrowQuantity <= 1) {
            updateThrowSource();
        }
        // With nothing left the panel is disabled and the quick attack list is refreshed.
        if (maxThrowQuantity == 0) {
            disabled = true;
            setQuickAttackDisabled();
            PlayingActivity.getContext().updateQuickAttacks();
        }
    }

    /**
     * The thrown item was the equipped one, so item is switched to the quick attack's stored copy
     * before dropping, and later lookups and labels use that copy; the label changes since nothing
     * is equipped any more.
     */
    private void dropEquipped() {
        EquipmentObject equippedItem = item;
        item = quickAttackWeapon.getItem();

        dropItem(equippedItem);
        thrownResourceLabel.setText("Throw from:");
    }

    /**
     * Decides which instance a finished throw uses up. Improvised items use nothing. For an
     * equipped item with stock in the chosen container, dropSource takes it straight from the
     * container; otherwise the player is asked whether to re-equip one from the container (yes) or
     * lose the equipped one (no). An equipped item without stock loses the equipped one, and an
     * item that is not equipped is taken from the container.
     */
    public void finishThrowWeapon(boolean dropSource) {
        if (!isImprovised()) {
            if (item.isEquipped()) {
                if (getThrownResourceQuantity() > 0) {
                    if (dropSource) {
                        dropFromBackpack();
                    } else {
                        new YesNoDialog(PlayingActivity.getContext(),
                                "Equip another " + item.getName() + "?",
                                "You have another " + item.getName() + " in your currently selected resource. Would you like to equip it?",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dropFromBackpack();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dropEquipped();
                                    }
                                }
                        ).show();
                    }
                } else {
                    dropEquipped();
                }
            } else { //not equipped, pull from backpack
                dropFromBackpack();
            }
        }
    }
}
