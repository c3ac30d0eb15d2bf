/*
 * Contract that receives an inflater and container in init, then returns a View from getView.
 */
package com.solbevik.mooc.ui.basic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Vu {

    public void init(LayoutInflater inflater, ViewGroup container);

    public View getView();
}
