package com.elvelia.ddnext.model;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * A row of abilityPointCosts: the point-buy cost of one ability score (score 0 holds the budget).
 */
public class AbilityPointCost implements DDNextDriveImport {
    private int score;
    private int cost;

    public AbilityPointCost() {
        score = 0;
        cost = 0;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase db, Integer isHomebrew) {
        return 0;
    }

    public int getScore() { return score; }

    public void setScore(int score) { this.score = score; }

    public int getCost() { return cost; }

    public void setCost(int cost) { this.cost = cost; }
}
