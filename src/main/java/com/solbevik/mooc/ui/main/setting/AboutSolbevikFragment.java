/*
 * Shows the about screen: it inflates its layout, sets the action bar title when the host is an
 * AppCompatActivity, and fills the version line from the installed package's version name. Page
 * start and end are reported to Umeng analytics under the class tag in onResume and onPause, so
 * each visit is timed while the fragment is in front.
 */
package com.solbevik.mooc.ui.main.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.SMLogger;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于：应用名称和版本号
 */
public class AboutSolbevikFragment extends Fragment {

    private static final String TAG = "AboutSolbevikFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.about_solbevik);
        }
        TextView versionName = (TextView) view.findViewById(R.id.about_version);
        // Reads the app's own package with no flags; if the lookup fails the error is logged and
        // the version text keeps whatever the layout gives it.
        try {
            PackageInfo info = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            versionName.setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            SMLogger.e(TAG, "can not get version name", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
