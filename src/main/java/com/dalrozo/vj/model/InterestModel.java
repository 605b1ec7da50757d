package com.dalrozo.vj.model;

import java.io.Serializable;

/**
 * One interest tag of the profile screen and whether the user picked it.
 */
public class InterestModel implements Serializable {

    private String id;

    private String name;

    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
