package com.elvelia.ddnext.model.Spell;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.CharacterLevel;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * One row of spellSlots: the number of slots of each spell level 1 to 9 at one caster level.
 */
public class SpellSlots implements DDNextDriveImport {

    private CharacterLevel level;
    private int slot1;
    private int slot2;
    private int slot3;
    private int slot4;
    private int slot5;
    private int slot6;
    private int slot7;
    private int slot8;
    private int slot9;

    /**
     * No slots at all, at a level object with id 0.
     */
    public SpellSlots() {
        this(new CharacterLevel(), 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public SpellSlots(CharacterLevel level, int slot1, int slot2, int slot3, int slot4, int slot5,
                      int slot6, int slot7, int slot8, int slot9) {
        this.level = level;
        this.slot1 = slot1;
        this.slot2 = slot2;
        this.slot3 = slot3;
        this.slot4 = slot4;
        this.slot5 = slot5;
        this.slot6 = slot6;
        this.slot7 = slot7;
        this.slot8 = slot8;
        this.slot9 = slot9;
    }

    /**
     * The count for spell level slotLevel, 1 to 9; any other level has no slots and gives 0.
     */
    @JsonIgnore
    public int getSlot(int slotLevel) {
        switch (slotLevel) {
            case 1: return slot1;
            case 2: return slot2;
            case 3: return slot3;
            case 4: return slot4;
            case 5: return slot5;
            case 6: return slot6;
            case 7: return slot7;
            case 8: return slot8;
            case 9: return slot9;
            default: return 0;
        }
    }

    /**
     * Equal when both are for the same level number and hold the same nine counts.
     */
    @JsonIgnore
    public boolean compareTo(SpellSlots compareSlots) {
        if (compareSlots == null || level.getLevel() != compareSlots.getLevel().getLevel())
            return false;

        for (int i = 1; i <= 9; i++)
            if (getSlot(i) != compareSlots.getSlot(i))
                return false;
        return true;
    }

    public CharacterLevel getLevel() {
        return level;
    }

    public void setLevel(CharacterLevel level) {
        this.level = level;
    }

    public int getSlot1() {
        return slot1;
    }

    public void setSlot1(int slot1) {
        this.slot1 = slot1;
    }

    public int getSlot2() {
        return slot2;
    }

    public void setSlot2(int slot2) {
        this.slot2 = slot2;
    }

    public int getSlot3() {
        return slot3;
    }

    public void setSlot3(int slot3) {
        this.slot3 = slot3;
    }

    public int getSlot4() {
        return slot4;
    }

    public void setSlot4(int slot4) {
        this.slot4 = slot4;
    }

    public int getSlot5() {
        return slot5;
    }

    public void setSlot5(int slot5) {
        this.slot5 = slot5;
    }

    public int getSlot6() {
        return slot6;
    }

    public void setSlot6(int slot6) {
        this.slot6 = slot6;
    }

    public int getSlot7() {
        return slot7;
    }

    public void setSlot7(int slot7) {
        this.slot7 = slot7;
    }

    public int getSlot8() {
        return slot8;
    }

    public void setSlot8(int slot8) {
        this.slot8 = slot8;
    }

    public int getSlot9() {
        return slot9;
    }

    public void setSlot9(int slot9) {
        this.slot9 = slot9;
    }

    /**
     * Import to database. Slots are saved with their caster type; always returns 0.
     */
    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer list_id) {
        return 0;
    }
}
