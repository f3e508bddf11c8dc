/*
 * Holds one colour bar's drawable resource id and an int selection value; the one-argument
 * constructor sets the drawable and leaves the selection at its default of 0.
 */
package com.torlalin.brainskillgames.Model;

public class ColorBars {
    int drawable;
    int barSelected;
    // Setters and Getters

    public ColorBars() { }

    public ColorBars(int drawable) {

        this.setDrawable(drawable);
        this.setBarSelected(barSelected);
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public int getBarSelected() {
        return barSelected;
    }

    public void setBarSelected(int barSelected) {
        this.barSelected = barSelected;
    }
}
