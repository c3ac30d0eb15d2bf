/*
 * One welcome page: a full-size image decoded from an assets file whose name comes in the fragment
 * arguments.
 */
package com.solbevik.mooc.ui.main.welcome;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbevik.mooc.support.util.SMLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * 欢迎页：显示 assets 中的一张图片
 */
public class WelcomeItemFragment extends Fragment {
    private static final String TAG = "WelcomeItemFragment";
    private static final String IMAGE_NAME = "image_name";

    /**
     * The name travels in the arguments bundle, which the system keeps when it recreates the
     * fragment, so the page can reload the same image.
     */
    public static Fragment newInstance(String imageName) {
        WelcomeItemFragment fragment = new WelcomeItemFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_NAME, imageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        // Fills the page while keeping the picture's proportions, and trims whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            InputStream in = getActivity().getAssets().open(getArguments().getString(IMAGE_NAME));
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            SMLogger.e(TAG, "welcome image", e);
        }
        return imageView;
    }
}
