/*
 * Holds the descriptive data for one kind of container: name, cost and cost units, weight when
 * empty and when full, capacity text, notes, and whether contents count toward weight.
 * ContainerObject reads these values to report weight and name. ArmorObject writes name, empty
 * weight and the contents flag into one when it builds a container view.
 */
package com.elvelia.ddnext.model.Items.Container;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

public class ContainerCategory implements DDNextDriveImport {
    protected int id;
    protected String name;
    protected int cost;
    protected String costUnits;
    protected double weightEmpty;
    protected double weightFull;
    protected String notes;
    protected String capacity;
    protected boolean ignoreWeightOfContents;

    /**
     * The defaults describe a nameless, weightless container priced at 0 in GP whose contents
     * count toward its weight.
     */
    public ContainerCategory() {
        this.id = 0;
        this.name = "";
        this.cost = 0;
        this.costUnits = "GP";
        this.weightEmpty = 0.0;
        this.weightFull = 0.0;
        this.notes = "";
        this.capacity = "";
        this.ignoreWeightOfContents = false;
    }

    /**
     * The parameter order ignoreWeightOfContents, capacity, notes differs from the field order;
     * the Container constructor passes its arguments in this parameter order.
     */
    public ContainerCategory(int id, String name, int cost, String costUnits, double weightEmpty, double weightFull, boolean ignoreWeightOfContents, String capacity, String notes) {
        this.id = id;
        this.name = name;
        this.cost = cost;
        this.costUnits = costUnits;
        this.weightEmpty = weightEmpty;
        this.weightFull = weightFull;
        this.capacity = capacity;
        this.notes = notes;
        this.ignoreWeightOfContents = ignoreWeightOfContents;
    }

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

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getCostUnits() {
        return costUnits;
    }

    public void setCostUnits(String costUnits) {
        this.costUnits = costUnits;
    }

    public double getWeightEmpty() {
        return weightEmpty;
    }
    public void setWeightEmpty(double weight) {
        this.weightEmpty = weight;
    }

    public String getNotes() {
        return notes;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getWeightFull() {
        return weightFull;
    }

    public void setWeightFull(double weightFull) {
        this.weightFull = weightFull;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    /**
     * When true, ContainerObject.getWeight(PlayerCharacter) returns only the container's own
     * weight and skips its contents.
     */
    public boolean isIgnoreWeightOfContents() {
        return ignoreWeightOfContents;
    }

    public void setIgnoreWeightOfContents(boolean ignoreWeightOfContents) {
        this.ignoreWeightOfContents = ignoreWeightOfContents;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer ownerId) {
        // No import is carried out here; the result is always 0.
        return 0;
    }
}
