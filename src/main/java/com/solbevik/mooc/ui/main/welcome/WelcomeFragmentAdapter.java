/*
 * Supplies the five welcome pages: positions 0 to 3 show the images p1.jpg to p4.jpg, and position
 * 4 shows the login page.
 */
package com.solbevik.mooc.ui.main.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class WelcomeFragmentAdapter extends FragmentStatePagerAdapter {
    public WelcomeFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 4)
            return new FirstSceneFragment();
        // The position is shifted by one, so position 0 gives "p1.jpg".
        return WelcomeItemFragment.newInstance("p"+ (position + 1) +".jpg");
    }

    @Override
    public int getCount() {
        return 5;
    }

}
