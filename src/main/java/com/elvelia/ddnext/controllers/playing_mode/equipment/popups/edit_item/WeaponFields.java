/*
 * Builds and runs a weapon editing form. The constructor inflates the equipment_new_weapon layout,
 * fills each spinner from database tables or Util sources, and adds one checkbox row for each
 * weapon property read from the database. Choosing a category sends control to one of two methods:
 * otherWeapon, which unlocks every field so a new category can be defined, or updateCustomWeapon,
 * which loads the chosen WeaponCategory and locks the fields that category sets. The range block's
 * visibility and editability are recomputed from the thrown checkbox and the weapon type spinner.
 * The protected validateWeapon and getWeaponProperties read the entered values back.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponPropertyTypesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponTypesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.Items.Weapon.WeaponProperty;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every view of the form as a protected field, so subclasses can read values back or
 * pre-fill them. The shared initializing flag tells the category handlers whether to overwrite
 * those values.
 */
public abstract class WeaponFields {

  protected LayoutInflater inflater;
  protected LinearLayout layout;
  protected View view;
  protected DDNextContext ddNextContext;

  protected List<ListObject> categorySource;
  protected Spinner category;
  /**
   * Set only by the category listener. It is a blank WeaponCategory for "Other", or the row loaded
   * from the database, and updateCustomWeapon and updateRanges read their defaults from it.
   */
  protected WeaponCategory currentlySelectedWeaponCategory;
  protected TextView weaponNameLabel;
  protected EditText weaponName;
  protected List<ListObject> weaponDifficultySource;
  protected Spinner weaponDifficulty;
  protected List<ListObject> weaponTypeSource;
  protected Spinner weaponType;
  protected LinearLayout rangeLayout;
  protected EditText normalRange;
  protected EditText longRange;
  protected TextView weaponAttack;
  protected EditText weaponAttackModifier;

  protected TextView weaponHit;
  protected EditText weaponNumDice;
  protected TextView weaponD;
  protected List<ListObject> weaponDiceSizeSource;
  protected Spinner weaponDiceSize;
  protected EditText weaponHitModifier;
  protected List<ListObject> weaponDamageTypeSource;
  protected Spinner weaponDamageType;

  protected LinearLayout weaponPropertiesLayout;
  /**
   * Checkboxes in database order. Each one's view id is replaced by its property id, which is how
   * getPropertyCheckbox and the category matching in updateCustomWeapon find them.
   */
  protected List<CheckBox> properties;

  protected List<ListObject> ammoTypeSource;
  /**
   * Assigned only while building the row for property id 1, so it stays null unless that property
   * is in the database. updateCustomWeapon and otherWeapon both dereference it.
   */
  protected Spinner ammoType;

  protected List<ListObject> diceSizeSource;
  /**
   * This field and versatileDiceSize are assigned only while building the row for property id 11.
   * Both category handlers need them to be non-null.
   */
  protected EditText versatileDice;
  protected Spinner versatileDiceSize;

  protected EditText weaponCost;
  protected List<ListObject> costUnitsSource;
  protected Spinner costUnits;
  protected EditText weaponWeight;

  protected TextView weaponNotesBasic;
  protected EditText weaponNotes;

  /**
   * True means the next category callback only adjusts visibility and enabled state and leaves the
   * field values alone. Both category handlers clear it at the end, so only the first selection is
   * treated this way.
   */
  protected boolean initializing;

