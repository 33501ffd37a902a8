package com.briredor.signup;

/**
 * One interest on the categories grid: its name (a string resource) and its two images.
 */
public class Category {

    private final int name;
    private final int imageUnselected;
    private final int imageSelected;
    private boolean selected;

    public Category(int name, int imageUnselected, int imageSelected) {
        this.name = name;
        this.imageUnselected = imageUnselected;
        this.imageSelected = imageSelected;
    }

    /**
     * The string resource id of the name.
     */
    public int getName() {
        return name;
    }

    public int getImageUnselected() {
        return imageUnselected;
    }

    public int getImageSelected() {
        return imageSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
