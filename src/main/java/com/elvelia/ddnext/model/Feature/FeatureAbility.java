/*
 * Tracks one character's ability that can be counted or rolled. It holds whether uses are counted,
 * with maximum and remaining uses, whether it uses a die and its size, and whether it comes back
 * on a short or long rest. save writes it to the character feature abilities table under a
 * character id, inserting when id is 0 and updating otherwise. resetQuantities refills the
 * remaining uses and then saves.
 */
package com.elvelia.ddnext.model.Feature;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeatureAbilitiesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

public class FeatureAbility implements DDNextDriveImport
{
    private int id;
    private String name;
    /**
     * This flag only says whether uses are counted; maxQuantity and quantityRemaining hold the
     * counts.
     */
    private boolean quantity;
    private int maxQuantity;
    private int quantityRemaining;
    /**
     * This flag goes with diceSize, which the no-arg constructor leaves at 0.
     */
    private boolean dice;
    private int diceSize;
    private boolean regainOnShortRest;
    private boolean regainOnLongRest;

    public FeatureAbility()
    {
        // Set defaults for new object
        this.id = 0;
        this.name = "";
        this.quantity = false;
        this.maxQuantity = 0;
        this.quantityRemaining = 0;
        this.dice = false;
        this.diceSize = 0;
        this.regainOnShortRest = false;
        this.regainOnLongRest = false;
    }

    public FeatureAbility(int id, String name, boolean quantity, int maxQuantity, int quantityRemaining, boolean dice, int diceSize, boolean regainOnShortRest, boolean regainOnLongRest)
    {
        this.id = id;
        this.name = name;
        this.quantity = quantity;
        this.maxQuantity = maxQuantity;
        this.quantityRemaining = quantityRemaining;
        this.dice = dice;
        this.diceSize = diceSize;
        this.regainOnShortRest = regainOnShortRest;
        this.regainOnLongRest = regainOnLongRest;
    }

    /**
     * Resets the remaining quantity to its maximum value and saves the ability
     */
    public void resetQuantities(SQLiteDatabase db, int characterID)
    {
        // Example: with maxQuantity 3 and quantityRemaining 1, this sets it to 3 and saves. The
        // quantity flag and the rest flags are not checked here, so the caller decides when a
        // reset applies.
        quantityRemaining = maxQuantity;
        // The id that save returns is not kept, so this call does not change the object's id.
        save(db, characterID);
    }

    @JsonIgnore
    public int save(SQLiteDatabase db, int characterID)
    {
        int result = id;
        // An id of 0 means no row exists yet for this ability.
        if (id == 0)
        {
            result = CharacterFeatureAbilitiesTable.insert(db, characterID, name, quantity, maxQuantity, quantityRemaining, dice, diceSize, regainOnShortRest, regainOnLongRest);
        }
        else
        {
            // update takes characterID before id, while insert takes no id, so the argument order
            // differs between the two calls.
            CharacterFeatureAbilitiesTable.update(db, characterID, id, name, quantity, maxQuantity, quantityRemaining, dice, diceSize, regainOnShortRest, regainOnLongRest);
        }
        return result;
    }

    @JsonIgnore
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isQuantity() {
        return quantity;
    }

    public void setQuantity(boolean quantity) {
        this.quantity = quantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public boolean isDice() {
        return dice;
    }

    public void setDice(boolean dice) {
        this.dice = dice;
    }

    public int getDiceSize() {
        return diceSize;
    }

    public void setDiceSize(int diceSize) {
        this.diceSize = diceSize;
    }

    public boolean isRegainOnShortRest() {
        return regainOnShortRest;
    }

    public void setRegainOnShortRest(boolean regainOnShortRest) {
        this.regainOnShortRest = regainOnShortRest;
    }

    public boolean isRegainOnLongRest() {
        return regainOnLongRest;
    }

    public void setRegainOnLongRest(boolean regainOnLongRest) {
        this.regainOnLongRest = regainOnLongRest;
    }

    public int getQuantityRemaining() {
        return quantityRemaining;
    }

    public void setQuantityRemaining(int quantityRemaining) {
        this.quantityRemaining = quantityRemaining;
    }

    /**
     * Returns 0 and ignores both db and cId.
     */
    @JsonIgnore
    @Override
    public int importItem(SQLiteDatabase db,  Integer cId)
    {
        return 0;
    }
}
