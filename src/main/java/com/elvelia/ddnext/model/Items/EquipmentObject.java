/*
 * Base type for each inventory item a character owns. It joins per-character state (owning
 * character, item row, container, quantity, equipped slot and the dropped, poisoned, silvered and
 * full flags) with the actions that change that state. Each action first adjusts the in-memory
 * quantity or flags, then writes through the matching CharacterItemsTable call, and then calls
 * character.updateEquipment(db), so callers must pass the owning character and an open database.
 * Dropped status and container membership are found by following containerId links through
 * character.getItem, with depth caps on the walk.
 */
package com.elvelia.ddnext.model.Items;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.Container.ContainerCategory;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Gear.GearCategory;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Mount.MountObject;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Tool.ToolCategory;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;

/**
 * On read, the JSON "type" property picks the concrete class: for example, "type": "BasicWeapon"
 * builds a BasicWeapon. Only the names listed below are recognised.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = Ammo.class, name = "Ammo"),
        @JsonSubTypes.Type(value = BasicAmmo.class, name = "BasicAmmo"),
        @JsonSubTypes.Type(value = Armor.class, name = "Armor"),
        @JsonSubTypes.Type(value = BasicArmor.class, name = "BasicArmor"),
        @JsonSubTypes.Type(value = ContainerCategory.class, name = "ContainerCategory"),
        @JsonSubTypes.Type(value = GearCategory.class, name = "GearCategory"),
        @JsonSubTypes.Type(value = Gear.class, name = "Gear"),
        @JsonSubTypes.Type(value = Mount.class, name = "Mount"),
        @JsonSubTypes.Type(value = BasicMount.class, name = "BasicMount"),
        @JsonSubTypes.Type(value = Tool.class, name = "Tool"),
        @JsonSubTypes.Type(value = ToolCategory.class, name = "ToolCategory"),
        @JsonSubTypes.Type(value = Weapon.class, name = "Weapon"),
        @JsonSubTypes.Type(value = BasicWeapon.class, name = "BasicWeapon"),
        @JsonSubTypes.Type(value = EmptySlotItem.class, name = "EmptySlotItem"),
})

public abstract class EquipmentObject implements DDNextDriveImport {
    protected int characterId = 0;
    protected int characterItemId = 0;
    // Id of the item this one sits in. Util.isInContainer decides whether the value refers to a
    // container, and isDropped and isInsideContainer follow it through character.getItem.
    protected int containerId = 0;
    protected int quantity = 0;
    // Null means not equipped. isEquipped tests this through getEquippedSlot, so a subclass that
    // overrides that getter changes the answer.
    protected EquipmentSlot equippedSlot = null;
    // Holds only this item's own flag; whether the item counts as dropped also depends on its
    // containers (see isDropped(PlayerCharacter, int)).
    protected boolean dropped = false;
    protected boolean poisoned = false;
    protected boolean silvered = false;
    protected boolean full = false;

    public EquipmentObject() {}
    public EquipmentObject(int characterId,
                           int characterItemId,
                           int containerId,
                           int quantity,
                           EquipmentSlot equippedSlot,
                           boolean dropped,
                           boolean poisoned,
                           boolean silvered,
                           boolean full) {
        this.characterId = characterId;
        this.characterItemId = characterItemId;
        this.containerId = containerId;
        this.quantity = quantity;
        this.equippedSlot = equippedSlot;
        this.dropped = dropped;
        this.poisoned = poisoned;
        this.silvered = silvered;
        this.full = full;
    }

    public abstract void setId(int id);
    public abstract int getId();
    public abstract EquipmentType getEquipmentType();
    public abstract EquipmentSlotType getEquipmentSlotType();
    public abstract void setEquipmentSlotType(EquipmentSlotType equipmentSlotType);

    public abstract String getName();
    public abstract double getWeight();
    public abstract int getCost();
    public abstract String getCostUnits();
    public abstract String getNotes();

    public abstract int save(SQLiteDatabase db);
    public abstract void delete(SQLiteDatabase db);

    @JsonIgnore
    public String getFullNotes() {
        return this.getNotes();
    }
    @JsonIgnore
    public boolean isHeld() {
        // An item that is not equipped is never held; otherwise Util.isHeld decides from the
        // equipped slot.
        if(!isEquipped()) {
            return false;
        }
        return Util.isHeld(this.getEquippedSlot());
    }



    // The base returns null here, and isContainer and isMount return false, so callers must handle
    // a null result.
    public MountObject getMount() {
        return null;
    }
    public ContainerObject getContainer() {
        return null;
    }

    public boolean isContainer() {
        return false;
    }
    /* Default implementation */
    public int getSavingThrowMod() {
        return 0;
    }
    public void setSavingThrowMod(int temp) {}

    @JsonIgnore
    public boolean isMount() {
        return false;
    }
    @JsonIgnore
    public boolean isVehicle() {
        return false;
    }
    @JsonIgnore
    public boolean isRanged() {
        return false;
    }

    private void decreaseQuantity(int decreaseQuantity) {
        // The result is clamped at zero: quantity 3 minus 5 gives -2, which is stored as 0. It
        // goes through getQuantity and setQuantity, so subclass overrides of those apply.
        int finalQuantity = (this.getQuantity() - decreaseQuantity);
        this.setQuantity((finalQuantity < 0) ? 0 : finalQuantity);
    }

    @JsonIgnore
    public boolean isEquipped() {
        return this.getEquippedSlot() != null;
    }

    public void equip(EquipmentSlot equipmentSlot, PlayerCharacter character, SQLiteDatabase db) {
        // This can equip things which should be disallowed! Be warned.
        if(!isEquipped()) {
            // Equipping takes one unit off the stack. CharacterItemsTable.equip is handed this
            // object after both the quantity and the slot have changed. Calling equip on an
            // already equipped item does nothing.
            decreaseQuantity(1);
            this.equippedSlot = equipmentSlot;
            CharacterItemsTable.equip(db, this, character.getId());
            character.updateEquipment(db);
        }
    }

    public void unequip(int quantity, PlayerCharacter character, SQLiteDatabase db) {
        if(isEquipped()) {
            // An unequipped item comes back as not dropped. The quantity moved is handled only by
            // CharacterItemsTable.unequip, not in memory.
            this.dropped = false;
            CharacterItemsTable.unequip(db, this, character.getId(), quantity);
            character.updateEquipment(db);
        }
    }

    public void move(int oldSlot, int newSlot, PlayerCharacter character, SQLiteDatabase db) {
        // No field of this object changes; the move is made only through CharacterItemsTable.move.
        CharacterItemsTable.move(db, this, character.getId(), oldSlot, newSlot);
        character.updateEquipment(db);
    }

    public void sell(int quantity, Wealth totalWealth, PlayerCharacter character, SQLiteDatabase db) {
        // No equipped or dropped check is made. Quantity drops with clamping, and wealth is added
        // only when totalWealth is non-null, so a null sale amount still removes the items.
        this.decreaseQuantity(quantity);
        if(totalWealth != null) {
            character.gainWealth(totalWealth, db);
        }
        CharacterItemsTable.sell(db, this, character.getId(), quantity);
        character.updateEquipment(db);
    }

    public int drop(int quantity, int characterMaxSlot, PlayerCharacter character, SQLiteDatabase db) {
        int slot;
        // isDropped follows parent containers, so an item inside a dropped container also returns
        // -1 and nothing changes.
        if(isDropped(character, 0)) {
            // Cannot drop something that is already fully dropped!
            slot = -1;
        } else {
            this.decreaseQuantity(quantity);
            // isEquipped is read after the quantity change but before any slot change, so it still
            // tells the table whether the item was equipped. The returned slot comes from the
            // table.
            slot = CharacterItemsTable.drop(db, this, character.getId(), quantity, characterMaxSlot, isEquipped());
            character.updateEquipment(db);
        }
        return slot;
    }

    public void pickup(int quantity, int characterMaxSlot, PlayerCharacter character, SQLiteDatabase db) {
        // Only dropped items can be picked up, including items inside a dropped container.
        // Quantity grows with no upper bound.
        if(isDropped(character, 0)) {
            this.quantity += quantity;
            CharacterItemsTable.pickup(db, this, character.getId(), quantity, characterMaxSlot);
            character.updateEquipment(db);
        }
    }

    public void discard(int quantity, PlayerCharacter character, SQLiteDatabase db) {
        // Unlike gain and use, discard runs whether the item is dropped or equipped.
        this.decreaseQuantity(quantity);
        CharacterItemsTable.discard(db, this, character.getId(), quantity);
        character.updateEquipment(db);
    }

    public void gain(int quantity, PlayerCharacter character, SQLiteDatabase db) {
        // Gains go only to a stack that is neither dropped (directly or through a container) nor
        // equipped.
        if(!this.isDropped(character, 0) && !this.isEquipped()) {
            this.quantity += quantity;
            CharacterItemsTable.gain(db, this, character.getId(), quantity);
            character.updateEquipment(db);
        }
    }

    public void use(int quantity, PlayerCharacter character, SQLiteDatabase db) {
        // Use is allowed on equipped items but not on dropped ones.
        if(!this.isDropped(character, 0)) {
            this.decreaseQuantity(quantity);
            CharacterItemsTable.use(db, this, character.getId(), quantity);
            character.updateEquipment(db);
        }
    }

    // If the item's own flag is set, it returns true without walking. Otherwise pathLength starts
    // at 0 and grows by one per parent, so at most seven parent lookups (lengths 0 through 6) are
    // made. Beyond that, or when character.getItem finds no parent, the item's own flag is
    // returned.
    @JsonIgnore
    public boolean isDropped(PlayerCharacter character, int pathLength) {
        // A loop in the containers would recurse endlessly here,
        // i.e. Container1 is in Container2, Container2 is in Container3, Container3 is in Container1.
        // The path length is capped to stop that.
        if(!dropped && Util.isInContainer(containerId) && pathLength <= 6) {
            EquipmentObject parentContainer = character.getItem(containerId);
            if(parentContainer != null) {
                return parentContainer.isDropped(character, pathLength+1);
            }
        }

        return dropped;
    }

    @JsonIgnore
    public boolean isInsideContainer(int containerId, PlayerCharacter character) {
        // Starts the walk at depth 0.
        return isInsideContainer(containerId, character, 0);
    }

    // The direct container is checked first. The walk then returns false at an item that is in no
    // container, and true once depth passes 3. For example, if four ancestors are walked and the
    // fourth still sits in a container, the result is true even when none of the five container
    // ids checked matches. A missing parent gives false.
    @JsonIgnore
    public boolean isInsideContainer(int containerId, PlayerCharacter character, int depth) {
        // The parameter shadows the field, so this item's own container is read as
        // this.containerId.
        if(containerId == this.containerId) {
            return true;
        }
        if(!Util.isInContainer(this.containerId)) {
            return false;
        }
        // Deep nesting is treated as inside without checking further.
        if(depth > 3) {
            return true;
        }

        EquipmentObject parentContainer = character.getItem(this.containerId);
        return parentContainer != null && parentContainer.isInsideContainer(containerId, character, depth+1);
    }

    // Getters/Setters
    @JsonIgnore
    public int getCharacterId() {
        return characterId;
    }

    public void setCharacterId(int characterId) {
        this.characterId = characterId;
    }

public int getCharacterItemId() {
        return characterItemId;
    }

    public void setCharacterItemId(int characterItemId) {
        this.characterItemId = characterItemId;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public EquipmentSlot getEquippedSlot() {
        return equippedSlot;
    }

    public void setEquippedSlot(EquipmentSlot equippedSlot) {
        this.equippedSlot = equippedSlot;
    }

    // Reports only this item's own flag, without following containers; isDropped(PlayerCharacter,
    // int) gives the full answer.
    public boolean isDropped() {
        return dropped;
    }

    public void setDropped(boolean dropped) {
        this.dropped = dropped;
    }

    @JsonIgnore
    public boolean isPoisoned() {
        return poisoned;
    }

    public void setPoisoned(boolean poisoned) {
        this.poisoned = poisoned;
    }

    @JsonIgnore
    public boolean isSilvered() {
        return silvered;
    }

    public void setSilvered(boolean silvered) {
        this.silvered = silvered;
    }

    @JsonIgnore
    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }


}
