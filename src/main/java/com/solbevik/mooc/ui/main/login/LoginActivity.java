/*
 * Hosts the login flow in one container: it starts with the login fragment and swaps in the
 * registration, find-password, set-password and reset-password fragments on request. Each of those
 * is pushed on the back stack, so back and the home button step back through them. Fragments call
 * back into this activity to show or hide one shared progress dialog and to open the main screen,
 * which also closes this one.
 */
package com.solbevik.mooc.ui.main.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.MainActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 登录、注册和找回密码的页面，依次显示各个 Fragment
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * 注册或找回密码时输入的手机号和验证码，由后面的页面使用
     */
    public String regLogin;
    public String validateCode;

    /**
     * Holds the dialog currently shown, or null when none is showing.
     */
    private ProgressDialog progressDialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On recreation the fragment manager restores the fragments it had, so the login fragment
        // is added only on a first start; adding it again would put a second one over the restored
        // one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, LoginFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes through back handling so the up arrow pops the last fragment pushed by
                // showFragment, or closes the activity when the stack is empty.
                onBackPressed();
                return true;
            case R.id.reg:
                showFragment(RegFragment.newInstance());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    public UMSocialService getController() {
        return UMServiceFactory.getUMSocialService("com.umeng.login");
    }

    public void showProgressDialog(String message) {
        // Dismisses any earlier dialog first; replacing the field without this would lose the only
        // reference to a dialog still on screen.
        hideProgress();
        progressDialog = Util.showProgressDialog(this, message);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void startMainActivity() {
        hideProgress();
        MainActivity.start(this);
        finish();
    }

    public void startFindPasswordFragment() {
        showFragment(FindPasswordFragment.newInstance());
    }

    public void startSetPasswordFragment() {
        showFragment(SetPasswordFragment.newInstance());
    }

    public void startResetPasswordFragment() {
        showFragment(ResetPasswordFragment.newInstance());
    }
}
