/*
 * Implements Vu for the image-detail screen. init inflates view_image_details and looks up the
 * zoomable cover image and the delete button. The getters return these objects, and they return
 * null until init has run.
 */
package com.solbevik.mooc.ui.main.discuss.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.widget.TouchImageView;
import com.solbevik.mooc.ui.basic.Vu;

public class ShowImageDetailView implements Vu {

    private View view;
    private TouchImageView touchImageView;
    private Button deleteButton;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so the container argument is unused and the root's layout
        // attributes get no parent to apply to.
        view = inflater.inflate(R.layout.view_image_details, null);
        touchImageView = (TouchImageView) view.findViewById(R.id.cover);
        deleteButton = (Button) view.findViewById(R.id.delete_button);
    }

    public TouchImageView getTouchImageView() {
        return touchImageView;
    }

    public Button getDeleteButton() {
        return deleteButton;
    }

    @Override
    public View getView() {

        return view;
    }
}
