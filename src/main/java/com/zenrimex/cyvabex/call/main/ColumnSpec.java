/*
 * Holds a column weight and a visibility flag, both public and mutable; the one-argument
 * constructor creates the column hidden.
 */
package com.zenrimex.cyvabex.call.main;

public class ColumnSpec {
    public int weight;
    public boolean visible;

    public ColumnSpec(int weight) {
        this(weight, false);
    }

    public int getWeight() {
        return weight;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ColumnSpec(int weight, boolean visible) {
        this.weight = weight;
        this.visible = visible;
    }
}
