/*
 * Lightweight race entry for lists, holding an id, a name and how many parents the race has.
 * getListItemName indents the name by depth, getSelectedItemName returns it unindented, and
 * getListObject wraps the id and name in a new ListObject.
 */
package com.elvelia.ddnext.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class RaceObject {
    private Integer id;
    private String name;
    private int numParents;

    public RaceObject() {
        id = 0;
        name = "";
        numParents = 0;
    }

    public RaceObject(Integer id, String name, int numParents) {
        this.id = id;
        this.name = name;
        this.numParents = numParents;
    }

    @JsonIgnore
    public String getSelectedItemName() {
        return this.name;
    }

    /**
     * Prefixes four spaces per parent level. Example: numParents 2 with name "Elf" gives eight
     * spaces then "Elf"; zero or a negative count gives the bare name.
     */
    @JsonIgnore
    public String getListItemName() {
        String nm = "";

        for(int i = 0; i < numParents; i++) {
            nm = nm + "    ";
        }

        return nm + name;
    }

    @JsonIgnore
    public ListObject getListObject() {
        return new ListObject(id, name);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumParents() {
        return numParents;
    }

    public void setNumParents(int numParents) {
        this.numParents = numParents;
    }
}
