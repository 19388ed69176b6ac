/*
 * A customised weapon: it keeps its own row in WeaponsTable and a property list in
 * WeaponPropertiesTable, and layers its own values over the WeaponCategory held by WeaponObject.
 * Range, ammo and versatile dice fall back to the category when the own value is zero, notes are
 * joined with the category's, and properties are merged by id with the item's own winning. Name,
 * cost, units, weight and both modifiers come only from this object. save inserts or updates both
 * tables depending on whether id is 0.
 */
package com.elvelia.ddnext.model.Items.Weapon;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.adapter.ListObjectComparator;
import com.elvelia.ddnext.db.tables.weapons.WeaponPropertiesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Weapon extends WeaponObject implements DDNextDriveImport {

    /**
     * Row id in WeaponsTable; 0 until saved, and used by save to pick insert over update.
     */
    private int id;
    private String name;
    private int attackModifier;
    private int damageModifier;
    private int cost;
    private String costUnits;
    private double weight;
    private String notes;
    /**
     * Properties added on top of the category's; matched against them by id in getAllProperties.
     */
    private List<ListObject> properties;
    /**
     * An ammo id of 0 means the category's ammo is used.
     */
    private AmmoCategory ammo;
    /**
     * A zero in this or the three fields below means no override; the getters then return the
     * category's value.
     */
    private int rangeNormal;
    private int rangeLong;
    private int versatileDamageDice;
    private int versatileDamageDiceSize;

    public Weapon()
    {
        super();

        id = 0;
        name = "";
        attackModifier = 0;
        damageModifier = 0;
        notes = "";
        cost = 0;
        // Defaults to GP units and an empty property list so save and getAllProperties can run on
        // a fresh weapon.
        costUnits = "GP";
        weight = 0;
        properties = new ArrayList<>();
        ammo = new AmmoCategory();
        rangeNormal = 0;
        rangeLong = 0;
        versatileDamageDice = 0;
        versatileDamageDiceSize = 0;
    }

    public Weapon(int id, String name, WeaponCategory category, int attackModifier, int damageModifier, int cost, String costUnits, double weight, String notes, List<ListObject> properties, AmmoCategory ammo, int rangeNormal, int rangeLong, int versatileDamageDice, int versatileDamageDiceSize, int characterItemId, int containerId, int quantity, int sortOrder, EquipmentSlot equippedSlot, boolean isAttuned, boolean isPoisoned, boolean isSilvered)
    {
        super(category, characterItemId, containerId, quantity, sortOrder, equippedSlot, isAttuned, isPoisoned, isSilvered);

        this.id = id;
        this.name = name;
        this.attackModifier = attackModifier;
        this.damageModifier = damageModifier;
        this.cost = cost;
        this.costUnits = costUnits;
        this.weight = weight;
        this.notes = notes;
        this.properties = properties;
        this.ammo = ammo;
        this.rangeNormal = rangeNormal;
        this.rangeLong = rangeLong;
        this.versatileDamageDice = versatileDamageDice;
        this.versatileDamageDiceSize = versatileDamageDiceSize;
    }

    public void updateFromBasicWeapon(SQLiteDatabase db)
    {
        // Writes the current values under the existing id through the table's dedicated method,
        // then writes the property list for the same id.
        WeaponsTable.updateFromBasicWeapon(db, id, name, category.getId(), attackModifier, damageModifier, cost, costUnits, weight, notes, ammo.getId(), rangeNormal, rangeLong, versatileDamageDice, versatileDamageDiceSize);
        WeaponPropertiesTable.update(db, id, properties);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getCost() {
        return cost;
    }

    @Override
    public void setCost(int cost) {
        this.cost = cost;
    }

    @Override
    public String getCostUnits() {
        return costUnits;
    }

    @Override
    public void setCostUnits(String costUnits) {
        this.costUnits = costUnits;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @JsonIgnore
    @Override
    public String getFullNotes()
    {
        // Example: category notes "Heavy" and own notes "Engraved" give "Heavy", a newline, then
        // "Engraved"; with empty category notes only the own notes come back, with no leading
        // newline.
        String notes = category.getNotes();

        if(notes.equals(""))
        {
            return getNotes();
        }

        return category.getNotes() + "\n" + getNotes();
    }

    @Override
    public void setNotes(String notes) {
        this.notes = notes;
    }


    @JsonIgnore
    @Override
    public EquipmentType getEquipmentType()
    {
        return EquipmentType.WEAPON;
    }

    @Override
    public int save(SQLiteDatabase db)
    {
        int weaponId = id;

        // The inserted id is returned but not stored in this.id, so the caller must keep it or a
        // second save inserts another row; property rows are written after the weapon row because
        // they need its id.
        if(weaponId == 0)
        {
            weaponId = WeaponsTable.insert(db, name, category.getId(), attackModifier, damageModifier, cost, costUnits, weight, notes, ammo.getId(), rangeNormal, rangeLong, versatileDamageDice, versatileDamageDiceSize);
            WeaponPropertiesTable.insert(db, weaponId, properties);
        }
        else
        {
            WeaponsTable.update(db, weaponId, name, category.getId(), attackModifier, damageModifier, cost, costUnits, weight, notes, ammo.getId(), rangeNormal, rangeLong, versatileDamageDice, versatileDamageDiceSize);
            WeaponPropertiesTable.update(db, weaponId, properties);
        }

        return weaponId;
    }

    @Override
    public void delete(SQLiteDatabase db)
    {
        WeaponsTable.delete(db, id);
    }

    @Override
    public int getRangeNormal()
    {
        // Example: an own value of 0 with a category range of 80 returns 80, while an own value of
        // 100 returns 100.
        if(rangeNormal == 0)
        {
            return category.getRangeNormal();
        }

        return rangeNormal;
    }

    @Override
    public void setRangeNormal(int rangeNormal)
    {
        // Only a value that differs from the category's is stored; an equal value leaves the field
        // as it was, whether that is zero or an earlier override.
        if(rangeNormal != category.getRangeNormal())
        {
            this.rangeNormal = rangeNormal;
        }
    }

    @Override
    public int getRangeLong()
    {
        if(rangeLong == 0)
        {
            return category.getRangeLong();
        }

        return rangeLong;
    }

    @Override
    public void setRangeLong(int rangeLong)
    {
        // Same rule as setRangeNormal, checked against the category's long range.
        if(rangeLong != category.getRangeLong())
        {
            this.rangeLong = rangeLong;
        }
    }

    @Override
    public AmmoCategory getAmmo()
    {
        // The override is recognised by ammo id, so an AmmoCategory with id 0 always defers to the
        // category's ammo.
        if(ammo.getId() == 0)
        {
            return category.getAmmo();
        }

        return ammo;
    }

    @Override
    public void setAmmo(AmmoCategory ammo)
    {
        this.ammo = ammo;
    }

    @Override
    public int getAttackModifier()
    {
        // Returned as stored, with no category fallback, unlike range, ammo and versatile dice.
        return attackModifier;
    }

    @Override
    public void setAttackModifier(int attackModifier)
    {
        this.attackModifier = attackModifier;
    }

    @Override
    public int getDamageModifier()
    {
        return damageModifier;
    }

    @Override
    public void setDamageModifier(int damageModifier)
    {
        this.damageModifier = damageModifier;
    }

    @Override
    public int getVersatileDamageDice()
    {
        if(versatileDamageDice == 0)
        {
            return category.getVersatileDamageDice();
        }

        return versatileDamageDice;
    }

    @Override
    public void setVersatileDamageDice(int versatileDamageDice)
    {
            // Unlike the range setters this stores any value, even one equal to the category's;
            // setting 0 brings back the category fallback.
            this.versatileDamageDice = versatileDamageDice;
    }

    @Override
    public int getVersatileDamageDiceSize()
    {
        if(versatileDamageDiceSize == 0)
        {
            return category.getVersatileDamageDiceSize();
        }

        return versatileDamageDiceSize;
    }

    @Override
    public void setVersatileDamageDiceSize(int versatileDamageDiceSize)
    {
        this.versatileDamageDiceSize = versatileDamageDiceSize;
    }

    public List<ListObject> getProperties()
    {
        return properties;
    }

    public void setProperties(List<ListObject> properties)
    {
        this.properties = properties;
    }

    @JsonIgnore
    @Override
    public boolean isProficient(PlayerCharacter pc)
    {
        // Both lookups use the category's id and weapon type, not this weapon's own row id.
        boolean isProficient = pc.isTotalWeaponProficient(category.getId()) ||
                pc.isTotalWeaponTypeProficient(category.getWeaponType().getId());

        return isProficient;
    }

    @JsonIgnore
    @Override
    public List<ListObject> getAllProperties()
    {
        // Example: category properties with ids 1 and 2 and own properties with ids 2 and 5 give 1
        // from the category plus 2 and 5 from this weapon, then sorted by ListObjectComparator; an
        // own property replaces the category entry with the same id.
        List<ListObject> categoryProperties = category.getProperties();

        List<ListObject> allProperties = new ArrayList<>();

        for(int i = 0; i < categoryProperties.size(); i++)
        {
            // Util.getIndex giving -1 means no own property shares this id, so the category's
            // entry is kept.
            if(Util.getIndex(properties, categoryProperties.get(i).getId()) == -1)
            {
                allProperties.add(categoryProperties.get(i));
            }
        }

        // Own properties are always added, whether or not they matched a category entry.
        for(int i = 0; i < properties.size(); i++)
        {
            allProperties.add(properties.get(i));
        }

        Collections.sort(allProperties, new ListObjectComparator());

        return allProperties;
    }

    @JsonIgnore
    @Override
    public int importItem(SQLiteDatabase db, Integer userId)
    {
        return 0;
    }
}
