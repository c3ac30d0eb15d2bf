/*
 * Launch screen: with a stored access token it goes straight to the main screen, otherwise it
 * shows the welcome pages in a pager.
 */
package com.solbevik.mooc.ui.main.welcome;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.main.MainActivity;

/**
 * 启动页：已登录时进入主页面，否则显示欢迎页
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-empty token counts as signed in; the return keeps the finishing activity from
        // inflating the welcome layout.
        if (!TextUtils.isEmpty(Config.getInstance().getAccessToken())) {
            MainActivity.start(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new WelcomeFragmentAdapter(getSupportFragmentManager()));
    }
}