  public WeaponFields(LinearLayout layout, LayoutInflater inflater, boolean initializing,
                      EquipmentFrom equipmentFrom) {
    this.layout = layout;
    this.inflater = inflater;
    this.initializing = initializing;
    // Inflated with attachToRoot false, so the form is not added to the layout here. The caller
    // gets it from getView.
    view = inflater.inflate(R.layout.equipment_new_weapon, layout, false);

    // Manage mode and playing mode each supply their own context. This context provides the
    // database for every lookup here and in the listeners, and the resources for highlighting.
    ddNextContext = equipmentFrom == EquipmentFrom.MANAGE_MODE
      ? MainActivity.getContext() : PlayingActivity.getContext();

    SQLiteDatabase db = ddNextContext.getDB();

    category = (Spinner) view.findViewById(R.id.spWeaponCategory);
    categorySource = WeaponCategoriesTable.getWeaponCategoriesSource(db, true);
    SpinnerAdapter categoryAdapter = new SpinnerAdapter(ddNextContext,
      android.R.layout.simple_spinner_item, categorySource);
    categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    category.setAdapter(categoryAdapter);

    weaponNameLabel = (TextView) view.findViewById(R.id.tvWeaponNameLabel);
    weaponName = (EditText) view.findViewById(R.id.etWeaponName);

    weaponDifficulty = (Spinner) view.findViewById(R.id.spWeaponDifficulty);
    weaponDifficultySource = WeaponTypesTable.getWeaponTypesSource(db);
    SpinnerAdapter diffAdapter = new SpinnerAdapter(ddNextContext,
      android.R.layout.simple_spinner_item, weaponDifficultySource);
    diffAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    weaponDifficulty.setAdapter(diffAdapter);

    weaponType = (Spinner) view.findViewById(R.id.spWeaponType);
    weaponTypeSource = Util.getWeaponTypeSource(false);
    SpinnerAdapter typeAdapter = new SpinnerAdapter(ddNextContext,
      android.R.layout.simple_spinner_item, weaponTypeSource);
    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    weaponType.setAdapter(typeAdapter);

    rangeLayout = (LinearLayout) view.findViewById(R.id.llWeaponRange);
    normalRange = (EditText) view.findViewById(R.id.etRangeNormal);
    longRange = (EditText) view.findViewById(R.id.etRangeLong);

    weaponAttack = (TextView) view.findViewById(R.id.tvWeaponAttack);
    weaponAttackModifier = (EditText) view.findViewById(R.id.etWeaponAttackModifier);
    // Both modifier fields get the same watcher setup with an empty Runnable, so nothing else runs
    // after the watcher has acted.
    weaponAttackModifier.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
      @Override
      public void run() {
      }
    }, (Activity) weaponAttackModifier.getContext(), weaponAttackModifier,
      8));

    weaponHit = (TextView) view.findViewById(R.id.tvWeaponHit);
    weaponNumDice = (EditText) view.findViewById(R.id.etWeaponNumDice);
    weaponD = (TextView) view.findViewById(R.id.tvWeaponD);
    weaponDiceSize = (Spinner) view.findViewById(R.id.spWeaponDiceSize);
    weaponDiceSizeSource = Util.getDiceSizeUnarmedSource();
    SpinnerAdapter diceSizeAdapter = new SpinnerAdapter(ddNextContext,
      android.R.layout.simple_spinner_item, weaponDiceSizeSource);
    diceSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    weaponDiceSize.setAdapter(diceSizeAdapter);
    weaponHitModifier = (EditText) view.findViewById(R.id.etWeaponHitModifier);
    weaponHitModifier.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
      @Override
      public void run() {
      }
    }, (Activity) weaponHitModifier.getContext(), weaponHitModifier, 8));
    weaponDamageType = (Spinner) view.findViewById(R.id.spWeaponDamageType);
    weaponDamageTypeSource = Util.getDamageTypesSource();
    SpinnerAdapter damageTypeAdapter = new SpinnerAdapter(ddNextContext,
      android.R.layout.simple_spinner_item, weaponDamageTypeSource);
    damageTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    weaponDamageType.setAdapter(damageTypeAdapter);

    weaponPropertiesLayout = (LinearLayout) view.findViewById(R.id.llWeaponProperties);
    properties = new ArrayList<>();
    // Property rows are built before any listener is registered, so ammoType and the versatile
    // views already exist when the first category callback calls updateCustomWeapon or
    // otherWeapon.
    List<WeaponProperty> propertySource = WeaponPropertyTypesTable.getWeaponProperties(db);

    for (int i = 0; i < propertySource.size(); i++) {
      addProperty(propertySource.get(i));
    }

    weaponCost = (EditText) view.findViewById(R.id.etWeaponCost);
    costUnits = (Spinner) view.findViewById(R.id.spWeaponCostUnits);
    costUnitsSource = Util.getCostUnitsSource();
    SpinnerAdapter costAdapter = new SpinnerAdapter(ddNextContext,
      android.R.layout.simple_spinner_item, costUnitsSource);
    costAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    costUnits.setAdapter(costAdapter);
    weaponWeight = (EditText) view.findViewById(R.id.etWeaponWeight);
    Util.setWeightFilters(weaponWeight);

    weaponNotesBasic = (TextView) view.findViewById(R.id.tvBasicWeaponNotes);
    weaponNotes = (EditText) view.findViewById(R.id.etWeaponNotes);

    // An Android Spinner reports its initial selection once it is laid out, so this handler runs
    // at least once without user input. That first run is the one the initializing flag affects.
    category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        ListObject selectedItem = categorySource.get(pos);
        // "Other" is recognised by its display name, not its id. It starts a fresh empty category,
        // and every field is unlocked for free entry.
        if (selectedItem.getName().equals("Other")) {
          currentlySelectedWeaponCategory = new WeaponCategory();
          otherWeapon();
        } else {
          SQLiteDatabase db = ddNextContext.getDB();

          // The category is reloaded by id each time, so the form shows whatever the database
          // holds at the moment of selection.
          currentlySelectedWeaponCategory = WeaponCategoriesTable.getWeaponCategory(
            selectedItem.getId(), db);
          updateCustomWeapon();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    // we need to listen to this to make the S/M range field appear dynamically
    weaponType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        updateRangeLayoutVisibility();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
  }

  /**
   * A checked property gets the selected_feature background and an unchecked one gets note_border.
   * This is the only visual cue on the name label.
   */
  private void changeHighlight(View tv, boolean checked) {
    if (checked)
      tv.setBackgroundDrawable(ddNextContext.getResources()
        .getDrawable(R.drawable.selected_feature));
    else
      tv.setBackgroundDrawable(ddNextContext.getResources()
        .getDrawable(R.drawable.note_border));
  }

  /**
   * Inflates one property row. Its checkbox takes the property id as its view id, and its label
   * opens AssignWeaponPropertyPopup with that checkbox. Both are then registered in properties and
   * the row is appended to the layout.
   */
  protected void addProperty(final WeaponProperty weaponProperty) {
    final View propertyView = inflater.inflate(R.layout.equipment_edit_weapon_property,
      weaponPropertiesLayout, false);

    final CheckBox cb = (CheckBox) propertyView.findViewById(R.id.cbProperty);
    // Overwrites the layout id, so the checkbox can later be found by property id alone. If two
    // properties share an id, getPropertyCheckbox returns the first.
    cb.setId(weaponProperty.getId());
    cb.setTag(R.id.tvProperty, weaponProperty.getName());

    final TextView tv = (TextView) propertyView.findViewById(R.id.tvProperty);
    tv.setText(weaponProperty.getName());
    tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new AssignWeaponPropertyPopup(weaponPropertiesLayout, inflater, weaponProperty, cb, ddNextContext);
      }
    });

    // Default listener for most properties. A change to the thrown box then shows or hides the
    // range block immediately.
    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        updateRangeLayoutVisibility();

        changeHighlight(tv, isChecked);
      }
    });

    final LinearLayout ammo = (LinearLayout) propertyView.findViewById(R.id.llAmmo);
    final LinearLayout versatile = (LinearLayout) propertyView.findViewById(R.id.llVersatile);


    SQLiteDatabase db = ddNextContext.getDB();
    // Ids 1 and 11 carry extra inputs inside the row: an ammo spinner and a versatile dice count
    // with a size.
    switch (weaponProperty.getId()) {
      case 1: //ammo
        ammoType = (Spinner) propertyView.findViewById(R.id.spAmmoType);
        ammoTypeSource = AmmoCategoriesTable.getAmmos(db);
        final SpinnerAdapter ammoTypeAdapter = new SpinnerAdapter(ddNextContext,
          android.R.layout.simple_spinner_item, ammoTypeSource);
        ammoTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ammoType.setAdapter(ammoTypeAdapter);
        // setOnCheckedChangeListener keeps a single listener, so this replaces the default one.
        // For the ammo row a check toggles its sub-layout and highlight but does not re-run
        // updateRangeLayoutVisibility.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            ammo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            changeHighlight(tv, isChecked);
          }
        });
        break;
      case 11: //versatile
        versatileDice = (EditText) propertyView.findViewById(R.id.etNumDice);
        versatileDiceSize = (Spinner) propertyView.findViewById(R.id.spDiceSize);
        diceSizeSource = Util.getDiceSizeUnarmedSource();
        SpinnerAdapter diceSizeAdapter1 = new SpinnerAdapter(ddNextContext,
          android.R.layout.simple_spinner_item, diceSizeSource);
        diceSizeAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        versatileDiceSize.setAdapter(diceSizeAdapter1);
        // Replaces the default listener in the same way as for ammo. The versatile dice inputs
        // appear only while the box is checked.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            versatile.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            changeHighlight(tv, isChecked);
          }
        });
        break;
    }

    properties.add(cb);

    weaponPropertiesLayout.addView(propertyView);
  }

  /**
   * Get the thrown checkbox
   */
  protected CheckBox getThrownCheckbox() {
    return getPropertyCheckbox(9);
  }

  protected CheckBox getVersatileCheckbox() {
    return getPropertyCheckbox(11);
  }

  protected CheckBox getTwoHandedCheckbox() {
    return getPropertyCheckbox(10);
  }

  protected CheckBox getAmmunitionCheckbox() {
    return getPropertyCheckbox(1);
  }

  //TODO optimize by storing property data somewhere globally
  private CheckBox getPropertyCheckbox(int propId) {
    for (int i = 0; i < properties.size(); i++) {
      if (properties.get(i).getId() == propId) {
        return properties.get(i);
      }
    }

    return null;
  }

  /**
   * Get whether the range fields should be visible
   */
  protected boolean hasRange() {
    return getThrownCheckbox().isChecked()
      || weaponTypeSource.get(weaponType.getSelectedItemPosition()).getId() == 0;
  }

  /**
   * Updates the visibility of the range layout based on the weapon properties
   */
  protected void updateRangeLayoutVisibility() {
    rangeLayout.setVisibility(hasRange() ? View.VISIBLE : View.GONE);
  }

  public View getView() {
    return view;
  }

  /**
   * Shows a stored category. Difficulty, melee or ranged type, and damage type are selected from
   * the category and locked. Attack becomes "1d20 +" plus an editable modifier, and damage shows
   * fixed dice plus a modifier. Outside initializing, cost, weight, ammo, versatile dice,
   * properties and ranges are copied from the category.
   */
  protected void updateCustomWeapon() {
    weaponNameLabel.setText("Name");

    // Util.getPosition matches by name here, so the difficulty entry must carry the same name as
    // the category's weapon type.
    weaponDifficulty.setSelection(Util.getPosition(weaponDifficultySource,
      currentlySelectedWeaponCategory.getWeaponType().getName()));
    weaponDifficulty.setEnabled(false);
    weaponType.setSelection(Util.getPosition(weaponTypeSource,
      currentlySelectedWeaponCategory.isMelee() ? "Melee" : "Ranged"));
    weaponType.setEnabled(false);
    weaponAttack.setText("1d20 +");
    weaponAttackModifier.setVisibility(View.VISIBLE);
    weaponNumDice.setVisibility(View.GONE);
    weaponD.setVisibility(View.GONE);
    weaponDiceSize.setVisibility(View.GONE);
    // A category with 1 damage die of size 8 shows "1d8 +". The number of dice cannot be edited;
    // only weaponHitModifier can.
    weaponHit.setText(currentlySelectedWeaponCategory.getDamageDice() + "d"
      + currentlySelectedWeaponCategory.getDamageDiceSize() + " +");
    weaponHit.setVisibility(View.VISIBLE);
    weaponHitModifier.setVisibility(View.VISIBLE);
    weaponDamageType.setSelection(Util.getPosition(weaponDamageTypeSource,
      currentlySelectedWeaponCategory.getDamageType()));
    weaponDamageType.setEnabled(false);

    weaponNotesBasic.setText(currentlySelectedWeaponCategory.getNotes());
    // The basic notes line is hidden when the category has no notes.
    weaponNotesBasic.setVisibility(!currentlySelectedWeaponCategory.getNotes().equals("") ?
      View.VISIBLE : View.GONE);

    if (!initializing) {
      ammoType.setEnabled(true);
      versatileDice.setEnabled(true);
      versatileDiceSize.setEnabled(true);
    }

    // Range visibility and editability are recomputed here, before the property checkboxes are
    // reset below. Checking an inherited thrown box later fires its listener, which shows the
    // block again.
    updateRangeLayoutVisibility();
    updateRangeEnabled();

    if (!initializing) {
      // A zero cost or weight is shown as an empty field rather than "0". A cost of 15, for
      // example, becomes "15".
      weaponCost.setText(currentlySelectedWeaponCategory.getCost() == 0 ? ""
        : currentlySelectedWeaponCategory.getCost() + "");
      costUnits.setSelection(Util.getPosition(costUnitsSource,
        currentlySelectedWeaponCategory.getCostUnits()));
      weaponWeight.setText(currentlySelectedWeaponCategory.getWeight() == 0 ? ""
        : currentlySelectedWeaponCategory.getWeight() + "");

      ammoType.setSelection(Util.getPosition(ammoTypeSource, currentlySelectedWeaponCategory
        .getAmmo().getId()));

      int dice = currentlySelectedWeaponCategory.getVersatileDamageDice();
      versatileDice.setText(dice == 0 ? "" : dice + "");
      versatileDiceSize.setSelection(Util.getPosition(diceSizeSource, currentlySelectedWeaponCategory
        .getVersatileDamageDiceSize() + ""));

      List<ListObject> weaponCategoryProperties;
      ListObject property;
      CheckBox cb;
      int id;
      // Each checkbox is cleared and re-enabled first. It is then checked and disabled only if the
      // category lists a property with the same id, so properties inherited from the category
      // cannot be unticked. The inner break stops at the first match.
      for (int i = 0; i < properties.size(); i++) {
        cb = properties.get(i);
        id = cb.getId();
        weaponCategoryProperties = currentlySelectedWeaponCategory.getProperties();

        cb.setChecked(false);
        cb.setEnabled(true);
        for (int j = 0; j < weaponCategoryProperties.size(); j++) {
          property = weaponCategoryProperties.get(j);
          if (property.getId() != id)
            continue;

          cb.setChecked(true);
          cb.setEnabled(false);
          // An inherited versatile, thrown or ammo property also locks its detail inputs, because
          // their values come from the category.
          switch (cb.getId()) {
            case 11://versatile
              versatileDice.setEnabled(false);
              versatileDiceSize.setEnabled(false);
              break;
            case 9://thrown
              normalRange.setEnabled(false);
              longRange.setEnabled(false);
              break;
            case 1://ammo
              ammoType.setEnabled(false);
              break;
          }

          break;
        }
      }

      // Runs after the thrown box may have been checked above, so the category's ranges are filled
      // in only when hasRange now holds.
      updateRanges();
    }

    initializing = false;
  }

  /**
   * Unlocks the whole form for defining a new category. Attack shows plain "1d20" with no
   * modifier, and the dice count and size become editable instead of the fixed damage text.
   * Outside initializing, every value is reset to empty or to the first entry, and all properties
   * are unchecked and enabled.
   */
  protected void otherWeapon() {
    weaponNotesBasic.setVisibility(View.GONE);

    weaponNameLabel.setText("Category Name");
    weaponDifficulty.setEnabled(true);
    weaponType.setEnabled(true);
    weaponAttack.setText("1d20");
    weaponAttackModifier.setVisibility(View.GONE);
    weaponNumDice.setVisibility(View.VISIBLE);
    weaponD.setVisibility(View.VISIBLE);
    weaponDiceSize.setVisibility(View.VISIBLE);
    weaponHit.setVisibility(View.GONE);
    weaponHitModifier.setVisibility(View.GONE);
    weaponDamageType.setEnabled(true);
    ammoType.setEnabled(true);
    versatileDice.setEnabled(true);
    versatileDiceSize.setEnabled(true);

    updateRangeLayoutVisibility();
    normalRange.setEnabled(true);
    longRange.setEnabled(true);

    if (!initializing) {
      weaponDifficulty.setSelection(0);
      weaponType.setSelection(0);
      weaponNumDice.setText("");
      weaponDiceSize.setSelection(0);
      weaponDamageType.setSelection(0);

      weaponCost.setText("");
      // Cost units reset to position 1, not 0, unlike the other spinners.
      costUnits.setSelection(1);
      weaponWeight.setText("");
      ammoType.setSelection(0);

      versatileDice.setText("");
      versatileDiceSize.setSelection(0);
      normalRange.setText("");
      longRange.setText("");

      for (int i = 0; i < properties.size(); i++) {
        properties.get(i).setChecked(false);
        properties.get(i).setEnabled(true);
      }
    }

    initializing = false;
  }

  /**
   * Disables the range fields when the weapon has a range, enables them otherwise
   */
  protected void updateRangeEnabled() {
    normalRange.setEnabled(!hasRange());
    longRange.setEnabled(!hasRange());
  }

  /**
   * Updates long and short ranges
   */
  protected void updateRanges() {
    if (hasRange()) {
      int sr = currentlySelectedWeaponCategory.getRangeNormal();
      normalRange.setText(sr == 0 ? "" : sr + "");
      int lr = currentlySelectedWeaponCategory.getRangeLong();
      longRange.setText(lr == 0 ? "" : lr + "");
    } else {
      normalRange.setText("");
      longRange.setText("");
    }
  }

  /**
   * Validates the weapon
   *
   * @return whether we are valid
   */
  protected boolean validateWeapon(int weaponId, Integer categoryId) {
    boolean isValid = true;
    List<String> errors = new ArrayList<>();

    if (weaponName.getText().toString().equals("")) {
      isValid = false;
      errors.add("enter a weapon name");
    }

    // Util.getValue reads the field as an int, and the rule rejects only exactly zero.
    if (weaponId == 0 && Util.getValue(weaponNumDice) == 0) {
      isValid = false;
      errors.add("number of hit dice must be greater than 0");
    }

    if (hasRange()) {
      int sn = Util.getValue(normalRange); //normal range
      int ln = Util.getValue(longRange); //long range

      if (sn == 0) {
        isValid = false;
        errors.add("normal range must be greater than 0");
      }

      // Checked independently of the normal-range test. Normal 20 with long 20 fails this rule
      // alone, while empty fields give 0 and 0 and fail both rules.
      if (ln <= sn) {
        isValid = false;
        errors.add("long range must be greater than normal range");
      }
    }

    if (weaponId != 0) {
      if (categoryId != null) {
        if (weaponId == categoryId) {
          isValid = false;
          errors.add("the item cannot have itself as its category");
        }
      }

      // The bound is exclusive: a modifier of -19 passes and -20 is rejected.
      if (Util.getValue(weaponAttackModifier) <= -20) {
        isValid = false;
        errors.add("attack modifier must be greater than -20");
      }
    }

    CheckBox versatileCheckbox = getVersatileCheckbox();
    CheckBox twoHandedCheckbox = getTwoHandedCheckbox();

    // Both checkboxes must exist, since their getters return null for a missing property.
    if (versatileCheckbox.isChecked() && twoHandedCheckbox.isChecked()) {
      isValid = false;
      errors.add("the weapon can't be versatile and two-handed at the same time");
    }

    // Only a versatile box the user can edit is checked here. An inherited one is disabled and its
    // dice come from the category.
    if (versatileCheckbox.isChecked() && versatileCheckbox.isEnabled()
      && Util.getValue(versatileDice) == 0) {
      isValid = false;
      errors.add("number of versatile dice must be greater than 0");
    }

    if (!isValid)
      new ErrorMessagePopup(null, inflater, "Please fix the following items:", errors, ddNextContext);

    return isValid;
  }

  /**
   * Gets the properties that are enabled and checked
   */
  protected List<ListObject> getWeaponProperties() {
    int id;
    CheckBox cb;
    List<ListObject> categoryProps = new ArrayList<>();
    for (int i = 0; i < properties.size(); i++) {
      cb = properties.get(i);
      if (cb.isChecked() && cb.isEnabled()) {
        id = cb.getId();
        // The name is the property name stored on the checkbox when its row was built.
        String name = String.valueOf(cb.getTag(R.id.tvProperty));
        categoryProps.add(new ListObject(id, name));
      }
    }

    return categoryProps;
  }
}
