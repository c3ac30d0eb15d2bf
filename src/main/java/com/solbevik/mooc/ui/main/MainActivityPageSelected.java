/*
 * Event carrying the index of the main pager page just selected.
 */
package com.solbevik.mooc.ui.main;

public class MainActivityPageSelected {
    public int getIndex() {
        return index;
    }

    private int index;

    public MainActivityPageSelected(int index) {
        this.index = index;
    }
}
