package com.TelraLin.model;

/**
 * One size a product comes in, and whether it is the chosen one.
 */
public class SizeOption {

    private String size;
    private boolean selected;

    public SizeOption(String size, boolean selected) {
        this.size = size;
        this.selected = selected;
    }

    public String getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }
}
