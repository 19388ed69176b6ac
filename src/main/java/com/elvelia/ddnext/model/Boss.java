/*
 * Holds one boss's statistics as plain fields, with a link to the Monster it is built on. The
 * no-argument constructor fills every field with a zero, an empty string or a new Monster. The
 * full constructor sets every field from its arguments, in the order they are declared. importItem
 * returns 0 and does nothing with the database.
 */
package com.elvelia.ddnext.model;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Monster.Monster;

/**
 * A row of bosses: a named, stronger version of a monster with its own statistics.
 */
public class Boss implements DDNextDriveImport {
    /**
     * 0 in the default constructor, meaning no id has been assigned.
     */
    private int id;
    private String name;
    /**
     * Set as a reference: the full constructor and setMonster store the object they receive
     * without copying it.
     */
    private Monster monster;
    private int ac;
    private int hp;
    private int speed;
    private String alignment;
    /**
     * A double, so it can hold fractional ratings such as 0.25 or 0.5.
     */
    private double challengeRating;
    private int exp;
    private int str;
    private int dex;
    private int con;
    private int intelligence;
    private int wis;
    private int cha;
    private int wealth;

    public Boss() {
        id = 0;
        name = "";
        // A new Monster rather than null, so getMonster returns an object until a null is passed
        // to setMonster or to the full constructor.
        monster = new Monster();
        ac = 0;
        hp = 0;
        speed = 0;
        alignment = "";
        challengeRating = 0;
        exp = 0;
        str = 0;
        dex = 0;
        con = 0;
        intelligence = 0;
        wis = 0;
        cha = 0;
        wealth = 0;
    }

    /**
     * The sixteen parameters follow the field order, from id to wealth. Swapping two ints, such as
     * str and dex, compiles without error but stores the values in the wrong fields.
     */
    public Boss(int id, String name, Monster monster, int ac, int hp, int speed, String alignment, double challengeRating, int exp, int str, int dex, int con, int intelligence, int wis, int cha, int wealth) {
        this.id = id;
        this.name = name;
        this.monster = monster;
        this.ac = ac;
        this.hp = hp;
        this.speed = speed;
        this.alignment = alignment;
        this.challengeRating = challengeRating;
        this.exp = exp;
        this.str = str;
        this.dex = dex;
        this.con = con;
        this.intelligence = intelligence;
        this.wis = wis;
        this.cha = cha;
        this.wealth = wealth;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase db, Integer isHomebrew) {
        // Returns 0 without reading isHomebrew or writing to db.
        return 0;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public Monster getMonster() { return monster; }

    public void setMonster(Monster monster) { this.monster = monster; }

    public int getAc() { return ac; }

    public void setAc(int ac) { this.ac = ac; }

    public int getHp() { return hp; }

    public void setHp(int hp) { this.hp = hp; }

    public int getSpeed() { return speed; }

    public void setSpeed(int speed) { this.speed = speed; }

    public String getAlignment() { return alignment; }

    public void setAlignment(String alignment) { this.alignment = alignment; }

    public double getChallengeRating() { return challengeRating; }

    public void setChallengeRating(double challengeRating) { this.challengeRating = challengeRating; }

    public int getExp() { return exp; }

    public void setExp(int exp) { this.exp = exp; }

    public int getStr() { return str; }

    public void setStr(int str) { this.str = str; }

    public int getDex() { return dex; }

    public void setDex(int dex) { this.dex = dex; }

    public int getCon() { return con; }

    public void setCon(int con) { this.con = con; }

    public int getIntelligence() { return intelligence; }

    public void setIntelligence(int intelligence) { this.intelligence = intelligence; }

    public int getWis() { return wis; }

    public void setWis(int wis) { this.wis = wis; }

    public int getCha() { return cha; }

    public void setCha(int cha) { this.cha = cha; }

    public int getWealth() { return wealth; }

    public void setWealth(int wealth) { this.wealth = wealth; }
}
