/*
 * Plain data holder for one monster row: its MonsterType, armor class, hit points, speed, size,
 * alignment, challenge rating, experience, six ability scores and wealth. Values come in through
 * the full constructor or the setters and are read back unchanged; nothing here computes a
 * modifier, total or check from them. importItem does no database work and returns 0.
 */
package com.elvelia.ddnext.model.Monster;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * A row of monsters: a creature's type, defences, ability scores and wealth.
 */
public class Monster implements DDNextDriveImport {
    private int id;
    private String name;
    /**
     * A nested MonsterType object rather than a bare id; the no-argument constructor creates an
     * empty one, so this field is not null by default.
     */
    private MonsterType monsterType;
    private int ac;
    private int hp;
    private int speed;
    private String size;
    private String alignment;
    /**
     * Stored as a double, unlike every other number here, so it can hold values below 1 or between
     * whole numbers.
     */
    private double challengeRating;
    private int exp;
    private int str;
    private int dex;
    private int con;
    /**
     * Named intelligence instead of int, which is a Java keyword; its getter and setter follow
     * this name.
     */
    private int intelligence;
    private int wis;
    private int cha;
    private int wealth;

    /**
     * Every field gets a non-null default: zeros, empty strings and an empty MonsterType.
     */
    public Monster() {
        id = 0;
        name = "";
        monsterType = new MonsterType();
        ac = 0;
        hp = 0;
        speed = 0;
        size = "";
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
     * Arguments arrive in field order and are stored as given, with no range checks on scores, hit
     * points or rating.
     */
    public Monster(int id, String name, MonsterType monsterType, int ac, int hp, int speed, String size, String alignment, double challengeRating, int exp, int str, int dex, int con, int intelligence, int wis, int cha, int wealth) {
        this.id = id;
        this.name = name;
        this.monsterType = monsterType;
        this.ac = ac;
        this.hp = hp;
        this.speed = speed;
        this.size = size;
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
        // The second parameter is not read; 0 is returned for any database and flag.
        return 0;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public MonsterType getMonsterType() { return monsterType; }

    public void setMonsterType(MonsterType monsterType) { this.monsterType = monsterType; }

    public int getAc() { return ac; }

    public void setAc(int ac) { this.ac = ac; }

    public int getHp() { return hp; }

    public void setHp(int hp) { this.hp = hp; }

    public int getSpeed() { return speed; }

    public void setSpeed(int speed) { this.speed = speed; }

    public String getSize() { return size; }

    public void setSize(String size) { this.size = size; }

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
