/*
 * Builds and drives the weapon-attack form of the playing screen: the user picks an owned or
 * default weapon, and the form shows the melee, ranged and thrown sections that apply, with range,
 * ammunition and thrown-item stock, attack modifiers and ability spinners, and editable damage
 * rows. A weapon spinner selection runs updateNote, updateRange, updateAttack and updateDamage in
 * that order, and these set section visibility and replace the first damage row of each attack
 * type (1 melee, 2 ranged, 3 thrown). attackWithWeapon, shootWeapon and throwWeapon turn the form
 * state into a target-choosing popup; finishShootWeapon and finishThrowWeapon then remove the
 * spent ammunition or thrown item from the character. When a quick attack is given, the form edits
 * it: setSelection restores its saved values under the initializingQuickAttack guard, container
 * choices are hidden, the Attack screen's buttons are left alone, and save packs the form into a
 * new QuickAttackWeapon.
 */
package com.elvelia.ddnext.controllers.playing_mode.attack;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.HitDice.DiceSize;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.AmmoObject;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponObject;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackWeapon;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class AttackWithWeapon implements AttackConfiguration
{
   private PlayerCharacter playerCharacter;
   private LinearLayout layout;
   private LayoutInflater inflater;
   
   /**
    * Weapon entries behind the weapons spinner, indexed by spinner position; rebuilt by
    * updateSource whenever the equipped-only filter changes or an item is used up.
    */
   private List<ListObject> source;
   
   private CheckBox showOnlyEquipped;
   private Spinner weapons;
   private TextView weaponNote;
   private boolean noteExpanded;
   /**
    * The item the form describes; set only by the weapon spinner callback, which builds a bare
    * Weapon when the id is not among the character's items, so every update method can assume it
    * is non-null.
    */
   private EquipmentObject currentlySelectedWeapon;
   
   private LinearLayout rangeMeleeLayout;
   private LinearLayout rangeRangedLayout;
   private LinearLayout rangeThrownLayout;
   
   private TextView rangeMelee;
   private TextView rangeRanged;
   
   private TextView ammoName;
   private LinearLayout chooseAmmoLayout;
   private Spinner chooseAmmo;
   /**
    * Ammunition entries for the selected weapon's ammo category, built by getAmmoSource; stays
    * null until a weapon that needs ammunition is selected, which updateRangedQuantity checks
    * before reading it.
    */
   private List<ListObject> chooseAmmoSource;
   private LinearLayout chooseAmmoContainerLayout;
   private Spinner chooseAmmoContainer;
   private List<ContainerObject> chooseAmmoContainerSource;
   
   private TextView rangeThrown;
   private TextView ammoThrownName;
   private LinearLayout thrownResourceLayout;
   private Spinner thrownResource;
   private List<ContainerObject> thrownResourceSource;
   
   /**
    * Container the next thrown copy is taken from; null when no container holds another copy, in
    * which case only the selected item's own quantity counts as throwable.
    */
   private ContainerObject chosenThrownResource;
   
   private LinearLayout attackMeleeLayout;
   private LinearLayout attackRangedLayout;
   private LinearLayout attackThrownLayout;
   private LinearLayout attackProfLayout;
   private CheckBox attackProf;
   private EditText attackMod;
   private LinearLayout versatileLayout;
   private CheckBox useTwoHands;
   private Spinner attackMeleeAbility;
   private Spinner attackRangedAbility;
   private Spinner attackThrownAbility;
   private List<ListObject> attackMeleeAbilitySource;
   private List<ListObject> attackRangedAbilitySource;
   private List<ListObject> attackThrownAbilitySource;
   
   private LinearLayout damageMeleeValuesLayout;
   private LinearLayout damageMeleeLayout;
   private LinearLayout damageRangedValuesLayout;
   private LinearLayout damageRangedLayout;
   private LinearLayout damageThrownValuesLayout;
   private LinearLayout damageThrownLayout;
   private Button addDamageBtn;
   
   /**
    * One list per attack type, each kept in the same order as the rows in its values layout; index
    * 0 is the row that weapon and ability changes overwrite.
    */
   private List<DamageRow> meleeDamageRows;
   private List<DamageRow> rangedDamageRows;
   private List<DamageRow> thrownDamageRows;
   
   /**
    * True when a quick attack was passed in; in this mode the equipped filter, ammo containers and
    * thrown resources are hidden and Attack.getContext() buttons are never changed.
    */
   private boolean editingQuickAttack;
   private boolean newQuickAttack;
   
   /**
    * Set while setSelection restores a saved quick attack; while true, updateAttack and the
    * setDamage methods keep their hands off the restored selections, modifier and damage rows.
    */
   private boolean initializingQuickAttack=false;
   /**
    * Counts ability-spinner callbacks still to be ignored after a restore; each of the three
    * ability listeners decrements it instead of rewriting a damage row until it is back to zero.
    */
   private int initializingQuickAttackAbilities=0;

   /**
    * Stock of the chosen ammunition shown and passed to the shoot popup; -1 means the weapon needs
    * no ammunition, 0 means none is chosen or left.
    */
   private int ammoQuantity;
   
   private View view;
   
   private final String BLUDGEONING = "bludgeoning";
   
   private QuickAttackWeapon quickAttackWeapon;
   /**
    * True only for a weapon whose ranged section is shown; save uses it to decide whether the
    * ranged damage rows are stored.
    */
   private boolean isRanged=false;
   private AmmoObject chosenAmmo;
   /**
    * Copies available to throw: the selected item's quantity plus, when a resource container
    * applies, that container's copies; decremented by one on each drop.
    */
   private int maxThrowQuantity;
   
   /**
    * Holds this instance so that anonymous listeners, where this means the listener, can pass the
    * form to EditAttackDamagePopup as its owner.
    */
   private AttackWithWeapon context;
   
   /**
    * Inflates the form, fills the weapon spinner and registers its listener, then binds the range,
    * attack and damage views; the update methods that the weapon callback runs read the fields the
    * three initialize calls set. A quick attack with id 0 counts as a new one.
    */
   public AttackWithWeapon(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter, QuickAttack quickAttack)
   {
      context = this;
      this.playerCharacter = playerCharacter;
      this.layout = layout;
      this.inflater = inflater;
      this.editingQuickAttack = quickAttack != null;
      this.newQuickAttack = quickAttack != null && quickAttack.getId() == 0;
      ammoQuantity=-1;
      
      if (editingQuickAttack)
      {
         this.quickAttackWeapon = (QuickAttackWeapon) quickAttack;
      }
      
      view = inflater.inflate(R.layout.attack_with_weapon, layout, false);
      
      this.showOnlyEquipped = (CheckBox) view.findViewById(R.id.cbShowOnlyEquipped);
      // A new attack starts filtered to equipped weapons; editing a saved quick attack shows every
      // weapon and hides the filter, so the saved item can always be found.
      showOnlyEquipped.setChecked(!editingQuickAttack);
      showOnlyEquipped.setVisibility(editingQuickAttack ? View.GONE : View.VISIBLE);
      this.weapons = (Spinner) view.findViewById(R.id.spWeapons);
      this.updateSource();

      this.weaponNote = (TextView) view.findViewById(R.id.tvWeaponNote);
      noteExpanded = false;

      weaponNote.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            toggleNote();
         }
      });
      
      showOnlyEquipped.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
         @Override
         public void onCheckedChanged(CompoundButton arg0, boolean arg1)
         {
            updateSource();
         }
      });
      
      weapons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         
         @Override
         public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3)
         {
            // Positions map one to one onto source, so the adapter must always be built from the
            // current source list, as updateSource does.
            ListObject listObject = source.get(pos);
            currentlySelectedWeapon = (EquipmentObject) playerCharacter.getItem(listObject.getId());
            if (currentlySelectedWeapon == null)
            {//this gets weapons that are part of default set up but not part of players set up (i.e. unarmed)
               currentlySelectedWeapon = new Weapon();
               currentlySelectedWeapon.setId(listObject.getId());
            }
            // Order matters: updateRange sets isRanged, the ammo list and throw stock before
            // updateAttack reads chosenAmmo, and updateDamage reads the ability spinners that
            // updateAttack has reset.
            updateNote();
            updateRange();
            updateAttack();
            updateDamage();
            // During a restore the three ability spinners still have selection callbacks pending;
            // setting the counter to 3 makes each listener swallow one of them so the saved
            // abilities are not written over the restored damage rows.
            if (initializingQuickAttack)
            {//there are 3 spinners at play. we need to make sure it doesn't initialize the saved values
               //but then gets overridden by something like updateRange()
               initializingQuickAttackAbilities=3;
            }
            // Cleared after the first weapon callback, so any later weapon change rebuilds
            // modifiers and damage from the weapon again.
            initializingQuickAttack=false;
         }
         
         @Override
         public void onNothingSelected(AdapterView<?> arg0)
         {
         }
      });
      
      initializeRange();
      initializeAttack();
      initializeDamage();
   }
   
   private void toggleNote()
   {
      // Switches between a one-line preview and the full note; the flag flips after the line count
      // is set, so the first tap expands.
      weaponNote.setMaxLines(noteExpanded ? 1 : Integer.MAX_VALUE);
      noteExpanded = !noteExpanded;
   }
   
   /**
    * Each new weapon starts with its note collapsed to one line; an empty note hides the view
    * entirely.
    */
   private void updateNote()
   {
      noteExpanded = false;
      weaponNote.setText(currentlySelectedWeapon.getFullNotes());
      weaponNote.setMaxLines(1);
      weaponNote.setVisibility(currentlySelectedWeapon.getFullNotes().equals("") ? View.GONE : View.VISIBLE);
   }
   
   private void initializeRange()
   {
      rangeMeleeLayout = (LinearLayout) view.findViewById(R.id.llRangeMelee);
      rangeRangedLayout = (LinearLayout) view.findViewById(R.id.llRangeRanged);
      rangeThrownLayout = (LinearLayout) view.findViewById(R.id.llRangeThrown);
      
      rangeMelee = (TextView) view.findViewById(R.id.tvRangeMelee);
      rangeRanged = (TextView) view.findViewById(R.id.tvRangeRanged);
      ammoName = (TextView) view.findViewById(R.id.tvAmmoName);
      chooseAmmoLayout = (LinearLayout) view.findViewById(R.id.llChooseAmmo);
      chooseAmmo = (Spinner) view.findViewById(R.id.spChooseAmmo);
      chooseAmmoContainerLayout = (LinearLayout) view.findViewById(R.id.llAmmoContainer);
      chooseAmmoContainer = (Spinner) view.findViewById(R.id.spAmmoContainer);
      
      rangeThrown = (TextView) view.findViewById(R.id.tvRangeThrown);
      ammoThrownName = (TextView) view.findViewById(R.id.tvAmmoThrown);
      thrownResourceLayout = (LinearLayout) view.findViewById(R.id.llThrownResource);
      thrownResource = (Spinner) view.findViewById(R.id.spThrownResource);
      
      // Container choice is part of using real stock, so editing a quick attack never shows it.
      chooseAmmoContainerLayout.setVisibility(editingQuickAttack ? View.GONE : View.VISIBLE);
      
      chosenAmmo = null;
      
      chooseAmmo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         
         @Override
         public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
               long arg3)
         {
            
            // Picking an ammunition entry lists the containers that hold it; the container spinner
            // callback then resolves the concrete ammo stack into chosenAmmo.
            chooseAmmoContainerSource = playerCharacter.getAttackItemSource(chooseAmmoSource.get(pos).getId());

            Util.setContainerAdapter(chooseAmmoContainerSource, chooseAmmoContainer, PlayingActivity.getContext());
            
            chooseAmmoContainerLayout.setVisibility(editingQuickAttack || chooseAmmoContainerSource.size() == 0 ? View.GONE : View.VISIBLE);
            // With no container holding this ammunition there is no stack to draw from, so
            // chosenAmmo is cleared and updateRangedQuantity will show 0 and disable shooting.
            if (chooseAmmoContainerSource.size() == 0)
            {
               chosenAmmo = null;
            }
            // Refreshes the count first because updateAttack adds chosenAmmo's attack modifier and
            // updateDamage reads the ability spinners.
            updateRangedQuantity();
            updateAttack();
            updateDamage();
         }
         
         @Override
         public void onNothingSelected(AdapterView<?> arg0)
         {
         }
      });
      
      
      chooseAmmoContainer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         
         @Override
         public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
               long arg3)
         {
            // The ammo type comes from the ammo spinner's current position and the container from
            // this spinner, so both spinners must be filled from chooseAmmoSource and
            // chooseAmmoContainerSource respectively.
            int typeId = chooseAmmoSource.get(chooseAmmo.getSelectedItemPosition()).getId();
            ContainerObject containerObject = chooseAmmoContainerSource.get(pos);

            chosenAmmo = (AmmoObject) playerCharacter.getAmmo(typeId, containerObject.getCharacterItemId(), false);
            updateRangedQuantity();
            updateAttack();
            updateDamage();
         }
         
         @Override
         public void onNothingSelected(AdapterView<?> arg0)
         {
         }
      });
      
      
      thrownResource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         
         @Override
         public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
               long arg3)
         {
            // Only remembers the container; the throwable count is recalculated from it right
            // away.
            ContainerObject containerObject = thrownResourceSource.get(pos);
            
            chosenThrownResource = containerObject;
            
            updateThrowQuantity();
         }
         
         @Override
         public void onNothingSelected(AdapterView<?> arg0)
         {
         }
      });
      
      
   }
   
   /**
    * Lists the character's ammunition of the given category, one entry per item id even when the
    * same ammo sits in several containers. With none owned, the category entry itself is returned
    * so the spinner is never empty; updateRange then selects that entry.
    */
   private List<ListObject> getAmmoSource(ListObject ammoType)
   {//typeId = oppose to specific ammo
      List<ListObject> source = new ArrayList<ListObject>();
      List<EquipmentObject> ammoList;

      ammoList = playerCharacter.getAmmos();

      AmmoObject a;

      int typeId = ammoType.getId();

      for (int i = 0; i < ammoList.size(); i++)
      {
         a = (AmmoObject) ammoList.get(i);
         if (a.isType(typeId) && !alreadyInList(a.getId(), source))
         {
            source.add(new ListObject(a.getId(), a.getName()));
         }
      }

      if (source.size() == 0)
      {
         source.add(ammoType);
      }

      return source;
   }
   
   /**
    * Linear scan by id; used to keep getAmmoSource free of duplicates.
    */
   private boolean alreadyInList(int id, List<ListObject> source)
   {
      for (int i = 0; i < source.size(); i++)
      {
         if (source.get(i).getId() == id)
         {
            return true;
         }
      }

      return false;
   }
   
   private boolean requiresAmmunition()
   {
      return Util.isAmmunition(currentlySelectedWeapon);
   }
   
   /**
    * Builds the label from the stock and a name, preferring the concrete ammo's name over the
    * spinner entry's. Example: 20 of "Arrow" gives "(20 Arrows)", 1 gives "(1 Arrow)", and no
    * chosen stack gives "(0 ...s)" with shooting disabled.
    */
   private void updateRangedQuantity()
   {
      ammoQuantity = chosenAmmo != null ? chosenAmmo.getQuantity() :  0;
      
      if (!editingQuickAttack)
      {
         Attack.getContext().setShootEnabled(ammoQuantity > 0);
      }
      
      String name = chooseAmmoSource == null ? "" : chooseAmmoSource.get(chooseAmmo.getSelectedItemPosition()).getName();
      
      name = chosenAmmo != null ? chosenAmmo.getName() : name;
      
      ammoName.setText("(" + ammoQuantity + " "+name + (ammoQuantity == 1 ? "" : "s") + ")");
   }
   
   private void updateRange()
   {
      // Reach weapons get 10ft, everything else 5ft.
      rangeMelee.setText(Util.isReach(currentlySelectedWeapon) ? "10ft" : "5ft");
      if (Util.isWeapon(currentlySelectedWeapon))
      {
         WeaponObject w = (WeaponObject) currentlySelectedWeapon;
         
         rangeRangedLayout.setVisibility(w.isMelee() ? View.GONE : View.VISIBLE);
         
         isRanged = !w.isMelee();
         
         rangeRanged.setText(w.getRangeNormal() + "/" + w.getRangeLong());
         
         // Only a new attack with an ammunition weapon gets the ammo choice; an edited quick
         // attack stores no ammunition.
         if (requiresAmmunition() && !editingQuickAttack)
         {
            AmmoCategory ammoCategory = w.getAmmo();
            
            chooseAmmoLayout.setVisibility(View.VISIBLE);
            chooseAmmoContainerLayout.setVisibility(View.VISIBLE);
            
            ListObject ammoType =  new ListObject(ammoCategory.getId(), ammoCategory.getName());
            chooseAmmoSource = getAmmoSource(ammoType);
            
            Util.setAdapter(chooseAmmoSource, chooseAmmo, PlayingActivity.getContext());
            
            // Selects the category entry only when getAmmoSource fell back to it; with owned ammo
            // no id matches and the spinner keeps its first entry.
            for (int i=0;i<chooseAmmoSource.size();i++)
            {
               if (chooseAmmoSource.get(i).getId().equals(ammoType.getId()))
               {
                  chooseAmmo.setSelection(i);
                  break;
               }
            }
         }
         else
         {
            chooseAmmoLayout.setVisibility(View.GONE);
            
            if (!editingQuickAttack)
            {
               chooseAmmoContainerLayout.setVisibility(View.GONE);
               Attack.getContext().setShootEnabled(true);
               // -1 marks "no ammunition needed" so shootWeapon passes -1 as the popup quantity.
               ammoQuantity=-1;
               ammoName.setText("(no ammo required)");
            }
         }
         if (!editingQuickAttack)
         {
            Attack.getContext().setShootVisibility(!w.isMelee());
            // Id 0 is the unarmed entry, which cannot be thrown.
            Attack.getContext().setThrowVisibility(currentlySelectedWeapon.getId() == 0 ? false : true);
         }
         
         rangeThrownLayout.setVisibility(isUnarmed() ? View.GONE : View.VISIBLE);
         
         updateThrowSource();

         // A thrown weapon that is not melee is shown only as thrown: its ranged section and shoot
         // button are hidden and isRanged is reset, so save drops its ranged rows.
         if (Util.isThrown(currentlySelectedWeapon))
         {
            if (!w.isMelee())
            {
               isRanged = false;
               rangeRangedLayout.setVisibility(View.GONE);
               if (!editingQuickAttack)
               {
                  Attack.getContext().setShootVisibility(false);
               }
            }
            rangeThrown.setText(w.getRangeNormal() + "/" + w.getRangeLong());
         }
         else
         {
            // Weapons not made for throwing still get a thrown section, with the fixed 20/60 range
            // used for improvised throws.
            rangeThrown.setText("20/60");
         }
         updateThrowQuantity();
      }
      else
      {
         // A non-weapon item can only be used in melee or thrown as an improvised object with the
         // 20/60 range.
         isRanged = false;
         rangeRangedLayout.setVisibility(View.GONE);
         rangeThrownLayout.setVisibility(View.VISIBLE);
         rangeThrown.setText("20/60");
         if (!editingQuickAttack)
         {
            Attack.getContext().setShootVisibility(false);
            Attack.getContext().setThrowVisibility(true);
         }
         updateThrowQuantity();
      }
   }
   
   /**
    * Lists containers holding further copies of the selected weapon; the choice is shown only for
    * an equipped weapon with at least one such container, and cleared when there is none.
    */
   private void updateThrowSource()
   {
      if (!editingQuickAttack)
      {
         thrownResourceSource = playerCharacter.getAttackItemSource(currentlySelectedWeapon.getId());
         
         Util.setContainerAdapter(thrownResourceSource, thrownResource, PlayingActivity.getContext());
         
         thrownResourceLayout.setVisibility(thrownResourceSource.size() == 0 || !currentlySelectedWeapon.isEquipped() ? View.GONE : View.VISIBLE);
         
         if (thrownResourceSource.size() == 0)
         {
            chosenThrownResource = null;
         }
      }
      else
      {
         thrownResourceLayout.setVisibility(View.GONE);   
      }
   }
   
   /**
    * Adds the chosen container's copies to the item's own quantity when the item is equipped or
    * lies in a different container, so a stack is not counted twice. Example: 2 equipped daggers
    * plus 3 in the chosen container gives 5.
    */
   private void updateThrowQuantity()
   {
      int currentThrowQuantity = currentlySelectedWeapon.getQuantity();
      
      if (chosenThrownResource != null && 
            (currentlySelectedWeapon.isEquipped() || 
             currentlySelectedWeapon.getContainerId() != chosenThrownResource.getCharacterItemId()))
      {
         currentThrowQuantity += getThrownResourceQuantity();
      }
      maxThrowQuantity = currentThrowQuantity;
      
      // Id -1 is the improvised weapon, which shows no count because throwing it uses up nothing.
      if (currentlySelectedWeapon.getId() != -1)
      {
         ammoThrownName.setText("("+ currentThrowQuantity + " " + currentlySelectedWeapon.getName() + (currentThrowQuantity == 1 ? "" : "s") + ")");
      }
      else
      {
         ammoThrownName.setText("");
      }
      ammoThrownName.setVisibility(editingQuickAttack ? View.GONE : View.VISIBLE);
   }
   
   private void initializeAttack()
   {
      attackMeleeLayout = (LinearLayout) view.findViewById(R.id.llAttackMelee);
      attackRangedLayout = (LinearLayout) view.findViewById(R.id.llAttackRanged);
      attackThrownLayout = (LinearLayout) view.findViewById(R.id.llAttackThrown);
      attackProfLayout = (LinearLayout) view.findViewById(R.id.llAttackProf);
      attackProf = (CheckBox) view.findViewById(R.id.cbAttackProf);
      attackMod = (EditText) view.findViewById(R.id.etAttackMod);
      versatileLayout=(LinearLayout) view.findViewById(R.id.llAttackVersatile);
      useTwoHands=(CheckBox)view.findViewById(R.id.cbUseTwoHands);
      
      attackMeleeAbility = (Spinner) view.findViewById(R.id.spAttackMeleeAbility);
      // Each spinner gets its own list from Util so the three selections are independent; all
      // three are filled from the same source, so an ability id lies at the same position in each.
      attackMeleeAbilitySource = Util.getAttackWithWeaponAbilitiesSource();
      Util.setAdapter(attackMeleeAbilitySource, attackMeleeAbility, PlayingActivity.getContext());
      
      attackRangedAbility = (Spinner) view.findViewById(R.id.spAttackRangedAbility);
      attackRangedAbilitySource = Util.getAttackWithWeaponAbilitiesSource();
      Util.setAdapter(attackRangedAbilitySource, attackRangedAbility, PlayingActivity.getContext());
      
      attackThrownAbility = (Spinner) view.findViewById(R.id.spAttackThrownAbility);
      attackThrownAbilitySource = Util.getAttackWithWeaponAbilitiesSource();
      Util.setAdapter(attackThrownAbilitySource, attackThrownAbility, PlayingActivity.getContext());
      
      // The runnable does nothing; the watcher is attached only for its handling of the typed
      // modifier, with the length limit 8.
      attackMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable()
      {
         @Override
         public void run()
         {
         }
      }, (Activity)attackMod.getContext(), attackMod, 8));
      
      useTwoHands.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
         
         @Override
         public void onCheckedChanged(CompoundButton arg0, boolean arg1)
         {
            // Switching hands swaps between the weapon's normal and versatile dice and rewrites
            // only the first melee row, or the first ranged row when the weapon is not melee.
            WeaponObject w = (WeaponObject)currentlySelectedWeapon;
            if (w != null)
            {
               int diceNo = arg1 ? w.getVersatileDamageDice() :w.getDamageDice();
               int diceSize = arg1 ? w.getVersatileDamageDiceSize() : w.getDamageDiceSize();
               int damageMod = w.getDamageModifier();
               String damageType = w.getDamageType();
               
              
               if (isMelee())
               {
                  setDamageMelee(diceNo, diceSize, damageType, damageMod);
               }
               else
               {
                  setDamageRanged(diceNo, diceSize, damageType, damageMod);
               }
            }
         }
      });
      
      attackMeleeAbility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         
         @Override
         public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3)
         {
            // Picking an ability writes it into the first melee damage row so the damage uses the
            // same ability as the attack roll; skipped while restore callbacks are being absorbed.
            if (initializingQuickAttackAbilities == 0)
            {
               ListObject o = attackMeleeAbilitySource.get(pos);
               int id = o.getId();
               Ability a = playerCharacter.getAbility(id);
               DamageRow r = getFirstDamage(1);
               r.setDamageAbility(a);
            }
            else
            {
               initializingQuickAttackAbilities--;
            }
         }
         
         @Override
         public void onNothingSelected(AdapterView<?> arg0)
         {
         }
      });
                      
      attackRangedAbility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         
         @Override
         public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3)
         {
            // Same as the melee spinner, for the first ranged damage row.
            if (initializingQuickAttackAbilities==0)
            {
               ListObject o = attackRangedAbilitySource.get(pos);
               int id = o.getId();
               Ability a = playerCharacter.getAbility(id);
               getFirstDamage(2).setDamageAbility(a);
            }
            else
            {
               initializingQuickAttackAbilities--;
            }
         }
         
         @Override
         public void onNothingSelected(AdapterView<?> arg0)
         {
         }
      });  
      
      attackThrownAbility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         
         @Override
         public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
               long arg3)
         {
            // Same as the melee spinner, for the first thrown damage row.
            if (initializingQuickAttackAbilities==0)
            {
               ListObject o = attackThrownAbilitySource.get(pos);
               int id = o.getId();
               Ability a = playerCharacter.getAbility(id);
               getFirstDamage(3).setDamageAbility(a);
            }
            else
            {
               initializingQuickAttackAbilities--;
            }
         }
         
         @Override
         public void onNothingSelected(AdapterView<?> arg0)
         {
         }
      });                                 
   }
   
   /**
    * Items that are not weapons count as melee, so improvised items take the melee damage path.
    */
   private boolean isMelee()
   {
      if (Util.isWeapon(currentlySelectedWeapon))
      {
         return ((WeaponObject)currentlySelectedWeapon).isMelee();
      }
      else
      {
         return true;
      }
   }
   
   /**
    * The unarmed entry is the one with id 0.
    */
   private boolean isUnarmed()
   {
      return currentlySelectedWeapon.getId() == 0;
   }
   
   private void updateAttack()
   {
      // Resets ability choices for a newly picked weapon, melee to position 0 and thrown to 0 for
      // melee weapons and 1 otherwise; skipped during a restore so the saved abilities stay.
      if (!initializingQuickAttack)
      {
         attackMeleeAbility.setSelection(0);
         attackRangedAbility.setSelection(isMelee() ? 1 : 1);
         attackThrownAbility.setSelection(isMelee() ? 0 : 1);
      }
      
      if (Util.isWeapon(currentlySelectedWeapon))
      {
         WeaponObject w = (WeaponObject) currentlySelectedWeapon;
         attackRangedLayout.setVisibility(w.isMelee() ? View.GONE : View.VISIBLE);
         attackThrownLayout.setVisibility(isUnarmed() ? View.GONE : View.VISIBLE);
         // The typed modifier starts at the weapon's own attack modifier plus the chosen
         // ammunition's, and is left empty when the sum is 0.
         int mod = w.getAttackModifier();
         
         if (requiresAmmunition())
         {
            if (chosenAmmo != null)
            {
               mod += chosenAmmo.getAttackMod();
            }
         }
         
         Util.initializeMaxLength(attackMod, mod, 8);
         if (!initializingQuickAttack)
         {
            attackMod.setText(mod != 0 ? "" + mod : "");
         }
         
         // Unarmed attacks are always treated as proficient.
         boolean isProf = w.isProficient(playerCharacter);
         
         if (isUnarmed())
         {
            isProf = true;
         }
         
         if (!initializingQuickAttack)
         {
            attackProf.setChecked(isProf);
            
            if (currentlySelectedWeapon.getId() == -1)
            {
               attackThrownAbility.setSelection(1);
            }
         }
         
         if (Util.isVersatile(currentlySelectedWeapon))
         {
            // For a new attack, when the selected weapon is at spinner position 0 or 1, the entry
            // at the other of those positions is checked; the two-hands option shows only when
            // that entry is the unarmed one (id 0). At any other position it stays hidden.
            if (!editingQuickAttack)
            {
               int j = weapons.getSelectedItemPosition();
               ListObject o = null;
               if (j == 0)
               {
                  o = source.get(1);
               }
               else if (j == 1)
               {
                  o = source.get(0);
               }
               
               if (o != null)
               {
                  int offhand = o.getId();
                  versatileLayout.setVisibility(offhand != 0 ? View.GONE : View.VISIBLE);
               }
               else
               {
                  versatileLayout.setVisibility(View.GONE);
               }
            }
            else
            {
               // A saved quick attack always offers the two-hands option for a versatile weapon.
               versatileLayout.setVisibility(View.VISIBLE);
            }
         }
         else
         {
            versatileLayout.setVisibility(View.GONE);
         }
         
         if (Util.isThrown(currentlySelectedWeapon))
         {
            if (!w.isMelee())
            {
               attackRangedLayout.setVisibility(View.GONE);
            }
         }
      }
      else
      {
         // A non-weapon item gets only melee and thrown sections, no modifier, no proficiency and
         // the thrown ability at position 1.
         versatileLayout.setVisibility(View.GONE);
         
         attackRangedLayout.setVisibility(View.GONE);
         
         attackThrownLayout.setVisibility(View.VISIBLE);
         
         if (!initializingQuickAttack)
         {
            attackMod.setText("");
            attackProf.setChecked(false);
            attackThrownAbility.setSelection(1);
         }
      }
   }
   
   /**
    * Fills each section with its damage rows: the saved damages of that type when editing a quick
    * attack that has any, otherwise one empty AttackDamage, so every list starts with at least one
    * row for getFirstDamage to return.
    */
   private void initializeDamage()
   {
      damageMeleeValuesLayout = (LinearLayout) view.findViewById(R.id.llDamageMeleeValues);
      damageMeleeLayout = (LinearLayout) view.findViewById(R.id.llDamageMelee);
      damageRangedValuesLayout = (LinearLayout) view.findViewById(R.id.llDamageRangedValues);
      damageRangedLayout = (LinearLayout) view.findViewById(R.id.llDamageRanged);
      damageThrownValuesLayout = (LinearLayout) view.findViewById(R.id.llDamageThrownValues);
      damageThrownLayout = (LinearLayout) view.findViewById(R.id.llDamageThrown);
      addDamageBtn = (Button) view.findViewById(R.id.btnAddDamage);
      

      addDamageBtn.setOnClickListener(new View.OnClickListener()
      {
         
         @Override
         public void onClick(View v)
         {
            // A null row makes the popup add a new damage, which returns through
            // addDamage(AttackDamage, int, boolean).
            new EditAttackDamagePopup(layout, inflater, null ,context, AttackWith.WEAPON, false, true, false);
         }
      });
      
      meleeDamageRows = new ArrayList<DamageRow>();
      rangedDamageRows = new ArrayList<DamageRow>();
      thrownDamageRows = new ArrayList<DamageRow>();

      List<AttackDamage> attackDamagesMelee=null;
      List<AttackDamage> attackDamagesRanged=null;
      List<AttackDamage> attackDamagesThrown=null;
      if (editingQuickAttack)
      {
         List<AttackDamage> attackDamages = quickAttackWeapon.getAttackDamages();
         
         attackDamagesMelee = getDamages(attackDamages, 1); 
         attackDamagesRanged = getDamages(attackDamages, 2);
         attackDamagesThrown = getDamages(attackDamages, 3);
      }

      if (!editingQuickAttack || attackDamagesMelee == null || attackDamagesMelee.size() == 0)
      {
         attackDamagesMelee = new ArrayList<AttackDamage>();
         attackDamagesMelee.add(new AttackDamage());
      }
      addDamages(attackDamagesMelee, damageMeleeValuesLayout, meleeDamageRows, 1);
      
      if (!editingQuickAttack || attackDamagesRanged == null || attackDamagesRanged.size() == 0)
      {
         attackDamagesRanged = new ArrayList<AttackDamage>();
         attackDamagesRanged.add(new AttackDamage());
      }
      addDamages(attackDamagesRanged, damageRangedValuesLayout, rangedDamageRows, 2);
      
      if (!editingQuickAttack || attackDamagesThrown == null || attackDamagesThrown.size() == 0)
      {
         attackDamagesThrown = new ArrayList<AttackDamage>();
         attackDamagesThrown.add(new AttackDamage());
      }
      addDamages(attackDamagesThrown, damageThrownValuesLayout, thrownDamageRows, 3);
   }
   
   /**
    * Returns null only for an unknown attack type; otherwise the list is assumed non-empty, which
    * initializeDamage and deleteDamageRow's callers keep true.
    */
   private DamageRow getFirstDamage(int attackType)
   {
      List<DamageRow> l = getDamageRows(attackType);
      if (l == null)
      {
         return null;
      }
      else
      {
         return l.get(0);
      }
   }
   
   private int getDamageRowIndex(DamageRow row, List<DamageRow> rows)
   {
      for (int i=0;i<rows.size();i++)
      {
         if (rows.get(i) == row)
         {
            return i;
         }
      }
      return -1;
   }
   
   /**
    * Finds the row by identity within its attack type's list; a row not in the list gives -1,
    * which the private overload ignores.
    */
   @Override
   public void deleteDamageRow(DamageRow row)
   {         
      List<DamageRow> rows = getDamageRows(row.getAttackType());
      deleteDamageRow(getDamageRowIndex(row, rows), rows);
   }
   
   private List<DamageRow> getDamageRows(int attackType)
   {
      switch (attackType)
      {
         case 1: return meleeDamageRows; 
         case 2: return rangedDamageRows;
         case 3: return thrownDamageRows;
         default: return null;
      }
   }
   
   /**
    * Removes the row from the list only; when the first row goes, the new first row is marked
    * first and the one after it is not.
    */
   private void deleteDamageRow(int position, List<DamageRow> rows)
   {
      if ( rows != null && position >= 0 && position <= rows.size() - 1)
      {
         rows.remove(position);
         if (position == 0)
         {
            if (rows.size() > 0)
            {
               rows.get(0).setFirst(true);
            }
            if (rows.size() > 1)
            {
               rows.get(1).setFirst(false);
            }
         }
      }
   }
   
   /**
    * Only the first added row is marked first, matching the index-0 rule of the row lists.
    */
   private void addDamages(List<AttackDamage> attackDamages, LinearLayout layout, List<DamageRow> damageRows, int attackType)
   {
      for (int i=0;i<attackDamages.size();i++)
      {
         damageRows.add(addDamage(attackDamages.get(i), layout, i == 0, attackType));
      }
   }
   
   /**
    * Unknown types fall back to the melee layout, but addDamage below stops before using it
    * because getDamageRows returns null for them.
    */
   private LinearLayout getLayout(int attackType)
   {
      switch (attackType)
      {
         case 1 : return damageMeleeValuesLayout; 
         case 2 : return damageRangedValuesLayout;
         case 3: return damageThrownValuesLayout;
      }
      return damageMeleeValuesLayout;
   }
   
   /**
    * Appends a row coming back from EditAttackDamagePopup; it becomes the first row only when the
    * list was empty. The editable flag is not used here.
    */
   @Override
   public void addDamage(AttackDamage attackDamage,  int attackType, boolean editable)
   {
      LinearLayout layout = getLayout(attackType);
      List<DamageRow> damageRows = getDamageRows(attackType);
      
      if (damageRows == null)
      {
         return;
      }
      
      damageRows.add(addDamage(attackDamage, layout, damageRows.size()==0, attackType));
   }
   
   private DamageRow addDamage(AttackDamage attackDamage, final LinearLayout layout, 
         boolean first, int attackType)
   {
      // Each row gets its own inflated view, added to the section layout at the end so display
      // order matches list order.
      final View v = inflater.inflate(R.layout.single_damage_value_row, layout, false);
      TextView plus = (TextView) v.findViewById(R.id.tvPlus);
      TextView damageValue = (TextView) v.findViewById(R.id.tvDamageValue);
      
      final DamageRow damageRow = new DamageRow(plus, damageValue, v, layout, attackDamage, first, attackType, playerCharacter, true, false);
      
      damageValue.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View view)
         {
            // Tapping a row opens it for editing; the popup may delete it only when it is not the
            // last row of its type.
            new EditAttackDamagePopup(layout, inflater, damageRow, context, AttackWith.WEAPON, deletable(damageRow.getAttackType()), true, false);
         }
      });
      
      layout.addView(v);
      
      return damageRow;
   }
   
   private boolean deletable(int attackType)
   {
      return getDamageRows(attackType).size() > 1;
   }
   
   private void updateDamage()
   {
      if (Util.isWeapon(currentlySelectedWeapon))
      {
         WeaponObject w = (WeaponObject) currentlySelectedWeapon;
         damageRangedLayout.setVisibility(w.isMelee() ? View.GONE : View.VISIBLE);
         damageThrownLayout.setVisibility(isUnarmed() ? View.GONE : View.VISIBLE);
         
         int diceNo = w.getDamageDice();
         int diceSize = w.getDamageDiceSize();
         int damageMod = w.getDamageModifier();
         String damageType = w.getDamageType();

         // Melee damage: the weapon's dice for melee weapons, 1d4 bludgeoning for a ranged weapon
         // used in melee; the next block then overrides unarmed with 1d1 and the improvised id -1
         // with 1d4, all keeping the weapon's damage modifier.
         if (isMelee())
         {
            setDamageMelee(diceNo, diceSize, damageType, damageMod);
         }
         else
         {//a ranged weapon, we must update damageMelee
            setDamageMelee(1, 4, BLUDGEONING, damageMod);
         }
         
         if (isUnarmed())
         {
            setDamageMelee(1, 1, BLUDGEONING, damageMod);
         }
         else if (currentlySelectedWeapon.getId() == -1)
         {//improvised weapon
            setDamageMelee(1, 4, BLUDGEONING, damageMod);
         }

         // Ranged damage is always written from the weapon's dice, even when the section is
         // hidden.
         setDamageRanged(diceNo, diceSize, damageType, damageMod);
         
         if (Util.isThrown(currentlySelectedWeapon))
         {
            if (!w.isMelee())
            {
               damageRangedLayout.setVisibility(View.GONE);
            }
            //if this is thrown, the values should be the same as ranged (or melee)
            setDamageThrown(diceNo, diceSize, damageType, damageMod);
         }
         else
         {//otherwise a 1d4 with same damage mod
            setDamageThrown(1, 4, BLUDGEONING, damageMod);
         }
      }
      else
      {
         damageRangedLayout.setVisibility(View.GONE);
         damageThrownLayout.setVisibility(View.VISIBLE);
         // Non-weapon items do 1d4 bludgeoning with no modifier both in melee and thrown.
         setDamageMelee(1, 4, BLUDGEONING, 0);
         setDamageThrown(1, 4, BLUDGEONING, 0);
      }
   }
   
   /**
    * Replaces the first melee row with fresh dice using the ability currently chosen in the melee
    * spinner; the ids 0 passed first give a damage with no saved identity. Skipped during a
    * restore so saved rows survive.
    */
   private void setDamageMelee(int diceNo, int diceSize, String damageType, int damageMod)
   {
      if (!initializingQuickAttack)
      {
         int id = attackMeleeAbilitySource.get(attackMeleeAbility.getSelectedItemPosition()).getId();
         Ability a = playerCharacter.getAbility(id);
         AttackDamage d = new AttackDamage(0,0,1,diceNo,DiceSize.getHitDiceSize(diceSize),damageType,a,damageMod);
         DamageRow r = getFirstDamage(1);
         if (r != null)
         {
            r.setAttackDamage(d);
         }
      }
   }
   
   /**
    * Same as setDamageMelee for the first ranged row, with attack type 2 and the ranged ability.
    */
   private void setDamageRanged(int diceNo, int diceSize, String damageType, int damageMod)
   {
      if (!initializingQuickAttack)
      {
         int id = attackRangedAbilitySource.get(attackRangedAbility.getSelectedItemPosition()).getId();
         Ability a = playerCharacter.getAbility(id);
         AttackDamage d = new AttackDamage(0,0,2,diceNo,DiceSize.getHitDiceSize(diceSize),damageType,a,damageMod);
         DamageRow r=  getFirstDamage(2);
         if (r != null)
         {
            r.setAttackDamage(d);
         }
      }
   }
   
   /**
    * Same as setDamageMelee for the first thrown row, with attack type 3 and the thrown ability.
    */
   private void setDamageThrown(int diceNo, int diceSize, String damageType, int damageMod)
   {
      if (!initializingQuickAttack)
      {
         int id = attackThrownAbilitySource.get(attackThrownAbility.getSelectedItemPosition()).getId();
         Ability a = playerCharacter.getAbility(id);
         AttackDamage d = new AttackDamage(0,0,3,diceNo,DiceSize.getHitDiceSize(diceSize),damageType,a,damageMod);
         DamageRow r = getFirstDamage(3);
         if (r != null)
         {
            r.setAttackDamage(d);
         }
      }
   }
   
   /**
    * Reloads the weapon list from the database using the equipped filter and edit mode and rebinds
    * the spinner, which then reports a selection again.
    */
   private void updateSource()
   {
      this.source = playerCharacter.getAttackWithSource(PlayingActivity.getContext().getDB(), showOnlyEquipped.isChecked(), editingQuickAttack);
      Util.setAdapter(source, weapons, PlayingActivity.getContext());
   }
   
   public View getView()
   {
      return view;
   }
   
   public Spinner getSpinner()
   {
      return this.weapons;
   }

   /**
    * With a quick attack, restore order matters: the guard flag goes up first, the filter is
    * cleared so the saved item is listed, the weapon is selected, and then the saved proficiency,
    * modifier, abilities and two-hands choice are applied. Without one, the given weapon is
    * selected by its character item id.
    */
   public void setSelection(EquipmentObject selectedWeapon, QuickAttackWeapon quickAttack)
   {
      if (quickAttack != null)
      {
         initializingQuickAttack=true;
         showOnlyEquipped.setChecked(false);
         updateSource();
         initializeSelectedItemForQuickAttack(quickAttack.getItem().getId());
         initializeQuickAttack(quickAttack);
      }
      else
      {
         this.weapons.setSelection(Util.getSelectionIndex(source, selectedWeapon.getCharacterItemId()));  
      }
   }
   
   private void initializeQuickAttack(QuickAttackWeapon q)
   {
      // The saved modifier 0 is shown as an empty field, as updateAttack does.
      attackProf.setChecked(q.isUseProf());
      attackMod.setText(q.getAttackMod() == 0 ? "" : q.getAttackMod() + "");
      
      attackMeleeAbility.setSelection(Util.getSelectionIndex(attackMeleeAbilitySource, q.getMeleeAbilityId()));
      attackRangedAbility.setSelection(Util.getSelectionIndex(attackRangedAbilitySource, q.getRangedAbilityId()));
      attackThrownAbility.setSelection(Util.getSelectionIndex(attackThrownAbilitySource, q.getThrownAbilityId()));
      
      useTwoHands.setChecked(q.isUseTwoHands());
   }
   
   /**
    * Selects the first entry whose getQuantity equals itemId; with no match the spinner keeps its
    * current entry.
    */
   private void initializeSelectedItemForQuickAttack(int itemId)
   {
      ListObject o;
      
      for (int i=0;i<source.size();i++)
      {
         o = source.get(i);
         if (o.getQuantity() == itemId)
         {
            weapons.setSelection(i);
            return;
         }
      }
   }
   
   /**
    * Keeps only damages of the given attack type, in their saved order; an empty result makes
    * initializeDamage fall back to one empty row.
    */
   private List<AttackDamage> getDamages(List<AttackDamage> dam, int type)
   {
      List<AttackDamage> result = new ArrayList<AttackDamage>();
      
      for (int i=0;i<dam.size();i++)
      {
         if (dam.get(i).getAttackType() == type)
         {
            result.add(dam.get(i));
         }
      }
      
      return result;
   }

   public void setSelection(int i)
   {
      weapons.setSelection(i);
   }

   /**
    * Reapplies the Attack screen's shoot and throw buttons and quantities for the current weapon;
    * does nothing before the first weapon is chosen.
    */
   public void updateButtonVisibility()
   {
      if (currentlySelectedWeapon != null)
      {
         updateRange();
      }
   }
   
   /**
    * Reads the ability from the abilities table rather than from the character, so save stores the
    * table record for the chosen id.
    */
   private Ability getAbility(int id)
   {
      return (Ability) AbilitiesTable.getItem(id, PlayingActivity.getContext().getDB());
   }
   
   private Ability getMeleeAbility()
   {
      return getAbility(attackMeleeAbilitySource.get(attackMeleeAbility.getSelectedItemPosition()).getId());
   }
   
   private Ability getRangedAbility()
   {
      return getAbility(attackRangedAbilitySource.get(attackRangedAbility.getSelectedItemPosition()).getId());
   }
   
   private Ability getThrownAbility()
   {
      return getAbility(attackThrownAbilitySource.get(attackThrownAbility.getSelectedItemPosition()).getId());
   }
   
   /**
    * The typed attack modifier as read by Util.getValue.
    */
   private int getAttackMod()
   {
      return Util.getValue(attackMod);
   }
   
   private boolean useProf()
   {
      return attackProf.isChecked();
   }
   
   /**
    * Attack bonus is the chosen melee ability's modifier plus the typed modifier plus the
    * proficiency bonus when checked; example, 3 + 1 + 2 gives 6. All melee rows are passed, and -1
    * as quantity since a melee swing uses nothing up.
    */
   public void attackWithWeapon()
   {
      int abilityId = attackMeleeAbilitySource.get(attackMeleeAbility.getSelectedItemPosition()).getId(); 
      int attackMod = playerCharacter.getAbilityModifier(abilityId);
      attackMod += getAttackMod();
      attackMod = attackProf.isChecked() ? attackMod + playerCharacter.getProfBonusScore() : attackMod;
      
      boolean heavyWeapon = Util.isHeavy(currentlySelectedWeapon);
      
      List<AttackDamage> attackDamages = new ArrayList<AttackDamage>();

      for (int i=0;i<meleeDamageRows.size();i++)
      {
         attackDamages.add(meleeDamageRows.get(i).getAttackDamage());
      }
      
      int quantity = -1;
      int magicAttackMod=0;
      new ChooseTargetsPopup(layout, inflater, quantity, AttackType.ATTACK, attackMod, magicAttackMod, null, attackDamages, false, playerCharacter, heavyWeapon, abilityId, Attack.getContext());
   }
   
   /**
    * Builds a new quick attack from what the form shows; the abilities come from the spinners and
    * the damages from the row lists.
    */
   public QuickAttack save(String saveAs)
   {
      QuickAttackWeapon quickAttackWeapon = new QuickAttackWeapon();
      quickAttackWeapon.setName(saveAs);
      quickAttackWeapon.setItem(currentlySelectedWeapon);
      quickAttackWeapon.setUseProf(useProf());
      quickAttackWeapon.setAttackMod(getAttackMod());
      quickAttackWeapon.setMeleeAbility(getMeleeAbility());
      quickAttackWeapon.setRangedAbility(getRangedAbility());
      quickAttackWeapon.setThrownAbility(getThrownAbility());
      quickAttackWeapon.setAttackDamages(getDamages());
      quickAttackWeapon.setUseTwoHands(useTwoHands.isChecked());
      return quickAttackWeapon;
   }
   
   /**
    * Melee and thrown rows are always stored, ranged rows only when isRanged, so a thrown-only or
    * melee weapon saves no ranged damage.
    */
   private List<AttackDamage> getDamages()
   {
      List<AttackDamage> damages = new ArrayList<AttackDamage>();
      
      for (int i=0;i<meleeDamageRows.size();i++)
      {
         damages.add(meleeDamageRows.get(i).getAttackDamage());
      }
      
      if (isRanged)
      {
         for (int i=0;i<rangedDamageRows.size();i++)
         {
            damages.add(rangedDamageRows.get(i).getAttackDamage());
         }
      }
      
      for (int i=0;i<thrownDamageRows.size();i++)
      {
         damages.add(thrownDamageRows.get(i).getAttackDamage());
      }
      
      return damages;
   }
   
   /**
    * Returns messages to show; an empty list means the form can be saved.
    */
   public List<String> validate()
   {
      List<String> ret = new ArrayList<String>();
      
      if (currentlySelectedWeapon == null)
      {
         ret.add("select an item");
      }
      
      return ret;
   }
   
   /**
    * Ammunition with a nonzero damage modifier adds an extra ranged damage with no dice, a blank
    * Ability and that modifier; the damage type is taken only when the item's equipment type is
    * AMMO, otherwise it stays empty.
    */
   private AttackDamage getAmmoDamage() {
      if (requiresAmmunition() && chosenAmmo != null) {

         int damageMod = chosenAmmo.getDamageMod();

         if (damageMod != 0) {

            String damageType = chosenAmmo.getEquipmentType() == EquipmentType.AMMO ? ((Ammo) chosenAmmo)
                  .getDamageType() : "";

            return new AttackDamage(0, 0, 2,
                  0, null, damageType, new Ability(),
                  damageMod);
         }
      }
      return null;
   }
   
   /**
    * Same bonus rule as attackWithWeapon but with the ranged ability; the ranged rows plus any
    * ammunition damage are passed, and ammoQuantity caps the shots, -1 when no ammunition is
    * needed.
    */
   public void shootWeapon()
   {
      int abilityId = attackRangedAbilitySource.get(attackRangedAbility.getSelectedItemPosition()).getId();
      int attackMod = playerCharacter.getAbilityModifier(abilityId);
      attackMod += getAttackMod();
      attackMod = attackProf.isChecked() ? attackMod + playerCharacter.getProfBonusScore() : attackMod;
      
      boolean heavyWeapon = Util.isHeavy(currentlySelectedWeapon);
      
      List<AttackDamage> attackDamages = new ArrayList<AttackDamage>();

      for (int i=0;i<rangedDamageRows.size();i++)
      {
         attackDamages.add(rangedDamageRows.get(i).getAttackDamage());
      }
      
      AttackDamage ammoDamage = getAmmoDamage();
      
      if (ammoDamage != null) {
         attackDamages.add(ammoDamage);
      }
      
      int quantity = ammoQuantity;
      int magicAttackMod=0;
      new ChooseTargetsPopup(layout, inflater, quantity, AttackType.RANGED, attackMod, magicAttackMod, null, attackDamages, false, playerCharacter, heavyWeapon, abilityId, Attack.getContext());
   }
   
   /**
    * Called after a shot resolves; takes one piece of the chosen ammunition stack, then refreshes
    * the count, which disables shooting at 0, and the equipment list.
    */
   public void finishShootWeapon()
   {
      if (requiresAmmunition())
      {
         SQLiteDatabase db = PlayingActivity.getContext().getDB();
         AmmoObject ammo = (AmmoObject) chosenAmmo;
         ammo.drop(1, -1, playerCharacter, db);
         updateRangedQuantity();
         PlayingActivity.getContext().updateEquipmentList();
      }
   }
   
   /**
    * Same bonus rule with the thrown ability; the popup quantity is maxThrowQuantity, the total
    * copies available to throw.
    */
   public void throwWeapon()
   {
      int abilityId = attackThrownAbilitySource.get(attackThrownAbility.getSelectedItemPosition()).getId();
      int attackMod = playerCharacter.getAbilityModifier(abilityId);
      attackMod += getAttackMod();
      attackMod = attackProf.isChecked() ? attackMod + playerCharacter.getProfBonusScore() : attackMod;
      
      boolean heavyWeapon = Util.isHeavy(currentlySelectedWeapon);
      
      List<AttackDamage> attackDamages = new ArrayList<AttackDamage>();

      for (int i=0;i<thrownDamageRows.size();i++)
      {
         attackDamages.add(thrownDamageRows.get(i).getAttackDamage());
      }
      
      int quantity = maxThrowQuantity;
      int magicAttackMod=0;
      new ChooseTargetsPopup(layout, inflater, quantity, AttackType.THROWN, attackMod, magicAttackMod, null, attackDamages, false, playerCharacter, heavyWeapon, abilityId, Attack.getContext());
   }
   
   /**
    * Drops one of the selected item only when it is equipped and has a slot, then reloads the
    * weapon list because the equipped copy may be gone.
    */
   private void dropEquipped(){
      SQLiteDatabase db = PlayingActivity.getContext().getDB();
      
      if ((currentlySelectedWeapon.isEquipped() ? currentlySelectedWeapon.getEquippedSlot() : null) != null)
      {
         currentlySelectedWeapon.drop(1, 0, playerCharacter, db);
         maxThrowQuantity--;
         updateSource();
         PlayingActivity.getContext().updateEquipmentList();
      }
   }
   
   /**
    * Drops one copy from the chosen resource container, or from the selected item itself when no
    * container is chosen, and updates the count label. At 1 left the resource list is rebuilt, at
    * 0 the weapon list, so spent stock disappears from the choices.
    */
   private void dropFromBackpack() {
      SQLiteDatabase db = PlayingActivity.getContext().getDB();
      //from inventory, not equipped
      
      EquipmentObject item = chosenThrownResource == null ? currentlySelectedWeapon : playerCharacter.getItem(currentlySelectedWeapon.getId(), chosenThrownResource.getCharacterItemId(), false, false);
      
      item.drop(1, 0, playerCharacter, db);
      maxThrowQuantity--;
      PlayingActivity.getContext().updateEquipmentList();
      
      ammoThrownName.setText("("+ maxThrowQuantity+ " " + currentlySelectedWeapon.getName() + (maxThrowQuantity == 1 ? "" : "s") + ")");
      if (maxThrowQuantity == 1)
      {
         updateThrowSource();
      }
      if (maxThrowQuantity == 0)
      {
         updateSource();
      }
   }
   
   /**
    * Looks up the copy of the selected weapon that sits in the chosen container; null when no
    * container is chosen.
    */
   private EquipmentObject getThrownResourceItem()
   {
      if (chosenThrownResource == null) 
      {
         return null;
      }
      else
      {
         return playerCharacter.getItem(currentlySelectedWeapon.getId(), chosenThrownResource.getCharacterItemId(), false, false);
      }
   }
   
   private int getThrownResourceQuantity()
   {
      EquipmentObject th = getThrownResourceItem();
      
      // Improvised weapons never draw on a container, so they count 0.
      return (th == null || currentlySelectedWeapon.getId() == -1) ? 0 : th.getQuantity();
   }
   
   /**
    * Called after a throw resolves; the improvised weapon (id -1) consumes nothing. An equipped
    * weapon with spare copies in the chosen container either takes one from the container
    * directly, when fromInventory is true, or asks whether to equip another, where yes drops a
    * container copy and no drops the equipped one. Without spare copies the equipped copy is
    * dropped, and an unequipped weapon always drops from its stock.
    */
   public void finishThrowWeapon(boolean fromInventory){
      if (currentlySelectedWeapon.getId() != -1){
         
         if (currentlySelectedWeapon.isEquipped()){
            if (getThrownResourceQuantity() > 0){
               if (fromInventory)
               {
                  dropFromBackpack();
               }
               else
               {
                  new YesNoDialog(
                        PlayingActivity.getContext(),
                        "Equip another " + currentlySelectedWeapon.getName() + "?",
                        "You have another " + currentlySelectedWeapon.getName() + " in your currently selected resource. Would you like to equip it?",
                        new DialogInterface.OnClickListener(){
                           public void onClick(DialogInterface d, int i){
                              dropFromBackpack();   
                           }
                        },
                        new DialogInterface.OnClickListener(){
                           public void onClick(DialogInterface d, int i){
                              dropEquipped();   
                           }
                        }).show();
               }
            }
            else
            {
               dropEquipped();
            }
         }
         else
         {
            dropFromBackpack();
         }
      }
   }
   
   /**
    * Melee attacks use up nothing, so nothing happens after they resolve.
    */
   public void finishAttackWithWeapon()
   {
      
   }
}
