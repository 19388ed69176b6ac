/*
 * Defines what every spell, feature and weapon quick attack shares: it saves itself to an
 * SQLiteDatabase and deletes itself from it, and it exposes its row id, its bound object's id and
 * name, its type and its damage list.
 */
package com.elvelia.ddnext.model.QuickAttack;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackWith;

import java.util.List;

/**
 * Jackson writes the concrete class name into a "type" property and reads that property back to
 * choose the subclass.
 */
@JsonSubTypes({
		@JsonSubTypes.Type(value = QuickAttackSpell.class, name="QuickAttackSpell"),
		@JsonSubTypes.Type(value = QuickAttackFeature.class, name="QuickAttackFeature"),
		@JsonSubTypes.Type(value = QuickAttackWeapon.class, name="QuickAttackWeapon")
})
@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type",
		include = JsonTypeInfo.As.PROPERTY
)
public interface QuickAttack {
    int save(SQLiteDatabase database);
    void delete(SQLiteDatabase database);
    int getBoundId();
    String getBoundName();
    int getId();
    void setId(int id);
    String getName();
    AttackWith getQuickAttackType();
    List<AttackDamage> getAttackDamages();
}
